/*
 * Builds the industry picker. getData makes a flat list of eleven category headers, each followed
 * by IndustryEnum's entries for type "A" to "K". getIndustryListByUserInfo marks the entries whose
 * value appears in the user's comma-separated industry string. setIndustry inflates a title row or
 * a checkbox row for each entry into the given layout. It returns the checkbox ids, and each
 * checkbox's tag holds its entry value as a string.
 */
package com.zk.chicard.activity.updateInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zk.chicard.R;
import com.zk.chicard.adapter.vo.IndustryVo;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.IndustryEnum;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UpdateIndustry {

	/**
	 * 
	 * 这个方法有两个作用
	 * 1、根据个人信息设置checkbox的值，并把拼装好的【所属行业】条目加入wholeIndustryLayout
	 * 2、返回所有checkbox的id，放到一个List中
	 * 
	 * @param context 上下文对象
	 * @param userInfo 个人信息
	 * @param wholeIndustryLayout 放置所有条目的布局
	 * @return 所有checkbox的id
	 */
	public static List<Integer> setIndustry(Context context, BasePageResDto<PersonalUserInfoDto> userInfo,
			LinearLayout wholeIndustryLayout){
		
		// 所有checkbox的id
		List<Integer> industryCheckBoxIds = new ArrayList<Integer>();
		
		// 根据回显的信息，设置checkbox的checked状态值
		List<IndustryVo> industryVoList = getIndustryListByUserInfo(userInfo);

		LayoutInflater inflater = LayoutInflater.from(context);
		
		for (int j = 0; j < industryVoList.size(); j++) {
			final IndustryVo ivo = industryVoList.get(j);
			// Type 1 marks the header entries made in getData. Every other entry gets a checkbox
			// row.
			if(ivo.getType() == 1){
				// 大行业的title
				final View gb = inflater.inflate(R.layout.listitem_industry_title, null);
				TextView gt = (TextView) gb.findViewById(R.id.group_title_text);
				gt.setText(ivo.getTitle());
				
				wholeIndustryLayout.addView(gb);
				
			}else{
				// checkbox
				final View cb = inflater.inflate(R.layout.listitem_industry_data, null);
				TextView itemTv = (TextView) cb.findViewById(R.id.item_text);
				final CheckBox chb = (CheckBox) cb.findViewById(R.id.item_chb);
				// The id is the list index plus 8888, so the entry at index 3 gets 8891. Headers
				// use up indexes without getting ids, so the ids have gaps. Calling this twice on
				// the same layout would add checkboxes with duplicate ids.
				chb.setId(j + 8888);
				industryCheckBoxIds.add(j + 8888);
				// Adding "" turns the value into its string form, so a null value becomes the tag
				// "null".
				chb.setTag(ivo.getValue()+"");
				
				// 条目名称
				itemTv.setText(ivo.getTitle());
				chb.setChecked(ivo.isChecked());
				
				// Tapping anywhere on the row flips the checkbox, not only a tap on the box
				// itself.
				cb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						chb.setChecked(!chb.isChecked());
					}
				});
				
				wholeIndustryLayout.addView(cb);
			}
		}
		
		return industryCheckBoxIds;
	}
	
	public static List<IndustryVo> getIndustryListByUserInfo(BasePageResDto<PersonalUserInfoDto> userInfo){
		
		List<IndustryVo> industryVoList = getData();
		
		String industry = "";
		// A null userInfo, or a null industry, is treated as an empty string, so no entry is
		// marked here.
		if(userInfo != null){
			industry = userInfo.getResult().get(0).getIndustry();
			if(industry == null){
				industry = "";
			}
		}
		
		if(!industry.equals("")){
			
			// Each piece is trimmed before comparing, so "3, 7" gives "3" and "7". Only the first
			// entry with an equal value is marked, and the inner loop stops there. A piece that
			// matches nothing marks nothing.
			String[] industryArr = industry.split(",");
			
			for (String in : industryArr) {
				for (IndustryVo ivo : industryVoList) {
					if(in.trim().equals(ivo.getValue())){
						ivo.setChecked(true);
						break;
					}
				}
			}
			
			return industryVoList;
		}
		
		return industryVoList;
	}
	

	/**
	 * The order of the adds is the order on screen: each header comes directly before the entries
	 * of its type.
	 */
	private static List<IndustryVo> getData(){
		
		List<IndustryVo> industryVoList = new ArrayList<IndustryVo>();
		
		IndustryVo ivoA = new IndustryVo();
		ivoA.setType(1);
		ivoA.setTitle("计算机/互联网/通信/电子");
		industryVoList.add(ivoA);
		
		industryVoList.addAll(IndustryEnum.getByType("A"));
		
		
		IndustryVo ivoB = new IndustryVo();
		ivoB.setType(1);
		ivoB.setTitle("会计/金融/银行/保险");
		industryVoList.add(ivoB);
		
		industryVoList.addAll(IndustryEnum.getByType("B"));
		
		
		IndustryVo ivoC = new IndustryVo();
		ivoC.setType(1);
		ivoC.setTitle("贸易/消费/制造/营运");
		industryVoList.add(ivoC);
		
		industryVoList.addAll(IndustryEnum.getByType("C"));
		
		
		IndustryVo ivoD = new IndustryVo();
		ivoD.setType(1);
		ivoD.setTitle("制药/医疗");
		industryVoList.add(ivoD);
		
		industryVoList.addAll(IndustryEnum.getByType("D"));
		
		
		IndustryVo ivoE = new IndustryVo();
		ivoE.setType(1);
		ivoE.setTitle("广告/媒体");
		industryVoList.add(ivoE);
		
		industryVoList.addAll(IndustryEnum.getByType("E"));
		
		
		IndustryVo ivoF = new IndustryVo();
		ivoF.setType(1);
		ivoF.setTitle("房地产/建筑");
		industryVoList.add(ivoF);
		
		industryVoList.addAll(IndustryEnum.getByType("F"));
		
		
		IndustryVo ivoG = new IndustryVo();
		ivoG.setType(1);
		ivoG.setTitle("专业服务/教育/培训");
		industryVoList.add(ivoG);
		
		industryVoList.addAll(IndustryEnum.getByType("G"));
		
		
		IndustryVo ivoH = new IndustryVo();
		ivoH.setType(1);
		ivoH.setTitle("服务业");
		industryVoList.add(ivoH);
		
		industryVoList.addAll(IndustryEnum.getByType("H"));
		
		
		IndustryVo ivoI = new IndustryVo();
		ivoI.setType(1);
		ivoI.setTitle("物流/运输");
		industryVoList.add(ivoI);
		
		industryVoList.addAll(IndustryEnum.getByType("I"));
		
		
		IndustryVo ivoJ = new IndustryVo();
		ivoJ.setType(1);
		ivoJ.setTitle("能源/原材料  ");
		industryVoList.add(ivoJ);
		
		industryVoList.addAll(IndustryEnum.getByType("J"));

		
		IndustryVo ivoK = new IndustryVo();
		ivoK.setType(1);
		ivoK.setTitle("政府/非赢利机构/其他");
		industryVoList.add(ivoK);
		
		industryVoList.addAll(IndustryEnum.getByType("K"));
		
		
		return industryVoList;
	}
	
}
