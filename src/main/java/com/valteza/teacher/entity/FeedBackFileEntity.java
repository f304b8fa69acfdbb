/*
 * Serializable attachment for feedback or a message. It holds the local path before upload and the
 * file name and web address after upload, and type chooses between image and voice.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 反馈、留言所附的文件(图片或语音)
 */
public class FeedBackFileEntity implements Serializable {
    private static final long serialVersionUID = -1120914373906245328L;

    /** 0图片，1声音 */
    private int type;
    /** 本地文件路径 */
    private String url;
    /** 上传后的文件名 */
    private String fileName;
    /** 上传后的网络地址 */
    private String httpUrl;
    /** 语音时长(秒) */
    private String whenLong;

    public String getFileName() {
        return fileName;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * This is the local path; after upload, use getHttpUrl for the address that others can load.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The voice length in seconds, as a String; it is only relevant for type 1.
     */
    public String getWhenLong() {
        return whenLong;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWhenLong(String whenLong) {
        this.whenLong = whenLong;
    }
}
