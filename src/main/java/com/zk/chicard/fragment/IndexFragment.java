/*
 * Shows the signed-in user's profile page: name, phone, photo, profile fields and up to five
 * enterprise evaluation rows, each with a visibility checkbox. The page is always drawn by
 * loadPage from the profile cached by CacheManager. A POST carrying the session token refreshes
 * that cache and, on success, redraws the page; it is queued when the view is built and again on
 * each resume. Ticking a row's checkbox posts a visibility change, flips that entry's isHide in
 * the cache on success, and redraws, so the checkbox ends up showing the cached state whatever the
 * outcome. Other taps open the editing, detail, QR and scan screens, and tagged requests let
 * pending work be cancelled in groups.
 */
package com.zk.chicard.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zk.chicard.R;
import com.zk.chicard.activity.EnterpriseDetailActivity;
import com.zk.chicard.activity.PersonalPhotoActivity;
import com.zk.chicard.activity.QrCodeScanActivity;
import com.zk.chicard.activity.QrCodeShowActivity;
import com.zk.chicard.activity.UpdateInfoActivity;
import com.zk.chicard.activity.ViewOtherPersonalInfoActivity;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.base.ResultNullResDto;
import com.zk.chicard.dto.index.EnterpriseEvaluation;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.AgeGroupEnum;
import com.zk.chicard.enums.GenderEnum;
import com.zk.chicard.enums.MaritalStatusEnum;
import com.zk.chicard.enums.ScanEntranceEnum;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.utils.ProgressDialogUtils;
import com.zk.chicard.widget.PublicItemLayout;
import com.zk.chicard.widget.PublicSelectLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreateView inflates with a null root, which is the case this lint warning flags; with no
 * parent, the layout's own root layout parameters are not applied.
 */
@SuppressLint("InflateParams")
public class IndexFragment extends BaseFragment implements View.OnClickListener,
		DialogInterface.OnCancelListener {

	/**
	 * These tags let each kind of request be cancelled as a group. On resume, a pending profile
	 * fetch is cancelled before a new one is queued. Update requests are cancelled when the
	 * progress dialog is cancelled, and both kinds are cancelled when the view is destroyed.
	 */
	private static final String GET_PERSONAL_USER_INFO_DTO_REQUEST_TAG = "getPersonalUserInfoDtoRequest";
	private static final String UPDATE_ENTERPRISE_EVALUATION_STATUS_REQUEST_TAG = "updateEnterpriseEvaluationStatusRequest";

	private NetworkImageView personalPhoto;
	private ImageView qrCode;
	private TextView name;
	private TextView number;
	private RelativeLayout epTitle;
	private PublicSelectLayout ep1;
	private PublicSelectLayout ep2;
	private PublicSelectLayout ep3;
	private PublicSelectLayout ep4;
	private PublicSelectLayout ep5;
	private PublicItemLayout workExperience;
	private PublicItemLayout personalHobby;
	private PublicItemLayout gender;
	private PublicItemLayout ageGroup;
	private PublicItemLayout maritalStatus;
	private PublicItemLayout makeFriends;
	private PublicItemLayout jobWanted;
	private PublicItemLayout phoneNumber;
	private PublicItemLayout industry;
	private PublicItemLayout remarks;
	private ImageButton editButton;
	private ImageView preview;
	/**
	 * Shown while a visibility update is in flight and closed by that request's callbacks.
	 * Cancelling it by the user goes to onCancel.
	 */
	private ProgressDialog progressDialog;
	private ChicardApplication chicardApplication;
	/**
	 * Created once per view in initData and stopped in onDestroyView. It carries the profile
	 * fetches, the visibility updates and the photo image loads.
	 */
	private RequestQueue requestQueue;
	private ImageButton scan;

	/**
	 * The order matters. initViews must find the views before initData, because initData calls
	 * loadPage, which writes into them. initListeners must come after initData, because it sets
	 * the cancel listener on the dialog that initData creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index, null);
		initViews(view);
		initData();
		initListeners();
		super.initBase(view, "首页");
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelled requests do not deliver their callbacks. This stops responses from touching
		// views or calling getActivity() after the view is gone. The queue, made with the view,
		// stops with it, and the dialog a cancelled update would have closed is closed here.
		requestQueue.cancelAll(GET_PERSONAL_USER_INFO_DTO_REQUEST_TAG);
		requestQueue.cancelAll(UPDATE_ENTERPRISE_EVALUATION_STATUS_REQUEST_TAG);
		requestQueue.stop();
		ProgressDialogUtils.dismiss(progressDialog);
	}

	/**
	 * Redraws from the cache at once, then cancels any profile fetch still pending, so only one is
	 * in flight, before queuing a fresh one whose success redraws again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadPage();
		requestQueue.cancelAll(GET_PERSONAL_USER_INFO_DTO_REQUEST_TAG);
		requestQueue.add(getPersonalUserInfoDtoRequest());
	}

	@Override
	protected void initViews(View view) {
		qrCode = (ImageView) view.findViewById(R.id.qrcode);
		preview = (ImageView) view.findViewById(R.id.preview);
		personalPhoto = (NetworkImageView) view
				.findViewById(R.id.personal_photo);
		editButton = (ImageButton) view.findViewById(R.id.edit);
		name = (TextView) view.findViewById(R.id.name);
		number = (TextView) view.findViewById(R.id.number_text);
		epTitle = (RelativeLayout) view.findViewById(R.id.ep_title);
		ep1 = (PublicSelectLayout) view.findViewById(R.id.ep_1);
		ep2 = (PublicSelectLayout) view.findViewById(R.id.ep_2);
		ep3 = (PublicSelectLayout) view.findViewById(R.id.ep_3);
		ep4 = (PublicSelectLayout) view.findViewById(R.id.ep_4);
		ep5 = (PublicSelectLayout) view.findViewById(R.id.ep_5);
		workExperience = (PublicItemLayout) view
				.findViewById(R.id.work_experience);
		personalHobby = (PublicItemLayout) view
				.findViewById(R.id.personal_hobby);
		gender = (PublicItemLayout) view.findViewById(R.id.gender);
		ageGroup = (PublicItemLayout) view.findViewById(R.id.age_group);
		maritalStatus = (PublicItemLayout) view
				.findViewById(R.id.marital_status);
		makeFriends = (PublicItemLayout) view.findViewById(R.id.make_friends);
		jobWanted = (PublicItemLayout) view.findViewById(R.id.job_wanted);
		phoneNumber = (PublicItemLayout) view.findViewById(R.id.phone_number);
		industry = (PublicItemLayout) view.findViewById(R.id.industry);
		remarks = (PublicItemLayout) view.findViewById(R.id.remarks);
		scan = (ImageButton) view.findViewById(R.id.ib_public_title_add);
	}

	@Override
	protected void initData() {
		// Built with the host activity, so getActivity() must be non-null here, as it is during
		// onCreateView.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(
				R.string.progress_dialog_message));
		chicardApplication = (ChicardApplication) getActivity()
				.getApplication();
		requestQueue = Volley.newRequestQueue(getActivity());
		// Queued before the cached page is drawn. Volley delivers the response later on the main
		// thread, so loadPage below always runs first.
		StringRequest request = getPersonalUserInfoDtoRequest();
		requestQueue.add(request);
		loadPage();
	}

	/**
	 * Draws only when a cached profile exists; with none, the views keep whatever they showed
	 * before. It reads only the first element of the result list, so a cached profile needs at
	 * least one element. Fields that are null here leave the previous text in place.
	 */
	private void loadPage() {
		BasePageResDto<PersonalUserInfoDto> data = CacheManager
				.getPersonalUserInfoDto(getActivity());
		if (data != null) {
			PersonalUserInfoDto dto = data.getResult().get(0);
			if (dto.getName() != null) {
				name.setText(dto.getName());
			}
			// The same phone number fills both the header line and the phone item row.
			number.setText(dto.getPhoneNumber());
			phoneNumber.content.setText(dto.getPhoneNumber());
			loadPersonalPhoto(dto);
			// For work experience, hobby and industry, the content view is hidden when the text is
			// non-blank. Whitespace-only text such as "  " counts as blank and leaves the content
			// view as it was.
			if (dto.getWorkExperience() != null
					&& dto.getWorkExperience().trim().length() > 0) {
				workExperience.content.setVisibility(View.GONE);
			}
			if (dto.getPersonalHobby() != null
					&& dto.getPersonalHobby().trim().length() > 0) {
				personalHobby.content.setVisibility(View.GONE);
			}
			// Each enum maps the stored code to its display name. A null field skips the update,
			// so the old text stays.
			if (dto.getGender() != null) {
				gender.content
						.setText(GenderEnum.getNameByValue(dto.getGender()));
			}
			if (dto.getAgeGroup() != null) {
				ageGroup.content.setText(AgeGroupEnum.getNameByValue(dto
						.getAgeGroup()));
			}
			if (dto.getMaritalStatus() != null) {
				maritalStatus.content
						.setText(MaritalStatusEnum
								.getNameByValue(dto.getMaritalStatus()));
			}
			// Shows the yes text only for the value 1; any other non-null value shows the no text.
			if (dto.getMakeFriends() != null) {
				makeFriends.content
						.setText(dto.getMakeFriends().byteValue() == 1 ? "是"
								: "否");
			}
			if (dto.getJobWanted() != null) {
				jobWanted.content
						.setText(dto.getJobWanted().byteValue() == 1 ? "是" : "否");
			}
			if (dto.getIndustry() != null && dto.getIndustry().trim().length() > 0) {
				industry.content.setVisibility(View.GONE);
			}
			if (dto.getRemarks() != null) {
				remarks.content.setText(dto.getRemarks());
			}
			// Runs on every redraw, including with a null list, so rows for entries that are now
			// gone get hidden.
			loadEnterprise(dto.getEnterpriseEvaluationList());
		}
	}

	/**
	 * The token is appended with "&", so the stored URL is expected to carry a query string
	 * already; "...?id=7" becomes "...?id=7&token=abc". The URL goes to the NetworkImageView, and
	 * the same URL is also requested through a listener that puts person_uploading on the view
	 * while loading and person_upload_fail on error. Each call builds a new ImageLoader, but all
	 * of them share the application's LRU image cache.
	 */
	private void loadPersonalPhoto(PersonalUserInfoDto dto) {
		String personalPhotoUrl = dto.getPersonalPhotoUrl();
		if (dto.getPersonalPhotoUrl() != null) {
			personalPhotoUrl = personalPhotoUrl + "&token="
					+ chicardApplication.getToken();
			ImageLoader imageLoader = new ImageLoader(requestQueue,
					chicardApplication.getLruImageCache());
			personalPhoto.setImageUrl(personalPhotoUrl, imageLoader);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					personalPhoto, R.drawable.person_uploading,
					R.drawable.person_upload_fail);
			imageLoader.get(personalPhotoUrl, listener);
		} else {
			// Without a URL, the default drawable is shown at once and no request is made.
			personalPhoto.setDefaultImageResId(R.drawable.person_upload);
			personalPhoto.setImageUrl(null, null);
		}
	}

	/**
	 * Fills at most five rows from the start of the list; with seven entries, only indices 0 to 4
	 * appear. Rows past the end of the list, e.g. after a refresh brings fewer entries, are hidden.
	 * A null or empty list leaves the title as it was.
	 */
	private void loadEnterprise(List<EnterpriseEvaluation> enterpriseEvaluationList) {
		// Row positions match list positions, so rows[i] shows entry i.
		PublicSelectLayout[] rows = { ep1, ep2, ep3, ep4, ep5 };
		// Hides every row at or past the list size. Size 2 hides rows 2 to 4, a null list hides
		// all five, and a size of 5 or more runs no iterations.
		for (int i = enterpriseEvaluationList == null ? 0 : enterpriseEvaluationList.size(); i < rows.length; i++) {
			rows[i].setVisibility(View.GONE);
		}
		if (enterpriseEvaluationList != null && enterpriseEvaluationList.size() > 0) {
			epTitle.setVisibility(View.VISIBLE);
			int size = enterpriseEvaluationList.size();
			// Each case fills rows 0 to size-1. The default case covers five or more entries and
			// reads only indices 0 to 4.
			switch (size) {
			case 1:
				EnterpriseEvaluation e1 = enterpriseEvaluationList.get(0);
				ep1.title.setText(e1.getName());
				// A checked box means the entry is shown. isHide equal to 1 unchecks the box, and
				// null or any other value checks it.
				ep1.checkBox.setChecked(!(e1.getIsHide() != null && e1.getIsHide().byteValue() == 1));
				ep1.setVisibility(View.VISIBLE);
				break;
			case 2:
				EnterpriseEvaluation e2_1 = enterpriseEvaluationList.get(0);
				EnterpriseEvaluation e2_2 = enterpriseEvaluationList.get(1);
				ep1.title.setText(e2_1.getName());
				ep1.checkBox.setChecked(!(e2_1.getIsHide() != null && e2_1.getIsHide().byteValue() == 1));
				ep2.title.setText(e2_2.getName());
				ep2.checkBox.setChecked(!(e2_2.getIsHide() != null && e2_2.getIsHide().byteValue() == 1));
				ep1.setVisibility(View.VISIBLE);
				ep2.setVisibility(View.VISIBLE);
				break;
			case 3:
				EnterpriseEvaluation e3_1 = enterpriseEvaluationList.get(0);
				EnterpriseEvaluation e3_2 = enterpriseEvaluationList.get(1);
				EnterpriseEvaluation e3_3 = enterpriseEvaluationList.get(2);
				ep1.title.setText(e3_1.getName());
				ep1.checkBox.setChecked(!(e3_1.getIsHide() != null && e3_1.getIsHide().byteValue() == 1));
				ep2.title.setText(e3_2.getName());
				ep2.checkBox.setChecked(!(e3_2.getIsHide() != null && e3_2.getIsHide().byteValue() == 1));
				ep3.title.setText(e3_3.getName());
				ep3.checkBox.setChecked(!(e3_3.getIsHide() != null && e3_3.getIsHide().byteValue() == 1));
				ep1.setVisibility(View.VISIBLE);
				ep2.setVisibility(View.VISIBLE);
				ep3.setVisibility(View.VISIBLE);
				break;
			case 4:
				EnterpriseEvaluation e4_1 = enterpriseEvaluationList.get(0);
				EnterpriseEvaluation e4_2 = enterpriseEvaluationList.get(1);
				EnterpriseEvaluation e4_3 = enterpriseEvaluationList.get(2);
				EnterpriseEvaluation e4_4 = enterpriseEvaluationList.get(3);
				ep1.title.setText(e4_1.getName());
				ep1.checkBox.setChecked(!(e4_1.getIsHide() != null && e4_1.getIsHide().byteValue() == 1));
				ep2.title.setText(e4_2.getName());
				ep2.checkBox.setChecked(!(e4_2.getIsHide() != null && e4_2.getIsHide().byteValue() == 1));
				ep3.title.setText(e4_3.getName());
				ep3.checkBox.setChecked(!(e4_3.getIsHide() != null && e4_3.getIsHide().byteValue() == 1));
				ep4.title.setText(e4_4.getName());
				ep4.checkBox.setChecked(!(e4_4.getIsHide() != null && e4_4.getIsHide().byteValue() == 1));
				ep1.setVisibility(View.VISIBLE);
				ep2.setVisibility(View.VISIBLE);
				ep3.setVisibility(View.VISIBLE);
				ep4.setVisibility(View.VISIBLE);
				break;
			default:
				EnterpriseEvaluation e5_1 = enterpriseEvaluationList.get(0);
				EnterpriseEvaluation e5_2 = enterpriseEvaluationList.get(1);
				EnterpriseEvaluation e5_3 = enterpriseEvaluationList.get(2);
				EnterpriseEvaluation e5_4 = enterpriseEvaluationList.get(3);
				EnterpriseEvaluation e5_5 = enterpriseEvaluationList.get(4);
				ep1.title.setText(e5_1.getName());
				ep1.checkBox.setChecked(!(e5_1.getIsHide() != null && e5_1.getIsHide().byteValue() == 1));
				ep2.title.setText(e5_2.getName());
				ep2.checkBox.setChecked(!(e5_2.getIsHide() != null && e5_2.getIsHide().byteValue() == 1));
				ep3.title.setText(e5_3.getName());
				ep3.checkBox.setChecked(!(e5_3.getIsHide() != null && e5_3.getIsHide().byteValue() == 1));
				ep4.title.setText(e5_4.getName());
				ep4.checkBox.setChecked(!(e5_4.getIsHide() != null && e5_4.getIsHide().byteValue() == 1));
				ep5.title.setText(e5_5.getName());
				ep5.checkBox.setChecked(!(e5_5.getIsHide() != null && e5_5.getIsHide().byteValue() == 1));
				ep1.setVisibility(View.VISIBLE);
				ep2.setVisibility(View.VISIBLE);
				ep3.setVisibility(View.VISIBLE);
				ep4.setVisibility(View.VISIBLE);
				ep5.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * showTips is fixed when the request is built. Failure toasts appear only if no profile was
	 * cached at that moment; with cached data, a failure is silent and the old page stays.
	 */
	private StringRequest getPersonalUserInfoDtoRequest() {
		final boolean showTips = CacheManager.getPersonalUserInfoDto(
				getActivity()) == null ? true : false;
		StringRequest request = new StringRequest(Method.POST,
				URLEnum.GET_PERSONAL_USER_INFO.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						BasePageResDto<PersonalUserInfoDto> data = null;
						// A parse failure leaves data null, which is then reported the same way as
						// a malformed reply.
						try {
							data = JSON
									.parseObject(
											json,
											new TypeReference<BasePageResDto<PersonalUserInfoDto>>() {
											});
						} catch (Exception e) {
						}
						if (data != null) {
							// On success the reply replaces the cached profile before the redraw,
							// so loadPage reads the new data.
							if (data.getCode().intValue() == Constant.RESPONSE_CODE_SUCCESS) {
								CacheManager.setPersonalUserInfoDto(
										getActivity(), data);
								loadPage();
							} else if (data.getCode().toString()
									.startsWith(Constant.TOKEN_ERROR_START_WITH)) {
								Toast.makeText(getActivity(), data.getReason(),
										Toast.LENGTH_LONG).show();
								chicardApplication.logout(getActivity());
								getActivity().finish();
							} else {
								if (showTips) {
									Toast.makeText(getActivity(),
											data.getReason(),
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							if (showTips) {
								Toast.makeText(getActivity(), "接口返回有误！",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (showTips) {
							Toast.makeText(getActivity(), "网络出错！",
									Toast.LENGTH_LONG).show();
						}
					}
				}) {
			// The token is read when Volley builds the request body, not when the request object
			// is created.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", chicardApplication.getToken());
				return params;
			}
		};
		request.setTag(GET_PERSONAL_USER_INFO_DTO_REQUEST_TAG);
		return request;
	}

	/**
	 * Shows the progress dialog as soon as the request is built, so every call must be followed by
	 * queuing the request, or the dialog stays up. index is the position in the cached evaluation
	 * list whose isHide is flipped on success.
	 */
	private StringRequest updateEnterpriseEvaluationStatusRequest(
			final Map<String, String> params, final int index) {
		ProgressDialogUtils.show(progressDialog);
		StringRequest request = new StringRequest(Method.POST,
				URLEnum.UPDATE_ENTERPRISE_EVALUATION_STATUS.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						BaseResDto<ResultNullResDto> data = null;
						try {
							data = JSON
									.parseObject(
											json,
											new TypeReference<BaseResDto<ResultNullResDto>>() {
											});
						} catch (Exception e) {
						}
						if (data != null) {
							// The server's reason is shown for every parsed reply, success or not.
							Toast.makeText(getActivity(), data.getReason(),
									Toast.LENGTH_LONG).show();
							// On success the cached entry is flipped rather than fetched again:
							// null or 0 becomes 1, and any other value becomes 0. The cache must
							// still hold a profile whose list reaches index.
							if (data.getCode().intValue() == Constant.RESPONSE_CODE_SUCCESS) {
								BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
										.getPersonalUserInfoDto(getActivity());
								List<EnterpriseEvaluation> eList = userInfo.getResult().get(0)
										.getEnterpriseEvaluationList();
								Byte isHide = eList.get(index).getIsHide();
								eList.get(index).setIsHide(
										isHide == null || isHide.byteValue() == 0 ? (byte) 1 : (byte) 0);
								CacheManager.setPersonalUserInfoDto(
										getActivity(), userInfo);
							} else if (data.getCode().toString()
									.startsWith(Constant.TOKEN_ERROR_START_WITH)) {
								// On a token error the user is logged out and the host activity
								// finishes. The reason has already been shown above.
								chicardApplication.logout(getActivity());
								getActivity().finish();
							}
						} else {
							Toast.makeText(getActivity(), "接口返回有误！",
									Toast.LENGTH_LONG).show();
						}
						// Runs for every parsed or unparsed reply. By the time the click handler
						// runs, the tap has already toggled the checkbox, and this resets it to
						// the cached state; after a rejected change, the box goes back to where it
						// was.
						loadPage();
						ProgressDialogUtils.dismiss(progressDialog);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(), "网络出错！",
								Toast.LENGTH_LONG).show();
						// The checkboxes are reset from the cache, as after a rejected change.
						loadPage();
						ProgressDialogUtils.dismiss(progressDialog);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				 // Sends the map built in onClick as it is, token included.
				 return params;
			}
		};
		request.setTag(UPDATE_ENTERPRISE_EVALUATION_STATUS_REQUEST_TAG);
		return request;
	}

	/**
	 * Every tappable view, and each row's checkbox separately, routes to onClick. A checkbox's own
	 * listener handles taps on it, apart from the tap on its row.
	 */
	@Override
	protected void initListeners() {
		personalPhoto.setOnClickListener(this);
		editButton.setOnClickListener(this);
		qrCode.setOnClickListener(this);
		preview.setOnClickListener(this);
		ep1.setOnClickListener(this);
		ep2.setOnClickListener(this);
		ep3.setOnClickListener(this);
		ep4.setOnClickListener(this);
		ep5.setOnClickListener(this);
		ep1.checkBox.setOnClickListener(this);
		ep2.checkBox.setOnClickListener(this);
		ep3.checkBox.setOnClickListener(this);
		ep4.checkBox.setOnClickListener(this);
		ep5.checkBox.setOnClickListener(this);
		workExperience.setOnClickListener(this);
		personalHobby.setOnClickListener(this);
		gender.setOnClickListener(this);
		ageGroup.setOnClickListener(this);
		maritalStatus.setOnClickListener(this);
		makeFriends.setOnClickListener(this);
		jobWanted.setOnClickListener(this);
		phoneNumber.setOnClickListener(this);
		industry.setOnClickListener(this);
		remarks.setOnClickListener(this);
		// Cancelling the dialog, for example with the back key, calls onCancel below.
		progressDialog.setOnCancelListener(this);
		scan.setOnClickListener(this);
	}

	/**
	 * Dispatches by comparing object identity with the fields. Both intents are built on every tap
	 * but are used only by their own branches.
	 */
	@Override
	public void onClick(View v) {
		Intent updateInfoIntent = new Intent();
		updateInfoIntent.setClass(getActivity(), UpdateInfoActivity.class);

		Intent enterpriseDetailIntent = new Intent();
		enterpriseDetailIntent.setClass(getActivity(),
				EnterpriseDetailActivity.class);

		// Passes the zero-based row position, which matches the entry's position in the cached
		// evaluation list.
		if (v == ep1) {
			enterpriseDetailIntent.putExtra("index", 0);
			startActivity(enterpriseDetailIntent);
		} else if (v == ep2) {
			enterpriseDetailIntent.putExtra("index", 1);
			startActivity(enterpriseDetailIntent);
		} else if (v == ep3) {
			enterpriseDetailIntent.putExtra("index", 2);
			startActivity(enterpriseDetailIntent);
		} else if (v == ep4) {
			enterpriseDetailIntent.putExtra("index", 3);
			startActivity(enterpriseDetailIntent);
		} else if (v == ep5) {
			enterpriseDetailIntent.putExtra("index", 4);
			startActivity(enterpriseDetailIntent);
		} else if (v == ep1.checkBox) {
			Map<String, String> params = new HashMap<String, String>();
			BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
					.getPersonalUserInfoDto(getActivity());
			// Requires a cached profile whose list reaches this index. A visible row guarantees
			// that, because loadEnterprise shows only the rows that have entries.
			String enterpriseId = userInfo.getResult().get(0).getEnterpriseEvaluationList().get(0).getId()
					+ "";
			// isChecked already shows the state after the tap, because a checkbox toggles itself
			// before calling its click listener; a box that has just been checked sends "0".
			String status = ep1.checkBox.isChecked() ? "0" : "1";
			params.put("enterpriseId", enterpriseId);
			params.put("status", status);
			params.put("token", chicardApplication.getToken());
			StringRequest request = updateEnterpriseEvaluationStatusRequest(
					params, 0);
			requestQueue.add(request);
		} else if (v == ep2.checkBox) {
			Map<String, String> params = new HashMap<String, String>();
			BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
					.getPersonalUserInfoDto(getActivity());
			String enterpriseId = userInfo.getResult().get(0).getEnterpriseEvaluationList().get(1).getId()
					+ "";
			String status = ep2.checkBox.isChecked() ? "0" : "1";
			params.put("enterpriseId", enterpriseId);
			params.put("status", status);
			params.put("token", chicardApplication.getToken());
			StringRequest request = updateEnterpriseEvaluationStatusRequest(
					params, 1);
			requestQueue.add(request);
		} else if (v == ep3.checkBox) {
			Map<String, String> params = new HashMap<String, String>();
			BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
					.getPersonalUserInfoDto(getActivity());
			String enterpriseId = userInfo.getResult().get(0).getEnterpriseEvaluationList().get(2).getId()
					+ "";
			String status = ep3.checkBox.isChecked() ? "0" : "1";
			params.put("enterpriseId", enterpriseId);
			params.put("status", status);
			params.put("token", chicardApplication.getToken());
			StringRequest request = updateEnterpriseEvaluationStatusRequest(
					params, 2);
			requestQueue.add(request);
		} else if (v == ep4.checkBox) {
			Map<String, String> params = new HashMap<String, String>();
			BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
					.getPersonalUserInfoDto(getActivity());
			String enterpriseId = userInfo.getResult().get(0).getEnterpriseEvaluationList().get(3).getId()
					+ "";
			String status = ep4.checkBox.isChecked() ? "0" : "1";
			params.put("enterpriseId", enterpriseId);
			params.put("status", status);
			params.put("token", chicardApplication.getToken());
			StringRequest request = updateEnterpriseEvaluationStatusRequest(
					params, 3);
			requestQueue.add(request);
		} else if (v == ep5.checkBox) {
			Map<String, String> params = new HashMap<String, String>();
			BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
					.getPersonalUserInfoDto(getActivity());
			String enterpriseId = userInfo.getResult().get(0).getEnterpriseEvaluationList().get(4).getId()
					+ "";
			// 0表示显示，1表示隐藏
			String status = ep5.checkBox.isChecked() ? "0" : "1";
			params.put("enterpriseId", enterpriseId);
			params.put("status", status);
			params.put("token", chicardApplication.getToken());
			StringRequest request = updateEnterpriseEvaluationStatusRequest(
					params, 4);
			requestQueue.add(request);
		} else if (v == qrCode) {
			Intent qrCodeShowIntent = new Intent();
			qrCodeShowIntent.setClass(getActivity(), QrCodeShowActivity.class);
			startActivity(qrCodeShowIntent);
		} else if (v == preview) {
			BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager
					.getPersonalUserInfoDto(getActivity());
			if (userInfo != null) {
				String url = userInfo.getResult().get(0).getQrcodeContent();
				if (url != null && !url.trim().equals("")) {
					Intent previewIntent = new Intent();
					previewIntent.setClass(getActivity(),
							ViewOtherPersonalInfoActivity.class);
					previewIntent.putExtra("url", url);
					previewIntent.putExtra("name", userInfo.getResult().get(0).getName());
					startActivity(previewIntent);
				}
			}
		} else if (v == personalPhoto) {
			Intent personalPhotoIntent = new Intent();
			personalPhotoIntent.setClass(getActivity(),
					PersonalPhotoActivity.class);
			startActivity(personalPhotoIntent);
		} else if (v == editButton) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_name);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, "姓名");
			startActivity(updateInfoIntent);
		} else if (v == workExperience) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_work_experience);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, workExperience.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == personalHobby) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_personal_hobby);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, personalHobby.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == gender) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_gender);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, gender.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == ageGroup) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_age_group);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, ageGroup.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == maritalStatus) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_marital_status);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, maritalStatus.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == makeFriends) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_make_friends);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, makeFriends.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == jobWanted) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_job_wanted);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, jobWanted.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == industry) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_industry);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, industry.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == remarks) {
			updateInfoIntent.putExtra(UpdateInfoActivity.DETAIL_LAYOUT_KEY,
					R.layout.activity_remarks);
			updateInfoIntent.putExtra(UpdateInfoActivity.TITLE_KEY, remarks.title.getText());
			startActivity(updateInfoIntent);
		} else if (v == scan) {
			// Tells the scan screen that it was opened from this page's entrance.
			Intent qrCodeScanIntent = new Intent();
			qrCodeScanIntent.putExtra("scanEntrance",
					ScanEntranceEnum.INDEX.getValue());
			qrCodeScanIntent
					.setClass(getActivity(), QrCodeScanActivity.class);
			startActivity(qrCodeScanIntent);
		}
	}

	/**
	 * Cancelled updates deliver no callbacks, so the dialog's own cancel has closed it. loadPage
	 * then resets the checkbox that was tapped to the cached state.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		requestQueue.cancelAll(UPDATE_ENTERPRISE_EVALUATION_STATUS_REQUEST_TAG);
		loadPage();
	}
}
