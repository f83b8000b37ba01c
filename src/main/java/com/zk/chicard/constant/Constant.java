/*
 * Shared constants: storage folders under external storage, the SharedPreferences file name and
 * key for login data, server status codes and the name pattern for upgrade APKs.
 */
package com.zk.chicard.constant;

import android.os.Environment;

public class Constant {
	/**
	 * Appending "" turns the File into its path string.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "";
	public static final String DEBUGPATH = SDPATH + "/Chicard/debug/";
	public static final String CACHEPATH = SDPATH + "/Chicard/cache/";
	public static final String TEMP_PHOTO_PATH = SDPATH + "/Chicard/temp/photo/";
	public static final String DOWNLOADPATH = SDPATH + "/Chicard/download/";
	
	//用户信息（较为私密的）SharedPreferences的key值
	public static final String USER_SHAREDPREFERENCES = "user"; 
	
	//登录状态SharedPreferences的key值
	public static final String LOGIN_SHAREDPREFERENCES = "login";
	/**
	 * ChicardApplication reads, writes and removes the saved login JSON under this key.
	 */
	public static final String LOGIN_RESULT = "LOGIN_RESULT";
	
	//服务端返回状态码：成功
	public static int RESPONSE_CODE_SUCCESS = 800200;
	public static int RESPONSE_CODE_VERIFYFAIL = 101403;
	
	//token错误的状态码开始与80050
	public static String TOKEN_ERROR_START_WITH = "80050";
	/**
	 * ChicardApplication.upgrade replaces "_version_" with the version string to build the APK
	 * name.
	 */
	public static final String APP_UPGRADE_NAME = "Chicard_version_.apk";
	public static final String APP_UPGRADE_TMP_NAME = "Chicard_version_.apk.tmp";
	
}
