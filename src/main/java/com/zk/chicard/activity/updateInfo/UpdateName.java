/*
 * Prefills the name field from the first cached user record, and checks a name before it is
 * submitted. A failed check shows a toast and returns false.
 */
package com.zk.chicard.activity.updateInfo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Toast;

import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.utils.PublicTools;

public class UpdateName {

	public static void setName(BasePageResDto<PersonalUserInfoDto> userInfo, EditText nameEt){
        if (userInfo != null) {
            String name = userInfo.getResult().get(0).getName();
            if (name != null) {
                nameEt.setText(name);
            }
        }
    }
	
	
	public static boolean checkName(Activity context, String name) {
		boolean flag = false;
		
		if (name == null) {
            Toast.makeText(context, "姓名长度不符合规范！", Toast.LENGTH_LONG).show();
        } else {
            // The length is counted in bytes of the platform's default charset, not in characters.
            // Under UTF-8 a Chinese character takes 3 bytes, so a 2-character Chinese name (6
            // bytes) passes and a 7-character one (21 bytes) fails.
            int length = name.getBytes().length;
            if (length < 2 || length > 20) {
                Toast.makeText(context, "姓名长度不符合规范！", Toast.LENGTH_LONG).show();
            } else {
                // The emoji check runs only after the length check has passed, so each name gets
                // at most one toast.
                if (PublicTools.containsEmoji(name)) {
                    Toast.makeText(context, "含特殊字符！", Toast.LENGTH_LONG).show();
                } else {
                	flag = true;
                }
            }
        }
		
		return flag;
	}
}
