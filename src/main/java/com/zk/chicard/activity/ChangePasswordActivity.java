/*
 * Lets a signed-in user change the password. The save view in the title bar checks the three
 * fields locally, then posts the old and new password with the session token. onCreate runs
 * initViews, initData and initListeners, then initBase to bind the back view and the title. The
 * request body comes from the ChangePassReqDto built on each valid click, which getParams turns
 * into form fields through DtoUtil. On success the fields are cleared and the screen closes, a
 * token error logs the user out, and other codes leave the screen open for another try.
 */
package com.zk.chicard.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.tencent.bugly.crashreport.CrashReport;
import com.zk.chicard.R;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.base.ResultNullResDto;
import com.zk.chicard.dto.changepassword.ChangePassReqDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.DtoUtil;
import com.zk.chicard.utils.ProgressDialogUtils;

import java.util.Map;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldEditText;
	private EditText newEditText;
	private EditText againEditText;
	/**
	 * Replaced on each valid save click. getParams reads it when Volley sends, so it must be set
	 * before the request is queued.
	 */
	private ChangePassReqDto reqParams;
	private RequestQueue requestQueue;
	private ProgressDialog progressDialog;
	private TextView save;
	private ChicardApplication chicardApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
		initViews();
		initData();
		initListeners();
		super.initBase(this, "修改密码");
	}
	
	@Override
	public void onClick(View v) {
		// Only the save view is registered, and this check keeps any other view from submitting.
		if (v == save) {
			boolean checkSubmit = checkSubmit();
			if (checkSubmit) {
				ProgressDialogUtils.show(progressDialog);
				reqParams = new ChangePassReqDto();
				reqParams.setToken(chicardApplication.getToken());
				reqParams.setOldPassword(oldEditText.getText().toString());
				reqParams.setNewPassword(newEditText.getText().toString());
				requestQueue.add(submitRequest());
			}
				
		}
	}
	
	/**
	 * Builds the POST for the change. Parsed replies branch on the result code, and both listeners
	 * close the progress dialog.
	 */
	private StringRequest submitRequest(){
		
		StringRequest request = new StringRequest(Request.Method.POST,URLEnum.CHANGE_PASSWORD.getUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// The server's reason is shown for every parsed reply, success or not. A reply
						// that does not parse is reported and leaves result null.
						BaseResDto<ResultNullResDto> result = null;
						try {
							result = JSON.parseObject(json, new TypeReference<BaseResDto<ResultNullResDto>>(){});
						} catch (Exception e) {
							CrashReport.postCatchedException(e);
						}
						if (result != null) {
							Toast.makeText(ChangePasswordActivity.this, result.getReason(), Toast.LENGTH_SHORT).show();
							// Success clears all three fields and closes the screen.
							if (result.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
								oldEditText.setText("");
								newEditText.setText("");
								againEditText.setText("");
								ChangePasswordActivity.this.finish();
							} else if (result.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)){
								chicardApplication.logout(ChangePasswordActivity.this);	
								ChangePasswordActivity.this.finish();	
								Toast.makeText(ChangePasswordActivity.this, result.getReason(), Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(ChangePasswordActivity.this, "接口返回有误！", Toast.LENGTH_SHORT).show();
						}
						// Reached for every parsed or unparsed reply, so the dialog closes on each
						// outcome except a network error, which closes it in its own listener.
						ProgressDialogUtils.dismiss(progressDialog);
					}
						},new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								ProgressDialogUtils.dismiss(progressDialog);
							Toast.makeText(ChangePasswordActivity.this, "网络出错！", Toast.LENGTH_SHORT).show();
						}
					}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return DtoUtil.getPostParams(reqParams);
			}
			
		};
		
		return request;
		
	}
	
	/**
	 * 检测密码
	 */
	private boolean checkSubmit(){
		boolean flag=false;
		if(oldEditText.getText().toString().length()<6){
			Toast.makeText(this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show();
		}else if(newEditText.getText().toString().length()<6){
			Toast.makeText(this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show();
		}else if(!newEditText.getText().toString().equals(againEditText.getText().toString())){
			Toast.makeText(this, "两次输入的密码不同,请检查", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		return flag;
	}
	
	
	/**
	 * 初始化组件
	 */
	@Override
	protected void initViews() {
		// The application is fetched here because onClick reads the session token from it.
		chicardApplication = (ChicardApplication) this.getApplication();
		save = (TextView)findViewById(R.id.tv_public_title_save);
		oldEditText=(EditText)this.findViewById(R.id.changepass_oldpass_EditText);
		newEditText=(EditText)this.findViewById(R.id.changepass_newpass_EditText);
		againEditText=(EditText)this.findViewById(R.id.changepass_againpass_EditText);
		
	}
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		progressDialog=new ProgressDialog(this); 
		progressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_message));
		// Each screen creates its own Volley queue, stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		ProgressDialogUtils.dismiss(progressDialog);
	}
	/**
	 * 初始化监听
	 */
	@Override
	protected void initListeners() {
		save.setOnClickListener(this);
	}

}
