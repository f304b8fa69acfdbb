/*
 * A serializable pair that ties an education stage ID to a subject ID, with plain getters and
 * setters and no checks.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 阶段-科目关联实体类
 */

public class PhraseSubjectEntity implements Serializable {
    private static final long serialVersionUID = 5833819738306881L;

    private int phraseID;
    private int subjectID;

    public int getPhraseID() {
        return phraseID;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }
}
