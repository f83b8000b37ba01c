/*
 * Looks up an activity by the number typed into the search field. A click on the search button
 * first checks the length locally, and only then builds and queues a tagged POST with the token
 * and the number. A found activity opens ActDetailActivity with the number and the first detail
 * row serialized back to JSON. An empty result, a failing code or a bad reply is shown as a toast.
 * Cancelling the progress dialog drops the request by its tag, and onDestroy stops the queue.
 */
package com.zk.chicard.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.zk.chicard.dto.activity.ActDetailDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.ProgressDialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入活动编号界面
 */
public class InputActNumberActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
	
	/**
	 * Lets onCancel remove the pending detail request from the queue.
	 */
	private static final String GET_ACT_DETAIL_TAG="getActDetail";
	
	private EditText searchEt;
	
	private Button searchBt;
	private RequestQueue requestQueue;
	private ChicardApplication chicardApplication;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_act_number);
		initViews();
		initData();
		initListeners();
		super.initBase(this, "活动搜索");
	}

	@Override
	protected void initViews() {
		searchEt = (EditText) this.findViewById(R.id.search_et);
		searchBt = (Button) this.findViewById(R.id.search_bt);
	}

	@Override
	protected void initData() {
		progressDialog=new ProgressDialog(this); 
		progressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_message));
		chicardApplication =(ChicardApplication)this.getApplication(); 
		requestQueue =Volley.newRequestQueue(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		ProgressDialogUtils.dismiss(progressDialog);
	}

	@Override
	protected void initListeners() {
		searchBt.setOnClickListener(this);
		progressDialog.setOnCancelListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == searchBt) {
			boolean checkInputNumber = checkInputNumber();
			// getActDetail shows the progress dialog as it builds the request, so the dialog opens
			// only after the check passes.
			if (checkInputNumber)requestQueue.add(getActDetail());
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		requestQueue.cancelAll(GET_ACT_DETAIL_TAG);
	}
	
	/**
	 * 检查合法性
	 */
	private boolean checkInputNumber(){
		String inputNumber = searchEt.getText().toString();
		if (inputNumber.length() != 6) {
			Toast.makeText(this, "请输入6位的活动编号！", Toast.LENGTH_SHORT).show();
		}
		
		return inputNumber.length() == 6 ? true : false;
	}
	
	/**
	 * 获取活动详情
	 */
	public StringRequest getActDetail(){
		ProgressDialogUtils.show(progressDialog);
		StringRequest request = new StringRequest(Request.Method.POST,URLEnum.ACTIVITY_DETAIL.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						BasePageResDto<ActDetailDto> data = null;
						try {
							data = JSON.parseObject(json,new TypeReference<BasePageResDto<ActDetailDto>>() {});
						} catch (Exception e) {
							CrashReport.postCatchedException(e); 
						}
						if(data != null)
						{
							if(data.getCode()==Constant.RESPONSE_CODE_SUCCESS){
								// A success code with an empty result list means no such activity
								// exists.
								if(data.getResult().size()>0){
									ActDetailDto dto= data.getResult().get(0);
									Intent intent =new Intent();
									intent.setClass(InputActNumberActivity.this, ActDetailActivity.class);
									// The number is read from the field again when the reply
									// arrives, so it is whatever the field holds at that moment.
									intent.putExtra("number", searchEt.getText().toString());
									intent.putExtra("actDetailDtoJson", JSON.toJSONString(dto));
									startActivity(intent);
								}else{
									Toast.makeText(InputActNumberActivity.this, "活动不存在！", Toast.LENGTH_LONG).show();
								}
								
							}else if (data.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)){
								chicardApplication.logout(InputActNumberActivity.this);	
								finish();
								Toast.makeText(InputActNumberActivity.this, data.getReason(), Toast.LENGTH_LONG).show();							
							}else {
								Toast.makeText(InputActNumberActivity.this, data.getReason(), Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(InputActNumberActivity.this, "接口返回有误！", Toast.LENGTH_LONG).show();
						}
						// Closes the dialog for every parsed or unparsed reply.
						ProgressDialogUtils.dismiss(progressDialog);
					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(InputActNumberActivity.this, "网络错误！", Toast.LENGTH_LONG).show();
				ProgressDialogUtils.dismiss(progressDialog);
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String,String> params = new HashMap<String, String>();
				params.put("token",chicardApplication.getToken());
				params.put("number", searchEt.getText().toString());
				return params;
			}				
		};
		request.setTag(GET_ACT_DETAIL_TAG);
		
		return request;
	}

}
