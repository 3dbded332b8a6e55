package com.draritra.hdrouter.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.draritra.hdrouter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Selector de ficheros. Muestra las carpetas y los ficheros con una de las extensiones del extra
 * "aceptedExtensionsString" (separadas por comas), permite entrar en una carpeta y subir a la
 * superior, y devuelve la ruta completa del fichero elegido en el extra "result" con RESULT_OK.
 * Si se sale sin elegir, el resultado es RESULT_CANCELED.
 */
public class AttachFileActivity extends SherlockListActivity {

	private List<File> entries = new ArrayList<File>();
	private List<String> extensions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setTitle(getString(R.string.select_file).toUpperCase());
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		findViewById(R.id.notificationText).setVisibility(View.GONE);
		((TextView) getListView().getEmptyView()).setText(R.string.no_files);

		String aceptedExtensions = getIntent().getStringExtra("aceptedExtensionsString");
		if (aceptedExtensions != null) {
			for (String extension : aceptedExtensions.split(",")) {
				extensions.add(extension.trim().toLowerCase(Locale.US));
			}
		}
		setResult(RESULT_CANCELED);
		showFolder(Environment.getExternalStorageDirectory());
	}

	/**
	 * Lists the parent entry (when there is one), then the folders, then the accepted files, each
	 * group sorted by name.
	 */
	private void showFolder(File folder) {
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			entries.add(folder.getParentFile());
			names.add(getString(R.string.parent_folder));
		}
		File[] files = folder.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				entries.add(file);
				names.add(file.getName() + "/");
			}
		}
		for (File file : files) {
			if (file.isFile() && isAccepted(file)) {
				entries.add(file);
				names.add(file.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item, R.id.simple_row_text, names));
	}

	private boolean isAccepted(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		for (String extension : extensions) {
			if (extension.length() > 0 && name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File selected = entries.get(position);
		if (selected.isDirectory()) {
			showFolder(selected);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("result", selected.getAbsolutePath()));
			finish();
		}
	}
}
