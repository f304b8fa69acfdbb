/*
 * Groups students under a title with a VIP flag of 0 or 1, and renders the group as the students'
 * names joined by "、".
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/** 列表用于VIP
 */
public class StudentVipEntity implements Serializable {
	private static final long serialVersionUID = -2338947462616939861L;
    /** 0(不是)，1(是) */
	private int isVIP;
    /** 学生列表 */
	private List<StudentEntity> studentDataList;
    /** 标题 */
	private String title;

	public int getIsVIP() {
		return isVIP;
	}

	public List<StudentEntity> getStudentDataList() {
		return studentDataList;
	}

	public String getTitle() {
		return title;
	}

	/** 0(不是)，1(是) */
	public void setIsVIP(int isVIP) {
		this.isVIP = isVIP;
	}

	public void setStudentDataList(List<StudentEntity> studentDataList) {
		this.studentDataList = studentDataList;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		StringBuilder builder=new StringBuilder();
		// The separator goes only between names: students named A, B and C give "A、B、C", and an
		// empty list gives "". studentDataList starts null, so it must be set before this is
		// called.
		for (int i = 0; i < studentDataList.size(); i++){
			builder.append(studentDataList.get(i).getStudentName());
			if (i!=studentDataList.size()-1){
				builder.append("、");
			}
		}

		return builder.toString();
	}
}
