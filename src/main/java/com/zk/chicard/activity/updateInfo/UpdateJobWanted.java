/*
 * Selects the yes or no radio button from the first user record's jobWanted flag, where 1 means
 * yes and 0 means no. A null value or any other number leaves the group unchanged.
 */
package com.zk.chicard.activity.updateInfo;

import android.widget.RadioGroup;

import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;

public class UpdateJobWanted {

	public static void setJobWanted(BasePageResDto<PersonalUserInfoDto> userInfo, RadioGroup jobWantedRg){
        if (userInfo != null) {
            Byte jobWanted = userInfo.getResult().get(0).getJobWanted();
            if (jobWanted != null) {
                if (jobWanted == 0) {
                	jobWantedRg.check(R.id.job_wanted_no);
                } else if (jobWanted == 1) {
                	jobWantedRg.check(R.id.job_wanted_yes);
                }
            }
        }
    }
}
