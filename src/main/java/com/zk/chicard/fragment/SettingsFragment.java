/*
 * Settings tab with a three-row menu (change password, version with update check, about) and a
 * logout button shown only while logged in. The fragment makes its own Volley queue before running
 * the init steps, because the click handlers use it. The update check is a static request factory;
 * its background flag lets it run without a progress dialog or the up-to-date toast. When the
 * server reports a higher version code, it opens showUpdateDialog, which hands the download to
 * ChicardApplication.upgrade. Logout sends a token request without waiting for the reply and
 * clears the login locally at once.
 */
package com.zk.chicard.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zk.chicard.R;
import com.zk.chicard.activity.AboutActivity;
import com.zk.chicard.activity.ChangePasswordActivity;
import com.zk.chicard.activity.LoginActivity;
import com.zk.chicard.adapter.PublicImageItemAdapter;
import com.zk.chicard.adapter.vo.PublicImageItemVo;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.update.UpdateResDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends BaseFragment implements
		View.OnClickListener {
	
	/**
	 * Static because the static update request and dialog write their logs under it.
	 */
	static final String TAG = SettingsFragment.class.getSimpleName();
	
	/**
	 * Lets cancelling the progress dialog drop a pending update check.
	 */
	private static final String UPDATE_TAG = "UPDATE_TAG";
	
	/*
	 * 定义一组数组
	 */
	private List<PublicImageItemVo> data;
	/*
	 * 定义适配器
	 */
	private PublicImageItemAdapter adapter;
	/*
	 * 定义一组控件
	 */
	private ListView listView;
	private Button exitButton;
	private ChicardApplication mApplication;

	private RequestQueue requestQueue;
	
	private static final String LOGOUT_TAG = "LOGOUT_TAG";

	@Override
	public void onResume() {
		// Login state can change while another screen, such as the login screen, is on top, so
		// visibility is checked again on every resume.
		setLogoutVisibility();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init view
		View view = inflater.inflate(R.layout.fragment_setting, null);
		mApplication = (ChicardApplication) getActivity().getApplication();
		requestQueue = Volley.newRequestQueue(getActivity());

		initViews(view);
		initData();
		initListeners();

		setLogoutVisibility();

		super.initBase(view, "设置");
		return view;
	}

	@Override
	protected void initViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.maintab04_ListView);
		exitButton = (Button) rootView.findViewById(R.id.maintab04_exit_Button);
	}
	
	private void setLogoutVisibility() {
		if (mApplication.isLogin()) {
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// If the package lookup fails, version stays empty and the version row ends in a bare "V".
		String version = "";
		
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		data = new ArrayList<PublicImageItemVo>();
		// The adapter holds this same list instance, so rows added below appear after the second
		// notifyDataSetChanged.
		adapter = new PublicImageItemAdapter(getActivity(), data);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// The ids 1 to 3 are not used for dispatch; onItemClick goes by list position 0 to 2, so
		// the order of these adds must match it.
		data.add(new PublicImageItemVo(1, R.drawable.setting_password, getResources().getString(R.string.setting_pass)));
		data.add(new PublicImageItemVo(2, R.drawable.setting_version, getResources().getString(R.string.setting_version) + ": V" + version));
		data.add(new PublicImageItemVo(3, R.drawable.setting_about, getResources().getString(R.string.setting_about)));

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() {
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing waits for the server: the local logout and the finish run at once, and
				// both handlers ignore the reply.
				StringRequest request = logoutRequest();
				requestQueue.add(request);
				mApplication.logout(getActivity());
				getActivity().finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				if (index == 0) { // 修改密码
					Intent intent = new Intent();
					// Without a login the row opens the login screen with a short tip instead of
					// the password screen.
					if (mApplication.isLogin()) {
						intent.setClass(getActivity(), ChangePasswordActivity.class);
					} else {
						intent.setClass(getActivity(), LoginActivity.class);
						Toast.makeText(getActivity(), getResources().getString(R.string.public_tips_notlogin),
								Toast.LENGTH_SHORT).show();
					}
					startActivity(intent);
				} else if (index == 1) {
					// check update
					checkUpdate();
				} else if (index == 2) { // 关于
					Intent intent = new Intent();
					intent.setClass(getActivity(), AboutActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	private void checkUpdate() {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("检查更新中...");
		// Backing out of the dialog cancels any update request still pending under UPDATE_TAG.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				requestQueue.cancelAll(UPDATE_TAG);
			}
		});
		dialog.show();
		StringRequest request = checkUpdateRequest(dialog, getActivity(), false);
		requestQueue.add(request);
		requestQueue.start();
	}
	
	/**
	 * With background true, the dialog may be null and is never touched, and the up-to-date toast
	 * is skipped. Parse and server errors are only logged, and a network error only dismisses the
	 * dialog, so the user sees no message for either.
	 */
	public static StringRequest checkUpdateRequest(final ProgressDialog dialog, final Context context, final boolean background) {
		StringRequest request = new StringRequest(Request.Method.POST,
				URLEnum.UPDATE.getUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						if (!background && dialog != null) {
							dialog.dismiss();
						}
						BaseResDto<UpdateResDto> res = null;
						try {
							res = JSONObject.parseObject(response, new TypeReference<BaseResDto<UpdateResDto>>() {});
						} catch (Exception e) {
							Log.d(TAG, "更新请求响应JSON解析出错！");
						}
						if (res != null) {
							if (res.getCode().intValue() == Constant.RESPONSE_CODE_SUCCESS) {
								 // 获取当前软件版本
								int versionCode = PublicTools.getVersionCode(context);
								UpdateResDto result = res.getResult();

								if (versionCode != -1) {
									// An update is offered only when the server's code is strictly
									// higher: installed 5 against server 6 opens the dialog, while
									// server 5 or a null result counts as up to date.
									if (result != null && result.getVersionCode().intValue() > versionCode) {
										showUpdateDialog(result, context);
									} else {
										if (!background) {
											Toast.makeText(context, "已经是最新版本",	Toast.LENGTH_LONG).show();
										}
									}
								} else {
									Log.d(TAG, "获取手机APP版本信息失败！");
								}
							} else {
								Log.d(TAG, "更新请求响应错误！");
							}
						} else {
							Log.d(TAG, "更新请求响应JSON为空！");
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (!background && dialog != null) {
							dialog.dismiss();
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The update check sends no form fields.
				return params;
			}

		};
		request.setTag(UPDATE_TAG);
		return request;
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick download or cancel. The trimmed
	 * version name is used both in the title and for the upgrade call.
	 */
	static void showUpdateDialog(final UpdateResDto dto, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String title = "检测到新版本(" + dto.getVersionName().trim() + ")";
		builder.setTitle(title);
		builder.setMessage(dto.getUpdateDesc());
		builder.setCancelable(false);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载最新的版本程序
				ChicardApplication.upgrade(context, dto.getDownloadUrl(), dto.getVersionName().trim());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "点击取消更新！");
			}
		});
		builder.show();
	}
	
	private StringRequest logoutRequest() {
		// Read now: the login data is cleared before Volley asks for the params.
		final String token = mApplication.getToken();
		StringRequest request = new StringRequest(Request.Method.POST,
				URLEnum.LOGOUT.getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
					}
				},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The token field is sent only when it is not empty.
				if (!token.equals("")) {
					params.put("token", token);
				}
				return params;
			}
		};
		request.setTag(LOGOUT_TAG);
		return request;
	}

	@Override
	public void onClick(View v) {
	}
}
