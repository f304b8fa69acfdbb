/*
 * An education stage as an ID and a name; toString returns the name, so the stage shows as its
 * name wherever its string form is used, and null before setPhraseName.
 */
package com.valteza.teacher.entity;

/**
 * @Package: com.valteza.teacher.entity
 * @Description: // 教育阶段实体类
 */
public class PhraseEntity {
    private int phraseID;
    private String phraseName;

    public int getPhraseID() {
        return phraseID;
    }

    public String getPhraseName() {
        return phraseName;
    }

    public void setPhraseID(int phraseID) {
        this.phraseID = phraseID;
    }

    public void setPhraseName(String phraseName) {
        this.phraseName = phraseName;
    }

    @Override
    public String toString() {
        return this.phraseName;
    }
}
