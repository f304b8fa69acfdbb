/*
 * Links an education stage ID to a grade ID; note that gradeID is a String while phraseID is an
 * int.
 */
package com.valteza.teacher.entity;

/**
 * @Package: com.valteza.teacher.entity
 * @Description: // 教育阶段-年级关联实体类
 */
public class PhraseGradeIDEntity {
    private String gradeID;
    private int phraseID;

    public String getGradeID() {
        return gradeID;
    }

    public int getPhraseID() {
        return phraseID;
    }

    public void setGradeID(String gradeID) {
        this.gradeID = gradeID;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }
}
