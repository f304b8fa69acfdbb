/*
 * Keeps a teacher's selected questions in the tb_Selected_question table through the SqliteManager
 * singleton. addQuestion checks for an existing row before inserting the question as JSON.
 * getQuestions parses that JSON back, and getQuestionIds reads only the ID column; both filter by
 * teacher ID. removeQuestion deletes with the same conditions that addQuestion uses for its check.
 */
package com.valteza.teacher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.entity.QuestionsEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectedQuestionDao {
    private SqliteManager database;

    public SelectedQuestionDao() {
        database = SqliteManager.getInstance();
    }

    /**
     * Passes the caller's table name straight to SqliteManager.
     */
    public void clearTable(String tableName) {

        database.deleteTable(tableName);

    }


    /**
     * 添加选中的题目，已存在时返回false
     *
     * @param teacherID
     * @param questionID
     * @param type
     * @param question
     */
    public boolean addQuestion(int teacherID, int questionID, int type, QuestionsEntity question) {

        // Uses the same four columns as the insert below and removeQuestion, so the duplicate
        // check, the insert and the delete all address the same row.
        String sql = "select * from tb_Selected_question where teacherID=? " +
                "and courseSectionID=? and teachingAssistID=? and questionID=?";
        String[] par = new String[]{teacherID + "", teacherID + "", teacherID + "", questionID + ""};


        if (exists(sql, par)) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("teacherID", teacherID);
        values.put("courseSectionID", teacherID);
        values.put("teachingAssistID", teacherID);
        values.put("questionID", questionID);
        values.put("setting", type);
        // Stores the whole question as a fastjson string in content; getQuestions parses it back
        // into a QuestionsEntity.
        values.put("content", JSON.toJSONString(question));

        database.insertOne(values, "tb_Selected_question");
        return true;
    }


    public boolean exists(String sql, String[] par) {
        return database.exists(sql, par);
    }

    public List<QuestionsEntity> getQuestions(String teacherID) {
        final List<QuestionsEntity> questions = new ArrayList<>();

        String sql = "select content from tb_Selected_question where teacherID=?";

        // The callback fills the final list declared above; a null cursor leaves the list empty.
        database.rawQueryWithCallback(sql, new String[]{teacherID}, new SqliteManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        questions.add(JSON.parseObject(content, QuestionsEntity.class));
                    }
                    // The cursor is closed here once every row has been read.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        return questions;
    }

    public List<Integer> getQuestionIds(String teacherID) {
        final List<Integer> questionIds = new ArrayList<>();

        String sql = "select questionID from tb_Selected_question where teacherID=?";

        database.rawQueryWithCallback(sql, new String[]{teacherID}, new SqliteManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String content = cursor.getString(cursor.getColumnIndex("questionID"));
                        // Integer.parseInt throws NumberFormatException if the column value is
                        // null or not a number.
                        questionIds.add(Integer.parseInt(content));
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        return questionIds;
    }

    public void removeQuestion(int teacherID, int questionID) {
        database.deleteRows("tb_Selected_question", "teacherID=? and courseSectionID=? and teachingAssistID=? and questionID=?",
                new String[]{teacherID + "", teacherID + "", teacherID + "", questionID + ""});
    }


    public void release() {

    }
}
