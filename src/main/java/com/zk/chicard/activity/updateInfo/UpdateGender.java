/*
 * Selects the male or female radio button from the first user record's gender. A null value, or
 * one matching neither enum value, changes nothing.
 */
package com.zk.chicard.activity.updateInfo;

import android.widget.RadioGroup;

import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.GenderEnum;

public class UpdateGender {

	public static void setGender(BasePageResDto<PersonalUserInfoDto> userInfo, RadioGroup genderRg){
        if (userInfo != null) {
            Byte gender = userInfo.getResult().get(0).getGender();
            if (gender != null) {
                if (gender == GenderEnum.MALE.getValue()) {
                	genderRg.check(R.id.male);
                } else if (gender == GenderEnum.FEMALE.getValue()) {
                	genderRg.check(R.id.female);
                }
            }
        }
    }
}
