/*
 * Holds one homework's server data and derives two teacher views from it: handleQuestionList
 * groups the flat studentAnswerMetaList by question into QuestionAnswerModel items, and
 * handleStudentList groups it by student into StudentAnswerModel items. Both read the same layout,
 * in which the answer list is questionList.size() blocks of studentCount answers each, one block
 * per question in questionList order, and both derive studentCount, and currentTime when it is
 * unset, the same way. Along the way they fill lookup collections of uncorrected and unsubmitted
 * work, which the getters hand out directly. The two methods fill different collections and only
 * ever append, so a repeated call adds a second copy of its entries.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 说明: 作业详情服务器数据封装
 */
public class HomeworkDetailData implements Serializable {

    /**
     * Fixed serialization version; changing it makes earlier serialized forms of this class
     * unreadable.
     */
    private static final long serialVersionUID = 5156261706167401991L;
    // 结束时间
    private long endTime;
    // 当前时间
    private long currentTime = 0;
    // 作业ID
    private int homeworkID;
    // 班级 ID
    private int classID;
    // 学生数
    private int studentCount;
    // 试题列表
    private List<QuestionsEntity> questionList;
    // 试题与学生答案 ----QuestionsEntity.getMyIndex
    private List<StudentAnswerEntity> studentAnswerMetaList;
    // 班级中每个人的作业状态和作业成绩信息
    private List<StudentHomeworkStateData> studentHomeworkList;
    // 难度
    private int difficulty;
    private String weight;
    // 学生中是否有没交作业的
    private boolean haveNotSumbit = false;
    // 学生中是否有已批改的
    private boolean haveCorrected = false;
    // 每个试题中学生的答案列表集合
    private List<QuestionAnswerModel> questionItems = new ArrayList<QuestionAnswerModel>();
    // 用户缓存试题对应的未纠错学生集合id   ---- 全部纠错
    private Map<Integer, List<Integer>> studentNoCorr = new HashMap<Integer, List<Integer>>();
    // 试题list 中对应的还未纠错的试题
    private Set<QuestionsEntity> noCorrQuestions = new LinkedHashSet<QuestionsEntity>();
    // 有未批改答案的试题
    private Set<QuestionAnswerModel> noCorrAnswer = new LinkedHashSet<QuestionAnswerModel>();
    // 学生答案集合
    private List<StudentAnswerModel> studentItems = new ArrayList<StudentAnswerModel>();
    // 未提交作业的学生
    private Set<Integer> noSubmitStudent = new LinkedHashSet<Integer>();
    // 未纠错学生数据
    private Map<Integer, List<StudentAnswerEntity>> noCorrStudents = new HashMap<Integer, List<StudentAnswerEntity>>();
    // 未批改试题及其学生
    private Map<Integer, List<StudentAnswerEntity>> noCheckUserQuestion = new HashMap<Integer, List<StudentAnswerEntity>>();

    // 按正确率排序
    private void MySort(List<QuestionAnswerModel> list) {
        // A null or empty list is left alone; otherwise the list is reordered in place by swapping
        // entries.
        if (list != null && list.size() > 0) {
            // Compares each position i with every position j up to the second-to-last and swaps
            // the pair when the entry at i has the higher rightPro, or an equal rightPro and a
            // smaller myIndex. For example, rightPro 75 at i=2 against 50 at j=0 swaps them,
            // moving 75 to position 0. The myIndex values are the original questionList positions
            // set by handleQuestionList.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.size() - 1; j++) {
                    // 如果两种正确率相同，则接着按照题目的myIndex值进行排序
                    if (list.get(i).getRightPro() == list.get(j).getRightPro()) {
                        if (list.get(i).getQuestionsEntity().getMyIndex() < list.get(j).getQuestionsEntity().getMyIndex()) {
                            QuestionAnswerModel middle = list.get(i);
                            list.set(i, list.get(j));
                            list.set(j, middle);
                        }
                    } else if (list.get(i).getRightPro() > list.get(j).getRightPro()) {
                        QuestionAnswerModel middle = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, middle);
                    }
                }
            }
        }
    }

    /**
     * Records, under the question's ID in studentNoCorr, the IDs of students whose answer to that
     * question is submitted but not yet corrected; the first such student for a question creates
     * its list.
     */
    private void saveQuestionNoCorr(QuestionAnswerModel item,
                                    StudentAnswerEntity studentAnswer) {
        if (studentNoCorr.containsKey(item.getQuestionsEntity()
                .getQuestionID()))
            studentNoCorr.get(item.getQuestionsEntity().getQuestionID()).add(
                    studentAnswer.getStudentID());
        else {
            List<Integer> studentIds = new ArrayList<Integer>();
            studentIds.add(studentAnswer.getStudentID());
            studentNoCorr.put(item.getQuestionsEntity().getQuestionID(),
                    studentIds);
        }
    }

    /**
     * Attaches the student's StudentEntity to the answer, then files the answer under its question
     * ID in noCheckUserQuestion, so each question maps to its uncorrected answers together with
     * their students.
     */
    private void saveStudentNoCheck(StudentAnswerModel questionAnswerModal,
                                    StudentAnswerEntity studentAnswer) {
        studentAnswer.setUserEntity(questionAnswerModal.getStudent());
        if (noCheckUserQuestion.containsKey(studentAnswer.getQuestionID()))
            noCheckUserQuestion.get(studentAnswer.getQuestionID()).add(
                    studentAnswer);
        else {
            List<StudentAnswerEntity> studentAnswerEntities = new ArrayList<StudentAnswerEntity>();
            studentAnswerEntities.add(studentAnswer);
            noCheckUserQuestion.put(studentAnswer.getQuestionID(),
                    studentAnswerEntities);
        }
    }

    /**
     * Files an uncorrected answer under its student's ID in noCorrStudents, so each student maps
     * to the answers still waiting for correction.
     */
    private void saveStudentNoCorr(StudentAnswerEntity studentAnswer) {
        if (noCorrStudents.containsKey(studentAnswer.getStudentID()))
            noCorrStudents.get(studentAnswer.getStudentID()).add(studentAnswer);
        else {
            List<StudentAnswerEntity> studentAnswerEntities = new ArrayList<StudentAnswerEntity>();
            studentAnswerEntities.add(studentAnswer);
            noCorrStudents.put(studentAnswer.getStudentID(),
                    studentAnswerEntities);

        }
    }

    public int getClassID() {
        return classID;
    }


    public long getCurrentTime() {
        return currentTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getHomeworkID() {
        return homeworkID;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers show up in this object.
     */
    public Map<Integer, List<StudentAnswerEntity>> getNoCheckUserQuestion() {
        return noCheckUserQuestion;
    }

    public Set<QuestionAnswerModel> getNoCorrAnswer() {
        return noCorrAnswer;
    }

    public Set<QuestionsEntity> getNoCorrQuestions() {
        return noCorrQuestions;
    }

    public Map<Integer, List<StudentAnswerEntity>> getNoCorrStudents() {
        return noCorrStudents;
    }

    public Set<Integer> getNoSubmitStudent() {
        return noSubmitStudent;
    }

    public List<QuestionAnswerModel> getQuestionItems() {
        return questionItems;
    }

    public List<QuestionsEntity> getQuestionList() {
        return questionList;
    }

    public List<StudentAnswerEntity> getStudentAnswerMetaList() {
        return studentAnswerMetaList;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public List<StudentHomeworkStateData> getStudentHomeworkList() {
        return studentHomeworkList;
    }

    public List<StudentAnswerModel> getStudentItems() {
        return studentItems;
    }

    public Map<Integer, List<Integer>> getStudentNoCorr() {
        return studentNoCorr;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Builds one QuestionAnswerModel per question with its right, wrong, uncorrected and
     * unsubmitted answers, a showState and, once corrected, a mean score. It needs non-empty
     * questionList and studentAnswerMetaList and otherwise changes nothing. It also fills
     * studentNoCorr, noCorrQuestions, noCorrAnswer, haveCorrected and haveNotSumbit.
     */
    public void handleQuestionList() {
        if (questionList != null && questionList.size() > 0
                && studentAnswerMetaList != null
                && studentAnswerMetaList.size() > 0) {
            // A currentTime of zero or less is replaced by the device clock in seconds
            // (milliseconds / 1000), and every deadline test below compares it with endTime.
            if (currentTime <= 0) {
                currentTime = System.currentTimeMillis() / 1000;
            }
            // 获取试题的个数
            int questionCount = questionList.size();

            // 计算学生数量
            studentCount = studentAnswerMetaList.size() / questionCount;

            // 归类学生的答案
            for (int i = 0; i < questionCount; i++) {
                QuestionAnswerModel item = new QuestionAnswerModel();
                item.setEndTime(endTime);
                item.setCurrentTime(currentTime);
                item.setStudentCount(studentCount);
                item.setQuestionCount(questionCount);
                // 设置了myIndex
                questionList.get(i).setMyIndex(i);
                item.setQuestionsEntity(questionList.get(i));
                // Question i's answers are the block from i*studentCount up to (i+1)*studentCount.
                // With 3 questions and 60 answers, studentCount is 20 and question 1 takes indices
                // 20 to 39. Integer division drops any remainder, so answers past the last full
                // block are ignored, and fewer answers than questions gives studentCount 0 and
                // empty blocks.
                item.getAllStudentAnswer().addAll(
                        studentAnswerMetaList.subList(i * studentCount,
                                studentCount * (i + 1)));
                if (item.getAllStudentAnswer().size() > 0) {

                    // 按正确和错误来添加答案
                    for (int j = 0; j < item.getAllStudentAnswer().size(); j++) {

                        // Right and wrong are split only by a score of exactly 100, whatever the
                        // answer's status, so answers of any status scoring anything else go to
                        // the wrong list.
                        StudentAnswerEntity temStudentAnswerEntity = item
                                .getAllStudentAnswer().get(j);
                        // 加入到正确 和错误的答案中
                        if (temStudentAnswerEntity.getScore() == 100)
                            item.getRightAnswer().add(temStudentAnswerEntity);
                        else
                            item.getWrongAnswer().add(temStudentAnswerEntity);

                        // Per the code's own comments, status 3 is corrected, 2 is submitted but
                        // uncorrected and 1 is unsubmitted. A corrected answer sets showState 2
                        // and feeds the score sum and count used for rightPro. Every other branch
                        // checks for 2 before writing, so one corrected answer fixes the question
                        // at 2.
                        if (temStudentAnswerEntity.getStatus() == 3) {
                            item.setShowState(2);
                            item.setCountScore(item.getCountScore()
                                    + temStudentAnswerEntity.getScore());
                            item.setCountSubmit(item.getCountSubmit() + 1);
                            haveCorrected = true;
                        } else if (temStudentAnswerEntity.getStatus() == 2) {
                            // 已交但未批改,统计那些试题有未批改的
                            if (item.getShowState() != 0
                                    && item.getShowState() != 2
                                    && item.getShowState() != 3)
                                item.setShowState(1);
                            // The state is raised to 1 only when it is none of 0, 2 or 3, so a
                            // question already marked unsubmitted or overdue keeps that mark. The
                            // answer still goes to the item's own list, to studentNoCorr, and to
                            // the noCorrQuestions and noCorrAnswer sets, which as LinkedHashSets
                            // keep the order of first insertion.
                            item.getNoCorrAnswer().add(temStudentAnswerEntity);
                            saveQuestionNoCorr(item, temStudentAnswerEntity);
                            noCorrQuestions.add(questionList.get(i));
                            noCorrAnswer.add(item);

                        } else if (temStudentAnswerEntity.getStatus() == 1) {
                            // An unsubmitted answer sets the question's state to 0 unless it is
                            // already 2, and its student is listed in the item's own
                            // noSubmitStudent set, not this object's field of that name.
                            if (item.getShowState() != 2)
                                item.setShowState(0);
                            haveNotSumbit = true;
                            // 未交
                            item.getNoSubmitStudent().add(
                                    temStudentAnswerEntity.getStudentID());
                        }
                        // At or after the deadline this overrides the 0 just set with 3; for
                        // example endTime 1000 and currentTime 1200 give 3. The final state
                        // depends on answer order: an uncorrected answer seen first gives 1, and a
                        // later unsubmitted one replaces it with 0 or 3.
                        if (temStudentAnswerEntity.getStatus() == 1
                                && item.getShowState() != 2) {
                            if (currentTime < endTime) {
                                item.setShowState(0);
                            } else {
                                item.setShowState(3);
                            }
                        }
                    }
                }
                // 如果此试题已纠错
                if (item.getShowState() == 2) {
                    // This method sets showState 2 only while also incrementing countSubmit.
                    // rightPro is the mean score of the corrected answers in score units: scores
                    // 100 and 50 give 150 / 2 = 75.0.
                    double rightPro = item.getCountScore()
                            / (double) item.getCountSubmit();
                    item.setRightPro(rightPro);
                }
                questionItems.add(item);
            }
            // After MySort has swapped the items by rightPro and myIndex, positions in
            // questionItems need not match questionList; use each question's myIndex to map back.
            MySort(questionItems);

        }
    }

    /**
     * Builds one StudentAnswerModel per student from the same block layout, reading student j's
     * answer to question i at index j + studentCount * i, and fills noSubmitStudent,
     * noCorrStudents and noCheckUserQuestion. It has the same guard as handleQuestionList.
     * studentHomeworkList must also hold at least studentCount entries, in the same student order
     * as each block, because entry j is paired with the j-th answer of every block.
     */
    public void handleStudentList() {
        if (questionList != null && questionList.size() > 0
                && studentAnswerMetaList != null
                && studentAnswerMetaList.size() > 0) {
            if (currentTime <= 0) {
                currentTime = System.currentTimeMillis() / 1000;
            }
            // 获取试题的个数
            int questionCount = questionList.size();

            // 计算学生数量
            studentCount = studentAnswerMetaList.size() / questionCount;

            // 归类学生的答案
            for (int j = 0; j < studentCount; j++) {
                // 循环获取第J个学生的答案
                StudentHomeworkStateData item = studentHomeworkList.get(j);
                StudentAnswerModel studentItem = new StudentAnswerModel();
                studentItem.setEndTime(endTime);
                studentItem.setCurrentTime(currentTime);
                studentItem.setQuestionCount(questionCount);
                // Every student model receives the whole question list, in questionList order.
                studentItem.getQuestions().addAll(questionList);
                // 学生信息
                StudentEntity userEntity = new StudentEntity(
                        item.getStudentID(), item.getStudentName());
                studentItem.setStudent(userEntity);

                // 学生作业的各种状态
                if (item.getStatus() == 3) {
                    // The overall state comes from the homework entry, not from the answers:
                    // status 3 gives 2, unsubmitted gives 4 if past the submission limit or else
                    // 0, and uncorrected gives 3 if expired or else 1. Any other status leaves the
                    // model's initial state.
                    studentItem.setShowState(2);
                } else if (item.getStatus() == 1) {
                    // 未交
                    if (item.isSubmitExpired()) {
                        studentItem.setShowState(4);
                    } else
                        studentItem.setShowState(0);
                } else if (item.getStatus() == 2) {
                    // 未批改
                    if (item.isSubmitExpired()) {
                        studentItem.setShowState(3);
                    } else
                        studentItem.setShowState(1);
                }

                // 批改正确答案和错误答案放在这里进行罗列（通过studentAnswerMetaList）---这个集合知道如何划分个学生、学生问题
                for (int i = 0; i < questionCount; i++) {
                    // With 20 students, student 5's answer to question 2 sits at 5 + 20 * 2 = 45.
                    // Each answer also gets its QuestionsEntity attached, and studentId is copied
                    // from each answer in turn, so the last one written is kept.
                    studentAnswerMetaList.get(j + studentCount * i)
                            .setQuestionsEntity(questionList.get(i));
                    studentItem.getMyAnswers().add(
                            studentAnswerMetaList.get(j + studentCount * i));
                    studentItem.setStudentId(studentAnswerMetaList.get(
                            j + studentCount * i).getStudentID());
                }

                // 设置正确错误答案
                boolean clearResults = false;
                // countScore adds up every answer's score whatever its status, while the lists
                // below depend on status and on the deadline.
                if (studentItem.getMyAnswers().size() > 0) {
                    for (int z = 0; z < studentItem.getMyAnswers().size(); z++) {
                        StudentAnswerEntity temStudentAnswerEntity = studentItem
                                .getMyAnswers().get(z);
                        // 学生的总分值
                        studentItem
                                .setCountScore(studentItem.getCountScore()
                                        + temStudentAnswerEntity.getScore());
                        // Corrected answers are split into right and wrong by a score of exactly
                        // 100.
                        if (temStudentAnswerEntity.getStatus() == 3) {

                            if (temStudentAnswerEntity.getScore() == 100)
                                studentItem.getRightAnswer().add(
                                        temStudentAnswerEntity);
                            else
                                studentItem.getWrongAnswer().add(
                                        temStudentAnswerEntity);
                        } else if (currentTime < endTime) {
                            // Before the deadline, any answer not yet corrected sets clearResults.
                            // Unsubmitted answers put their student in noSubmitStudent;
                            // uncorrected ones go to the student's noCorrection list and to both
                            // lookup maps.
                            clearResults = true;
                            if (temStudentAnswerEntity.getStatus() == 1) {
                                // 未提交
                                noSubmitStudent.add(temStudentAnswerEntity
                                        .getStudentID());
                            } else if (temStudentAnswerEntity.getStatus() == 2) {
                                // 答题后未纠错
                                studentItem.getNoCorrection().add(
                                        temStudentAnswerEntity);
                                saveStudentNoCorr(temStudentAnswerEntity);
                                saveStudentNoCheck(studentItem,
                                        temStudentAnswerEntity);
                            }
                        } else if (temStudentAnswerEntity.getSubmitExpired()) {
                            // After the deadline, an answer flagged submitExpired is recorded as
                            // uncorrected only when its status is 2; unsubmitted ones are skipped.
                            if (temStudentAnswerEntity.getStatus() != 1)
                                if (temStudentAnswerEntity.getStatus() == 2) {
                                    // 答题后未纠错
                                    studentItem.getNoCorrection().add(
                                            temStudentAnswerEntity);
                                    saveStudentNoCorr(temStudentAnswerEntity);
                                    saveStudentNoCheck(studentItem,
                                            temStudentAnswerEntity);
                                }
                        } else {
                            // 答题后未纠错
                            studentItem.getNoCorrection().add(
                                    temStudentAnswerEntity);
                            // After the deadline without the expired flag, the answer is recorded
                            // as uncorrected whatever its status.
                            saveStudentNoCorr(temStudentAnswerEntity);
                            saveStudentNoCheck(studentItem,
                                    temStudentAnswerEntity);
                        }

                    }
                }
                // A student with any unfinished answer before the deadline ends with empty right
                // and wrong lists, even for answers already corrected.
                if (clearResults) {
                    studentItem.getRightAnswer().clear();
                    studentItem.getWrongAnswer().clear();
                }

                // 如果此学生已纠错
                if (studentItem.getShowState() == 2) {
                    // rightPro is the share of full marks: scores 100, 60 and 80 on three
                    // questions give 240 / 300 = 0.8. The divisor is never zero, because each
                    // student has just received questionCount answers, at least one.
                    double rightPro = studentItem.getCountScore()
                            / (double) (100 * studentItem.getMyAnswers().size());
                    studentItem.setRightPro(rightPro);
                }
                studentItems.add(studentItem);
            }
            // The final order comes from StudentAnswerModel's own compareTo.
            Collections.sort(studentItems);

        }
    }

    /**
     * Set only by handleQuestionList, to true once any answer has status 3.
     */
    public boolean isHaveCorrected() {
        return haveCorrected;
    }

    /**
     * Set only by handleQuestionList, to true once any answer has status 1.
     */
    public boolean isHaveNotSumbit() {
        return haveNotSumbit;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    /**
     * A value of zero or less makes both handle methods use the device clock instead.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setQuestionList(List<QuestionsEntity> questionList) {
        this.questionList = questionList;
    }

    /**
     * The answer list must follow the block layout, one block per question with one answer per
     * student in each block, or the per-question and per-student grouping picks wrong answers.
     */
    public void setStudentAnswerMetaList(
            List<StudentAnswerEntity> studentAnswerMetaList) {
        this.studentAnswerMetaList = studentAnswerMetaList;
    }

    /**
     * Read only by handleStudentList, which pairs entry j with the j-th answer in every block.
     */
    public void setStudentHomeworkList(
            List<StudentHomeworkStateData> studentHomeworkList) {
        this.studentHomeworkList = studentHomeworkList;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * 班级中一个学生的作业状态
     */
    public static class StudentHomeworkStateData implements Serializable {
        /**
         * One entry per student. Its status code and submitExpired flag decide the
         * StudentAnswerModel's showState in handleStudentList.
         */
        private static final long serialVersionUID = -4069305913262416032L;
        private int studentID;
        private String studentName;
        // 1未提交, 2未批改, 3已批改
        private int status;
        // 是否过了提交期限
        private boolean submitExpired;

        public int getStatus() {
            return status;
        }

        public int getStudentID() {
            return studentID;
        }

        public String getStudentName() {
            return studentName;
        }

        public boolean isSubmitExpired() {
            return submitExpired;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStudentID(int studentID) {
            this.studentID = studentID;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public void setSubmitExpired(boolean submitExpired) {
            this.submitExpired = submitExpired;
        }
    }

}
