/*
 * Lists the attachments of one event, identified by the "number" extra, and marks which of them
 * are already on disk. Creation builds the views, reads the extra, makes a Volley queue and a
 * progress dialog, and posts the list request; pull-to-refresh posts it again. A successful
 * response replaces dtoList and calls loadPage, which turns each DTO into an AttachmentVo holding
 * a token-bearing URL and an existence flag. onResume and downFileSucc call loadPage again so
 * those flags follow downloads, and the request's tag lets a cancelled dialog or the destroyed
 * activity drop it.
 */
package com.zk.chicard.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.zk.chicard.adapter.AttachmentAdapter;
import com.zk.chicard.adapter.vo.AttachmentVo;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.activity.ActAttachmentDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.ProgressDialogUtils;
import com.zk.chicard.widget.swiperefreshandload.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动附件
 *
 */
public class ActAttachmentActivity extends BaseActivity implements
	SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
    
    private SwipeRefreshLayout mSwipeLayout;
    private ListView listView;
    private AttachmentAdapter adapter;
    /**
     * Last list returned by the server; it stays null until the first successful response, and
     * until then loadPage shows an empty list.
     */
    private List<ActAttachmentDto> dtoList;
    
    private String number;
    private ProgressDialog progressDialog;
    
    private ChicardApplication chicardApplication;
    private RequestQueue requestQueue;
    /**
     * Tag set on every list request so that onCancel and onDestroy can cancel it by name.
     */
    private static final String GET_ATTACHMENT_LIST = "getAttachmentList";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_act_attachment);
	
	// Order matters: initData sets the adapter on the listView found here, and initListeners
	// attaches to the progressDialog that initData creates.
	initViews();
        initData();
        initListeners();
        super.initBase(this, "活动附件");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows from the cached dtoList each time the screen returns, so existence
        // flags reflect files downloaded meanwhile; it does not refetch from the server.
        loadPage();
    }
    
    @Override
    protected void onDestroy() {
	 super.onDestroy();
	 // Drops the pending list request so its callbacks don't touch views after the activity is
	 // gone, stops the queue's threads and closes the dialog those callbacks would have closed.
	 requestQueue.cancelAll(GET_ATTACHMENT_LIST);
	 requestQueue.stop();
	 ProgressDialogUtils.dismiss(progressDialog);
    }
    
    @Override
    protected void initViews() {
	listView = (ListView)findViewById(R.id.listView);
        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_ly);
        mSwipeLayout.setColor(getResources().getColor(
                                     R.color.holo_green_light),
                getResources().getColor(R.color.holo_green_dark),
                getResources().getColor(R.color.holo_red_light),
                getResources().getColor(R.color.holo_orange_light));
        
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        mSwipeLayout.setLoadNoFull(true);
    }
    
    @Override
    protected void initData() {
	number = getIntent().getStringExtra("number");
	
	chicardApplication = (ChicardApplication) getApplication();
        requestQueue = Volley.newRequestQueue(this);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.progress_dialog_message));
        
        adapter = new AttachmentAdapter(this);
	listView.setAdapter(adapter);
        
        //获取附件列表
        requestQueue.add(getAttachmentList());
    }
    
    @Override
    protected void initListeners() {
	mSwipeLayout.setOnRefreshListener(this);
	listView.setOnItemClickListener(this);
	progressDialog.setOnCancelListener(this);
    }
    
    @Override
    public void onRefresh() {
        // Each refresh builds a fresh request, which also shows the progress dialog; the listeners
        // stop the swipe indicators.
        requestQueue.add(getAttachmentList());
    }
    
    /**
     * 列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
	    int position, long id) {
	
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
	requestQueue.cancelAll(GET_ATTACHMENT_LIST);
    }
    
    /**
     * 加载页面数据
     */
    private void loadPage() {
	// A new list is built on every call and handed to the adapter, so earlier rows are replaced
	// rather than appended.
	List<AttachmentVo> voList = new ArrayList<AttachmentVo>();
	if (dtoList != null) {
	    // Local files are named attachmentId + "_" + attachmentName and looked up under
	    // Constant.DOWNLOADPATH, e.g. id 12 and "plan.pdf" give "12_plan.pdf"; the flag is true
	    // only if a file by exactly that name exists there.
	    for (ActAttachmentDto dto : dtoList) {
		//新文件名
		String fileName = dto.getAttachmentId() + "_"
			+ dto.getAttachmentName();
		//判断文件是否存在
		boolean isFileExist = isFileExist(fileName);
		// The token is joined with '&' rather than '?', so it becomes one more query parameter
		// after whatever the stored URL ends with.
		String url = dto.getAttachmentUrl() + "&token=" + chicardApplication.getToken();
		AttachmentVo vo = new AttachmentVo(dto.getAttachmentId(), dto.getAttachmentName(), dto.getAttachmentSize(), 
			url, isFileExist);
		voList.add(vo);
		
	    }
	}
	adapter.setData(voList);
	adapter.notifyDataSetChanged();
    }
    
    /**
     * 判断文件是否存在
     * @param fileName
     * @return
     */
    private boolean isFileExist(String fileName) {
	//文件是否存在
	File file = new File(Constant.DOWNLOADPATH + fileName);
	return file.exists();
    }
    
    /**
     * 获取活动附件列表
     */
    private StringRequest getAttachmentList() {
        // Because the dialog is shown here, every call, pull-to-refresh included, covers the
        // screen until a listener dismisses it.
        ProgressDialogUtils.show(progressDialog);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
            URLEnum.ACTIVITY_ATTACHMENT_LIST.getUrl(),
            new Response.Listener<String>() {
                        
        	@Override
        	public void onResponse(String json) {
        	    // Both swipe indicators are stopped before parsing, so they end whatever the
        	    // outcome.
        	    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    
        	    ProgressDialogUtils.dismiss(progressDialog);
        	    BasePageResDto<ActAttachmentDto> pageResDto = null;
                    try {
                        // A parse failure is reported to Bugly and leaves pageResDto null, which
                        // falls through to the generic error toast.
                        pageResDto = JSON.parseObject(json,
                            new TypeReference<BasePageResDto<ActAttachmentDto>>() {
                            });
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                    }
                    if (pageResDto != null) {
                        if (pageResDto.getCode() == Constant.RESPONSE_CODE_SUCCESS) {
                            dtoList = pageResDto.getResult();
                            loadPage();
                        } else if (pageResDto.getCode().toString()
                            .startsWith(Constant.TOKEN_ERROR_START_WITH)) {
                            chicardApplication.logout(ActAttachmentActivity.this);
                            ActAttachmentActivity.this.finish();
                        } else {
                            Toast.makeText(ActAttachmentActivity.this,
                                pageResDto.getReason(),
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ActAttachmentActivity.this, "接口返回有误！",
                            Toast.LENGTH_LONG).show();
                    }
        	}
            },
            new Response.ErrorListener() {
            	            
        	@Override
        	public void onErrorResponse(VolleyError error) {
        	    mSwipeLayout.setRefreshing(false);
                    mSwipeLayout.setLoading(false);
                    
                    ProgressDialogUtils.dismiss(progressDialog);
                    Toast.makeText(ActAttachmentActivity.this, "网络错误！",
                	    Toast.LENGTH_LONG).show();
        	}
            }) {
        					
        	@Override
        	protected Map<String, String> getParams() throws AuthFailureError {
        	    Map<String, String> params = new HashMap<String, String>();
        	    // Sent as POST form fields; number is the event identifier read from the intent in
        	    // initData.
        	    params.put("token",
        		    chicardApplication.getToken());
        	    params.put("number", number);
        	    return params;
        	}
                        
        	};
        stringRequest.setTag(GET_ATTACHMENT_LIST);
        return stringRequest;
    }
    
    /**
     * 下载成功回调，刷新页面
     */
    public void downFileSucc() {
	// Called after a download finishes so that each row's existence flag is recomputed from disk.
	loadPage();
    }
    
}
