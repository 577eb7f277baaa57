package com.alveno.blemanager;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.renesas.smartbond";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 2;
	public static final String VERSION_NAME = "3.620.2";
}
