/*
 * Shows the participants of one activity, identified by the "number" extra from the launching
 * intent, in a pull-to-refresh list. onCreate runs view, data and listener setup in that order.
 * initData builds the queue and the adapter and queues the first POST, and each pull queues the
 * same request again. The response listener turns the reply into ParticipantVo rows through
 * loadPage, which passes them to the adapter. Tapping a row that has a profile URL opens
 * ViewOtherPersonalInfoActivity, and leaving through the back view or the back key returns result
 * code 101 with the adapter's flag to the caller.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zk.chicard.adapter.ParticipantAdapter;
import com.zk.chicard.adapter.vo.ParticipantVo;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.activity.ActParticipantDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.ProgressDialogUtils;
import com.zk.chicard.widget.swiperefreshandload.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the pattern-only SimpleDateFormat built in loadPage, which uses the
 * device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ActParticipantActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener, View.OnClickListener{

	/**
	 * Tag put on every participant request so that onCancel and onDestroy can drop them with
	 * cancelAll.
	 */
	private static final String GET_PARTICIPANT_LIST_TAG="getParticipantList";
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listView;
	
	private ChicardApplication chicardApplication;
	private RequestQueue requestQueue;
	private ProgressDialog progressDialog;
	/**
	 * Activity number taken from the intent. It is sent with every request and given to the
	 * adapter, and it is null when the extra is missing.
	 */
	private String number;
	private ParticipantAdapter adapter;
	/**
	 * Built once in initData and reused, so each exit puts the current adapter flag into the same
	 * intent.
	 */
	public Intent resultIntent;
	
	public ImageView back;
	public TextView title;  //标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_attachment);
		// initViews must run before initData, which sets the adapter on listView. initListeners
		// needs the dialog made in initData, so it comes last.
		initViews();
		initData();
		initListeners();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any queued or in-flight participant request by tag, so no response callback
		// touches this activity after it is destroyed. The queues' threads stop, and the dialog
		// the callback would have closed is closed here.
		requestQueue.cancelAll(GET_PARTICIPANT_LIST_TAG);
		requestQueue.stop();
		adapter.stop();
		ProgressDialogUtils.dismiss(progressDialog);
	}


	protected void initViews() {
		listView =(ListView)findViewById(R.id.listView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		mSwipeLayout.setColor(getResources().getColor(R.color.holo_green_light), getResources().getColor(R.color.holo_green_dark), getResources().getColor(R.color.holo_red_light), getResources().getColor(R.color.holo_orange_light));
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		mSwipeLayout.setLoadNoFull(true);
		
		back = (ImageView) findViewById(R.id.iv_public_title_back);
		title = (TextView) findViewById(R.id.tv_public_title_center);
		
	}

	protected void initData() {
		resultIntent = new Intent();
		number = getIntent().getStringExtra("number");
		chicardApplication =(ChicardApplication)this.getApplication(); 
		requestQueue =Volley.newRequestQueue(this);
		progressDialog=new ProgressDialog(this); 
		progressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_message));
		adapter = new ParticipantAdapter(this, number);
		listView.setAdapter(adapter);
		// The first fetch starts here, and building the request already shows the progress dialog.
		requestQueue.add(getParticipantList());
		
		title.setText("参与人");
	}
	
	/**
	 * Converts each server row into a view object, formats joinTime through new Date with the
	 * pattern yyyy/MM/dd HH:mm in the device's default time zone, then hands the whole list to the
	 * adapter and redraws it. A new list is built on every load and passed whole to setData.
	 */
	private void loadPage(List<ActParticipantDto> result)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		List<ParticipantVo> voList = new ArrayList<ParticipantVo>();
		for(ActParticipantDto dto : result)
		{
			ParticipantVo vo = new ParticipantVo();
			vo.setIsMine(dto.getIsMine());
			vo.setJoinTime(sdf.format(new Date(dto.getJoinTime())));
			vo.setName(dto.getName());
			vo.setUserId(dto.getUserId());
			vo.setUserInfoUrl(dto.getUserInfoUrl());
			vo.setUserLogo(dto.getUserLogo());
			voList.add(vo);
		}
		adapter.setData(voList);
		adapter.notifyDataSetChanged();
	}

	protected void initListeners() {
		mSwipeLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		progressDialog.setOnCancelListener(this);
	}

	@Override
	public void onRefresh() {
		requestQueue.add(getParticipantList());
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ParticipantAdapter adapterTmp=(ParticipantAdapter)adapterView.getAdapter();
		ParticipantVo tmpVo=adapterTmp.getData().get(position);
		String url = tmpVo.getUserInfoUrl();
		if(url!=null){
			Intent intent = new Intent();
			intent.setClass(this, ViewOtherPersonalInfoActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		requestQueue.cancelAll(GET_PARTICIPANT_LIST_TAG);
	}


	@Override
	public void onClick(View v) {
		resultIntent.putExtra("flag", adapter.flag);
		setResult(101,resultIntent);
		finish();
	}
	 /** 
     * 监听返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a held key. Other keys and repeats
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            resultIntent.putExtra("flag", adapter.flag);
    		setResult(101,resultIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	private StringRequest getParticipantList(){
		// The dialog is shown when the request is built, not when Volley sends it.
		ProgressDialogUtils.show(progressDialog);
		StringRequest request = new StringRequest(Request.Method.POST,URLEnum.ACTIVITY_PARTICIPANT.getUrl(),new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				// Both swipe indicators are reset and the dialog is closed before parsing, so they
				// end even when the reply is bad.
				mSwipeLayout.setRefreshing(false); 
				mSwipeLayout.setLoading(false);
				ProgressDialogUtils.dismiss(progressDialog);
				BasePageResDto<ActParticipantDto> data = null;
				try {
					// A reply that fastjson cannot parse is reported to the crash reporter and
					// leaves data null, which leads to the error toast below.
					data = JSON.parseObject(json,new TypeReference<BasePageResDto<ActParticipantDto>>() {});
				} catch (Exception e) {
					CrashReport.postCatchedException(e); 
				}
				
				if(data != null)
				{
					if(data.getCode()==Constant.RESPONSE_CODE_SUCCESS)
					{
						List<ActParticipantDto> result = data.getResult();
						loadPage(result);
						
					} else if (data.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)){
						Toast.makeText(ActParticipantActivity.this,data.getReason(),Toast.LENGTH_LONG).show();
						chicardApplication.logout(ActParticipantActivity.this);
						finish();								
					} else {
						Toast.makeText(ActParticipantActivity.this, data.getReason(), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(ActParticipantActivity.this, "接口返回有误！", Toast.LENGTH_LONG).show();
				}
			
			}},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mSwipeLayout.setRefreshing(false); 
					mSwipeLayout.setLoading(false);
					ProgressDialogUtils.dismiss(progressDialog);
					Toast.makeText(ActParticipantActivity.this, "网络出错！", Toast.LENGTH_LONG).show();
			}}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				params.put("token",chicardApplication.getToken());
				params.put("number", number);
				return params;
			}				
			
		   };
		request.setTag(GET_PARTICIPANT_LIST_TAG);
		
		return request;
		
	}

}
