/*
 * Converts between a comma-separated string of hobby ids and a list of two-column checkbox rows.
 * getDataUserInfo reads the stored hobby string from a user-info response and passes it to
 * getData. getData lays out every PersonalHobbyEnum value in pairs and ticks the ones named in
 * that string. list2String turns the ticked rows back into such a string.
 */
package com.zk.chicard.activity.updateInfo;

import com.zk.chicard.adapter.vo.DoubleCheckBoxVo;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.PersonalHobbyEnum;

import java.util.ArrayList;
import java.util.List;

public class UpdatePersonalHobby {
	
	/**
	 * Appends each ticked id followed by a comma, so left id 3 and right id 5 both ticked give
	 * "3,5,". Nothing ticked gives an empty string. A row whose right title is null is a
	 * single-item row, so its right side is skipped.
	 */
	public static String list2String(List<DoubleCheckBoxVo> data) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<data.size(); i++) {
			if (data.get(i).isLeftChecked()) {
				sb.append(data.get(i).getLeftId() + ",");
			}
			if (data.get(i).getRightTitle() != null) {
				if (data.get(i).isRightChecked()) {
					sb.append(data.get(i).getRightId() + ",");
				}
			}
		}
		return sb.toString();
	}
	
	public static List<DoubleCheckBoxVo> getDataUserInfo(BasePageResDto<PersonalUserInfoDto> userInfo) {
		String personalHobby = "";
		if (userInfo != null) {
			// Only the first element of the result list is read. A null userInfo, or a null hobby
			// field, leaves the string empty so every box starts unticked.
			personalHobby = userInfo.getResult().get(0).getPersonalHobby();
			if (personalHobby == null) personalHobby = "";
		}
		List<DoubleCheckBoxVo> data = getData(personalHobby);
		return data;
	}
	
	private static List<DoubleCheckBoxVo> getData(String personalHobby) {
        List<DoubleCheckBoxVo> data = new ArrayList<DoubleCheckBoxVo>();
        // 获取所有的hobby
        List<PersonalHobbyEnum> allHobby = PersonalHobbyEnum.getAll();
        int len = allHobby.size(); // 要显示的所有的爱好数
        // Pairs consecutive hobbies into rows. With 5 hobbies, i=0 and i=2 build rows (0,1) and
        // (2,3), and i=4 is the last index of an odd count, so it becomes a row with only a left
        // item.
        for (int i=0; i<len; i+=2) {
        	if (i < len-1) {
        		DoubleCheckBoxVo vo = new DoubleCheckBoxVo();
            	PersonalHobbyEnum e1 = allHobby.get(i);
        		PersonalHobbyEnum e2 = allHobby.get(i+1);
        		vo.setLeftId(e1.getValue());
            	vo.setLeftTitle(e1.getName());
            	vo.setRightId(e2.getValue());
            	vo.setRightTitle(e2.getName());
        		data.add(vo);
        	} else if (i == len-1 && len%2 == 1) {
        		DoubleCheckBoxVo vo = new DoubleCheckBoxVo();
        		PersonalHobbyEnum e1 = allHobby.get(i);
        		vo.setLeftId(e1.getValue());
            	vo.setLeftTitle(e1.getName());
            	vo.setRightTitle(null);
        		data.add(vo);
        	}
        }
        if (personalHobby != null && !personalHobby.trim().equals("")) {
        	// String.split drops trailing empty strings, so the trailing comma from list2String
        	// adds no token. Each token ticks the first left or right id it equals as text; tokens
        	// with no matching id are ignored.
        	String[] hobbyArr = personalHobby.split(",");
        	for (String t : hobbyArr) {
        		for (DoubleCheckBoxVo v : data) {
        			if (t.equals(v.getLeftId() + "")) {
        				v.setLeftChecked(true);
        				break;
        			} else if (t.equals(v.getRightId() + "")) {
        				v.setRightChecked(true);
        				break;
        			}
        		}
        	}
        }
        return data;
    }
	
}
