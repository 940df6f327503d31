/*
 * Global flags and folder paths relative to external storage, shared as static fields.
 */
package com.privebex.autotribe.tools;

public class Parameter {
	public static final boolean IsDebug = false;
	public static boolean IsLogin = false;
	public static String HomeDir = "/AutoTribe";
	/**
	 * Built from HomeDir once at class load, so later changes to HomeDir leave this unchanged.
	 */
	public static String ImageDir = HomeDir + "/" + "image";
	public static String ApkDir = HomeDir + "/" + "apk";
}
