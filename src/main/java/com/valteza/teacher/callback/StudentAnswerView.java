/*
 * Declares student answer inputs: the detail data, student answers grouped under String keys, and
 * indexed student access alongside getStudentCount.
 */
package com.valteza.teacher.callback;

import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.StudentAnswerModel;
import com.valteza.teacher.entity.StudentEntity;

import java.util.List;
import java.util.Map;

public interface StudentAnswerView {
    Map<String, List<StudentAnswerModel>> getStudentAnswerMap();

    int getStudentCount();

    StudentEntity getStudent(int index);

    HomeworkDetailData getDetailData();
}
