/*
 * Downloads an APK update in a background service and installs it. A client binds with
 * download_url, title and version extras, which onBind stores. It then calls DownloadBinder.start,
 * which builds the progress notification and runs download on a new thread. The worker reports
 * only through mHandler messages, so notification updates, callbacks, the toast and installAPK all
 * run on the main thread. On success or failure the handler stops the service.
 */
package com.zk.chicard.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zk.chicard.R;
import com.zk.chicard.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载新版本APK的服务：通知栏显示进度，下载完成后安装
 */
public class DownloadService extends Service {
	private static final String CHANNEL_ID = "download";
	private static final int NOTIFY_ID = 1;

	private String downloadUrl;
	private String title;
	private String version;
	private boolean started = false;
	/**
	 * Filled through DownloadBinder.addCallback and read only on the main thread when the download
	 * finishes; each callback gets the final APK file before installation starts.
	 */
	private final List<ICallbackResult> callbacks = new ArrayList<ICallbackResult>();

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews remoteViews;

	/**
	 * 工作线程的消息在主线程处理：1 进度，0 下载完成（obj为APK文件），2 下载失败
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showState(title + "  " + msg.arg1 + "%", msg.arg1);
					break;
				case 0:
					File apkFile = (File) msg.obj;
					for (ICallbackResult callback : callbacks) {
						callback.OnBackResult(apkFile);
					}
					showState("下载完成", 100);
					installAPK(DownloadService.this, apkFile);
					// Stopped only after installAPK has handed the file to the installer activity.
					stopSelf();
					break;
				case 2:
					showState("下载失败", 0);
					Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_LONG).show();
					stopSelf();
					break;
			}
		}
	};

	public class DownloadBinder extends Binder {
		public void addCallback(ICallbackResult callback) {
			callbacks.add(callback);
		}

		/** 开始下载，同一个服务只下载一次 */
		public void start() {
			// A second start from another bound client returns here, so one service instance never
			// runs two download threads.
			if (started) {
				return;
			}
			started = true;
			remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification_show);
			remoteViews.setImageViewResource(R.id.iv_image, R.drawable.ic_launcher);
			builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? new Notification.Builder(DownloadService.this, CHANNEL_ID)
					: new Notification.Builder(DownloadService.this);
			builder.setSmallIcon(R.drawable.ic_launcher).setContent(remoteViews);
			// showState uses remoteViews and builder, so this first update must come after both
			// are set; handler messages also depend on this, since they only arrive after start.
			showState(title + "  0%", 0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// These extras must be present before start, because download builds its URL and both file
		// names from them.
		downloadUrl = intent.getStringExtra("download_url");
		title = intent.getStringExtra("title");
		version = intent.getStringExtra("version");
		return new DownloadBinder();
	}

	private void showState(String text, int percent) {
		remoteViews.setTextViewText(R.id.tv_download_state, text);
		remoteViews.setProgressBar(R.id.pb_download, 100, percent, false);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 在工作线程下载到临时文件，完成后改名为正式的APK文件名
	 */
	private void download() {
		File dir = new File(Constant.DOWNLOADPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Writing under a separate temporary name means an interrupted download never leaves a
		// file under the final APK name.
		File tmpFile = new File(dir, Constant.APP_UPGRADE_TMP_NAME.replace("_version_", version));
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length; percent then stays 0 and no
			// progress message is sent.
			long totalSize = connection.getContentLength();
			is = connection.getInputStream();
			fos = new FileOutputStream(tmpFile, false);
			byte[] buffer = new byte[4096];
			int readSize;
			long downloaded = 0;
			int lastPercent = 0;
			while ((readSize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readSize);
				downloaded += readSize;
				// 整数百分比增加时才更新通知
				int percent = totalSize > 0 ? (int) (downloaded * 100 / totalSize) : 0;
				if (percent > lastPercent) {
					lastPercent = percent;
					mHandler.obtainMessage(1, percent, 0).sendToTarget();
				}
			}
			// Closed and nulled before the rename, so the file is complete when renamed and the
			// finally block does not close it again.
			fos.close();
			fos = null;
			File apkFile = new File(dir, Constant.APP_UPGRADE_NAME.replace("_version_", version));
			tmpFile.renameTo(apkFile);
			mHandler.obtainMessage(0, apkFile).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial temp file so a failed download leaves nothing half-written
			// behind.
			tmpFile.delete();
			mHandler.sendEmptyMessage(2);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开系统安装程序安装APK
	 */
	public static void installAPK(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
