/*
 * Names each server API endpoint by a relative path. The full address is built on demand by
 * prefixing a server root, which the chicard.server system property can override.
 */
package com.zk.chicard.enums;

public enum URLEnum {

	UPDATE("/api/v/update", "更新"),
	
	LOGIN("/api/v/login", "登录"),
	LOGOUT("/api/v/logout", "登出"),
	REGISTER("/api/v/register/save", "注册"),
	REGISTER_VERIFY("/api/v/register/verifyCaptcha", "注册验证"),
	CAPTCHA_RESEND("/api/v/register/resendCaptchaSms", "验证码重发"),
	CHANGE_PASSWORD("/api/u/updatePassword", "修改密码"),
	
	GET_PERSONAL_USER_INFO("/api/u/getMyInfo", "获取个人用户信息"),
	UPDATE_NAME("/api/u/updateName", "更新姓名"),
	UPDATE_WORK_EXPERIENCE("/api/u/updateWorkExperience", "更新工作经历"),
	UPDATE_PERSONAL_HOBBY("/api/u/updatePersonalHobby", "更新个人爱好"),
	UPDATE_GENDER("/api/u/updateGender", "更新性别"),
	UPDATE_AGE_GROUP("/api/u/updateAgeGroup", "更新年龄段"),
	UPDATE_MARITAL_STATUS("/api/u/updateMaritalStatus", "更新婚姻状况"),
	UPDATE_MAKE_FRIENDS("/api/u/updateMakeFriends", "更新是否交友"),
	UPDATE_JOB_WANTED("/api/u/updateJobWanted", "更新是否求职"),
	UPDATE_INDUSTRY("/api/u/updateIndustry", "更新所属行业"),
	UPDATE_REMARKS("/api/u/updateRemarks", "更新备注"),
	UPDATE_ENTERPRISE_EVALUATION_STATUS("/api/u/updateEnterpriseEvaluationStatus", "更新企业评价显示状态"),
	UPDATE_PERSONAL_PHOTO_ID("/api/u/updatePersonalPhotoId", "更新个人照片id"),
	UPLOAD_PERSONAL_PHOTO("/file/upload", "上传个人照片"),
	
	ACTIVITY_LIST("/api/u/apiActivity/findList", "活动列表"),
	ACTIVITY_DETAIL("/api/u/apiActivity/findActivityDetail", "活动详情"),
	ACTIVITY_ATTACHMENT_LIST("/api/u/apiActivity/findActivityAttachmentList", "活动附件列表"),
	ACTIVITY_PARTICIPANT("/api/u/apiActivity/findActivityJoinUserList", "活动参与人"),
	ACTIVITY_QUIT("/api/u/apiActivity/quitActivity", "退出活动"),
	ACTIVITY_ATTEND("/api/u/apiActivity/joinActivity", "参加活动");
	
	/**
	 * Enum constants are constructed before this static field is initialised. The constructor must
	 * therefore not read it, because it would still be null there.
	 */
	public static final String SERVER_PATH = System.getProperty("chicard.server", "https://www.app-server.example/Chicard");
	
	private String url;
	private String desc;
	
	private URLEnum(String url, String desc) {
		this.url = url;
		this.desc = desc;
	}

	/**
	 * Concatenates without adding a separator, so every path must start with "/". setUrl replaces
	 * only the relative part, and the root is still prepended.
	 */
	public String getUrl() {
		return SERVER_PATH + url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
