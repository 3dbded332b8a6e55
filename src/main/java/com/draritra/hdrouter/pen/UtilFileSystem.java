package com.draritra.hdrouter.pen;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for naming and writing files on external storage.
 */
public class UtilFileSystem {
	/**
	 * @param aDir - The directory to write to
	 * @param aTimestampFormat - The timestamp format to use
	 * @param aFile - The file name to use, or null/empty for a timestamped name
	 * @param extension - The extension added to a timestamped name
	 * @param aData - The data to write
	 * @return the name of the written file
	 * @throws IOException - If an IO error occurred
	 */
	public static String writeTimestampFile(File aDir, String aTimestampFormat, 
			String aFile, String extension, byte[] aData) throws IOException {
	   	String fileName = calculateTimeStampFileName(aDir, aTimestampFormat, aFile, extension);
		File file = new File(aDir, fileName);
		write(file, aData);
		return fileName;
	}
	
	public static String calculateTimeStampFileName(File aDir, String aTimestampFormat, 
			String aFile, String extension) {
		// Create a directory to place the file into
	   	if (!aDir.isDirectory()) {
		   	aDir.mkdir();
	   	}
	   	// Format the date
		SimpleDateFormat sdf = new SimpleDateFormat(aTimestampFormat, Locale.UK);
		// Create the filename, use the exact one given or add 'extension' if applicable
		String fileName = aFile;
		// The given name is kept only if it is non-empty and resolves inside aDir. For example
		// "../x" resolves outside, so it gets a UK-locale timestamp plus ".extension" (just the
		// timestamp if the extension is empty).
		if (aFile == null || aFile.length() == 0 || !isInsideDir(aDir, aFile)) {
			fileName = sdf.format(new Date()) +
					((extension == null || extension.length() == 0) ? "" : "." + extension);
		}
		return fileName;
	}
	
	public static void writeFile(File aDir, final String aFile, byte[] aData) throws IOException {
		// Create a directory to place the file into
		if (!aDir.isDirectory()) {
			if (!aDir.mkdirs()) {
				throw new IOException();
			}
		}
		// Unlike calculateTimeStampFileName, a name outside the directory is rejected here rather
		// than replaced.
		if (!isInsideDir(aDir, aFile)) {
			throw new IOException("File name outside of directory: " + aFile);
		}
		File file = new File(aDir, aFile);
		write(file, aData);
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator stops "/a/b" from
	 * accepting a sibling such as "/a/bc". "" or "." resolve to aDir itself and so give false, as
	 * does an IOException.
	 */
	private static boolean isInsideDir(File aDir, String aName) {
		try {
			String base = aDir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(aDir, aName).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException aExc) {
			return false;
		}
	}
	
	public static void write(File aFile, byte[] aData) throws IOException {
		// When external storage is not mounted read-write, this returns without writing and
		// without error. Otherwise an existing file's content is replaced.
		if (isWriteable()) {
			if (!aFile.exists()) {
				aFile.createNewFile();
			}
			OutputStream os = new FileOutputStream(aFile);
			try {
				os.write(aData);
			} finally {
				os.close();
			}
		}
	}
	
	private static boolean isReadable() {
		String state = Environment.getExternalStorageState();
		return isWriteable() || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	private static boolean isWriteable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}
