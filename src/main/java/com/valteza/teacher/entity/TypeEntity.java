/*
 * A serializable paper-type record made of a name and a numeric id. It can be built empty for
 * mapping or directly from an id and a name.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 试卷类型
 */
public class TypeEntity implements Serializable {
    private String name;
    private int paperTypeID;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPaperTypeID() {
        return paperTypeID;
    }

    public void setPaperTypeID(int paperTypeID) {
        this.paperTypeID = paperTypeID;
    }

    /**
     * Returns only the name, so anything that renders items through toString shows the name. It
     * returns null if no name was set.
     */
    @Override
    public String toString() {
        return name;
    }

    public TypeEntity(){}

    /**
     * The typeID argument is stored as paperTypeID.
     */
    public TypeEntity(int typeID, String name){
        this.paperTypeID = typeID;
        this.name = name;
    }

    private static final long serialVersionUID = 5963665188627350254L;
}
