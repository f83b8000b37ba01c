/*
 * Screen where the user enters the four-character registration code and can ask for it to be sent
 * again. onCreate binds the views and starts a background countdown thread, then reads the ticket
 * from the launching Intent and wires the click listeners. The thread posts a message each second
 * to the main-thread handler, which counts countDownNumber down on the resend button and enables
 * the button at zero. threadRunningState is the flag both sides use to stop that loop. Submit and
 * resend each post the ticket through the shared mRequestQueue, and progressDialog shows until the
 * Volley callback dismisses it.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.zk.chicard.R;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.base.ResultNullResDto;
import com.zk.chicard.enums.URLEnum;

import java.util.HashMap;
import java.util.Map;

/** 
 * 手机验证码输入界面
 */
@SuppressLint("HandlerLeak")
public class RegisterVerifyActivity extends Activity implements View.OnClickListener{
	/**
	 * Shown while a submit or resend request is pending and dismissed by its callbacks; the
	 * instance in use is the one initData assigns last.
	 */
	private ProgressDialog progressDialog = null; 
	// title
	public ImageView back;
	public TextView title;
	// 验证码
	private EditText verifyCodeEditText;
	//重发
	private Button againButton;
	//提交
	private Button submitButton;
	// 跳到此验证页面的验证令牌
	private String ticket = "";
	// 倒计时线程
	private Thread countDownThread;
	// 倒计时数字
	private int countDownNumber;
	// 退出切换
	private Boolean threadRunningState;
	// 提交和重发共用的请求队列，onDestroy时停止
	private RequestQueue mRequestQueue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_verify);
		// initViews must run first, because initData sets the title text and initListeners
		// attaches to the buttons that initViews finds.
		initViews();
		initData();
		initListeners();
	}
	/** 
	 * 注册请求验证码加载
	 */
	private void requestVerify() {
		// Both the response and the error listener dismiss this dialog, so it closes whatever the
		// server answers.
		progressDialog.show();
		StringRequest req = verifyRequest();
		mRequestQueue.add(req);
	}
	/** 
	 * 请求验证码加载
	 */
	private StringRequest verifyRequest() {
		// Volley delivers both listeners on the main thread, so they can touch views and call
		// finish directly.
		StringRequest request = new StringRequest(
				Request.Method.POST,
				URLEnum.REGISTER_VERIFY.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						// Stays null when fastjson throws on the body, and the first branch below
						// reports that case.
						BaseResDto<ResultNullResDto> dto = null;
						try {
							dto = JSON
									.parseObject(
											jsonString,
											new TypeReference<BaseResDto<ResultNullResDto>>() {
											});
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A verify-fail code ends this screen; any code other than fail or success
						// keeps it open so the user can correct the captcha and submit again. So
						// does a reply that does not parse.
						if (dto == null) {
							Toast.makeText(RegisterVerifyActivity.this,
									"接口返回有误！", Toast.LENGTH_SHORT).show();
						} else if (dto.getCode().equals(
								Constant.RESPONSE_CODE_VERIFYFAIL)) {
							Toast.makeText(RegisterVerifyActivity.this,
									dto.getReason(), Toast.LENGTH_SHORT)
									.show();
							finish();
						} else if (dto.getCode().equals(
								Constant.RESPONSE_CODE_SUCCESS)) {
							Toast.makeText(RegisterVerifyActivity.this,
									"注册成功!", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(RegisterVerifyActivity.this,
									dto.getReason(), Toast.LENGTH_SHORT)
									.show();
						}
						// Runs after every branch, including those that call finish, so the dialog
						// is not left showing over a closing screen.
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						Toast.makeText(RegisterVerifyActivity.this,
								"请求失败，请检查网络。", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ticket", ticket);
				// The captcha is the field's text at the moment Volley asks for the params, which
				// is after onClick's length check has passed.
				params.put("captcha", verifyCodeEditText.getText().toString());
				return params;
			}
		};
		return request;
	}
	/** 
	 * 注册重发验证码
	 */
	private void requestVerifyResend() {
		progressDialog.show();
        // From here on the dialog cannot be cancelled with back, and the setting stays on this
        // instance for later submit requests too.
        progressDialog.setCancelable(false);
		StringRequest request = captchaResendRequest();
		mRequestQueue.add(request);
	}
	/** 
	 * 注册重发验证码
	 */
	private StringRequest captchaResendRequest() {
		StringRequest request = new StringRequest(
				Request.Method.POST,
				URLEnum.CAPTCHA_RESEND.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String jsonString) {
						try {
							BasePageResDto<ResultNullResDto> dto = JSON
									.parseObject(
											jsonString,
											new TypeReference<BasePageResDto<ResultNullResDto>>() {
											});
							// Any code other than success ends the screen. On success a new thread
							// restarts the countdown at 60, which relies on onClick having already
							// set threadRunningState back to true.
							if (dto.getCode().compareTo(Integer.valueOf(Constant.RESPONSE_CODE_SUCCESS)) != 0) {
								Toast.makeText(RegisterVerifyActivity.this,
										dto.getReason(), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(RegisterVerifyActivity.this,
										"已重新发送,请注意接收.",
										Toast.LENGTH_SHORT).show();
								countDownNumber = 60;
								countDownThread = new Thread(new ThreadShow());
								countDownThread.start();
							}
						} catch (Exception e) {
							// A parse failure lands here with no toast and no countdown restart,
							// so the resend button stays as the handler last set it.
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						Toast.makeText(RegisterVerifyActivity.this,
								"请求失败，请检查网络。", Toast.LENGTH_SHORT).show();
						// No countdown was started, so the button is restored at once and the user
						// can retry.
						againButton.setEnabled(true);
						againButton.setText("重新获取");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ticket", ticket);
				return params;
			}
		};
		return request;
	}
	/** 
	 * 初始化视图
	 */
	protected void initViews() {
		progressDialog = new ProgressDialog(this);
		back = (ImageView) findViewById(R.id.iv_public_title_back);
		title = (TextView) findViewById(R.id.tv_public_title_center);
		verifyCodeEditText = (EditText) findViewById(R.id.register_Verify_verifyCode_EditText);
		againButton = (Button) findViewById(R.id.register_Verify_again_Button);
		submitButton = (Button) findViewById(R.id.register_Verify_submit_Button);
	}
	/** 
	 * 初始化数据
	 */
	protected void initData() {
		// 注册获取验证码后，点开发送，60秒后重发
		countDownThread = new Thread(new ThreadShow());
		// Starting at 60 gives 61 ticks, from 60 down to 0, so the resend button is enabled after
		// roughly one minute.
		countDownNumber = 60;
		// Must be true before start(), or the thread's loop would exit without posting a single
		// tick.
		threadRunningState = true;
		countDownThread.start();
		progressDialog = new ProgressDialog(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// 是否给ticket赋值
		ticket = getIntent().getStringExtra("ticket");
		// The ticket comes from getStringExtra on the line above, which replaces the empty default
		// and returns null if the Intent has no ticket extra.
		title.setText("注册验证");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads once the screen is gone.
		mRequestQueue.stop();
		progressDialog.dismiss();
	}
	/** 
	 * 初始化监听器
	 */
	protected void initListeners() {
		againButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	/** 
	 * 线程内部类，倒计时。
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (threadRunningState) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/** 
	 * handler
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Example: with countDownNumber at 3, successive ticks show 3, 2 and 1. The tick
				// at 0 stops the thread and enables the button, and the decrement below still
				// runs, leaving -1.
				if (countDownNumber > 0) {
					// 如果大于0，就不可重发
					againButton.setEnabled(false);
					againButton.setText(countDownNumber + "秒后可重发");
				} else {
					// 等于0，停止线程，可重发
					try {
						threadRunningState = false;
						// Wakes the thread from its sleep so it sees the false flag and leaves its
						// loop.
						countDownThread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					againButton.setEnabled(true);
					againButton.setText("重新获取");
				}
				countDownNumber--;
			}
		}
	};
	/** 
	 * 控件点击
	 */
	@Override
	public void onClick(View v) {
		if (v == againButton) {
			// 重发
			requestVerifyResend();
			// Set before the resend response arrives, because the success callback starts a new
			// countdown thread whose loop reads this flag.
			threadRunningState = true;
		} else if (v == submitButton) {
			// Exactly four characters are required before anything is sent; otherwise only a toast
			// is shown.
			if (verifyCodeEditText.getText().toString().length() != 4) {
				Toast.makeText(this, "请输入4位的验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			requestVerify();
		}
		//标题栏
		if(v == back){
			dialog();
		}
	}
	/**
	 * 是否退出dialog
	 */
	private void dialog() {
		// Only the confirm button finishes the activity; cancel just closes the dialog and leaves
		// the screen as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 重写物理按键
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the confirm dialog instead of closing the screen. False is returned for every
        // key and super is not called, so the Activity's default key handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	dialog();
        }
        return false;
    }
}
