/*
 * Declares question statistics inputs: the detail data, a question count and question answers
 * grouped under String keys.
 */
package com.valteza.teacher.callback;

import com.valteza.teacher.entity.HomeworkDetailData;
import com.valteza.teacher.entity.QuestionAnswerModel;

import java.util.List;
import java.util.Map;

public interface QuestionStatsView {
    Map<String, List<QuestionAnswerModel>> getQuestionAnswerMap();

    int getQuestionCount();

    HomeworkDetailData getDetailData();

}
