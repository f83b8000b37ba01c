/*
 * Fills a remarks text field from the first record of a user-info response. Also checks typed
 * remarks for emoji, showing a toast and returning false when any is found.
 */
package com.zk.chicard.activity.updateInfo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.utils.PublicTools;

public class UpdateRemarks {
	
	public static void setRemarks(BasePageResDto<PersonalUserInfoDto> userInfo, EditText remarksEt) {
		if (userInfo != null) {
			String remarks = userInfo.getResult().get(0).getRemarks();
			// A null remarks value leaves whatever text the field already holds.
			if (remarks != null) remarksEt.setText(remarks);
		}
	}
	
	/**
	 * Null remarks count as valid; only PublicTools.containsEmoji can make this return false.
	 */
	public static boolean checkRemarks(Activity activity, String remarks) {
		boolean flag = true;
		if (remarks != null) {
			if (PublicTools.containsEmoji(remarks)) {
				Toast.makeText(activity, "含特殊字符！", Toast.LENGTH_LONG).show();
				flag = false;
			}
		}
		return flag;
	}
	
}
