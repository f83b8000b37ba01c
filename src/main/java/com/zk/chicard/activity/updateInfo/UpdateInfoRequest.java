/*
 * Builds a Volley POST to urlEnum's address that sends params with the current token added. It
 * does not send the request; the caller must queue it. On a reply it closes the dialog, parses
 * BaseResDto and toasts its reason. On success it copies the one field that matches urlEnum from
 * params into the cached personal info, saves the cache and finishes the activity. Codes that
 * start with the token-error prefix log out instead. The keys read back, such as "gender" for
 * UPDATE_GENDER, must match the keys the caller put in params.
 */
package com.zk.chicard.activity.updateInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zk.chicard.constant.ChicardApplication;
import com.zk.chicard.constant.Constant;
import com.zk.chicard.dto.base.BasePageResDto;
import com.zk.chicard.dto.base.BaseResDto;
import com.zk.chicard.dto.base.ResultNullResDto;
import com.zk.chicard.dto.index.PersonalUserInfoDto;
import com.zk.chicard.enums.URLEnum;
import com.zk.chicard.utils.CacheManager;
import com.zk.chicard.utils.ProgressDialogUtils;

import java.util.Map;

public class UpdateInfoRequest {

	public static StringRequest request( final Activity context, final ProgressDialog progressDialog, final URLEnum urlEnum, final Map<String, String> params){
		final StringRequest request = new StringRequest(Request.Method.POST, urlEnum.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Closed first, so the dialog goes away whichever branch runs below,
						// including a failed parse.
						ProgressDialogUtils.dismiss(progressDialog);
						
						BaseResDto<ResultNullResDto> resDto = JSON.parseObject(response,
				                new TypeReference<BaseResDto<ResultNullResDto>>(){
				        });
						
						if(resDto != null){
							
							Toast.makeText(context, resDto.getReason(), Toast.LENGTH_SHORT).show();
							
							if(resDto.getCode() == Constant.RESPONSE_CODE_SUCCESS){
								
								// 获得本地存储的个人信息
								BasePageResDto<PersonalUserInfoDto> userInfo = CacheManager.getPersonalUserInfoDto(context);
								if(userInfo != null){
									
									PersonalUserInfoDto result = userInfo.getResult().get(0);
									
									// 更新指定字段为最新的值
									if(urlEnum == URLEnum.UPDATE_NAME){
										result.setName(params.get("name"));
									}else if(urlEnum == URLEnum.UPDATE_WORK_EXPERIENCE){
										result.setWorkExperience(params.get("workExperience"));
									}else if(urlEnum == URLEnum.UPDATE_PERSONAL_HOBBY){
										result.setPersonalHobby(params.get("personalHobby"));
									}else if(urlEnum == URLEnum.UPDATE_GENDER){
										// Byte.parseByte needs the parameter to be a whole number
										// from -128 to 127, e.g. "1" gives 1. A missing or
										// non-numeric value throws here, after the cache was read
										// but before it is saved.
										result.setGender(Byte.parseByte(params.get("gender")));
									}else if(urlEnum == URLEnum.UPDATE_AGE_GROUP){
										result.setAgeGroup(Byte.parseByte(params.get("ageGroup")));
									}else if(urlEnum == URLEnum.UPDATE_MARITAL_STATUS){
										result.setMaritalStatus(Byte.parseByte(params.get("maritalStatus")));
									}else  if(urlEnum == URLEnum.UPDATE_MAKE_FRIENDS){
										result.setMakeFriends(Byte.parseByte(params.get("makeFriends")));
									}else if(urlEnum == URLEnum.UPDATE_JOB_WANTED){
										result.setJobWanted(Byte.parseByte(params.get("jobWanted")));
									}else if(urlEnum == URLEnum.UPDATE_INDUSTRY){
										result.setIndustry(params.get("industry"));
									}else if(urlEnum == URLEnum.UPDATE_REMARKS){
										result.setRemarks(params.get("remarks"));
									}
									// Puts the edited record back at index 0. The next line saves
									// it, so later screens that read the cache see the new value.
									userInfo.getResult().set(0, result);
									CacheManager.setPersonalUserInfoDto(context, userInfo);
									
									// The activity finishes only when cached info existed. With an
									// empty cache, the success toast shows and the screen stays
									// open.
									context.finish();
								}
								
							}else if(resDto.getCode().toString().startsWith(Constant.TOKEN_ERROR_START_WITH)){
								// Token errors are found by the code's string prefix. After logout
								// the screen is closed.
								ChicardApplication application = (ChicardApplication) context.getApplication();
								application.logout(context);
								context.finish();
							}
							
						}else{
							// Reached when parseObject yields null, for example for an empty reply
							// body.
							Toast.makeText(context, "接口返回有误", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network error only shows a toast and closes the dialog. The activity
						// stays open so the user can try again.
						Toast.makeText(context, "网络出错！", Toast.LENGTH_SHORT).show();
						ProgressDialogUtils.dismiss(progressDialog);
					}
				}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					
					ChicardApplication application = (ChicardApplication) context.getApplication();
					// getParams runs when Volley builds the request body, so the token is read at
					// send time. It writes into the caller's map, so that map also holds "token"
					// afterwards.
					params.put("token", application.getToken());
					
					return params;
				}
				
			};

		return request;
	}
	
}
