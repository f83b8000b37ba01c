/*
 * Shows one event's details and lets the user sign up for it or quit it. initData takes the event
 * from a JSON extra when that parses; otherwise it posts a detail request by the "number" extra.
 * Either way the result lands in dto, and loadPage copies dto into the views and styles the attend
 * button. The buttons open the participant or attachment screen, or post a sign-up or quit
 * request, and a successful request updates dto's count and join flag locally before redrawing.
 * Results from the participant screen adjust the same fields.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.zk.chicard.dto.activity.ActDetailDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.enums.ActivityStatusEnum;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.ProgressDialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lint is silenced for the locale-less SimpleDateFormat in loadPage, so dates format with the
 * device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ActDetailActivity extends BaseActivity
	implements View.OnClickListener, DialogInterface.OnCancelListener {
    
    private Button participantBt, attachmentBt, attendStatusBt;
    private TextView name, enterpriseName, beginTime, endTime, address, 
	participantNum, attachmentNum, profile, actStatus, attendStatusTv, actNumber;
    
    private ChicardApplication chicardApplication;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * Tag for the detail request only, used by onCancel; sign-up and quit requests carry no tag.
     */
    private static final String GET_ACT_DETAIL_TAG = "getActDetail";
    /**
     * Optional serialized ActDetailDto passed by the caller; when it parses, no detail request is
     * made.
     */
    private String actDetailDtoJson;
    /**
     * Current event state, null until it is parsed or fetched; every click and redraw path checks
     * it for null before use.
     */
    private ActDetailDto dto;
    /**
     * Event identifier from the intent; requests send it and the number view shows it, while the
     * child screens receive dto.getNumber() instead.
     */
    private String number;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detail);
        
        initViews();
        initData();
        initListeners();
        super.initBase(this, "活动详情");
    }
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Stops the queue's threads; the dialog its pending requests would have closed is closed here.
	requestQueue.stop();
	ProgressDialogUtils.dismiss(progressDialog);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Branches on the result code, not the request code; only 101 is handled, and its intent is
	// read for a "flag" int.
	switch (resultCode) {
	    case 101:
		// flag is a signed change to the participant count, e.g. -1 with a count of 20 gives 19; a
		// missing flag defaults to 0 and nothing changes.
		int flag = data.getIntExtra("flag", 0);
		//0不刷新，否则按flag调整参与人数
		if (flag != 0) {
		    dto.setActivityNumber(dto.getActivityNumber() + flag);
		    //已取消报名
		    dto.setIsJoin((byte) 0);
		    loadPage();
		}
		break;
		default:
		    break;
	}
    }
    
    @Override
    protected void initViews() {
	participantBt = (Button)findViewById(R.id.participant_bt);
	attachmentBt = (Button)findViewById(R.id.attachment_bt);
	attendStatusBt = (Button)findViewById(R.id.attend_status_bt);
	name = (TextView)findViewById(R.id.name);
	enterpriseName = (TextView)findViewById(R.id.enterprise_name);
	beginTime = (TextView)findViewById(R.id.begin_time);
	endTime = (TextView)findViewById(R.id.end_time);
	address = (TextView)findViewById(R.id.address);
	participantNum = (TextView)findViewById(R.id.participant_number);
	attachmentNum = (TextView)findViewById(R.id.attachment_number);
	profile = (TextView)findViewById(R.id.profile);
	actStatus = (TextView)findViewById(R.id.act_status);
	attendStatusTv = (TextView)findViewById(R.id.attend_status_tv);
	actNumber = (TextView)findViewById(R.id.act_number);
    }
    
    @Override
    protected void initData() {
	number = getIntent().getStringExtra("number");
	actDetailDtoJson = getIntent().getStringExtra("actDetailDtoJson");

	chicardApplication = (ChicardApplication) getApplication();
        // Volley.newRequestQueue gives this activity its own queue, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(this);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.progress_dialog_message));
        
        //将json数据转换为对象
        jsonToDto();
        //如果不为空则加载数据，为空后台需要加载数据
	if (dto != null) {
	    // With the passed JSON the screen draws without a network call, and that data is not
	    // refreshed from the server.
	    loadPage();
	} else {
	    requestQueue.add(getActDetail());
	}
    }
    
    /**
     * 将json数据转换为对象
     */
    private void jsonToDto() {
	// Null or whitespace-only JSON is skipped; a parse failure is reported to Bugly and leaves dto
	// null, which makes initData fetch from the server.
	if (actDetailDtoJson != null && !actDetailDtoJson.trim().equals("")) {
	    try {
		dto = JSON.parseObject(actDetailDtoJson, ActDetailDto.class);
	    } catch (Exception e) {
		CrashReport.postCatchedException(e);
	    }
	}
    }
    
    @Override
    protected void initListeners() {
	participantBt.setOnClickListener(this);
	attachmentBt.setOnClickListener(this);
	attendStatusBt.setOnClickListener(this);
	progressDialog.setOnCancelListener(this);
	address.setOnClickListener(this);
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
	// Cancels only the tagged detail request; a sign-up or quit request already in flight still
	// completes.
	requestQueue.cancelAll(GET_ACT_DETAIL_TAG);
    }
    
    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
	// Clicks on these buttons do nothing while dto is null, e.g. during the first detail fetch.
	if (v == participantBt) {
	    //查看参与人
	    if (dto != null) {
		Intent in = new Intent();
		in.setClass(this, ActParticipantActivity.class);
		in.putExtra("number", dto.getNumber());
		// Started with request code 100; onActivityResult branches on the result code only.
		this.startActivityForResult(in, 100);
	    }
	} else if (v == attachmentBt) {
	    //查看附件
	    if (dto != null) {
		Intent in = new Intent();
		in.setClass(this, ActAttachmentActivity.class);
		in.putExtra("number", dto.getNumber());
		startActivity(in);
	    }
	} else if (v == attendStatusBt) {
	    //报名或退出
	    if (dto != null) {
		requestQueue.add(attendOrQuitActivity());
	    }
	}
    }
    
    /**
     * 加载数据
     */
    private void loadPage() {
	// A new formatter is made on each call; begin and end times are epoch milliseconds wrapped in
	// Date, and the begin text ends with " - " so the two views read as one range.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	if (dto != null) {
	    name.setText(dto.getName());
	    enterpriseName.setText(dto.getEnterpriseName());
	    beginTime.setText(sdf.format(new Date(dto.getBeginTime())) + " - ");
	    endTime.setText(sdf.format(new Date(dto.getEndTime())));
	    address.setText(dto.getAddr());
	    participantNum.setText(dto.getActivityNumber() + "");
	    attachmentNum.setText(dto.getAttachmentNumber() + "");
	    profile.setText(dto.getProfile());
	    actStatus.setText(ActivityStatusEnum.getName(dto.getState()));
	    // isJoin 0 means not signed up; any other value counts as signed up, here and in
	    // loadAttendButton.
	    attendStatusTv.setText(dto.getIsJoin() == 0 ? "未报名" : "已报名");
	    actNumber.setText(number);
	    loadAttendButton();
	}
    }
    
    /**
     * 根据状态加载报名或退出，已结束或已取消且未报名时不显示
     */
    private void loadAttendButton() {
	if (dto != null) {
	    byte isJoin = dto.getIsJoin();
	    int color;
	    if (isJoin == 0) {
	    	// The button is blue for signing up when not joined and red for quitting otherwise.
	    	color = Color.rgb(1, 104, 183);
            } else {
               color = Color.rgb(255, 0, 0);
            }
	    
	    // Visibility is reset first so that a redraw can show a button an earlier call hid; the
	    // END/CANCEL check below may then hide it again.
	    attendStatusBt.setVisibility(View.VISIBLE);
	    attendStatusBt.setTag(isJoin);
	    attendStatusBt.setBackgroundColor(color);
	    attendStatusBt.setText(isJoin == 0 ? "报名" : "退出");
	    
	    //如果活动状态为已经结束或取消，则隐藏报名或退出按钮
	    if (dto.getState() == ActivityStatusEnum.END.getValue()
		    || dto.getState() == ActivityStatusEnum.CANCEL.getValue()) {
		// INVISIBLE keeps the button's space in the layout, so nothing shifts when it is hidden.
		if (dto.getIsJoin() == 0) {
		    //未报名，则隐藏按钮，已报名不隐藏
		    attendStatusBt.setVisibility(View.INVISIBLE);
		}
	    } 
	}
    }
    
    /**
     * 报名活动或退出活动
     * @return
     */
    public StringRequest attendOrQuitActivity() {
	// The dialog is shown before the URL is chosen; either listener dismisses it.
	ProgressDialogUtils.show(progressDialog);
	
	//准备报名或退出url
	String url = URLEnum.ACTIVITY_ATTEND.getUrl();
	// The endpoint follows the join flag when the request is built: 0 posts to ACTIVITY_ATTEND,
	// and any other value to ACTIVITY_QUIT.
	if (dto.getIsJoin() != 0) {
	    url = URLEnum.ACTIVITY_QUIT.getUrl();
	}
        
        StringRequest postRequest = new StringRequest(Request.Method.POST,
            url,
            new Response.Listener<String>() {
		
        	@Override
        	public void onResponse(String json) {
        	    BasePageResDto<ActDetailDto> pageResDto = null;
        	    try {
			pageResDto = JSON.parseObject(json,
			    new TypeReference<BasePageResDto<ActDetailDto>>() {
			    });
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                    }
        	    if (pageResDto != null) {
        		if (pageResDto.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
        		    // The count is changed using the old flag before the flag is toggled, and
        		    // swapping the steps would invert the adjustment; e.g. isJoin 0 with count 5
        		    // becomes count 6 and isJoin 1, and a later quit returns it to 5 and 0.
        		    if (dto != null) {
        			//报名成功，则报名数量加1
        			dto.setActivityNumber(dto.getIsJoin() == 0 ? dto.getActivityNumber() + 1
        				//退出成功，则减1
        				: dto.getActivityNumber() - 1);
        			//改变报名或退出状态
        			dto.setIsJoin((byte)(dto.getIsJoin() == 0 ? 1 : 0));
        			//刷新数据
        			loadPage();
        		    } 
        		    // The server's reason text is shown on success as well.
        		    Toast.makeText(ActDetailActivity.this, pageResDto.getReason(),
        			    Toast.LENGTH_LONG).show();
			} else if (pageResDto.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)) {
        		    //登陆失效，需要跳转到登录页面
        		    chicardApplication.logout(ActDetailActivity.this);
        		    // On an invalid session the user is logged out and the screen closes, and the
        		    // server's reason is still shown.
        		    ActDetailActivity.this.finish();
        		    Toast.makeText(ActDetailActivity.this, pageResDto.getReason(),
        			    Toast.LENGTH_LONG).show();
        		} else {
        		    Toast.makeText(ActDetailActivity.this, pageResDto.getReason(),
        			    Toast.LENGTH_LONG).show();
        		}
        	    } else {
        		Toast.makeText(ActDetailActivity.this, "接口返回有误！",
        			    Toast.LENGTH_LONG).show();
        	    }
        	    // Sits outside the branches, so the dialog closes after every outcome, including
        	    // an unparsable response.
        	    ProgressDialogUtils.dismiss(progressDialog);
        	}
            },
            new Response.ErrorListener() {
            	
        	@Override
        	public void onErrorResponse(VolleyError error) {
        	    // Network errors are reported to Bugly here, which getActDetail's error listener
        	    // does not do.
        	    CrashReport.postCatchedException(error);
                    Toast.makeText(ActDetailActivity.this, "网络错误！",
                    	    Toast.LENGTH_LONG).show();
                    ProgressDialogUtils.dismiss(progressDialog);
        	}
            }) {
        					
        	@Override
        	protected Map<String, String> getParams()
                    throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token",
                	    chicardApplication.getToken());
                    // Posts the intent's number, the same identifier getActDetail sends.
                    params.put("number", number);
                    return params;
        	}
                        
        };
        return postRequest;
    }
    
    /**
     * 获取活动详情
     */
    public StringRequest getActDetail() {
	ProgressDialogUtils.show(progressDialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
            URLEnum.ACTIVITY_DETAIL.getUrl(),
            new Response.Listener<String>() {
                        
        	@Override
        	public void onResponse(String json) {
        	    BasePageResDto<ActDetailDto> pageResDto = null;
        	    try {
        		pageResDto = JSON.parseObject(json,
                                new TypeReference<BasePageResDto<ActDetailDto>>() {
                                });
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                    }
                    if (pageResDto != null) {
                        if (pageResDto.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
                            // An empty result list leaves dto unchanged, possibly still null, and
                            // then loadPage draws nothing.
                            if (pageResDto.getResult().size() > 0) {
                        	dto = pageResDto.getResult().get(0);
                            }
                            
                            loadPage();
                        } else if (pageResDto.getCode().toString()
                            .startsWith(Constant.TOKEN_ERROR_START_WITH)) {
                            chicardApplication.logout(ActDetailActivity.this);
                            ActDetailActivity.this.finish();
                            Toast.makeText(ActDetailActivity.this,
                        	    pageResDto.getReason(),
                        	    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ActDetailActivity.this,
                        	    pageResDto.getReason(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActDetailActivity.this, "接口返回有误！",
                        	Toast.LENGTH_LONG).show();
                    }
                    ProgressDialogUtils.dismiss(progressDialog);
        	}
            },
            new Response.ErrorListener() {
        	
        	@Override
        	public void onErrorResponse(VolleyError error) {
        	    Toast.makeText(ActDetailActivity.this, "网络错误！",
        		    Toast.LENGTH_LONG).show();
        	    ProgressDialogUtils.dismiss(progressDialog);
        	}
            }) {
        					
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token",
                            chicardApplication.getToken());
                    params.put("number", number);
                    return params;
                }
                        
            };
        // Tagged so that cancelling the dialog can drop it; initData adds it only when the JSON
        // extra yielded no dto.
        stringRequest.setTag(GET_ACT_DETAIL_TAG);
        return stringRequest;
    }
    
}
