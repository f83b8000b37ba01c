/*
 * Keeps two cached page results in static fields and mirrors each one to an app-private text file
 * as JSON through FileUtil. Each setter first replaces the memory copy and then overwrites the
 * file. Each getter reads the file first; when it yields text, the parsed result replaces the
 * memory copy, and otherwise the memory copy is returned as it is, possibly null. Clearing user
 * info writes an empty file, which later reads treat as having no data.
 */
package com.zk.chicard.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zk.chicard.dto.activity.ActListDto;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;

/**
 * 缓存管理类（内存缓存并同步写入文件）
 */
public class CacheManager {
    /**
     * The file name comes from the DTO's simple class name, for example "ActListDto.txt".
     */
    private static final String ACTIVITY_LIST_CACHE_NAME = ActListDto.class.getSimpleName() + ".txt";// 活动信息缓存名称
    private static final String PERSONAL_USER_INFO_DTO_CACHE_NAME = PersonalUserInfoDto.class.getSimpleName() + ".txt";// 个人信息缓存名称

    private static BasePageResDto<ActListDto> activityListDtoData;// 活动缓存信息
    private static BasePageResDto<PersonalUserInfoDto> personalUserInfoData;// 个人信息缓存信息

    /**
     * 保存 ActivityInfo 信息缓存
     * 
     * @param data
     */
    public static void setActivityListDto(Context context, BasePageResDto<ActListDto> data) {
        activityListDtoData = data;
        FileUtil.writeDataIntoFile(context, JSON.toJSONString(data), ACTIVITY_LIST_CACHE_NAME);
    }

    /**
     * 返回 ActivityInfo 信息缓存
     * 
     * @return
     */
    public static BasePageResDto<ActListDto> getActivityListDto(Context context) {
        // Reading the file before the field lets a value written in an earlier process still be
        // returned after the static field has been reset.
        String data = FileUtil.getStringFrom(ACTIVITY_LIST_CACHE_NAME, context);
        if (data != null) {
            // The anonymous TypeReference keeps the generic argument, so fastjson builds
            // ActListDto items rather than plain JSON objects.
            activityListDtoData = JSON.parseObject(data, new TypeReference<BasePageResDto<ActListDto>>() {});
        }
        return activityListDtoData;
    }

    /**
     * 返回 userInfo 信息缓存
     * 
     * @return
     */
    public static BasePageResDto<PersonalUserInfoDto> getPersonalUserInfoDto(Context context) {
        String data = FileUtil.getStringFrom(PERSONAL_USER_INFO_DTO_CACHE_NAME, context);
        if (data != null) {
            personalUserInfoData = JSON.parseObject(data, new TypeReference<BasePageResDto<PersonalUserInfoDto>>() {});
        }
        return personalUserInfoData;
    }

    /**
     * 保存 UserInfo 信息缓存
     * 
     * @param data
     */
    public static void setPersonalUserInfoDto(Context context, BasePageResDto<PersonalUserInfoDto> data) {
        personalUserInfoData = data;
        FileUtil.writeDataIntoFile(context, JSON.toJSONString(data), PERSONAL_USER_INFO_DTO_CACHE_NAME);
    }

    /**
     * 清除 UserInfo 信息缓存
     */
    public static void deletePersonalUserInfoDto(Context context) {
        personalUserInfoData = null;
        // The file is blanked rather than deleted; FileUtil.getStringFrom returns null for empty
        // content, so the getter then returns the null set above.
        FileUtil.writeDataIntoFile(context, "", PERSONAL_USER_INFO_DTO_CACHE_NAME);
    }
}
