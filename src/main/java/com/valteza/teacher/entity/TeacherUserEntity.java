/*
 * Profile of a teacher user: identity ids, contact details, school and teaching settings, the
 * teacher's classes and a set of selected questions. Most members are plain accessors.
 * queryProFile copies a fixed subset of fields into an ordered map of parameters for the profile.
 * setSelectedQuestion accepts a new list only while none is held or the held one is empty. One
 * constructor leaves every field at its default; the other sets only the user name.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 教師用户信息
 */
public class TeacherUserEntity implements Serializable {
	private static final long serialVersionUID = -1873584669433664649L;
	/** 生日 */
	private int birthday;
	/** 行政划分信息 */
	private List<SchoolCityListEntity> cityregion;
	/** 科目版本id */
	private int editionID;
	/** 邮箱 */
	private String email;
    /** 年级id */
	private int gradeID;
	/** 是否有档案 */
	private boolean hasProfile;
	/** 头像地址 */
	private String headPhoto;

	/** 手机号 */
	private String mobile;
	/**
	 * Included in the map that queryProFile builds, next to the other profile ids.
	 */
	private int phraseID;
    /** 班级列表 */
	private List<ClassEntity> myClass = new ArrayList<ClassEntity>();
	/** 学校id */
	private int schoolID;
    /** 学校照片地址 */
	private String schoolImage;
    /** 学校是否vip */
	private int schoolVIP;
    /** 已选题集合 */
	private List<QuestionsEntity> selectedQuestion;
    /** 性别id */
	private int sexID;
    /** 科目id */
	private int subjectID;
    /** 教师级别 */
	private int teacherGrade;
	/** 教师id */
	private int teacherID;
	/** 用户id */
	private int userID;
	/** 用户名称 */
	private String userName;
    /** 教龄 */
	private int yearOfTeaching;

	/**
	 * Leaves every field at its default; myClass is already an empty list from its initializer.
	 */
	public TeacherUserEntity() {
	}

	/** 生日 */
	public int getBirthday() {
		return birthday;
	}

	/** 行政划分信息 */
	public List<SchoolCityListEntity> getCityregion() {
		return cityregion;
	}

	/** 科目版本id */
	public int getEditionID() {
		return editionID;
	}

	/**邮箱*/
	public String getEmail() {
		return email;
	}

	/** 年级id */
	public int getGradeID() {
		return gradeID;
	}

	/** 头像地址 */
	public String getHeadPhoto() {
		return headPhoto;
	}

	/** 手机号 */
	public String getMobile() {
		return mobile;
	}

    /** 班级列表 */
	public List<ClassEntity> getMyClass() {
		return myClass;
	}

	public int getPhraseID() {
		return phraseID;
	}

	/** 学校id */
	public int getSchoolID() {
		return schoolID;
	}

	/**学校照片地址*/
	public String getSchoolImage() {
		return schoolImage;
	}

    /** 学校是否是vip */
	public int getSchoolVIP() {
		return schoolVIP;
	}

    /** 已选题集合 */
	public List<QuestionsEntity> getSelectedQuestion() {
		return selectedQuestion;
	}

    /** 性别id */
	public int getSexID() {
		return sexID;
	}

	/** 科目id */
	public int getSubjectID() {
		return subjectID;
	}

	/** 教师级别 */
	public int getTeacherGrade() {
		return teacherGrade;
	}

	/** 教师id */
	public int getTeacherID() {
		return teacherID;
	}

	/** 用户id */
	public int getUserID() {
		return userID;
	}

	/** 用户名称 */
	public String getUserName() {
		return userName;
	}

	/** 教龄 */
	public int getYearOfTeaching() {
		return yearOfTeaching;
	}

	/** 是否设置信息 */
	public boolean isHasProfile() {
		return hasProfile;
	}

    /** 拼装获取个人信息的参数列表 */
	public Map<String, Object> queryProFile() {
		// LinkedHashMap keeps insertion order, so iterating the map yields the keys in the order
		// they are put below. It holds 15 keys. teacherID, userID, mobile, hasProfile, myClass and
		// selectedQuestion are left out.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Int fields are boxed to Integer, and unset ones go in as 0. Unset String fields such as
		// headPhoto or email go in as null values, not as missing keys.
		map.put("birthday", birthday);
		map.put("editionID", editionID);
		map.put("gradeID", gradeID);
		map.put("headPhoto", headPhoto);
		map.put("phraseID", phraseID);
		map.put("schoolID",schoolID);
		map.put("sexID", sexID);
		map.put("subjectID", subjectID);
		map.put("schoolVIP",schoolVIP);
		map.put("teacherGrade",teacherGrade);
		map.put("yearOfTeaching", yearOfTeaching);
		map.put("schoolImage",schoolImage);
		map.put("userName",userName);
		map.put("email",email);
		// The list reference itself is stored, so later changes to that list show up in the map.
		map.put("cityregion", cityregion);
		return map;
	}

	/** 生日 */
	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	/** 行政划分信息 */
	public void setCityregion(List<SchoolCityListEntity> cityregion) {
		this.cityregion = cityregion;
	}

	/** 科目版本id */
	public void setEditionID(int editionID) {
		this.editionID = editionID;
	}

	/**邮箱*/
	public void setEmail(String email) {
		this.email = email;
	}

    /** 年级id */
	public void setGradeID(int gradeID) {
		this.gradeID = gradeID;
	}

    /** 是否设置信息 */
	public void setHasProfile(boolean hasProfile) {
		this.hasProfile = hasProfile;
	}

	/** 头像地址 */
	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	/** 手机号 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhraseID(int phraseID) {
		this.phraseID = phraseID;
	}

	/**
	 * Stores the caller's list reference, not a copy.
	 */
	public void setMyClass(List<ClassEntity> myClass) {
		this.myClass = myClass;
	}

    /** 学校id */
	public void setSchoolID(int schoolID) {
		this.schoolID = schoolID;
	}

	/** 学校照片地址 */
	public void setSchoolImage(String schoolImage) {
		this.schoolImage = schoolImage;
	}

	/** 学校是否是vip */
	public void setSchoolVIP(int schoolVIP) {
		this.schoolVIP = schoolVIP;
	}

	/** 已选题集合，仅在尚未设置或为空时赋值 */
	public void setSelectedQuestion(List<QuestionsEntity> selectedQuestion) {
		// Once a non-empty list is held, later calls are ignored, including calls with null or
		// with a different list. For example, with 3 questions held, a call with 5 keeps the 3. A
		// new list is taken only after the held one has been emptied, for instance through
		// getSelectedQuestion().
		if (this.selectedQuestion == null || this.selectedQuestion.size() == 0) {
			this.selectedQuestion = selectedQuestion;
		}
	}

    /** 性别id */
	public void setSexID(int sexID) {
		this.sexID = sexID;
	}


	/** 科目id */
	public void setSubjectID(int subjectID) {
		this.subjectID = subjectID;
	}

    /** 教师级别 */
	public void setTeacherGrade(int teacherGrade) {
		this.teacherGrade = teacherGrade;
	}

	/** 教师id */
	public void setTeacherID(int teacherID) {
		this.teacherID = teacherID;
	}

	/**  用户id */
	public void setUserID(int userID) {
		this.userID = userID;
	}

	/** 用户名称 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 教龄 */
	public void setYearOfTeaching(int yearOfTeaching) {
		this.yearOfTeaching = yearOfTeaching;
	}

	/** 以用户名称创建 */
	public TeacherUserEntity(String name) {
		this.userName = name;
	}

}
