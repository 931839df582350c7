package com.drarolin.android.chs;

/**
 * Permissions declared by the app.
 */
public final class Manifest {

	public static final class permission {
		/**
		 * Permission for receiving JPush messages.
		 */
		public static final String JPUSH_MESSAGE = "com.drarolin.android.chs.permission.JPUSH_MESSAGE";
	}

}
