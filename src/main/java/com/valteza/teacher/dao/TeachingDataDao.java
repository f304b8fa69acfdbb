/*
 * Stores and reads the app's teaching reference data: subjects, editions, grades, phrases, teacher
 * grades, schools and city school lists, plus the link tables that pair them. Save methods turn a
 * list of entities into ContentValues and insert them in one batch through
 * SqliteManager.insertAll. No save method removes existing rows first, so clearTable must be
 * called if a table is to be replaced. Read methods run a query with an anonymous CursorCallback
 * that fills a final list or entity created beforehand; this works because the callback runs
 * inside the manager call, before it returns. Some reads nest lookups: getGradeSubjects and
 * getSubjectsByPhrase call getSubject for each row, and getSubjectEditions calls getEdition, each
 * of which is a separate query.
 */
package com.valteza.teacher.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.valteza.teacher.dao.SqliteManager.CursorCallback;
import com.valteza.teacher.entity.EditionEntity;
import com.valteza.teacher.entity.GradeEntity;
import com.valteza.teacher.entity.GradeSubjectEntity;
import com.valteza.teacher.entity.PhraseEntity;
import com.valteza.teacher.entity.PhraseGradeIDEntity;
import com.valteza.teacher.entity.PhraseSubjectEntity;
import com.valteza.teacher.entity.SchoolCityListEntity;
import com.valteza.teacher.entity.SchoolEntity;
import com.valteza.teacher.entity.SubjectEditionEntity;
import com.valteza.teacher.entity.SubjectEntity;
import com.valteza.teacher.entity.TeacherGradeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学数据资料查询和储存类
 */

public class TeachingDataDao {
    /**
     * Shared singleton, so every instance of this class uses the same database handle and lock.
     */
    private SqliteManager dbManager;

    public TeachingDataDao() {
        dbManager = SqliteManager.getInstance();
    }

    /**
     * 保存学科版本数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveSubjectEditions(List<SubjectEditionEntity> data) {
        // Stays -1 when the list is null or empty; otherwise it becomes insertAll's count of
        // inserted rows, or its -1 on an exception.
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                // Column names must match the tb_subject_edition schema; each entity becomes one
                // row.
                cv.put("editionID", data.get(index).getEditionID());
                cv.put("subjectID", data.get(index).getSubjectID());
                values.add(cv);
            }
            result = dbManager.insertAll(values, "tb_subject_edition");
        }
        return result;
    }

    /**
     * 保存学科数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveSubjects(List<SubjectEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("subjectID", data.get(index).getSubjectID());
                cv.put("subjectName", data.get(index).getSubjectName());
                values.add(cv);
            }
            // For example, 5 subjects that all insert give 5; if one is rejected, 4.
            result = dbManager.insertAll(values, "tb_subject");
        }
        return result;
    }

    /**
     * 保存教师年级数据
     * @param tgList 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveTeacherGrades(List<TeacherGradeEntity> tgList) {
        int result = -1;
        if (tgList != null && tgList.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = tgList.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("teacherGradeID", tgList.get(index).getTeacherGradeID());
                cv.put("teacherGradeName", tgList.get(index).getTeacherGradeName());
                values.add(cv);
            }
            // This table uses the tab_ prefix, not tb_, and readers must use the same name.
            result = dbManager.insertAll(values, "tab_teacher_grade");
        }
        return result;
    }

    /**
     * 清除表数据
     * @param tab 需要清空的表名
     */
    public void clearTable(String tab) {
        // Removes every row; errors are only logged inside the manager, so there is no return
        // value to check.
        dbManager.deleteTable(tab);
    }

    /**
     * 获取对应年级的科目
     *
     * @return 数据集合
     */
    public List<GradeSubjectEntity> getGradeSubjects(int gradeID) {
        final List<GradeSubjectEntity> list = new ArrayList<>();
        // rawQuery binds arguments as strings, so the grade id is turned into text, e.g. 7 becomes
        // "7".
        String sql = "select * from tb_grade_subject where gradeID=?";
        String[] args = {"" + gradeID};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // IDs are read as text and parsed; a null or non-numeric value
                                // throws NumberFormatException, which the manager catches and
                                // logs, and the list keeps only the rows read before it.
                                int gID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("gradeID")));
                                int sID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("subjectID")));
                                GradeSubjectEntity data = new GradeSubjectEntity();
                                data.setSubjectID(sID);
                                data.setGradeID(gID);
                                // Runs a separate tb_subject query for each row, so n rows cost n
                                // extra queries; an unknown subject id gives an empty name.
                                data.setSubjectName(getSubject(sID).getSubjectName());
                                list.add(data);
                            }
                            // Closed here already; the manager's own close afterwards sees it
                            // closed and skips it.
                            if (!cursor.isClosed())
                                cursor.close();
                        }
                    }
                });
        // Filled synchronously by the callback above, so it is complete here, or empty if nothing
        // matched or the query failed.
        return list;
    }

    /**
     * 获取对应学段的年级
     * @param pid 学段ID
     * @return 数据集合
     */
    public List<GradeEntity> getGradesByPhrase(int pid){
        final List<GradeEntity> list=new ArrayList<>();
        // Joins the phrase-grade link table to tb_grade on gradeID, keeping only the grades linked
        // to the given phrase, with their names.
        String sql ="select tg.gradeID,tg.gradeName from tb_phrase_grade tpg,tb_grade tg where tpg.phraseID=? and tpg.gradeID = tg.gradeID";
        String[] args = {""+pid};
        dbManager.rawQueryWithCallback(sql, args,
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // Only the two selected columns exist in this cursor, so other
                                // column names would not be found.
                                String name = cursor.getString(cursor.getColumnIndex("gradeName"));
                                String id = cursor.getString(cursor.getColumnIndex("gradeID"));
                                GradeEntity data = new GradeEntity();
                                data.setGradeName(name);
                                data.setGradeID(Integer.parseInt(id));
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应学科的版本
     *
     * @return 数据集合
     */
    public List<SubjectEditionEntity> getSubjectEditions(int subjectID) {
        final List<SubjectEditionEntity> list = new ArrayList<>();
        // Returns link rows for the subject; each edition name is then looked up separately in
        // tb_edition.
        String sql = "select * from tb_subject_edition where subjectID=?";
        String[] args = {"" + subjectID};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int sID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("subjectID")));
                                int eID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("editionID")));
                                SubjectEditionEntity data = new SubjectEditionEntity();
                                data.setSubjectID(sID);
                                data.setEditionID(eID);
                                // getEdition returns an entity even when no tb_edition row
                                // matches, so a link to a missing edition adds an entry whose name
                                // was never set.
                                data.setEditionName(getEdition(eID).getEditionName());
                                list.add(data);
                            }
                            if (!cursor.isClosed())
                                cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应学段的科目
     *
     * @return 数据集合
     */
    public List<SubjectEntity> getSubjectsByPhrase(int pid) {
        final List<SubjectEntity> list = new ArrayList<>();
        // Reads from tab_phrase_subject, the table savePhraseSubjects writes.
        String sql = "select * from tab_phrase_subject where phraseID=?";
        String[] args = {pid + ""};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int sID = Integer.parseInt(cursor.getString(cursor.getColumnIndex("subjectID")));
                                // Each linked subject is loaded with its own query; a subject
                                // missing from tb_subject still gives an entity with this id and
                                // an empty name.
                                SubjectEntity data = getSubject(sID);
                                list.add(data);
                            }
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应ID的版本
     *
     * @param eID 版本ID
     * @return 版本实体
     */
    public EditionEntity getEdition(int eID) {
        // Returned even when no row matches; only the id is then set.
        final EditionEntity data = new EditionEntity();
        String sql = "select * from tb_edition where editionID=?";
        String[] args = {"" + eID};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            // If several rows share the id, the last one's name wins.
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("editionName"));
                                data.setEditionName(name);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        // The id is set from the argument rather than from the row, so it always equals eID.
        data.setEditionID(eID);
        return data;
    }

    /**
     * 获取所有版本
     *
     * @return 数据集合
     */
    public List<EditionEntity> getAllEditions() {
        final List<EditionEntity> list = new ArrayList<>();
        // Reads the whole table in the order SQLite returns the rows, with no sorting.
        dbManager.queryTable("tb_edition",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("editionName"));
                                String id = cursor.getString(cursor.getColumnIndex("editionID"));
                                EditionEntity data = new EditionEntity();
                                data.setEditionName(name);
                                // The id is stored as text in the cursor and parsed back to an
                                // int.
                                data.setEditionID(Integer.parseInt(id));
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应ID的年级
     *
     * @param gID 年级ID
     * @return 年级实体
     */
    public GradeEntity getGrade(int gID) {
        // As with getEdition: an entity is returned whether or not a row matches, with the name
        // set only when one does.
        final GradeEntity data = new GradeEntity();
        String sql = "select * from tb_grade where gradeID=?";
        String[] args = {"" + gID};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("gradeName"));
                                data.setGradeName(name);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        data.setGradeID(gID);
        return data;
    }

    /**
     * 获取年级名称
     */
    public String getGradeName(int gID) {
        // Yields whatever name getGrade set, which is unset if the id is not in tb_grade.
        return getGrade(gID).getGradeName();
    }

    /**
     * 获取所有年级
     *
     * @return 数据集合
     */
    public List<GradeEntity> getAllGrades() {
        final List<GradeEntity> list = new ArrayList<>();
        // Returns every grade, not only those linked to a phrase; getGradesByPhrase does the
        // filtering.
        dbManager.queryTable("tb_grade",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("gradeName"));
                                String id = cursor.getString(cursor.getColumnIndex("gradeID"));
                                GradeEntity data = new GradeEntity();
                                data.setGradeName(name);
                                data.setGradeID(Integer.parseInt(id));
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应ID的学段
     *
     * @param pID 学段ID
     * @return 学段实体
     */
    public PhraseEntity getPhrase(int pID) {
        // Name is filled from the last matching row; the id comes from the argument.
        final PhraseEntity data = new PhraseEntity();
        String sql = "select * from tb_phrase where phraseID=?";
        String[] args = {"" + pID};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("phraseName"));
                                data.setPhraseName(name);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        data.setPhraseID(pID);
        return data;
    }

    /**
     * 获取所有学段
     *
     * @return 数据集合
     */
    public List<PhraseEntity> getAllPhrases() {
        final List<PhraseEntity> list = new ArrayList<>();
        // Every phrase row becomes one PhraseEntity, in database order.
        dbManager.queryTable("tb_phrase",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("phraseName"));
                                String id = cursor.getString(cursor.getColumnIndex("phraseID"));
                                PhraseEntity data = new PhraseEntity();
                                data.setPhraseID(Integer.parseInt(id));
                                data.setPhraseName(name);
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应ID的学校
     *
     * @param sID 学校ID
     * @return 学校实体
     */
    public SchoolEntity getSchool(int sID) {
        // Loads both name and image; with no matching row only the id is set.
        final SchoolEntity data = new SchoolEntity();
        String sql = "select * from tb_school where schoolID=?";
        String[] args = {"" + sID};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("schoolName"));
                                String image = cursor.getString(cursor.getColumnIndex("schoolImage"));
                                data.setSchoolImage(image);
                                data.setSchoolName(name);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        data.setSchoolID(sID);
        return data;
    }

    /**
     * 获取学校名称
     */
    public String getSchoolName(int sID) {
        // Runs the full getSchool query and returns only its name.
        return getSchool(sID).getSchoolName();
    }

    /**
     * 获取所有城市学校
     *
     * @return 数据集合
     */
    public List<SchoolCityListEntity> getAllCitySchools() {
        final List<SchoolCityListEntity> list = new ArrayList<>();
        // Each row holds one whole SchoolCityListEntity serialized as JSON, as written by
        // saveCitySchools.
        dbManager.queryTable("tb_city_school",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String schoolData = cursor.getString(cursor.getColumnIndex("schoolData"));
                                // fastjson rebuilds the entity from the stored text; a row with
                                // malformed JSON throws, and the manager's catch stops the loop
                                // with the list holding only the rows parsed so far.
                                SchoolCityListEntity school = JSON.parseObject(schoolData, SchoolCityListEntity.class);
                                list.add(school);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }
    /**
     * 获取所有学校
     *
     * @return 数据集合
     */
    public List<SchoolEntity> getAllSchools() {
        final List<SchoolEntity> list = new ArrayList<>();
        // Reads the flat tb_school table, separate from the JSON rows of tb_city_school.
        dbManager.queryTable("tb_school",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("schoolName"));
                                String image = cursor.getString(cursor.getColumnIndex("schoolImage"));
                                String id = cursor.getString(cursor.getColumnIndex("schoolID"));
                                SchoolEntity data = new SchoolEntity();
                                data.setSchoolImage(image);
                                data.setSchoolName(name);
                                data.setSchoolID(Integer.parseInt(id));
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应ID的科目
     *
     * @param id 科目ID
     * @return 科目实体
     */
    public SubjectEntity getSubject(int id) {
        final SubjectEntity data = new SubjectEntity();
        // Preset to an empty string, so callers such as getGradeSubjects get "" for an unknown id.
        data.setSubjectName("");
        String sql = "select * from tb_subject where subjectID=?";
        String[] args = {"" + id};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("subjectName"));
                                data.setSubjectName(name);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        // Set after the query so the entity carries the requested id even when no row matched.
        data.setSubjectID(id);
        return data;
    }

    /**
     * 获取科目名称
     */
    public String getSubjectName(int id) {
        // Never returns a missing name for an unknown id, because getSubject presets it to "".
        return getSubject(id).getSubjectName();
    }

    /**
     * 获取所有科目
     *
     * @return 数据集合
     */
    public List<SubjectEntity> getAllSubjects() {
        final List<SubjectEntity> list = new ArrayList<>();
        // Returns every stored subject; the phrase and grade link tables are not consulted.
        dbManager.queryTable("tb_subject",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("subjectName"));
                                String id = cursor.getString(cursor.getColumnIndex("subjectID"));
                                SubjectEntity data = new SubjectEntity();
                                data.setSubjectName(name);
                                data.setSubjectID(Integer.parseInt(id));
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 获取对应ID的教师年级
     *
     * @param id 教师年级ID
     * @return 教师年级实体
     */
    public TeacherGradeEntity getTeacherGrade(int id) {
        final TeacherGradeEntity data = new TeacherGradeEntity();
        // Same tab_teacher_grade table that saveTeacherGrades writes and getAllTeacherGrades
        // reads.
        String sql = "select * from tab_teacher_grade where teacherGradeID=?";
        String[] args = {"" + id};
        dbManager.rawQueryWithCallback(sql, args,
                new CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex("teacherGradeName"));
                                data.setTeacherGradeName(name);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        // The id comes from the argument; the name stays unset when no row matches.
        data.setTeacherGradeID(id);
        return data;
    }

    /**
     * 获取所有教师年级
     *
     * @return 数据集合
     */
    public List<TeacherGradeEntity> getAllTeacherGrades() {
        final List<TeacherGradeEntity> list = new ArrayList<>();
        dbManager.queryTable("tab_teacher_grade",
                new SqliteManager.CursorCallback() {
                    @Override
                    public void handleCursor(Cursor cursor) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // Parsed from the cursor's text value; a non-numeric id throws and
                                // ends the read, with the error logged by the manager.
                                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("teacherGradeID")));
                                String name = cursor.getString(cursor.getColumnIndex("teacherGradeName"));
                                TeacherGradeEntity data = new TeacherGradeEntity();
                                data.setTeacherGradeID(id);
                                data.setTeacherGradeName(name);
                                list.add(data);
                            }
                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                });
        return list;
    }

    /**
     * 保存版本数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveEditions(List<EditionEntity> data) {
        // Returns -1 for a null or empty list without touching the database, the same value
        // insertAll gives on an exception.
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("editionID", data.get(index).getEditionID());
                cv.put("editionName", data.get(index).getEditionName());
                values.add(cv);
            }
            // Rows are appended to the existing ones; call clearTable first to replace the table's
            // contents.
            result = dbManager.insertAll(values, "tb_edition");
        }
        return result;
    }

    /**
     * 保存年级数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveGrades(List<GradeEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("gradeID", data.get(index).getGradeID());
                cv.put("gradeName", data.get(index).getGradeName());
                values.add(cv);
            }
            // For example, 3 grades insert as one transaction and return 3 if every insert
            // succeeds.
            result = dbManager.insertAll(values, "tb_grade");
        }
        return result;
    }

    /**
     * 保存年级科目数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveGradeSubjects(List<GradeSubjectEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("gradeID", data.get(index).getGradeID());
                cv.put("subjectID", data.get(index).getSubjectID());
                values.add(cv);
            }
            // Writes the grade-subject pairs that getGradeSubjects reads back by gradeID.
            result = dbManager.insertAll(values, "tb_grade_subject");
        }
        return result;
    }

    /**
     * 保存学段数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int savePhrases(List<PhraseEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("phraseID", data.get(index).getPhraseID());
                cv.put("phraseName", data.get(index).getPhraseName());
                values.add(cv);
            }
            // Each PhraseEntity becomes one row holding its id and name.
            result = dbManager.insertAll(values, "tb_phrase");
        }
        return result;
    }

    /**
     * 保存学段年级数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int savePhraseGrades(List<PhraseGradeIDEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("phraseID", data.get(index).getPhraseID());
                cv.put("gradeID", data.get(index).getGradeID());
                values.add(cv);
            }
            // Fills the link table that getGradesByPhrase joins with tb_grade.
            result = dbManager.insertAll(values, "tb_phrase_grade");
        }
        return result;
    }

    /**
     * 保存学段科目数据
     * @param psList 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int savePhraseSubjects(List<PhraseSubjectEntity> psList) {
        int result = -1;
        if (psList != null && psList.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = psList.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("phraseID", psList.get(index).getPhraseID());
                cv.put("subjectID", psList.get(index).getSubjectID());
                values.add(cv);
            }
            // Fills the table that getSubjectsByPhrase reads back by phraseID.
            result = dbManager.insertAll(values, "tab_phrase_subject");
        }
        return result;
    }
    /**
     * 保存城市学校数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveCitySchools(List<SchoolCityListEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            for (SchoolCityListEntity school:data){
                cv = new ContentValues();
                // The whole entity is stored as a single JSON text column, so its fields cannot be
                // queried in SQL; getAllCitySchools parses it back.
                cv.put("schoolData", JSON.toJSONString(school));
                values.add(cv);
            }
            result = dbManager.insertAll(values, "tb_city_school");
        }
        return result;
    }

    /**
     * 保存学校数据
     * @param data 需要保存的数据集合
     * @return -1表示保存失败
     */
    public int saveSchools(List<SchoolEntity> data) {
        int result = -1;
        if (data != null && data.size() > 0) {
            List<ContentValues> values = new ArrayList<>();
            ContentValues cv;
            int size = data.size();
            for (int index = 0; index < size; index++) {
                cv = new ContentValues();
                cv.put("schoolImage", data.get(index).getSchoolImage());
                cv.put("schoolID", data.get(index).getSchoolID());
                cv.put("schoolName", data.get(index).getSchoolName());
                values.add(cv);
            }
            // Stores the id, name and image per school, matching the columns getSchool and
            // getAllSchools read.
            result = dbManager.insertAll(values, "tb_school");
        }
        return result;
    }
}
