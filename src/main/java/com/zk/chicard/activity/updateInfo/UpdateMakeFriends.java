/*
 * Selects the yes or no radio button from the first user record's makeFriends flag, where 1 means
 * yes and 0 means no. A null value or any other number leaves the selection untouched.
 */
package com.zk.chicard.activity.updateInfo;

import android.widget.RadioGroup;

import com.zk.chicard.R;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;

public class UpdateMakeFriends {

	public static void setMakeFriends(BasePageResDto<PersonalUserInfoDto> userInfo, RadioGroup makeFriendsRg){
        if (userInfo != null) {
            Byte makeFriends = userInfo.getResult().get(0).getMakeFriends();
            if (makeFriends != null) {
                if (makeFriends == 0) {
                	makeFriendsRg.check(R.id.make_friends_no);
                } else if (makeFriends == 1) {
                	makeFriendsRg.check(R.id.make_friends_yes);
                }
            }
        }
    }
}
