/*
 * Shows one enterprise evaluation taken from the cached personal user info, with no network call.
 * The logo view is hidden and no listeners are set.
 */
package com.zk.chicard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.EnterpriseEvaluation;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.utils.CacheManager;

import java.util.List;

/**
 * 企业详情
 */
public class EnterpriseDetailActivity extends BaseActivity {
	
	private NetworkImageView logo;

	private TextView name;

	private TextView position;

	private TextView introduce;

	private TextView evaluation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_detail);
		initViews();
		initData();
		initListeners();
		super.initBase(this, "企业评价");
	}

	@Override
	protected void initViews() {
		
		logo = (NetworkImageView) findViewById(R.id.enterprise_logo);
		logo.setVisibility(View.GONE);
		name = (TextView) findViewById(R.id.name_text);
		position = (TextView) findViewById(R.id.position_text);
		introduce = (TextView) findViewById(R.id.introduce_text);
		evaluation = (TextView) findViewById(R.id.evaluation_text);
		
	}

	@Override
	protected void initData() {
		// The -1 default marks a missing index extra, which leaves every text view empty.
		int index = getIntent().getIntExtra("index", -1);
 		BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager.getPersonalUserInfoDto(this);
 		if(index != -1 && userInfo != null) {
 			// Only the first entry of the cached result is read.
 			List<EnterpriseEvaluation> enterpriseList = userInfo.getResult().get(0).getEnterpriseEvaluationList();
 			// An index past the end is skipped: with 3 evaluations, index 3 fills nothing while
 			// index 2 shows the last one.
 			if(enterpriseList.size() > index) {
 				EnterpriseEvaluation eva = enterpriseList.get(index);
 				name.setText(eva.getName());
 				position.setText(eva.getPosition());
 				introduce.setText(eva.getProFile());
 				evaluation.setText(eva.getEvaluate());
 			}
 		}
	}

	@Override
	protected void initListeners() {
		
	}
	
}
