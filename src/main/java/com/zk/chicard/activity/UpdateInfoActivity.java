/*
 * Edits one field of the personal profile. The field is chosen by the layout id passed in the
 * Intent under DETAIL_LAYOUT_KEY, with the title under TITLE_KEY. initViews, initData and onClick
 * each switch on that id, so they look up, fill from the cached user info and read back only the
 * widgets of the inflated layout. Pressing save turns the current input into one parameter and
 * builds a request through UpdateInfoRequest for the matching URL, then tags it and adds it to the
 * queue. Cancelling the progress dialog, or destroying the screen, cancels every request that
 * carries that tag.
 */
package com.zk.chicard.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zk.chicard.R;
import com.zk.chicard.activity.updateInfo.UpdateAgeGroup;
import com.zk.chicard.activity.updateInfo.UpdateGender;
import com.zk.chicard.activity.updateInfo.UpdateIndustry;
import com.zk.chicard.activity.updateInfo.UpdateInfoRequest;
import com.zk.chicard.activity.updateInfo.UpdateJobWanted;
import com.zk.chicard.activity.updateInfo.UpdateMakeFriends;
import com.zk.chicard.activity.updateInfo.UpdateMaritalStatus;
import com.zk.chicard.activity.updateInfo.UpdateName;
import com.zk.chicard.activity.updateInfo.UpdatePersonalHobby;
import com.zk.chicard.activity.updateInfo.UpdateRemarks;
import com.zk.chicard.activity.updateInfo.UpdateWorkExperience;
import com.zk.chicard.adapter.DoubleCheckBoxAdapter;
import com.zk.chicard.adapter.vo.DoubleCheckBoxVo;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新资料
 * 
 */
public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Callers put the screen title and the layout resource id in the Intent under these two keys.
	 */
	public static final String TITLE_KEY = "TITLE_KEY";
	public static final String DETAIL_LAYOUT_KEY = "DETAIL_LAYOUT_KEY";
	/**
	 * Every save request carries this tag so that cancelAll in onCancel and onDestroy can find it.
	 */
	private static final String REQUEST_TAG = "REQUEST_TAG";
	//公共控件
	private TextView save;
	// 布局id
	private int detailLayoutId;
	// 标题
	private String title;
	// 请求队列
	private RequestQueue requestQueue;
    // 进度对话框
    private ProgressDialog progressDialog;
    //个人用户数据
    BasePageResDto<PersonalUserInfoDto> userInfo;
	/** 基本信息更新页面: 性别 **/
	private RadioGroup genderRg;
	/** 基本信息更新页面: 年龄段 **/
	private RadioGroup ageGroupRg;
	/** 个人基本信息: 姓名 **/
	private EditText nameEt;
	/** 所在行业: 整个行业数据加载 **/
	private LinearLayout wholeIndustryLayout;
	/** 所在行业: checkBox的资源id集合 */
	private List<Integer> industryCheckBoxIds = new ArrayList<Integer>();
	/** 是否想找工作: 求职意向 **/
	private RadioGroup jobWantedRg;
	/** 是否想交朋友: 交友意向 **/
	private RadioGroup makeFriendsRg;
	/** 是否结婚：婚恋状况 **/
	private RadioGroup maritalStatusRg;
	/**工作经历*/
	private EditText workExperienceEt;
	/**备注*/
	private EditText remarksEt;
	/**个人爱好*/
	private ListView personalHobbyListView;
	/**
	 * Created only for the personal hobby layout; its getData() list is what save converts to the
	 * personalHobby value.
	 */
	private DoubleCheckBoxAdapter doubleCheckBoxAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化布局
		detailLayoutId = getIntent().getIntExtra(DETAIL_LAYOUT_KEY, -1);
		title = getIntent().getStringExtra(TITLE_KEY);
		setContentView(detailLayoutId);
		// Order matters: initData fills the widgets found by initViews and creates progressDialog,
		// and initListeners then attaches the cancel listener to that dialog.
		initViews();
		initData();
		initListeners();
		super.initBase(this, title);
	}
	@Override
	public void onClick(View v) {
		if (v == save) {
			// Stays null when nothing is selected or a check fails, and then nothing is queued.
			StringRequest request = null;
			Map<String, String> params = new HashMap<String, String>();
			switch (detailLayoutId) {
			case R.layout.activity_gender:
				params = new HashMap<String, String>();
				// The tag of the checked RadioButton is the value sent, and -1 means no button is
				// checked, so the save is skipped. The other radio layouts below follow this
				// pattern.
				if (genderRg.getCheckedRadioButtonId() != -1) {
					params.put("gender", findViewById(genderRg
							.getCheckedRadioButtonId()).getTag().toString());
					request = UpdateInfoRequest.request(
							UpdateInfoActivity.this, progressDialog,
							URLEnum.UPDATE_GENDER, params);
				}
				break;
			case R.layout.activity_age_group:
				params = new HashMap<String, String>();
				if (ageGroupRg.getCheckedRadioButtonId() != -1) {
					params.put("ageGroup", findViewById(
							ageGroupRg.getCheckedRadioButtonId()).getTag()
							.toString());
					request = UpdateInfoRequest.request(
							UpdateInfoActivity.this, progressDialog,
							URLEnum.UPDATE_AGE_GROUP, params);
				}
				break;
			case R.layout.activity_name:
				params = new HashMap<String, String>();
				String name = nameEt.getText().toString();
				params.put("name", name);
				// checkName decides whether the name may be sent; when it returns false, no
				// request is built.
				boolean flag = UpdateName.checkName(this, name);
				if (flag) {
					ProgressDialogUtils.show(progressDialog);
					request = UpdateInfoRequest.request(this, progressDialog,
							URLEnum.UPDATE_NAME, params);
				}
				break;
			case R.layout.activity_industry:
				StringBuilder sb = new StringBuilder();
				// Joins the tags of the checked boxes, each followed by a comma. For example,
				// boxes tagged 3 and 7 give "3,7,". With none checked, an empty string is still
				// sent.
				for (int i = 0; i < industryCheckBoxIds.size(); i++) {
					CheckBox c = (CheckBox) findViewById(industryCheckBoxIds
							.get(i));
					if (c.isChecked() == true) {
						sb.append(c.getTag()).append(",");
					}
				}
				params = new HashMap<String, String>();
				params.put("industry", sb.toString());
				request = UpdateInfoRequest.request(this, progressDialog,
						URLEnum.UPDATE_INDUSTRY, params);
				break;
			case R.layout.activity_job_wanted:
				params = new HashMap<String, String>();
				if (jobWantedRg.getCheckedRadioButtonId() != -1) {
					params.put("jobWanted",findViewById(
							jobWantedRg.getCheckedRadioButtonId()).getTag().toString());
					request = UpdateInfoRequest.request(this, progressDialog,
							URLEnum.UPDATE_JOB_WANTED, params);
				}
				break;
			case R.layout.activity_make_friends:
				params = new HashMap<String, String>();
				if (makeFriendsRg.getCheckedRadioButtonId() != -1) {
					params.put("makeFriends", findViewById(makeFriendsRg.getCheckedRadioButtonId()).getTag().toString());
					request = UpdateInfoRequest.request(this, progressDialog,
							URLEnum.UPDATE_MAKE_FRIENDS, params);
				}
				break;
			case R.layout.activity_marital_status:
				params = new HashMap<String, String>();
				if(maritalStatusRg.getCheckedRadioButtonId()!=-1){
					params.put("maritalStatus", findViewById(maritalStatusRg.getCheckedRadioButtonId()).getTag().toString());
					request = UpdateInfoRequest.request(this, progressDialog,
							URLEnum.UPDATE_MARITAL_STATUS, params);
				}
				break;
			case R.layout.activity_work_experience:
				params = new HashMap<String, String>();
				String workExperience = workExperienceEt.getText().toString();
				params.put("workExperience", workExperience);
				// As with the name, the value goes into params first but is only sent when the
				// check passes.
				boolean checkWorkExperience = UpdateWorkExperience.checkWorkExperience(this, workExperience);
				if(checkWorkExperience){
					request = UpdateInfoRequest.request(this, progressDialog,
							URLEnum.UPDATE_WORK_EXPERIENCE, params);
				}
				break;
			case R.layout.activity_remarks:
				params = new HashMap<String, String>();
				String remarks = remarksEt.getText().toString();
				params.put("remarks",remarks);
				boolean checkRemarks = UpdateRemarks.checkRemarks(this, remarks);
				if(checkRemarks){
				request = UpdateInfoRequest.request(this, progressDialog,
						URLEnum.UPDATE_REMARKS, params);
				}
				break;
			case R.layout.activity_personal_hobby:
				List<DoubleCheckBoxVo> data = doubleCheckBoxAdapter.getData();
				// list2String turns the adapter's whole data list into the single personalHobby
				// parameter, and that parameter is sent without any further check.
				String list2String = UpdatePersonalHobby.list2String(data);
				params = new HashMap<String, String>();
				params.put("personalHobby",list2String);
				request = UpdateInfoRequest.request(this, progressDialog,
						URLEnum.UPDATE_PERSONAL_HOBBY, params);
				break;	
			}
			// The dialog is shown only when a request exists, so a skipped save leaves no spinner.
			// The tag lets onCancel and onDestroy cancel the request later.
			if (request != null) {
				ProgressDialogUtils.show(progressDialog);
				request.setTag(REQUEST_TAG);
				requestQueue.add(request);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending saves so their callbacks do not run after the screen is gone, stops the
		// queue's threads and closes the dialog those callbacks would have closed.
		requestQueue.cancelAll(REQUEST_TAG);
		requestQueue.stop();
		ProgressDialogUtils.dismiss(progressDialog);
	}

	@Override
	protected void initViews() {
		// 标题栏保存
		save = (TextView) findViewById(R.id.tv_public_title_save);
		// 详细布局的控件
		switch (detailLayoutId) {
		// Only the widget of the inflated layout is looked up. The others stay null and are never
		// read, since every other method switches on the same id.
		case R.layout.activity_gender:
			genderRg = (RadioGroup) findViewById(R.id.gender);
			break;
		case R.layout.activity_age_group:
			ageGroupRg = (RadioGroup) findViewById(R.id.age_group);
			break;
		case R.layout.activity_name:
			nameEt = (EditText) findViewById(R.id.name_et);
			break;
		case R.layout.activity_industry:
			wholeIndustryLayout = (LinearLayout) findViewById(R.id.whole_layout);
			break;
		case R.layout.activity_job_wanted:
			jobWantedRg = (RadioGroup) findViewById(R.id.job_wanted);
			break;
		case R.layout.activity_make_friends:
			makeFriendsRg = (RadioGroup) findViewById(R.id.make_friends);
			break;
		case R.layout.activity_marital_status:
			maritalStatusRg = (RadioGroup) findViewById(R.id.marital_status);
			break;
		case R.layout.activity_work_experience:
			workExperienceEt = (EditText) findViewById(R.id.work_experience_content);
			break;
		case R.layout.activity_remarks:
			remarksEt = (EditText) findViewById(R.id.remarks);
			break;	
		case R.layout.activity_personal_hobby:
			personalHobbyListView = (ListView) findViewById(R.id.personalListView);
			break;		
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initData() {
		// 实例化请求队列
		requestQueue = Volley.newRequestQueue(this);
		// The message comes from a string resource. This instance is passed to every
		// UpdateInfoRequest call and is shown just before a request is queued.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.progress_dialog_message));
		// 获取个人用户用户信息
		userInfo = CacheManager.getPersonalUserInfoDto(this);
		// Each helper below receives the cached userInfo and the widget bound in initViews, and
		// sets that widget from the stored value.
		List<DoubleCheckBoxVo> data;
		switch (detailLayoutId) {
			case R.layout.activity_gender:
				UpdateGender.setGender(userInfo, genderRg);
				break;
			case R.layout.activity_age_group:
				UpdateAgeGroup.setAgeGroup(userInfo, ageGroupRg);
				break;
			case R.layout.activity_name:
				UpdateName.setName(userInfo, nameEt);
				break;
			case R.layout.activity_industry:
				// setIndustry returns the ids of the check boxes under wholeIndustryLayout,
				// replacing the empty default list; onClick looks the boxes up again through this
				// list.
				industryCheckBoxIds = UpdateIndustry.setIndustry(this, userInfo, wholeIndustryLayout);
				break;
			case R.layout.activity_job_wanted:
				UpdateJobWanted.setJobWanted(userInfo, jobWantedRg);
				break;
			case R.layout.activity_make_friends:
				UpdateMakeFriends.setMakeFriends(userInfo, makeFriendsRg);
				break;
			case R.layout.activity_marital_status:
				UpdateMaritalStatus.setMaritalStatus(userInfo, maritalStatusRg);
				break;
			case R.layout.activity_work_experience:
				UpdateWorkExperience.setWorkExperience(userInfo, workExperienceEt);
				break;
			case R.layout.activity_remarks:
				UpdateRemarks.setRemarks(userInfo, remarksEt);
				break;
			case R.layout.activity_personal_hobby:
				data = UpdatePersonalHobby.getDataUserInfo(userInfo);
				// The adapter is built from the stored hobbies and kept in the field, because
				// onClick reads its data back on save.
				doubleCheckBoxAdapter = new DoubleCheckBoxAdapter(this, data);
				doubleCheckBoxAdapter.notifyDataSetChanged();
				personalHobbyListView.setAdapter(doubleCheckBoxAdapter);
				break;
		}
	}

	/**
	 * Hooks this activity to both the save button and the progress dialog's cancel event, so
	 * progressDialog must already exist from initData.
	 */
	@Override
	protected void initListeners() {
		// 标题栏保存
		save.setOnClickListener(this);
		// 进度对话框
		progressDialog.setOnCancelListener(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs when the user backs out of the progress dialog. Volley then drops the pending save,
		// so its listeners are not called.
		requestQueue.cancelAll(REQUEST_TAG);
	}

}
