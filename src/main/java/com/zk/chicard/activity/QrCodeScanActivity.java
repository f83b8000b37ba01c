/*
 * Runs a camera preview that decodes QR codes and routes each decoded text by the integer
 * "scanEntrance" extra, using Volley to look up activity details. The camera opens either in
 * onResume, when the surface already exists, or in surfaceCreated, and onPause stops the static
 * CaptureActivityHandler before closing the camera driver. Under the home entrance, text ending in
 * "type=1" opens ViewOtherPersonalInfoActivity. Under the activity entrance, text ending in
 * "type=2" with a six-character "number" parameter is posted to the activity-detail endpoint, and
 * a non-empty success opens ActDetailActivity. Rejected scans show a toast and send
 * restart_preview to the handler after 1200 ms.
 */
package com.zk.chicard.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tencent.bugly.crashreport.CrashReport;
import com.zk.Zxing.Demo.camera.CameraManager;
import com.zk.Zxing.Demo.decoding.CaptureActivityHandler;
import com.zk.Zxing.Demo.decoding.InactivityTimer;
import com.zk.Zxing.Demo.view.ViewfinderView;
import com.zk.chicard.R;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.activity.ActDetailDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.enums.ScanEntranceEnum;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.UrlParamsParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 二维码扫描
 *
 */
public class QrCodeScanActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this screen; initCamera creates it only when
	 * null and onPause clears it, so getHandler returns null between a pause and the next camera
	 * open.
	 */
	private static CaptureActivityHandler handler;

	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to decide between
	 * opening the camera at once and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null with characterSet on every resume and handed as is to the next
	 * CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on every resume: true only when the ringer mode is normal, so silent and vibrate
	 * modes suppress the beep.
	 */
	private boolean playBeep;
	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;

	private ChicardApplication chicardApplication;

	private static final String TAG = QrCodeScanActivity.class.getSimpleName();

	private RequestQueue requestQueue;

	/**
	 * Holds the number from the last accepted activity code; getParams and the response listener
	 * read it later, so it must be set before the request is queued.
	 */
	private String number;

	private static final String GET_ACT_DETAIL_TAG = "getActDetail";
	/**
	 * True while a detail request is outstanding and cleared in both listeners; a valid activity
	 * scan arriving meanwhile queues nothing and sends no restart message.
	 */
	private boolean requestingDetail = false;

	// 此变量用来识别: 扫描活动二维码 扫描智名片二维码
	private int scanEntrance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcodescan);
		initViews();
		initData();
		initListeners();
		super.initBase(this, "扫一扫");
	}

	@Override
	protected void initViews() {
		 viewfinderView = (ViewfinderView) findViewById(R.id.qrcodescan_viewfinder_view);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Falls back to -1 when the caller passed no entrance.
		scanEntrance = intent.getIntExtra("scanEntrance", -1);

		// Must run before CameraManager.get() is used in initCamera and onPause.
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		chicardApplication = (ChicardApplication) getApplication();

		// 获取Volley网络访问队列
		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) this
				.findViewById(R.id.qrcodescan_preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在，
			// surfaceCreated()不会调用，因而在这里调用初始化相机方法
			initCamera(surfaceHolder);
		} else {
			// 重置callback，等待surfaceCreated()来初始化camera
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Any mode other than normal turns the beep off before initBeepSound runs.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the player only when beeping is allowed and none exists yet, so later resumes
		// reuse the first player.
		initBeepSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Decoding is stopped and the handler dropped before the camera driver closes below.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
		// Cancelling the tagged request keeps its listeners from running after the screen is gone;
		// the queue is then stopped.
		requestQueue.cancelAll(GET_ACT_DETAIL_TAG);
		requestQueue.stop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If opening fails with an IOException or RuntimeException the method returns with no
			// handler, so no decoding starts and getHandler stays null.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Creating the handler only when it is null keeps a single handler when both onResume and
		// surfaceCreated reach this method.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores a repeated creation callback while the surface is already known.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; it was already closed in onPause, and the next resume
		// waits for surfaceCreated again.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 处理扫描的二维码字符串
	 *
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		Log.d(TAG, "-----------handleDecode-----------resulut:"
				+ JSON.toJSONString(result));
		// Each decoded result counts as activity for the inactivity timer, and beeps.
		inactivityTimer.onActivity();
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// A null text restarts preview and decoding at once, with no toast or delay.
		if (result.getText() != null) {
			String resultStr = result.getText();

			// 扫的是首页扫一扫
			if (scanEntrance == ScanEntranceEnum.INDEX.getValue()) {
				// For example "…?id=5&type=1" opens the profile screen with the whole text as
				// "url"; any other text shows a toast and restarts decoding 1200 ms later.
				if (resultStr.endsWith("type=1")) {// 扫描的是智名片
					Intent intent = new Intent();
					intent.setClass(this,
							ViewOtherPersonalInfoActivity.class);
					intent.putExtra("url", resultStr);
					startActivity(intent);
				} else {
					Toast.makeText(this, "非智名片链接！", Toast.LENGTH_SHORT)
							.show();
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 1200);
				}
			}
			// 扫的是活动扫一扫
			else if (scanEntrance == ScanEntranceEnum.ACTIVITY.getValue()) {
				if (resultStr.endsWith("type=2")) {// 扫描的是智名片活动
					// For "…?number=123456&type=2" this yields "123456"; the length check trims
					// it, but the untrimmed value is what is sent.
					number = (String) UrlParamsParser
							.parserParams(resultStr).get("number");
					// 若截取的number是6位
					if (number != null && number.trim().length() == 6) {
						// 保证同一时间只发出一个请求
						if (!requestingDetail) {
							requestingDetail = true;
							// Each accepted scan builds a fresh request that reads the number
							// stored just above.
							requestQueue.add(getActDetail());
						}
					} else {
						Toast.makeText(this, "非智名片活动二维码！",
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessageDelayed(R.id.restart_preview,
								1200);
					}
				} else {
					Toast.makeText(this, "非智名片活动二维码！", Toast.LENGTH_SHORT)
							.show();
					handler.sendEmptyMessageDelayed(R.id.restart_preview, 1200);
				}
			}
		} else {
			handler.restartPreviewAndDecode();
		}
	}

	/**
	 * Builds a tagged POST carrying the token and the current number; Volley delivers both
	 * listeners on the main thread.
	 */
	public StringRequest getActDetail() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				URLEnum.ACTIVITY_DETAIL.getUrl(),
				new Response.Listener<String>() {
					public void onResponse(String response) {
						// Clearing the guard first lets any outcome accept a new scan.
						requestingDetail = false;
						BasePageResDto<ActDetailDto> resDto = null;
						try {
							resDto = JSON
									.parseObject(
											response,
											new TypeReference<BasePageResDto<ActDetailDto>>() {
											});
						} catch (Exception e) {
							// A parse failure is reported to the crash reporter and leaves resDto
							// null, which leads to the "接口返回有误" toast below.
							CrashReport.postCatchedException(e);
						}
						if (resDto != null) {
							if (resDto.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
								// An empty result list shows a toast and restarts decoding after
								// 1200 ms, like a rejected scan. While the screen is paused there is
								// no handler, and resuming starts decoding anew.
								if (resDto.getResult().size() > 0) {
									// Only the first entry of the result list is used.
									ActDetailDto actDetailDto = resDto
											.getResult().get(0);
									Intent intent = new Intent();
									intent.setClass(QrCodeScanActivity.this,
											ActDetailActivity.class);
									// The target screen gets both the scanned number and the entry
									// serialised back to JSON.
									intent.putExtra("number", number);
									intent.putExtra("actDetailDtoJson",
											JSON.toJSONString(actDetailDto));
									startActivity(intent);
								} else {
									Toast.makeText(QrCodeScanActivity.this, "活动不存在！",
											Toast.LENGTH_SHORT).show();
									if (handler != null) {
										handler.sendEmptyMessageDelayed(
												R.id.restart_preview, 1200);
									}
								}
							} else if (resDto.getCode().toString()
									.startsWith(Constant.TOKEN_ERROR_START_WITH)) {// TOKEN错误
								// A code whose text starts with the token-error prefix logs the
								// user out and closes this screen before showing the server's
								// reason.
								chicardApplication
										.logout(QrCodeScanActivity.this);
								QrCodeScanActivity.this.finish();
								Toast.makeText(QrCodeScanActivity.this,
										resDto.getReason(), Toast.LENGTH_SHORT)
										.show();
							} else { // 其它错误
								Toast.makeText(QrCodeScanActivity.this,
										resDto.getReason(), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(QrCodeScanActivity.this, "接口返回有误！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						requestingDetail = false;
						Toast.makeText(QrCodeScanActivity.this, "网络错误！",
								Toast.LENGTH_SHORT).show();
						// Decoding resumes 1200 ms later, so the code can be scanned again.
						if (handler != null) {
							handler.sendEmptyMessageDelayed(R.id.restart_preview, 1200);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Built when Volley writes the body, so it reads the token and number as they are
				// at send time.
				Map<String, String> params = new HashMap<String, String>();

				params.put("token", chicardApplication.getToken());
				params.put("number", number);

				return params;
			}
		};
		// onDestroy cancels by this tag.
		stringRequest.setTag(GET_ACT_DETAIL_TAG);
		return stringRequest;
	}

	/**
	 * 初始化声音
	 */
	private void initBeepSound() {
		// If preparing the sound fails, mediaPlayer is set back to null and handleDecode skips the
		// beep.
		if (playBeep && mediaPlayer == null) {
			// Lets the volume keys control the music stream that the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player has been given its data source.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play makes the next start() play the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
