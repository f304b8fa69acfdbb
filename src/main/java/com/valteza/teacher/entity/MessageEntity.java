/*
 * Represents one entry of a message list as a single bean, with a messageType code and fields for
 * notices, reports and explained questions. Besides plain getters and setters, it orders messages
 * by createTime with the newest first, so sorting a list of them with Collections.sort puts the
 * latest on top. The isShow flag is selection state for the list rather than message data. The
 * boolean constructor sets that flag up front, while the no-argument constructor leaves every
 * field at its default.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表的实体类
 *
 */
public class MessageEntity implements Serializable, Comparable<MessageEntity> {
    private static final long serialVersionUID = -6452769123596793298L;
    /**
     * The class never reads messageType itself, so every field stays settable whatever the type.
     */
    private int messageID;//短消息id
    private int messageType;//消息类型
    /**
     * accuracy, audioTime and timeScope are strings, so no arithmetic is done on them here.
     */
    private String accuracy;//报告正确率
    private String audioMessage;//音频讲解语音的url地址
    private String audioTime;//音频讲解时长
    private int classID;//班级id
    private String className;//班级名称
    private String content;//通告内容
    private long createTime;//短信创建时间
    private int homeworkid;//作业id
    private int knowledgeID;//考点id
    private int knowledgeLevel;//考点级别
    private String knowledgeName;//考点名称
    private int questionID;//试题ID
    private int senderID;//短信发送人id
    private String senderName;//发送人名称
    private String senderType;//发送人身份
    private String tag;
    private String textMessage;//文字讲解信息
    private String timeScope;//考试报告时长
    private String title;//消息标题
    /**
     * isRead and isShow are exposed through getIsRead/setIsRead and getIsShow/setIsShow, so
     * bean-based tools see properties named isRead and isShow.
     */
    private boolean isRead;//短信是否被阅读
    private boolean isShow;//对应条目是否被选中
    /**
     * setReceivers stores the list reference itself, so later changes to the caller's list show
     * through this object; it is null until set.
     */
    private List<ReceiversData> receivers;//接收者
    private String url;

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getAudioMessage() {
        return audioMessage;
    }

    public void setAudioMessage(String audioMessage) {
        this.audioMessage = audioMessage;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getHomeworkid() {
        return homeworkid;
    }

    public void setHomeworkid(int homeworkid) {
        this.homeworkid = homeworkid;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public List<ReceiversData> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<ReceiversData> receivers) {
        this.receivers = receivers;
    }

    public int getSenderID() {
        return senderID;
    }

    public void setSenderID(int senderID) {
        this.senderID = senderID;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public String getTimeScope() {
        return timeScope;
    }

    public void setTimeScope(String timeScope) {
        this.timeScope = timeScope;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Leaves every field at its default: zero, false or null.
     */
    public MessageEntity() {

    }

    /**
     * Sorts newest first, because a larger createTime compares as smaller. With this message at
     * 200 and another at 100, the result is -1, so this one comes first. Equal times give 0, which
     * leaves the pair in the order a stable sort such as Collections.sort already had.
     */
    @Override
    public int compareTo(MessageEntity another) {
        if (this.createTime == another.getCreateTime()) {
            return 0;
        } else {
            return (this.createTime > another.getCreateTime()) ? -1 : 1;
        }
    }

    /**
     * Sets only the selection flag; all message data stays at its defaults until the setters run.
     */
    public MessageEntity(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
