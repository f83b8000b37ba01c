/*
 * Personal profile record: id, name, photo URL, QR code content, a list of EnterpriseEvaluation
 * entries and free-text and coded profile fields. Getters and setters pass values through
 * unchanged, with no checks or copies.
 */
package com.zk.chicard.dto.index;

import java.util.List;

public class PersonalUserInfoDto {
	
    /**
     * A primitive, so it reads 0 until set.
     */
    private long id;
    private String name;
    private String personalPhotoUrl;
    private String qrcodeContent;
    /**
     * Null until set. The getter hands back the same list object that the setter stored.
     */
    private List<EnterpriseEvaluation> enterpriseEvaluationList;
	private String workExperience;
	private String personalHobby;
	/**
	 * These boxed Byte fields can be null, meaning no value, which is distinct from 0. Unboxing a
	 * null into byte throws NullPointerException.
	 */
	private Byte gender;
	private Byte ageGroup;
	private Byte maritalStatus;
	private Byte makeFriends;
	private Byte jobWanted;
	private String phoneNumber;
	private String email;
	private String remarks;
	private String industry;//所属行业
	
	/**
	 * Fields start as null, with id as 0.
	 */
	public PersonalUserInfoDto() {
		super();
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPersonalPhotoUrl() {
		return personalPhotoUrl;
	}
	public void setPersonalPhotoUrl(String personalPhotoUrl) {
		this.personalPhotoUrl = personalPhotoUrl;
	}
	public String getQrcodeContent() {
		return qrcodeContent;
	}
	public void setQrcodeContent(String qrcodeContent) {
		this.qrcodeContent = qrcodeContent;
	}
	public List<EnterpriseEvaluation> getEnterpriseEvaluationList() {
		return enterpriseEvaluationList;
	}
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show through
	 * here.
	 */
	public void setEnterpriseEvaluationList(
			List<EnterpriseEvaluation> enterpriseEvaluationList) {
		this.enterpriseEvaluationList = enterpriseEvaluationList;
	}
	public String getWorkExperience() {
		return workExperience;
	}
	public void setWorkExperience(String workExperience) {
		this.workExperience = workExperience;
	}
	public String getPersonalHobby() {
		return personalHobby;
	}
	public void setPersonalHobby(String personalHobby) {
		this.personalHobby = personalHobby;
	}
	public Byte getGender() {
		return gender;
	}
	public void setGender(Byte gender) {
		this.gender = gender;
	}
	public Byte getAgeGroup() {
		return ageGroup;
	}
	public void setAgeGroup(Byte ageGroup) {
		this.ageGroup = ageGroup;
	}
	public Byte getMaritalStatus() {
		return maritalStatus;
	}
	public void setMaritalStatus(Byte maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public Byte getMakeFriends() {
		return makeFriends;
	}
	public void setMakeFriends(Byte makeFriends) {
		this.makeFriends = makeFriends;
	}
	public Byte getJobWanted() {
		return jobWanted;
	}
	public void setJobWanted(Byte jobWanted) {
		this.jobWanted = jobWanted;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
}
