/*
 * Serializable record of one class: ids, code, name, grade, teacher, school, phase, subject,
 * group, image, VIP deadline and counts. compareTo orders classes by classID. toString and
 * toShortString build display labels from the grade name and the class name. Both first fill an
 * empty gradeName by looking it up from TeachingDataDao by gradeID, and store the result in the
 * field, so calling them changes the object. getClassNameInteger is a string helper that uses only
 * its argument.
 */
package com.valteza.teacher.entity;

import android.text.TextUtils;

import com.valteza.teacher.dao.TeachingDataDao;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类名：ClassEntity
 * 包名：com.valteza.teacher.entity
 * 简述：班级实体类
 **/
public class ClassEntity implements Serializable, Comparable<ClassEntity> {
    /**
     * 班級ID
     */
    private int classID;
    /**
     * 班级码
     */
    private String classCode;
    /**
     * 班级创建时间
     */
    private int createTime;
    /**
     * 班级名称
     */
    private String className;

    /**
     * 年级Id
     */
    private int gradeID;

    /**
     * 年级
     */
    private String gradeName;

    /**
     * 年份
     */
    private int year;
    /**
     * 当前教师ID
     */
    private int currentTeacherID;

    /**
     * 当前教师姓名
     */
    private String currentTeacherName;

    /**
     * 学校ID
     */
    private int schoolID;
    /**
     * 学段ID
     */
    private int phraseID;
    /**
     * 学科
     */
    private int subjectID;
    /**
     * 群组id
     */
    private String groupID;

    /**
     * 班级头像
     */
    private String image;
    /**
     * 班级VIP到期日期
     */
    private long VIPDeadline;

    /**
     * Fixed so that serialized instances stay readable across builds as long as this value and the
     * fields do not change.
     */
    private static final long serialVersionUID = 898797638464907713L;
    /**
     * 是否为我的班级
     */
    private boolean isMyClass;
    /**
     * 班级VIP学生人数
     */
    private int studentVIPCount;
    /**
     * 班级学生人数
     */
    private String studentCount;
    /**
     * 申请teacher
     */
    private int applicantCount;

    /**
     * The student count is kept as a String, while the VIP student count is an int.
     */
    public String getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public int getStudentVIPCount() {
        return studentVIPCount;
    }

    /**
     * Paired with setIsMyClass, so under bean naming the property name is isMyClass.
     */
    public boolean getIsMyClass() {
        return isMyClass;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public int getPhraseID() {
        return phraseID;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getVIPDeadline() {
        return VIPDeadline;
    }

    public void setVIPDeadline(long VIPDeadline) {
        this.VIPDeadline = VIPDeadline;
    }

    public void setIsMyClass(boolean myClass) {
        isMyClass = myClass;
    }

    public int getCurrentTeacherID() {
        return currentTeacherID;
    }

    public void setCurrentTeacherID(int currentTeacherID) {
        this.currentTeacherID = currentTeacherID;
    }

    public String getCurrentTeacherName() {
        return currentTeacherName;
    }

    public void setCurrentTeacherName(String currentTeacherName) {
        this.currentTeacherName = currentTeacherName;
    }

    public void setStudentVIPCount(int studentVIPCount) {
        this.studentVIPCount = studentVIPCount;
    }

    public int getApplicantCount() {
        return applicantCount;
    }

    public void setApplicantCount(int applicantCount) {
        this.applicantCount = applicantCount;
    }

    public int getGradeID() {
        return gradeID;
    }

    public void setGradeID(int gradeID) {
        this.gradeID = gradeID;
    }

    /**
     * There is no getter; a non-empty value set here lets toString and toShortString skip the DAO
     * lookup.
     */
    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    @Override
    public String toString() {
        // A null or empty gradeName is replaced by the name from the DAO and kept, so later calls
        // reuse it. For example, "七年级" plus "3班" gives "七年级3班", and a null className is appended
        // as the text "null".
        if (TextUtils.isEmpty(gradeName)) {
            gradeName = new TeachingDataDao().getGrade(getGradeID()).getName();
        }
        return gradeName + className;
    }

    @Override
    public int compareTo(ClassEntity another) {
        // Ascending by classID, decided by the sign of the difference: ids 5 and 9 give -4, so 5
        // sorts first.
        return this.getClassID() - another.getClassID();
    }

    /**
     * 获取班级名称后面的数字(去掉汉字)
     */
    public String getClassNameInteger(String str){
        // The character class covers the common CJK ideograph range, and replaceAll deletes every
        // match before trim. For example, "高一 12班" becomes " 12" and then "12".
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        String result = matcher.replaceAll("");
        return  result.trim();
    }

    /**
     * 将班级名称缩略--取年级+班级后面数字
     */
    public String toShortString() {
        // Same lazy fill and caching of gradeName as in toString.
        if (TextUtils.isEmpty(gradeName)) {
            gradeName = new TeachingDataDao().getGrade(getGradeID()).getName();
        }
        String grade = "";
        if (!TextUtils.isEmpty(gradeName)) {
            // Grade names starting with "高" are kept whole, and any other grade name is cut to its
            // first character: "高一" stays "高一", "七年级" becomes "七". An empty name leaves grade as
            // "".
            if (gradeName.startsWith("高")) {
                grade = gradeName;
            } else {
                grade = gradeName.substring(0, 1);
            }
        }
        // Drops the last character of className and wraps the rest in parentheses, so "3班" with
        // grade "七" gives "七(3)". className must have at least one character, or substring throws.
        String result = grade + "(" + className.substring(0, className.length() - 1) + ")";
        // Labels longer than 7 characters keep their first 6 and get "..": "高一(实验12)" has 8
        // characters and becomes "高一(实验1..".
        return result.length() > 7 ? result.substring(0, 6) + ".." : result;
    }
}
