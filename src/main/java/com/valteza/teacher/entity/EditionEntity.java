/*
 * Holds a textbook edition's id and name, with getters and setters only.
 */
package com.valteza.teacher.entity;

/**
 * 类名：EditionEntity
 * 包名：com.valteza.teacher.entity
 * 简述：教材版本信息
 **/
public class EditionEntity {
    /**
     * 教材ID
     */
    private int editionID;
    /**
     * 教材名称
     */
    private String editionName;

    public int getEditionID() {
        return editionID;
    }

    public void setEditionID(int editionID) {
        this.editionID = editionID;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }
}
