/*
 * Holds one lesson-preparation task as a serializable bean with plain accessors for its ids,
 * status, title and three semicolon-separated path strings (cover, chapter, contents). The submit
 * time is stored as given and multiplied by 1000 when read. getAllImgUrl merges the three path
 * strings into one flat list the first time it finds the cached list empty, and returns that
 * cached list on later calls.
 */
package com.valteza.teacher.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 备课检修
 */
public class TeachingTaskEntity implements Serializable {

    private int type;
    private String submitType;
    private int subjectID;
    private int teachingID;
    private int taskID;

    /**
     * 提交者ID
     */
    private int submitID;

    /**
     * 提交时间
     */
    private long submit_time;

    private int status;
    private String title;

    /**
     * 封面
     */
    private String cover;

    /**章节*/
    private String chapter;

    /**
     * 内容路径
     */
    private String contents;

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    /**
     * Declared below its accessors, but it is an ordinary instance field like the ones above.
     */
    private int sectionID;

    /**
     * Filled lazily by getAllImgUrl and returned by reference. It is rebuilt only while empty, so
     * calling setCover, setChapter or setContents after it has been filled does not change it.
     */
    private ArrayList<String> allImgUrl;

    /**
     * Reads the raw value stored by setSubmit_time and multiplies it by 1000. For example,
     * 1600000000 comes back as 1600000000000.
     */
    public long getSubmitTime() {
        return submit_time * 1000;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public int getTeachingID() {
        return teachingID;
    }

    public void setTeachingID(int teachingID) {
        this.teachingID = teachingID;
    }

    public int getSubmitID() {
        return submitID;
    }

    public void setSubmitID(int submitID) {
        this.submitID = submitID;
    }

    public void setSubmit_time(long submit_time) {
        this.submit_time = submit_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    /**
     * Builds the list in the order cover, chapter, contents. For example, cover "a;b", chapter
     * empty and contents "c" give [a, b, c]. If all three are empty the list stays empty, so the
     * next call tries again.
     */
    public ArrayList<String> getAllImgUrl() {
        if (allImgUrl == null) allImgUrl = new ArrayList<>();
        if (allImgUrl.size() == 0) {
            if (!TextUtils.isEmpty(cover)) {
                // Splitting a cover with no ";" would also give a single element, so both branches
                // add the same thing. String.split drops trailing empty pieces, so "a;" adds only
                // "a".
                if (cover.contains(";")) {
                    allImgUrl.addAll(Arrays.asList(cover.split(";")));
                } else {
                    allImgUrl.add(cover);
                }
            }
            if (!TextUtils.isEmpty(chapter)) {
                allImgUrl.addAll(Arrays.asList(chapter.split(";")));
            }
            if (!TextUtils.isEmpty(contents)) {
                allImgUrl.addAll(Arrays.asList(contents.split(";")));
            }
        }
        return allImgUrl;
    }

    private static final long serialVersionUID = 7695225027675661808L;

    public String getSubmitType() {
        return submitType;
    }

    public void setSubmitType(String submitType) {
        this.submitType = submitType;
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }
}
