/*
 * Creates and upgrades a local SQLite database of twelve tables of school, phase, subject,
 * edition, grade, pairing, selected-question and class data. onCreate builds every table through
 * createTables, which adds seven directly and the rest through three helper methods; onUpgrade
 * reuses those helpers to add only the tables an older version lacks.
 */
package com.valteza.teacher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TeacherDbHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file gets
     * onCreate, and a lower stored version gets onUpgrade with both numbers.
     */
    private static final int DATABASE_VERSION = 4;//当前版本号

    /**
     * 表名
     */
    public static final String
            TABLE_SCHOOL = "tb_school",//学校信息表
            TABLE_PHRASE = "tb_phrase",//学段表
            TABLE_SUBJECT = "tb_subject",//学科表
            TABLE_EDITION = "tb_edition",//版本表
            TABLE_GRADE = "tb_grade",//年级表
            TABLE_PHRASE_GRADE = "tb_phrase_grade",//学段年级表
            TABLE_SELECTED_QUESTION = "tb_Selected_question",//已选取题目表
            TABLE_GRADE_SUBJECT = "tb_grade_subject",//年级学科表
            TABLE_SUBJECT_EDITION = "tb_subject_edition",//学科版本表
            TABLE_CITY_SCHOOL = "tb_city_school",//区域列表
            TABLE_PHRASE_SUBJECT = "tab_phrase_subject",//学段学科表
            TABLE_TEACHER_GRADE = "tab_teacher_grade";//班级表
    private static String dbName = "Mumar_Teacher.db";//数据库名称

    public TeacherDbHelper(Context context)
    {
        super(context, dbName, null, DATABASE_VERSION);
    }

    /**
     * Every statement uses create table if not exists, so running it on a database that already
     * holds some of the tables leaves those untouched.
     */
    private void createTables(SQLiteDatabase db) {
        // SQLite does not enforce varchar lengths, so a longer value, for instance a schoolName
        // over five characters, is still stored.
        db.execSQL("create table if not exists " + TABLE_SCHOOL + " (school_id integer primary key autoincrement,"
                + "schoolImage varchar(20),"
                + "schoolID varchar(20),"
                + "schoolName varchar(5))");
        db.execSQL("create table if not exists " + TABLE_PHRASE + " (phrase_id integer primary key autoincrement,"
                + "phraseID varchar(10),"
                + "phraseName varchar(10))");
        db.execSQL("create table if not exists " + TABLE_SUBJECT + " (subject_id integer primary key autoincrement,"
                + "subjectName varchar(10),"
                + "subjectID varchar(10))");
        db.execSQL("create table if not exists " + TABLE_EDITION + " (edition_id integer primary key autoincrement,"
                + "editionName varchar(10),"
                + "editionID varchar(10))");
        db.execSQL("create table if not exists " + TABLE_GRADE + " (grade_id integer primary key autoincrement,"
                + "gradeID varchar(10),"
                + "gradeName varchar(15))");
        db.execSQL("create table if not exists " + TABLE_PHRASE_GRADE + " (phrase_id integer primary key autoincrement,"
                + "phraseID varchar(10),"
                + "gradeID varchar(10))");
        db.execSQL("create table if not exists " + TABLE_SELECTED_QUESTION + " (question_id integer primary key autoincrement,"
                + "teacherID varchar(10),"
                + "courseSectionID varchar(10),"
                + "teachingAssistID varchar(10),"
                + "questionID varchar(10),"
                + "setting varchar(2),"
                + "content varchar(100))");
        // These helpers are the same ones onUpgrade calls, so a table added to one of them reaches
        // both fresh installs and upgrades.
        createGradeSubjectTables(db);
        createCitySchoolTable(db);
        createPhraseSubjectTables(db);
    }

    private void createGradeSubjectTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_GRADE_SUBJECT + " (grade_subject_id integer primary key autoincrement,"
                + "gradeID varchar(10),"
                + "subjectID varchar(10))");
        db.execSQL("create table if not exists " + TABLE_SUBJECT_EDITION + " (subject_edition_id integer primary key autoincrement,"
                + "editionID varchar(10),"
                + "subjectID varchar(10))");
    }

    private void createPhraseSubjectTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_PHRASE_SUBJECT + " (ps_id integer primary key autoincrement,"
                + "phraseID varchar(20),"
                + "subjectID varchar(20))");
        db.execSQL("create table if not exists " + TABLE_TEACHER_GRADE + " (tg_id integer primary key autoincrement,"
                + "teacherGradeID varchar(20),"
                + "teacherGradeName varchar(20))");
    }

    private void createCitySchoolTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_CITY_SCHOOL + " (cs_id integer primary key autoincrement,"
                + "schoolData varchar(300))");
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Upgrade work runs only when the target version is 4; any other newVersion leaves the
        // schema as it is.
        if (newVersion == 4) {
            // 逐级升级：从旧版本起依次补建之后各版本新增的表
            switch (oldVersion) {
                case 1:
                    createGradeSubjectTables(db);
                case 2:
                    createCitySchoolTable(db);
                case 3:
                    createPhraseSubjectTables(db);
            }
        }
    }
}
