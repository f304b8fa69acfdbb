/*
 * Models one question as it appears in homework, question lists and error books. It holds the
 * content, answer options, correct and given answers, scores, rates and source. Most members are
 * plain accessors. setCreateTime is the one setter with a side effect, since it also rebuilds the
 * display string timeString from the new seconds value. Questions sort by myIndex and then by
 * questionID, both ascending, so a list sorted with Collections.sort follows the current ordering
 * with ties broken by ID.
 */
package com.valteza.teacher.entity;

import com.valteza.teacher.util.DateFormats;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 一个问题类
 *
 */
public class QuestionsEntity implements Serializable, Comparable<QuestionsEntity> {

    private static final long serialVersionUID = -8540332520158978761L;

    private String answerExplain;// 答案解析
    private int assignedCount;// 已发布的数量
    private List<AudiosEntity> audios;
    private int classID;
    private String code;
    private String content;// 问题内容

    /**
     * correctionRate, rightRate and score arrive only through setters; no method here computes
     * them.
     */
    private double correctionRate;// 订正成功率
    private int courseSectionId;// 课程章节ID
    /**
     * Seconds, not milliseconds: setCreateTime multiplies by 1000 before building a Date.
     */
    private long createTime;// 创建时间。秒
    private int difficulty;// 问题难度
    private int errorAnswerID;// 错题本上的ID
    private int homeworkID;// 该问题所属作业ID
    private String homeworkName;// 该问题所属的作业名称
    private int index;// 该问题在作业中的位置
    private int isHalf;// 是否半对

    private boolean ishot;// 是否是热点问题
    private String knowledges;// 考点

    /**
     * myAnswer and rightAnswer are plain strings, and this class never compares them.
     */
    private String myAnswer;// 现在的答案
    /**
     * myIndex is the primary sort key in compareTo, so changing it moves the question only when
     * the list is sorted again.
     */
    private int myIndex;// 现在所在的试题排序

    /**
     * Options list is kept by reference and null until set.
     */
    private List<QuestionsOptionEntity> optionList;// 答案选项
    private int questionID;// 问题ID
    private int questionRank;// 等级
    private double questionScore;// 问答题小题的总分
    private int questionType;// 试题类型

    private String rightAnswer;// 正确答案
    private float rightRate;// 正确率
    private double score;// 本题学生得分
    private int setting;
    private int sourceId;// 来源ID
    private int sourceType;// 来源类型
    private int status;// 是否被作业选中
    private String teachingName;// 教材名称
    /**
     * timeString has no setter; it changes only inside setCreateTime, so it stays null until that
     * setter runs.
     */
    private String timeString;// 创建时间的周期，月、天
    private String unitName;// 单元名称

    public String getAnswerExplain() {
        return this.answerExplain;
    }

    public int getAssignedCount() {
        return this.assignedCount;
    }

    public List<AudiosEntity> getAudios() {
        return audios;
    }

    public int getClassID() {
        return classID;
    }

    public String getCode() {
        return this.code;
    }

    public String getContent() {
        return content;
    }

    public double getCorrectionRate() {
        return correctionRate;
    }

    public int getCourseSectionId() {
        return this.courseSectionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getErrorAnswerID() {
        return errorAnswerID;
    }

    public int getHomeworkID() {
        return homeworkID;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public int getIndex() {
        return index;
    }

    public int getIsHalf() {
        return isHalf;
    }

    public boolean getIshot() {
        return ishot;
    }

    public String getKnowledges() {
        return knowledges;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public int getMyIndex() {
        return myIndex;
    }

    public List<QuestionsOptionEntity> getOptionList() {
        return optionList;
    }

    public int getQuestionID() {
        return questionID;
    }

    public int getQuestionRank() {
        return questionRank;
    }

    public double getQuestionScore() {
        return questionScore;
    }

    public int getQuestionType() {
        return questionType;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public float getRightRate() {
        return rightRate;
    }

    public double getScore() {
        return score;
    }

    public int getSetting() {
        return setting;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTeachingName() {
        return this.teachingName;
    }

    public String getTimeString() {
        return timeString;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public void setAnswerExplain(String answerExplain) {
        this.answerExplain = answerExplain;
    }

    public void setAssignedCount(int assignedCount) {
        this.assignedCount = assignedCount;
    }

    public void setAudios(List<AudiosEntity> audios) {
        this.audios = audios;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCorrectionRate(double correctionRate) {
        this.correctionRate = correctionRate;
    }

    public void setCourseSectionId(int courseSectionId) {
        this.courseSectionId = courseSectionId;
    }

    /**
     * Order matters: createTime is stored first and then read back to build the date. Multiplying
     * by 1000L in long arithmetic turns the seconds into the milliseconds that Date expects; for
     * example, 1000 seconds becomes 1,000,000 ms. The string is then produced by
     * DateFormats.monthDayFormat.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        timeString = DateFormats.monthDayFormat.format(new Date(this.createTime * 1000L));
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setErrorAnswerID(int errorAnswerID) {
        this.errorAnswerID = errorAnswerID;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsHalf(int isHalf) {
        this.isHalf = isHalf;
    }

    public void setIshot(boolean ishot) {
        this.ishot = ishot;
    }

    public void setKnowledges(String knowledges) {
        this.knowledges = knowledges;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public void setMyIndex(int myIndex) {
        this.myIndex = myIndex;
    }

    public void setOptionList(List<QuestionsOptionEntity> optionList) {
        this.optionList = optionList;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public void setQuestionRank(int questionRank) {
        this.questionRank = questionRank;
    }

    public void setQuestionScore(double questionScore) {
        this.questionScore = questionScore;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public void setRightRate(float rightRate) {
        this.rightRate = rightRate;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTeachingName(String teachingName) {
        this.teachingName = teachingName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Sorts ascending by myIndex, with ties broken by ascending questionID. With myIndex 2 against
     * 5, the result is -3, so this question comes first. With both at 2 and IDs 40 against 30, the
     * result is 10, so the other question comes first. The sign of the difference decides the
     * order directly.
     */
    @Override
    public int compareTo(QuestionsEntity another) {
        int i = 0;
        if (myIndex == another.getMyIndex()) {
            i = questionID - another.getQuestionID();
        } else {
            i = myIndex - another.getMyIndex();
        }
        return i;
    }
}
