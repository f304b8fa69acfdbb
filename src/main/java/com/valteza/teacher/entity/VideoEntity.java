/*
 * Serializable record of one micro-lesson video: its name, its playback address and its cover
 * image address, all plain strings that are stored without validation.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 知识点微课视频
 */
public class VideoEntity implements Serializable {
    private static final long serialVersionUID = -3874527719016306263L;

    /**
     * Title text for the video; like the two addresses, it is null until set.
     */
    private String videoName;
    /** 视频地址 */
    private String videoURL;
    /** 封面地址 */
    private String coverURL;

    public String getCoverURL() {
        return coverURL;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}
