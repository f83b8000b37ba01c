/*
 * Fills a work-experience text field from the first record of a user-info response. Also rejects
 * typed text containing emoji, with a toast and a false result.
 */
package com.zk.chicard.activity.updateInfo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.utils.PublicTools;

public class UpdateWorkExperience {
	
	public static void setWorkExperience(BasePageResDto<PersonalUserInfoDto> userInfo, EditText workExperienceEt) {
		if (userInfo != null) {
			String workExperience = userInfo.getResult().get(0).getWorkExperience();
			// A null response or null field leaves the field's current text untouched.
			if (workExperience != null) workExperienceEt.setText(workExperience);
		}
	}
	
	/**
	 * Null input passes; only PublicTools.containsEmoji decides rejection.
	 */
	public static boolean checkWorkExperience(Activity activity, String workExperience) {
		boolean flag = true;
		if (workExperience != null) {
			if (PublicTools.containsEmoji(workExperience)) {
				Toast.makeText(activity, "含特殊字符！", Toast.LENGTH_LONG).show();
				flag = false;
			}
		}
		return flag;
	}
	
}
