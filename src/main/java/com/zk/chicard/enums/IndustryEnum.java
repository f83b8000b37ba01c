/*
 * Holds industry categories keyed by a code of one letter and one digit, and turns them into
 * IndustryVo rows for display. getByType selects every constant whose code begins with a given
 * prefix and sorts the matches by code. It then wraps each match in a row with type 2, the label
 * as title and the code as value. getByValue finds a single constant by its exact code.
 */
package com.zk.chicard.enums;

import com.zk.chicard.adapter.vo.IndustryVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum IndustryEnum {

	INDUSTRY_A1("A1", "计算机软件"),
	INDUSTRY_A2("A2", "计算机硬件"),
	INDUSTRY_A3("A3", "计算机服务(系统、数据服务、维修)"),
	INDUSTRY_A4("A4", "通信/电信/网络设备"),
	INDUSTRY_A5("A5", "通信/电信运营、增值服务"),
	INDUSTRY_A6("A6", "互联网/电子商务"),
	INDUSTRY_A7("A7", "网络游戏"),
	INDUSTRY_A8("A8", "电子技术/半导体/集成电路"),
	INDUSTRY_A9("A9", "仪器仪表/工业自动化"),
	INDUSTRY_B1("B1", "会计/审计"),
	INDUSTRY_B2("B2", "金融/投资/证券"),
	INDUSTRY_B3("B3", "银行"),
	INDUSTRY_B4("B4", "保险"),
	INDUSTRY_B5("B5", "信托/担保/拍卖/典当"),
	INDUSTRY_C1("C1", "贸易/进出口"),
	INDUSTRY_C2("C2", "批发/零售"),
	INDUSTRY_C3("C3", "快速消费品(食品、饮料、化妆品)"),
	INDUSTRY_C4("C4", "服装/纺织/皮革"),
	INDUSTRY_C5("C5", "家具/家电/玩具/礼品"),
	INDUSTRY_C6("C6", "奢侈品/收藏品/工艺品/珠宝"),
	INDUSTRY_C7("C7", "办公用品及设备"),
	INDUSTRY_C8("C8", "机械/设备/重工"),
	INDUSTRY_C9("C9", "汽车及零配件"),
	INDUSTRY_D1("D1", "制药/生物工程"),
	INDUSTRY_D2("D2", "医疗/护理/卫生"),
	INDUSTRY_D3("D3", "医疗设备/器械"),
	INDUSTRY_E1("E1", "广告"),
	INDUSTRY_E2("E2", "公关/市场推广/会展"),
	INDUSTRY_E3("E3", "影视/媒体/艺术/文化传播"),
	INDUSTRY_E4("E4", "文字媒体/出版"),
	INDUSTRY_E5("E5", "印刷/包装/造纸"),
	INDUSTRY_F1("F1", "房地产"),
	INDUSTRY_F2("F2", "建筑/建材/工程"),
	INDUSTRY_F3("F3", "家居/室内设计/装潢"),
	INDUSTRY_F4("F4", "物业管理/商业中心"),
	INDUSTRY_G1("G1", "中介服务"),
	INDUSTRY_G2("G2", "租赁服务"),
	INDUSTRY_G3("G3", "专业服务(咨询、人力资源、财会)"),
	INDUSTRY_G4("G4", "外包服务"),
	INDUSTRY_G5("G5", "检测，认证"),
	INDUSTRY_G6("G6", "法律"),
	INDUSTRY_G7("G7", "教育/培训/院校"),
	INDUSTRY_G8("G8", "学术/科研"),
	INDUSTRY_H1("H1", "餐饮业"),
	INDUSTRY_H2("H2", "酒店/旅游"),
	INDUSTRY_H3("H3", "娱乐/休闲/体育"),
	INDUSTRY_H4("H4", "美容/保健"),
	INDUSTRY_H5("H5", "生活服务"),
	INDUSTRY_I1("I1", "交通/运输/物流"),
	INDUSTRY_I2("I2", "航天/航空"),
	INDUSTRY_J1("J1", "石油/化工/矿产/地质"),
	INDUSTRY_J2("J2", "采掘业/冶炼"),
	INDUSTRY_J3("J3", "电气/电力/水利"),
	INDUSTRY_J4("J4", "新能源"),
	INDUSTRY_J5("J5", "原材料和加工"),
	INDUSTRY_K1("K1", "政府/公共事业"),
	INDUSTRY_K2("K2", "非盈利机构"),
	INDUSTRY_K3("K3", "环保"),
	INDUSTRY_K4("K4", "农/林/牧/渔"),
	INDUSTRY_K5("K5", "多元化业务集团公司");
	
	/**
	 * Holds a code such as "B3"; getByType matches against its leading characters.
	 */
	private String value;
	private String name;
	
	public static List<IndustryVo> getByType(String type) {
		IndustryEnum[] values = IndustryEnum.values();
		List<IndustryEnum> list = new ArrayList<IndustryEnum>();
		// A null or blank type skips filtering, so the method returns an empty list rather than
		// every industry. The blank check trims, but startsWith does not, so " B" passes this
		// check yet matches nothing.
		if (type != null && type.trim().length() > 0) {
			for (IndustryEnum e : values) {
				if (e.getValue().startsWith(type)){
					list.add(e);
				}
			}
		}
		// Sorts by the code string. Every code is one letter and one digit, so lexicographic order
		// equals declaration order; a type of "B" yields B1, B2, B3, B4, B5 in that order.
		Collections.sort(list, new Comparator<IndustryEnum>() {
			@Override
			public int compare(IndustryEnum e1, IndustryEnum e2) {
				return e1.getValue().compareTo(e2.getValue());
			}
		});
		List<IndustryVo> result = new ArrayList<IndustryVo>();
		for (IndustryEnum e : list) {
			IndustryVo vo = new IndustryVo();
			// Every row built here carries type 2, with the label as its title and the code as its
			// value.
			vo.setType(2);
			vo.setTitle(e.getName());
			vo.setValue(e.getValue());
			result.add(vo);
		}
		return result;
	}
	
	public static IndustryEnum getByValue(String value) {
		if (value != null) {
			for (IndustryEnum v : IndustryEnum.values()) {
				// The match is exact and case-sensitive, so "b3" or " B3" returns null, as does a
				// null value.
				if (v.getValue().equals(value)) {
					return v;
				}
			}
		}
		return null;
	}
	
    private IndustryEnum(String value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
    
}
