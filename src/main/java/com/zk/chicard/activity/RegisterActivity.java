/*
 * Registers a new account by phone number and password: the submit button runs local checks, then
 * posts the form through Volley while a cancelable progress dialog is shown. A success reply opens
 * RegisterVerifyActivity with the returned ticket and closes this screen; a failure reply shows
 * the server's reason. Cancelling the dialog stops the queue and cancels the tagged request, and
 * onDestroy does the same cleanup.
 */
package com.zk.chicard.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zk.chicard.R;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.register.RegisterReqDto;
import com.zk.chicard.dto.register.RegisterResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.DtoUtil;
import com.zk.chicard.utils.PublicTools;
import com.zk.chicard.utils.RegexUtils;

import java.util.Map;

/**
 * 用户注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,DialogInterface.OnCancelListener{

	private EditText accountEditText;// 手机号码
	private EditText passEditText;// 密码输入框
	private EditText againEditText;// 再次输入密码框
	private Button submitButton;// 注册按钮
	private TextView privacyTextView;// 隐私协议

	private ProgressDialog progressDialog = null;

	private RequestQueue requestQueue;
	/**
	 * Tag shared by the request, onCancel and onDestroy, so both can cancel exactly this request.
	 */
	private String REGISTER_TAG = "REGISTER_TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initData();
		initListeners();
		super.initBase(this, "注册");
	}

	@Override
	protected void initViews() {
		// Created here so initListeners can attach the cancel listener; requestRegister replaces
		// it with a new dialog on each submit and attaches the listener again.
		progressDialog = new ProgressDialog(this);

		accountEditText = (EditText) findViewById(R.id.register_account_EditText);
		passEditText = (EditText) findViewById(R.id.register_password_EditText);
		againEditText = (EditText) findViewById(R.id.register_againPassword_EditText);
		submitButton = (Button) findViewById(R.id.register_submit_Button);
		privacyTextView = (TextView) findViewById(R.id.register_privacy_TextView);
	}

	@Override
	protected void initData() {
		requestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void initListeners() {
		progressDialog.setOnCancelListener(this);
		submitButton.setOnClickListener(this);
		privacyTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			if (checkRegister()) {
				requestRegister();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll(REGISTER_TAG);
		requestQueue.stop();
		progressDialog.dismiss();
	}

	/**
	 * 验证手机号码和密码
	 *
	 * @return Boolean
	 */
	private Boolean checkRegister() {
		// Checks run in order (phone number, then password rule, then match), and only the first
		// failure is shown as a toast before returning false.
		String account = accountEditText.getText().toString();

		if (!RegexUtils.isPhoneNumber(account)) {// 验证手机号码
			Toast.makeText(this, "请输入正确的手机号码",
					Toast.LENGTH_LONG).show();
		} else {
			String pass = passEditText.getText().toString();
			if (!RegexUtils.isPassword(pass)) { // 验证密码
				Toast.makeText(this, "请输入6位以上的密码",
						Toast.LENGTH_LONG).show();
			} else {// 验证再次输入的密码
				// Compares the raw texts, so a trailing space in only one field counts as a
				// mismatch.
				if (!passEditText.getText().toString()
						.equals(againEditText.getText().toString())) {
					Toast.makeText(this, "两次输入的密码不同,请检查",
							Toast.LENGTH_LONG).show();
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 请求服务器
	 */
	private void requestRegister() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnCancelListener(this);
        //设置ProgressDialog 提示信息
        progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));
		 //让ProgressDialog显示
		 progressDialog.show();

		final RegisterReqDto reqDto = new RegisterReqDto();
		reqDto.setPhoneNumber(accountEditText.getText().toString());
		// Read from the confirmation field, which equals the password field once checkRegister has
		// passed.
		reqDto.setPassword(againEditText.getText().toString());
		reqDto.setDeviceId(PublicTools.getDeviceId(this));

		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, URLEnum.REGISTER.getUrl(),
				new Response.Listener<String>() {
					public void onResponse(String response) {
						json2RegisterDto(response);
						// Runs after the reply is handled, which may already have finished the
						// activity.
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(RegisterActivity.this,
								"请求失败！", Toast.LENGTH_SHORT).show(); // toast提示信息

						progressDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// reqDto is final, so this anonymous request can read it whenever Volley asks for
				// the form fields.
				return DtoUtil.getPostParams(reqDto);
			}
		};

		stringRequest.setTag(REGISTER_TAG);
		requestQueue.add(stringRequest);
		// onCancel stops the queue, so a later submit needs this call to start it again.
		requestQueue.start();
	}

	private void json2RegisterDto(String jsonStr) {
		try {
			BaseResDto<RegisterResDto> baseRegisterResDto = JSON.parseObject(jsonStr,
							new TypeReference<BaseResDto<RegisterResDto>>() {
							});

			// A non-success code shows the server's reason and keeps the form open. A reply that
			// does not parse, or lacks its result, is printed and told to the user.
			if (baseRegisterResDto.getCode() != Constant.RESPONSE_CODE_SUCCESS) {
				Toast.makeText(RegisterActivity.this,
						baseRegisterResDto.getReason(), Toast.LENGTH_SHORT).show(); // toast提示信息
			} else {
				RegisterResDto registerResDto = baseRegisterResDto.getResult();

				String ticket = registerResDto.getTicket();

				Intent intent = new Intent();
				intent.putExtra("ticket", ticket);
				intent.setClass(this, RegisterVerifyActivity.class);
				startActivity(intent);
				// Finishing keeps back navigation from the verify screen from returning to this
				// form.
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(RegisterActivity.this, "接口返回有误！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the dialog currently held reacts; the queue is stopped and then the tagged request
		// is cancelled so its listeners do not run.
		if (dialog == this.progressDialog) {
			this.requestQueue.stop();
			this.requestQueue.cancelAll(REGISTER_TAG);
		}
	}

}
