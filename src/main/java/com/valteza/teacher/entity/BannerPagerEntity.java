/*
 * Holds one message item shown as a scrolling banner: the class and knowledge point it relates to,
 * a message id and numeric type, text, title, a url and a read flag. It has only getters and
 * setters, with no checks or logic, so every value is kept exactly as set. Whoever fills the
 * object is responsible for how its fields agree.
 */
package com.valteza.teacher.entity;

/**
 * 类名：BannerPagerEntity
 * 包名：com.valteza.teacher.entity
 * 简述：滚动图片实体类
 */
public class BannerPagerEntity {
    private String className;
    private int classID;
    private long createTime;
    private int knowledgeID;
    private int knowledgeLevel;
    private String knowledgeName;
    /**
     * Id and type are plain ints, and this class gives no meaning to any particular type value.
     */
    private int messageID;
    private int messageType;
    private String textMessage;
    private String title;
    /**
     * Stored as given; nothing here checks its format or whether it is null.
     */
    private String url;
    /**
     * The getter is isRead and the setter is setRead, so under JavaBean naming the property is
     * read, not isRead.
     */
    private boolean isRead;

    public int getClassID() {
        return classID;
    }

    public String getClassName() {
        return className;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public int getMessageID() {
        return messageID;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
