/*
 * Holds the package-scoped custom permission name exposed as C2D_MESSAGE.
 */
package com.draritra.hdrouter;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "com.draritra.hdrouter.permission.C2D_MESSAGE";
	}
}
