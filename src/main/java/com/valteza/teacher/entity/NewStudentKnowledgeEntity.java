/*
 * One student's mastery of a knowledge point. compareTo orders by descending proficiency, then by
 * descending previous proficiency, so sorting puts the strongest students first. The short-named
 * setters write the same fields as the long-named ones.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 新的学生掌握知识点类
 */

public class NewStudentKnowledgeEntity implements Serializable, Comparable<NewStudentKnowledgeEntity> {
    private static final long serialVersionUID = 3298219715613733999L;

    private int studentID;
    private String studentName;
    private double proficiency;//掌握水平
    private double proficiencyOld;

    @Override
    public int compareTo(NewStudentKnowledgeEntity newStudentKnowledgeEntity) {
        // Example: proficiency 0.9 against 0.7 returns -1, so the first sorts ahead; two entries
        // at 0.7 with previous values 0.4 and 0.6 put the 0.6 entry first.
        if (this.proficiency == newStudentKnowledgeEntity.getProficiency()) {
            if (this.proficiencyOld == newStudentKnowledgeEntity.getProficiencyOld()) {
                return 0;
            } else {
                return this.proficiencyOld > newStudentKnowledgeEntity.getProficiencyOld() ? -1 : 1;
            }
        } else {
            return this.proficiency > newStudentKnowledgeEntity.getProficiency() ? -1 : 1;
        }
    }

    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    /**
     * setP, setpO, setsI and setsN are the same as setProficiency, setProficiencyOld, setStudentID
     * and setStudentName.
     */
    public void setP(double p) {
        this.proficiency = p;
    }

    public void setProficiency(double proficiency) {
        this.proficiency = proficiency;
    }

    public void setProficiencyOld(double proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setpO(double pO) {
        this.proficiencyOld = pO;
    }

    public void setsI(int sI) {
        this.studentID = sI;
    }

    public void setsN(String sN) {
        this.studentName = sN;
    }
}
