/*
 * Lists numbered personal hobbies 1 to 61 with their labels. getAll supplies the whole set sorted
 * by number, and getByValue resolves one stored number back to its constant.
 */
package com.zk.chicard.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum PersonalHobbyEnum {

	HOBBY_1(1, "唱歌"),
	HOBBY_2(2, "K歌"),
	HOBBY_3(3, "听音乐"),
	HOBBY_4(4, "看电影"),
	HOBBY_5(5, "看韩剧"),
	HOBBY_6(6, "看综艺娱乐节目"),
	HOBBY_7(7, "看书"),
	HOBBY_8(8, "看小说"),
	HOBBY_9(9, "看杂志"),
	HOBBY_10(10, "逛街"),
	HOBBY_11(11, "购物"),
	HOBBY_12(12, "了解市场的行情"),
	HOBBY_13(13, "跳舞"),
	HOBBY_14(14, "演奏乐器"),
	HOBBY_15(15, "去健身房健身"),
	HOBBY_16(16, "减肥"),
	HOBBY_17(17, "塑形"),
	HOBBY_18(18, "瑜伽"),
	HOBBY_19(19, "足球"),
	HOBBY_20(20, "篮球"),
	HOBBY_21(21, "排球"),
	HOBBY_22(22, "跑步"),
	HOBBY_23(23, "羽毛球"),
	HOBBY_24(24, "乒乓球"),
	HOBBY_25(25, "保龄球"),
	HOBBY_26(26, "游泳"),
	HOBBY_27(27, "划船"),
	HOBBY_28(28, "水上娱乐"),
	HOBBY_29(29, "登山"),
	HOBBY_30(30, "郊游"),
	HOBBY_31(31, "钓鱼"),
	HOBBY_32(32, "养鱼"),
	HOBBY_33(33, "饲养宠物"),
	HOBBY_34(34, "玩网络游戏"),
	HOBBY_35(35, "单机游戏"),
	HOBBY_36(36, "上网聊天"),
	HOBBY_37(37, "论坛"),
	HOBBY_38(38, "贴吧"),
	HOBBY_39(39, "看新闻"),
	HOBBY_40(40, "摄影"),
	HOBBY_41(41, "摄像"),
	HOBBY_42(42, "旅游"),
	HOBBY_43(43, "自驾游"),
	HOBBY_44(44, "吃美食"),
	HOBBY_45(45, "做饭"),
	HOBBY_46(46, "做糕点"),
	HOBBY_47(47, "十字绣"),
	HOBBY_48(48, "织毛衣"),
	HOBBY_49(49, "做服装服饰"),
	HOBBY_50(50, "打扑克"),
	HOBBY_51(51, "麻将"),
	HOBBY_52(52, "睡觉"),
	HOBBY_53(53, "写字"),
	HOBBY_54(54, "练字"),
	HOBBY_55(55, "书法"),
	HOBBY_56(56, "下各种棋"),
	HOBBY_57(57, "美容"),
	HOBBY_58(58, "保养"),
	HOBBY_59(59, "化妆"),
	HOBBY_60(60, "打扮"),
	HOBBY_61(61, "其他"),
	;
	
	private int value;
	private String name;
	
	/**
	 * Copies the constants into a new ArrayList, so callers get a mutable list they can change
	 * without affecting the enum.
	 */
	public static List<PersonalHobbyEnum> getAll() {
		PersonalHobbyEnum[] values = PersonalHobbyEnum.values();
		List<PersonalHobbyEnum> result = new ArrayList<PersonalHobbyEnum>();
		for (PersonalHobbyEnum e : values) {
			result.add(e);
		}
		// Sorts in ascending order of the numeric value, not the name. With codes 1 to 61 declared
		// in order, the result matches declaration order. It would still follow the numbers if a
		// constant were declared out of place or renumbered through setValue.
		Collections.sort(result, new Comparator<PersonalHobbyEnum>() {
			@Override
			public int compare(PersonalHobbyEnum b1, PersonalHobbyEnum b2) {
				return Integer.valueOf(b1.getValue()).compareTo(b2.value);
			}
		});
		return result;
	}
	
	public static PersonalHobbyEnum getByValue(Integer value) {
		if (value != null) {
			for (PersonalHobbyEnum v : PersonalHobbyEnum.values()) {
				// Compares the int with the Integer argument by unboxing it, which is why null is
				// rejected first. An unknown number such as 62 returns null.
				if (v.getValue() == value) {
					return v;
				}
			}
		}
		return null;
	}
	
    private PersonalHobbyEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Takes a byte, which widens to the int field, so any value set here lies between -128 and
	 * 127.
	 */
	public void setValue(byte value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
    
}
