/*
 * Selects the radio button in an age-group RadioGroup that matches the age group stored in the
 * first user record. A null userInfo, a null age group, or a value matching none of GROUP_1 to
 * GROUP_7 leaves the group's selection as it was.
 */
package com.zk.chicard.activity.updateInfo;

import android.widget.RadioGroup;

import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.AgeGroupEnum;

public class UpdateAgeGroup {		
	
	public static void setAgeGroup(BasePageResDto<PersonalUserInfoDto> userInfo, RadioGroup ageGroupRg){
        if (userInfo != null) {
            // Only element 0 of the result list is read, so the list must hold at least one record
            // or get(0) throws.
            Byte ageGroup = userInfo.getResult().get(0).getAgeGroup();
            if (ageGroup != null) {
                if (ageGroup == AgeGroupEnum.GROUP_1.getValue()) {
                	ageGroupRg.check(R.id.age_group_1);
                } else if (ageGroup == AgeGroupEnum.GROUP_2.getValue()) {
                	ageGroupRg.check(R.id.age_group_2);
                } else if (ageGroup == AgeGroupEnum.GROUP_3.getValue()) {
                	ageGroupRg.check(R.id.age_group_3);
                } else if (ageGroup == AgeGroupEnum.GROUP_4.getValue()) {
                	ageGroupRg.check(R.id.age_group_4);
                } else if (ageGroup == AgeGroupEnum.GROUP_5.getValue()) {
                	ageGroupRg.check(R.id.age_group_5);
                } else if (ageGroup == AgeGroupEnum.GROUP_6.getValue()) {
                	ageGroupRg.check(R.id.age_group_6);
                } else if (ageGroup == AgeGroupEnum.GROUP_7.getValue()) {
                	ageGroupRg.check(R.id.age_group_7);
                }
            }
        }
    }
}
