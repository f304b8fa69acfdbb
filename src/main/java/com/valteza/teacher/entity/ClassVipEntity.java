/*
 * Serializable entry for one VIP purchase: a long deadline and a content string. It has plain
 * getters and setters only, with no checks.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：ClassVipEntity
 * 包名：com.valteza.teacher.entity
 * 简述：班级开通VIP信息条目
 **/
public class ClassVipEntity implements Serializable {

    /**
     * VIP截止日
     */
    private long deadline;

    /**
     * VIP内容
     */
    private String content;

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
