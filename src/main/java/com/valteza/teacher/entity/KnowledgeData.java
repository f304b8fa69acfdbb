/*
 * Carries the parameters and result of a knowledge-point lookup: class, student and
 * knowledge-point IDs, the point's level, a weight kept as text, and the NewKnowledgeEntity tree.
 * The values are only stored and handed back, with nothing computed or checked between them.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 说明: 知识点数据封装
 */
public class KnowledgeData implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading of earlier serialized instances.
     */
    private static final long serialVersionUID = 7041769501412649550L;
    //班级ID
    private int classID;
    //知识点ID
    private int knowledgeID;
    //知识点等级
    private int knowledgeLevel;
    //知识点树
    private NewKnowledgeEntity knowledgeTree;
    //studentID
    private int studentID;
    //weight
    private String weight;


    public int getClassID() {
        return classID;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    /**
     * Returns the stored tree itself, not a copy, and null until setKnowledgeTree is called.
     */
    public NewKnowledgeEntity getKnowledgeTree() {
        return knowledgeTree;
    }

    public int getStudentID() {
        return studentID;
    }

    /**
     * weight is kept as a String, so any numeric meaning is left to the caller.
     */
    public String getWeight() {
        return weight;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeTree(NewKnowledgeEntity knowledgeTree) {
        this.knowledgeTree = knowledgeTree;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
