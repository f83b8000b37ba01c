/*
 * Selects the matching marital-status radio button from the first user record. A null userInfo or
 * a null status leaves the group as it is.
 */
package com.zk.chicard.activity.updateInfo;

import android.widget.RadioGroup;

import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.MaritalStatusEnum;

public class UpdateMaritalStatus {

	public static void setMaritalStatus(BasePageResDto<PersonalUserInfoDto> userInfo, RadioGroup maritalStatusRg) {
        if (userInfo != null) {
            Byte maritalStatus = userInfo.getResult().get(0).getMaritalStatus();
            if (maritalStatus != null) {
                // UNMARRIED, MARRIED and DIVORCE map to buttons 1, 2 and 3. Any other value checks
                // nothing.
                if (maritalStatus == MaritalStatusEnum.UNMARRIED.getValue()) {
                	maritalStatusRg.check(R.id.marital_status_1);
                } else if (maritalStatus == MaritalStatusEnum.MARRIED.getValue()) {
                	maritalStatusRg.check(R.id.marital_status_2);
                } else if (maritalStatus == MaritalStatusEnum.DIVORCE.getValue()) {
                	maritalStatusRg.check(R.id.marital_status_3);
                }
            }
        }
    }
}
