/*
 * An Application subclass that runs once per process and holds app-wide state. onCreate starts
 * crash reporting, restores the saved login result from SharedPreferences and creates the shared
 * image cache. Login state lives in one field, which readers load lazily, deleteLoginInfo and
 * logout clear, and setLoginResDto replaces in memory only. upgrade either installs a downloaded
 * APK that is already present or starts and binds DownloadService to fetch it.
 */
package com.zk.chicard.constant;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tencent.bugly.crashreport.CrashReport;
import com.zk.chicard.activity.LoginActivity;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.login.LoginResDto;
import com.zk.chicard.utils.DownloadService;
import com.zk.chicard.utils.ICallbackResult;
import com.zk.chicard.utils.LruImageCache;

import java.io.File;

public class ChicardApplication extends Application {
	
	private static final String TAG = ChicardApplication.class.getSimpleName();
	private LruImageCache lruImageCache;
	/**
	 * 登录成功返回的信息（user对象，token等），存在SharedPreferences的"LOGIN_RESULT"键里，格式：json
	 */
	private BaseResDto<LoginResDto> loginResDto = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
		//初始化登录信息
		initLoginStatus();
	    
		// The cache is created only here, unless setLruImageCache already put one in place.
		if (lruImageCache == null) {
		    lruImageCache = new LruImageCache();
		}
	}
	
	public LruImageCache getLruImageCache() {
	    return lruImageCache;
	}

	public void setLruImageCache(LruImageCache lruImageCache) {
	    this.lruImageCache = lruImageCache;
	}

	/**
	 * Reads the LOGIN_RESULT JSON from the private "user" preferences. A missing key returns "",
	 * which skips parsing. A parse failure is logged and leaves the field null, so the app treats
	 * the user as logged out.
	 */
	private void initLoginStatus() {
		if (loginResDto == null) {
			SharedPreferences user = getSharedPreferences(Constant.USER_SHAREDPREFERENCES, MODE_PRIVATE);
			String loginResultStr = user.getString(Constant.LOGIN_RESULT, "");
			try {
				if (!loginResultStr.equals("")) {
					loginResDto = JSON.parseObject(loginResultStr,
							new TypeReference<BaseResDto<LoginResDto>>() {
							});
				}
			} catch (Exception e) {
				Log.e(TAG, "保存在SharedPreferences的用户登录信息有问题！");
			}
		}
	}

	/**
	 * Retries the load on every call while the field is null. After deleteLoginInfo removes the
	 * key, this keeps returning null.
	 */
	public BaseResDto<LoginResDto> getLoginResDto() {
		if (loginResDto == null) {
			initLoginStatus();
		}
		return loginResDto;
	}

	/**
	 * Changes only the in-memory copy; nothing is written to SharedPreferences here.
	 */
	public void setLoginResDto(BaseResDto<LoginResDto> loginResDto) {
		this.loginResDto = loginResDto;
	}

	/**
	 * Checks the field only and, unlike getLoginResDto, never reloads from storage.
	 */
	public boolean isLogin() {
		return loginResDto != null ? true : false;
	}

	/**
	 * Returns "" when nobody is logged in.
	 */
	public String getToken() {
		return loginResDto != null ? loginResDto.getResult().getToken() : "";
	}

	/**
	 * 退出系统：注销登录信息并跳转登录页面
	 * 
	 * @param mContext
	 */
	public void logout(Context mContext) {
		// Login data is cleared before LoginActivity starts.
		deleteLoginInfo(mContext);

		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 在SharedPreferences删除登录信息（user对象，token等）
	 * 
	 * @param mContext
	 */
	public void deleteLoginInfo(Context mContext) {
		// Clears memory first, then the stored key. commit writes synchronously, so a later reload
		// finds nothing.
		loginResDto = null;

		SharedPreferences sp = mContext.getSharedPreferences(
				Constant.USER_SHAREDPREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(Constant.LOGIN_RESULT);
		editor.commit();
	}
	
	public static void upgrade(Context mContext, String url, String version) {
		// For version "1.2" the name becomes "Chicard1.2.apk" under DOWNLOADPATH, because
		// "_version_" in APP_UPGRADE_NAME is replaced.
		String apkFilePath = Constant.DOWNLOADPATH + Constant.APP_UPGRADE_NAME.replace("_version_", version);
		File apkFile = new File(apkFilePath);
		
		// A file already at that path is installed without downloading it again.
		if(apkFile.exists()) {
			DownloadService.installAPK(mContext, apkFile);
		} else {
			ICallbackResult callbackResult = new ICallbackResult() {
				@Override
				public void OnBackResult(Object o) {
				//do nothing
				}
			};
			ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// Adds the no-op callback and then calls start on the binder.
					DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
					binder.addCallback(callbackResult);
					binder.start();
					// The service was also started, so it keeps downloading after the unbind.
					mContext.unbindService(this);
				}
			};
			
			// One intent, carrying the url, title and version extras, is used for both
			// startService and bindService.
			Intent intent = new Intent(mContext, DownloadService.class);
			intent.putExtra("download_url", url);
			intent.putExtra("title", "智名片(" + version + ")");
			intent.putExtra("version", version);
			mContext.startService(intent);
			mContext.bindService(intent, connection, BIND_AUTO_CREATE);
		}
	}
	
}
