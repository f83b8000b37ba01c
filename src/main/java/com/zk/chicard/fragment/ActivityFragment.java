/*
 * Shows a paged list of activities from the server, with pull-down refresh and pull-up load-more,
 * and keeps the merged list in CacheManager. The list on screen is always rebuilt from that cache
 * by loadPage and never straight from a response. Every fetch goes through getActivityListRequest,
 * and its RequestType decides three things: the page params sent, whether the response replaces or
 * extends the cache, and whether failures are shown. pos carries the scroll position across
 * reloads. The title-bar add button opens a popup whose scan and enter-number entries start other
 * screens, and tapping a row opens the detail screen by its number.
 */
package com.zk.chicard.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.zk.chicard.activity.ActDetailActivity;
import com.zk.chicard.activity.InputActNumberActivity;
import com.zk.chicard.activity.QrCodeScanActivity;
import com.zk.chicard.adapter.ActivityAdapter;
import com.zk.chicard.adapter.vo.ActivityVo;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.activity.ActListDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.enums.ScanEntranceEnum;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.widget.AddPopWindow;
import com.zk.chicard.widget.swiperefreshandload.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动Fragment
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class ActivityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	// Handlers are chosen by type. NULL_CACHE is the first fetch with nothing cached. UPDATE_CACHE
	// is a quiet refetch over an existing cache whose failures are never shown. ONLOAD appends the
	// next page. ONREFRESH is a user pull that replaces the cache.
	enum RequestType {
		NULL_CACHE, UPDATE_CACHE, ONLOAD, ONREFRESH
	}

	// Every list request carries this tag, so cancelAll can drop whichever list requests are still
	// pending.
	private static final String GET_ACTIVITY_LIST_REQUEST_TAG = "getActivityListRequest";

	private ChicardApplication chicardApplication;
	private RequestQueue requestQueue;
	
	private ImageButton addButton;

	private AddPopWindow addPopWindow;

	private ListView mListView;
	private SwipeRefreshLayout mSwipeLayout;
	private ActivityAdapter adapter;
	
	// Holds the last visible row recorded when scrolling stops. loadPage restores it, and it is
	// reset to 0 whenever the cache is replaced by a first page.
	private int pos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init view
		View view = inflater.inflate(R.layout.fragment_activity, null);
		// The order matters: initData needs mListView from initViews, and initListeners needs the
		// views and adapter set up by the two before it.
		initViews(view);
		initData();
		initListeners();

		// The inflated layout must contain the shared title view that initBase looks up.
		super.initBase(view, "活动");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first creation this also drops the request initData just queued, so only one
		// first-page fetch runs per resume.
		requestQueue.cancelAll(GET_ACTIVITY_LIST_REQUEST_TAG);
		// With nothing cached yet, the request replaced here was a NULL_CACHE one, whose failure is shown.
		requestQueue.add(getActivityListRequest(CacheManager.getActivityListDto(getActivity()) == null
				? RequestType.NULL_CACHE : RequestType.UPDATE_CACHE));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The queue is made with the view, in initData, and stops with it.
		requestQueue.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestQueue.cancelAll(GET_ACTIVITY_LIST_REQUEST_TAG);
	}

	@Override
	protected void initViews(View view) {
		// onClick later tells its two entries apart by comparing view identity with scanLayout and
		// inputNumberLayout.
		addPopWindow = new AddPopWindow(getActivity());
		addPopWindow.scanLayout.setOnClickListener(this);
		addPopWindow.inputNumberLayout.setOnClickListener(this);

		addButton = (ImageButton) view.findViewById(R.id.ib_public_title_add);
		mListView = (ListView) view.findViewById(R.id.listView);

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		mSwipeLayout.setColor(getResources().getColor(R.color.holo_green_light), getResources()
				.getColor(R.color.holo_green_dark), getResources().getColor(R.color.holo_red_light),
				getResources().getColor(R.color.holo_orange_light));
		// BOTH routes pull-down to onRefresh and pull-up to onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void initData() {
		chicardApplication = (ChicardApplication) getActivity().getApplication();
		// A new queue is made each time the view is created.
		requestQueue = Volley.newRequestQueue(getActivity());
		
		BasePageResDto<ActListDto> dto = CacheManager.getActivityListDto(getActivity());
		requestQueue.add(getActivityListRequest(dto == null ? RequestType.NULL_CACHE : RequestType.UPDATE_CACHE));
		
		adapter = new ActivityAdapter(getActivity());
		mListView.setAdapter(adapter);

		// Anything already cached is shown at once; with no cache the list stays empty until a
		// successful response calls loadPage.
		loadPage();
	}
	
	// Rebuilds the adapter's whole list from the cache on every call. Each row's begin time is
	// read as epoch milliseconds and formatted as "yyyy/MM/dd HH:mm" in the device time zone.
	private void loadPage() {
		// 加载更新
		BasePageResDto<ActListDto> activityDto = CacheManager.getActivityListDto(getActivity());
		if (activityDto != null) {
			List<ActivityVo> data = new ArrayList<ActivityVo>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			for (ActListDto dto : activityDto.getResult()) {
				String beginTime = sdf.format(new Date(dto.getBeginTime()));
				ActivityVo vo = new ActivityVo(dto.getId(), dto.getName(), dto.getState(), dto.getEnterpriseName(),
						beginTime, dto.getNumber());
				data.add(vo);
			}
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			// Setting the adapter again scrolls the list back to the top, which is why
			// setSelection(pos) follows.
			mListView.setAdapter(adapter);
			mListView.setSelection(pos);
		}
	}

	@Override
	protected void initListeners() {
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);

		addButton.setOnClickListener(this);
		
		mListView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// For example, if rows 0 to 7 are on screen when scrolling stops, pos becomes 7 and
			// the next loadPage positions the list at row 7.
			pos = mListView.getLastVisiblePosition();
		}
	}

	@Override
	public void onLoad() {
		// Asks for the page after the cached one; getParams works out the page index.
		requestQueue.add(getActivityListRequest(RequestType.ONLOAD));
	}

	@Override
	public void onRefresh() {
		requestQueue.add(getActivityListRequest(RequestType.ONREFRESH));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ActDetailActivity.class);
		// The row is looked up in the adapter's own data list by position, so positions must match
		// that list one to one.
		ActivityVo activityVo = ((ActivityAdapter)parent.getAdapter()).getData().get(position);
		intent.putExtra("number", activityVo.getNumber());
		
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			addPopWindow.showPopupWindow(addButton);
		} else if (v == addPopWindow.scanLayout) {
			// 扫一扫
			addPopWindow.dismiss();
			Intent intent = new Intent();
			intent.setClass(getActivity(), QrCodeScanActivity.class);
			intent.putExtra("scanEntrance", ScanEntranceEnum.ACTIVITY.getValue());
			getActivity().startActivity(intent);
		} else if (v == addPopWindow.inputNumberLayout) {
			// 输入号码
			addPopWindow.dismiss();
			Intent intent = new Intent();
			intent.setClass(getActivity(), InputActNumberActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 获取活动列表
	 */
	private StringRequest getActivityListRequest(final RequestType requestType) {

		// Builds a form POST to the activity-list URL. The response and error handlers capture
		// requestType, and getParams runs only when Volley sends the request, so it reads the
		// cache as it is at that moment.
		StringRequest request = new StringRequest(Request.Method.POST,
				URLEnum.ACTIVITY_LIST.getUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Both indicators are turned off, since either the refresh or the load
						// spinner may be the one running.
						if (requestType == RequestType.ONLOAD || requestType == RequestType.ONREFRESH) {
							// stop the loading
							mSwipeLayout.setRefreshing(false);
							mSwipeLayout.setLoading(false);
						}
						BasePageResDto<ActListDto> res = null;
						try {
							// A parse failure is reported to the crash service and leaves res
							// null, which falls through to the generic error toast.
							res = JSON.parseObject(response, new TypeReference<BasePageResDto<ActListDto>>() {});
						} catch (Exception e) {
							CrashReport.postCatchedException(e);
						}
						if (res != null) {
							if (res.getCode().intValue() == Constant.RESPONSE_CODE_SUCCESS) {
								// 更新缓存
								if (requestType == RequestType.NULL_CACHE || requestType == RequestType.UPDATE_CACHE
										|| requestType == RequestType.ONREFRESH) {
									// Every type except ONLOAD asks for page 1, so its response
									// replaces the cache and scrolling starts over from the top.
									CacheManager.setActivityListDto(getActivity(), res);
									pos = 0;
								} else {
									BasePageResDto<ActListDto> dto = CacheManager
											.getActivityListDto(getActivity());
									if (dto != null) {
										// For example, a cache at pageIndex 2 with 20 rows and a
										// page-3 response with 10 rows gives 30 rows at pageIndex
										// 3. The timestamp is left as the cache already had it.
										dto.getResult().addAll(res.getResult());
										dto.setPageIndex(res.getPageIndex());
										CacheManager.setActivityListDto(getActivity(),
												dto);
									} else {
										// With no cache to extend, the page is stored as it is.
										CacheManager.setActivityListDto(getActivity(), res);
									}
								}
								loadPage();
							} else if (res.getCode().toString()
									.startsWith(Constant.TOKEN_ERROR_START_WITH)) {
								Toast.makeText(getActivity(), res.getReason(),
										Toast.LENGTH_LONG).show();
								chicardApplication.logout(getActivity());
								getActivity().finish();
							} else {
								// Other error codes are shown only for the non-quiet types. A
								// failed UPDATE_CACHE leaves the cached list on screen without a
								// message.
								if (requestType == RequestType.NULL_CACHE || requestType == RequestType.ONLOAD
										|| requestType == RequestType.ONREFRESH) {
									Toast.makeText(getActivity(), res.getReason(),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							if (requestType == RequestType.NULL_CACHE || requestType == RequestType.ONLOAD
									|| requestType == RequestType.ONREFRESH) {
								Toast.makeText(getActivity(), "接口返回有误！",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures must also stop the spinners, or a pull would stay stuck
						// in its loading state.
						if (requestType == RequestType.ONLOAD || requestType == RequestType.ONREFRESH) {
							// stop the loading
							mSwipeLayout.setRefreshing(false);
							mSwipeLayout.setLoading(false);
						}
						if (requestType == RequestType.NULL_CACHE || requestType == RequestType.ONLOAD
								|| requestType == RequestType.ONREFRESH) {
							Toast.makeText(getActivity(), "网络出错！",
									Toast.LENGTH_LONG).show();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The defaults serve every type: page 1, 10 rows and timestamp -1. Only ONLOAD
				// with a cache changes them; for example, a cached pageIndex of 1 sends "2" along
				// with the cached timestamp. ONLOAD with no cache falls back to page 1.
				String pageIndex = "1";
				String pageMax = "10";
				String timestamp = "-1";
				if (requestType == RequestType.ONLOAD) {
					BasePageResDto<ActListDto> dto = CacheManager.getActivityListDto(getActivity());
					if (dto != null) {
						pageIndex = (dto.getPageIndex() + 1) + "";
						timestamp = dto.getTimestamp() + "";
					}
				}
				params.put("pageIndex", pageIndex);
				params.put("pageMax", pageMax);
				params.put("timestamp", timestamp);
				params.put("token", chicardApplication.getToken());
				return params;
			}
		};
		request.setTag(GET_ACTIVITY_LIST_REQUEST_TAG);
		return request;
	}

}
