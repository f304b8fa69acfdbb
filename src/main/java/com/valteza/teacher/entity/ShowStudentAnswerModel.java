/*
 * Question fields inherited from QuestionsEntity plus one student's answer, ID and name, so a
 * single object carries both a question and that student's response for the answer page.
 */
package com.valteza.teacher.entity;

/**
 * 答题页展示用的数据: 试题字段加上一个学生的作答
 */
public class ShowStudentAnswerModel extends QuestionsEntity {
    private static final long serialVersionUID = -1563212036829093315L;

    /** 学生的答案 */
    private String userAnswer;
    private int studentId;
    /**
     * This is the student's display name, kept apart from the student ID.
     */
    private String userName;

    public int getStudentId() {
        return studentId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getUserName() {
        return userName;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
