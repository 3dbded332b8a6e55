package com.milador.live.driver.engine.protocol.ape;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class StringUtil {

	/**
	 * Only the first occurrence of each pattern is replaced, in array order, and later patterns
	 * see earlier replacements. For example, "a-b-a" with {"a"}→{"x"} gives "x-b-a".
	 * aReplaceObjects must be at least as long as aPatterns.
	 */
	public static String stringWithFormat(String aSourceStr,String[] aPatterns, String[] aReplaceObjects) {
		for(int i=0;i<aPatterns.length;i++) {
			String curPattern = aPatterns[i];
			int curIndex = aSourceStr.indexOf(curPattern);
			if(curIndex!=-1) {
				// Assemble a new string
				aSourceStr = aSourceStr.substring(0,curIndex)+
					aReplaceObjects[i]+
					aSourceStr.substring(curIndex+curPattern.length());
			}
		}

		return aSourceStr;
	}
	
	/**
	 * Occurrences are filled from aObjects in order, and leftovers stay when the objects run out.
	 * For example, "%s+%s=%s" with {1,2} gives "1+2=%s". Each search restarts at the beginning, so
	 * a value containing aReplaceStr is itself replaced next.
	 */
	public static String stringWithFormat(String aSourceStr, String aReplaceStr, Object[] aObjects) {
		String formatStr=aSourceStr;
		int indexOfReplace;
		int findCount=0;

		while( ((indexOfReplace = formatStr.indexOf(aReplaceStr))!=-1) && (findCount<aObjects.length)) {
			formatStr = formatStr.substring(0,indexOfReplace)+
						aObjects[findCount].toString()+
						formatStr.substring(indexOfReplace+aReplaceStr.length());
			findCount++;
		}
		
		return formatStr;
	}
	
	/**
	 * Inner pieces are trimmed, but the last piece is not trimmed and is dropped when empty. For
	 * example, "a, b," gives ["a","b"]. A null string gives an empty Vector.
	 */
	public static final Vector stringSplit(String s, char separator){ 
		Vector result=new Vector(); 
		String last=""; 
		if(s!=null){ 
			int i = 0; 
			StringBuffer sb=new StringBuffer(); 
			for(i=0;i<s.length();i++){ 
				char c=s.charAt(i); 
				if(c==separator){ 
					result.addElement(sb.toString().trim()); 
					sb=new StringBuffer(); 
				}else{ 
					sb.append(c); 
				} 
			} 
			last=sb.toString(); 
			if(last.length()>0) result.addElement(sb.toString()); 
		} 
		return result; 
	}
	
	/**
	 * Matches are replaced left to right without overlap. Scanning resumes after the inserted
	 * text, so that text is never matched again.
	 */
	public static final String stringReplace(String s, String match, String replacement) { 
		if(s == null ||s.equals("")) return s;//当原字符串为空时  
		if(match == null ||match.equals("")) return s;//当匹配字符串为空时  
		int i = 0, endIndex; 
		String substring; 
		StringBuffer sb=new StringBuffer(s); 
		while (i<sb.length()) { 
			endIndex = i+match.length(); 
			if (endIndex > sb.length()) { break;} 
			substring =sb.toString().substring(i,endIndex); 
			if (substring.equals(match)) { 
				           sb.delete(i,endIndex); 
				           sb.insert(i,replacement); 
				           i+= replacement.length(); 
			} else { 
				           i++; 
			} 
		} 
		return sb.toString(); 
	}
	
	public static final boolean isEmpty(String str) { 
		  return ((str == null) || (str.trim().length() == 0)); 
	} 
	
	/**
	 * Encodes a <code>String</code> such that it can be used
	 * as a path or file name in a URL. Bytes that are not allowed in a path String
	 * are escaped according to the <code>%xx</code> encoding scheme. The encoding
	 * given by the <code>microedition.encoding</code> property is used, UTF8 if it is not set.
	 *
	 * @param s the <code>String</code> to encode
	 * @return a <code>String</code> containing the encoded value
	 */
	  public static String encode(String s) {
	    	return encode(s, System.getProperty("microedition.encoding"));
	}


	  
	 /**
	  * Encodes a <code>String</code> such that it can be used
	  * as a path or file name in a URL. Bytes that are not allowed in a path String
	  * are escaped according to the <code>%xx</code> encoding scheme. The specified encoding
	  * is used when encoding bytes.
	  *
	  * @param s the <code>String</code> to encode
	  * @param enc the encoding to use when encoding bytes. If this is null, UTF8
	  * is used.
	  * @return a <code>String</code> containing the encoded value
	  */
	public static String encode(String s, String enc) {
	    
	    if (s == null)
	        throw new IllegalArgumentException("String must not be null");
	    
	    ByteArrayInputStream in;
	    try {
	        // Stream over the bytes of the string in the requested encoding
	        // A null encoding means UTF-8, and an unsupported one falls back to the platform
	        // default charset.
	        if (enc == null) enc="UTF-8";
	        in = new ByteArrayInputStream(s.getBytes(enc));
	    } catch (UnsupportedEncodingException e) {
	        in = new ByteArrayInputStream(s.getBytes());
	    }
	    
	    int c = in.read();
	    
	    StringBuffer ret = new StringBuffer();
	    
	    while(c >= 0) {
	        if ((c >= 'a' && c <= 'z')
	                || (c >= 'A' && c <= 'Z')
	                || (c >= '0' && c <= '9')
	                || c == '.'
	                || c == '-'
	                || c == '*'
	                || c == '_') {
	            ret.append((char)c);
	        } else if (c == ' ') {
	            ret.append("%20");
	        } else if (c < 0x80) {
	            ret.append(getHexChar(c));
	        } else if (c < 0xe0) {
	            ret.append(getHexChar(c));
	            ret.append(getHexChar(in.read()));
	        } else if (c < 0xf0) {
	            ret.append(getHexChar(c));
	            ret.append(getHexChar(in.read()));
	            ret.append(getHexChar(in.read()));
	        } else {
	            ret.append(getHexChar(c));
	            ret.append(getHexChar(in.read()));
	            ret.append(getHexChar(in.read()));
	            ret.append(getHexChar(in.read()));
	        }
	        c = in.read();
	    }
	    
	    return ret.toString();
	}
	
	/**
	 * Values below 16 get a leading zero, so 0x0A becomes "%0A". The -1 that a read past the end
	 * of the bytes gives adds nothing.
	 */
	private static String getHexChar(int c) {
	    if (c < 0) return "";
	    return (c < 0x10 ? "%0" : "%") + Integer.toHexString(c).toUpperCase();
	}

}
