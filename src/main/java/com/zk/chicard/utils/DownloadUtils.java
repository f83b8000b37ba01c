/*
 * Downloads a URL into a ".tmp" file on a worker thread while a horizontal progress dialog shows
 * the percentage. The constructor builds the dialog, the worker runnable and the handler, and
 * download() shows the dialog and starts the single thread, so each instance can start only once.
 * The worker reports through handler codes: 0 done, 1 progress in arg1, 2 cancelled, 3 failed. On
 * the main thread the handler renames the temp file to the final name on success and deletes it on
 * cancel or failure.
 */
package com.zk.chicard.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.zk.chicard.R;
import com.zk.chicard.activity.ActAttachmentActivity;
import com.zk.chicard.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件用工具类
 *
 */
public class DownloadUtils {
	private ProgressDialog progressDialog;
	private MyRunnable myRunnable;
	private MyHandler mHandler;
	private Thread downloadThread;
	/**
	 * Set by the dialog's cancel button and checked by the worker once per chunk read.
	 */
	private boolean isCancel = false;
	
	/**
	 * 根据传入的url地址，准备下载文件并保存为指定文件名，调用 download() 开始下载。
	 * @param context 上下文
	 * @param downloadUrl 下载地址
	 * @param fileName 文件名
	 */
	public DownloadUtils(Context context, String downloadUrl, String fileName) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("下载中......");
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setMax(100);

		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {   
            // Clicking only raises the flag; the worker stops at its next chunk and sends code 2.
            public void onClick(DialogInterface dialog, int which) {   
            	isCancel = true;
            }
        });
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		
		myRunnable = new MyRunnable(downloadUrl, fileName);
		downloadThread = new Thread(myRunnable);
		
		// The handler is bound to the Looper of the thread running this constructor, so results
		// are handled back on that thread.
		mHandler = new MyHandler(context, progressDialog, myRunnable);
	}

	/**
	 * 下载文件
	 * 
	 * @param saveFile
	 * @return
	 * @throws Exception
	 */
	private long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		long totalSize = 0;

		try {
			URL url = new URL(downloadUrl);

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

			if (downloadCount > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + downloadCount + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			// Only 404 is treated as failure here. The exception ends the worker through run's
			// catch, which sends message 3.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			int lastNoticePercent = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((readsize = is.read(buffer)) > 0) {
				if (isCancel) {
					mHandler.sendEmptyMessage(2);//2表示取消下载
					// Returns early without sending code 0; the finally block still closes the
					// connection and both streams.
					return -1;
				}
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				
				// Progress is bytes received over the reported length; for example, 51200 of
				// 102400 bytes gives 0.5, sent as 50.
				float per = totalSize/(1.0f * updateTotalSize);
				int currentPercent = (int)(per * 100);
				// A message is sent only when the whole percent rises, so small chunks do not
				// flood the handler with repeats.
				if(currentPercent - lastNoticePercent > 0){
					lastNoticePercent = currentPercent;
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = currentPercent;
					mHandler.sendMessage(msg);
				}
			}
			mHandler.sendEmptyMessage(0);//0表示下载完成
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

	public void download() {
		ProgressDialogUtils.show(progressDialog);
		downloadThread.start();
	}
	
	private class MyRunnable implements Runnable{
		private String url;
		private String fileName,tmpFileName;
		
		public MyRunnable(String url, String fileName){
			this.url = url;
			this.fileName = fileName;
			// Data goes to this temp name until the handler renames it on success, so an
			// unfinished download never has the final name.
			this.tmpFileName = fileName + ".tmp";
		}
		@Override
		public void run() {
			File fileDir = new File(Constant.DOWNLOADPATH);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The directory path is joined to the name directly, so it must end with a separator
			// for the file to land inside that directory.
			String filepath = Constant.DOWNLOADPATH + tmpFileName;
			File saveFile = new File(filepath);

			try {
				downloadUpdateFile(url, saveFile);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(3);//3表示下载失败
			}
		}
	}
	
	/**
	 * Static, so it holds no hidden reference to the outer instance; it keeps the runnable only to
	 * rebuild the temp and final paths.
	 */
	static class MyHandler extends Handler{
		private Context context;
		private ProgressDialog progressDialog;
		private MyRunnable myRunnable;
		public MyHandler(Context context, ProgressDialog progressDialog, MyRunnable myRunnable){
			this.context = context;
			this.progressDialog = progressDialog;
			this.myRunnable = myRunnable;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case 0:{
					try {
						ProgressDialogUtils.dismiss(progressDialog);
					} catch (Exception e) {
						CrashReport.postCatchedException(e);
					}
					Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
					File file = new File(Constant.DOWNLOADPATH + myRunnable.tmpFileName);
					// Renames the temp file to the name given to the constructor.
					file.renameTo(new File(Constant.DOWNLOADPATH + myRunnable.fileName));
					((ActAttachmentActivity) context).downFileSucc();
					break;
				}
				case 1:{
					// arg1 is a percent, matching the dialog's maximum of 100.
					progressDialog.setProgress(msg.arg1);
					break;
				}
				case 2:{
					Toast.makeText(context, "取消下载", Toast.LENGTH_SHORT).show();
					File file = new File(Constant.DOWNLOADPATH + myRunnable.tmpFileName);
					file.delete();
					break;
				}
				case 3:{
					// On failure the dialog is dismissed here; on cancel the handler leaves the
					// dialog alone.
					ProgressDialogUtils.dismiss(progressDialog);
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					File file = new File(Constant.DOWNLOADPATH + myRunnable.tmpFileName);
					file.delete();
					break;
				}
			}
		}
	}
}
