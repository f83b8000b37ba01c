/*
 * Lists the participants of one activity, identified by number, with avatar, name, join time and a
 * quit button shown only on the user's own entry. Pressing quit posts the stored token and the
 * number to the activity-quit URL through this adapter's own Volley queue. On success the row is
 * removed, flag becomes -1 and the list refreshes. On a token error the user is logged out and the
 * hosting Activity finishes. Avatars load through an ImageLoader backed by the application's LRU
 * image cache.
 */
package com.zk.chicard.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.zk.chicard.R;
import com.zk.chicard.adapter.vo.ParticipantVo;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.base.ResultNullResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.ProgressDialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class ParticipantAdapter extends BaseAdapter {
	/**
	 * Starts at 0; this class sets it to -1 only after a successful quit, so a caller can tell
	 * that a participant left.
	 */
	public int flag = 0;
	private List<ParticipantVo> data;

	private String number;
	private Context context;
	private LayoutInflater layoutInflater;

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private ProgressDialog progressDialog;
	
	private ChicardApplication chicardApplication;
	/**
	 * Every quit request carries this tag.
	 */
	private static final String EXIT_ACT_TAG = "exitAct";

	public ParticipantAdapter(Context context, String number) {
		this.context = context;
		this.number = number;
		layoutInflater = LayoutInflater.from(this.context);
		// Every adapter instance creates its own request queue, stopped by stop().
		requestQueue = Volley.newRequestQueue(this.context);
		// The application object is cast to ChicardApplication, which supplies the token, the
		// image cache and logout.
		chicardApplication = (ChicardApplication) this.context.getApplicationContext();
		imageLoader = new ImageLoader(requestQueue, chicardApplication.getLruImageCache());
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.progress_dialog_message));
	}
	
	/**
	 * The two-argument constructor leaves data null, which getCount, getItem and getView all guard
	 * against.
	 */
	public ParticipantAdapter(Context context, List<ParticipantVo> data, String number) {
		this(context, number);
		this.data = data;
	}
	
	/**
	 * Stops this adapter's request queue; its screen calls this when it is destroyed.
	 */
	public void stop() {
		requestQueue.stop();
	}

	public List<ParticipantVo> getData() {
		return data;
	}

	public void setData(List<ParticipantVo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		int size = 0;
		// A null list reports zero rows, so nothing is drawn before data arrives.
		if (data != null) {
			size = data.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (data != null) {
			item = data.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflated with no parent, then reused through the holder stored in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.listitem_participant, null);
			viewHolder = new ViewHolder();
			viewHolder.personalPhoto = (NetworkImageView) convertView
					.findViewById(R.id.personal_photo);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			viewHolder.quit = (Button) convertView.findViewById(R.id.quit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (data != null) {
			final ParticipantVo tmp = data.get(position);
			String url = tmp.getUserLogo();
			if (url != null) {
				// setImageUrl binds the view to the URL, and the extra get call shows the
				// uploading drawable while loading and the failure drawable on error.
				viewHolder.personalPhoto.setImageUrl(url, imageLoader);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.personalPhoto,
						R.drawable.person_uploading, R.drawable.person_upload_fail);
				imageLoader.get(url, listener);
			} else {
				// A null URL shows the launcher icon and clears any URL left on a recycled view.
				viewHolder.personalPhoto.setDefaultImageResId(R.drawable.ic_launcher);
				viewHolder.personalPhoto.setImageUrl(null, imageLoader);
			}
			viewHolder.name.setText(tmp.getName());
			viewHolder.time.setText(tmp.getJoinTime());
			// isMine equal to 1 marks the user's own entry; INVISIBLE keeps the button's space so
			// rows stay aligned.
			viewHolder.quit.setVisibility(tmp.getIsMine() == 1 ? View.VISIBLE : View.INVISIBLE);
			viewHolder.quit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tmp is captured per bind, so the request targets the participant currently
					// shown in this row.
					requestQueue.add(exitAct(tmp));
				}
			});
		}
		return convertView;
	}

	/**
	 * Shows the progress dialog as soon as the request is built, which is at click time, before it
	 * is queued.
	 */
	private StringRequest exitAct(final ParticipantVo tmpVo) {
		ProgressDialogUtils.show(progressDialog);
        StringRequest request = new StringRequest(Request.Method.POST, URLEnum.ACTIVITY_QUIT.getUrl(), 
        		new Response.Listener<String>() {
        			@Override
        			public void onResponse(String json) {
        				ProgressDialogUtils.dismiss(progressDialog);
        				
        				BaseResDto<ResultNullResDto> data = null;
        				try{
	    	        		data = JSON.parseObject(json, new TypeReference<BaseResDto<ResultNullResDto>>() {});
	    	        	}catch(Exception e){
	    	        		// A parse failure is reported to Bugly and leaves data null, which
	    	        		// falls through to the generic error toast.
	    	        		CrashReport.postCatchedException(e);
	    	        	}
                        
                        if(data != null) {
                        	// Success is an exact code match. Token errors are recognised by the
                        	// code's text starting with the configured prefix, and any other code
                        	// shows the server's reason.
                        	if(data.getCode().intValue() == Constant.RESPONSE_CODE_SUCCESS) {
                        		// Removes the same vo object that was bound to the clicked row,
                        		// then redraws the list.
                        		getData().remove(tmpVo);
                        		flag = -1;
                        		notifyDataSetChanged();
                        	} else if(data.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)) {
                        		Toast.makeText(context, data.getReason(), Toast.LENGTH_LONG).show();
                        		// The context is cast to Activity here, so this adapter must be
                        		// built with an Activity for token errors.
                        		chicardApplication.logout(context);
                        		((Activity)context).finish();
                        	}else{
                        		Toast.makeText(context, data.getReason(), Toast.LENGTH_LONG).show();
                        	}
                        }else{
                        	Toast.makeText(context, "接口返回有误！", Toast.LENGTH_LONG).show();
                        }
        			}
        		}, 
        		new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	// A network failure only closes the dialog; no message is shown and the
		            	// row stays.
		            	ProgressDialogUtils.dismiss(progressDialog);
		            }
		        }) {
		            @Override
		            protected Map<String, String> getParams() throws AuthFailureError {
		                Map<String, String> params = new HashMap<String, String>();
		                params.put("token", chicardApplication.getToken());
		                params.put("number", number);
		                return params;
		            }
		        };
		        request.setTag(EXIT_ACT_TAG);
		        return request;
    }
	
	class ViewHolder {
		NetworkImageView personalPhoto;
		TextView name;
		TextView time;
		Button quit;
	}
}
