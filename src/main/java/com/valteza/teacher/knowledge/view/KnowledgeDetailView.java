/*
 * Contract a knowledge detail screen exposes. It accepts proficiency and knowledge-level values,
 * and it hands out its activity, the selected class, knowledge point and student, the time scope,
 * and the lists and label views it displays.
 */
package com.valteza.teacher.knowledge.view;

import android.widget.TextView;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.entity.FeedBackFileEntity;
import com.valteza.teacher.entity.NewKnowledgeEntity;
import com.valteza.teacher.entity.NewStudentKnowledgeEntity;
import com.valteza.teacher.entity.ReceiversData;

import java.util.List;

public interface KnowledgeDetailView {

    void setProficiency(double p);

    void setKnowledgeLevel(int l);

    BaseActivity getContext();

    String getSubjectName();

    double getProficiency();

    String getTimeScope();

    int getClassID();

    int getKnowledgeID();

    NewKnowledgeEntity getKnowledge();

    List<ReceiversData> getReceivers();

    int getPageIndex();

    TextView[] getLevelViews();

    List<FeedBackFileEntity> getFeedbackFiles();

    List<NewStudentKnowledgeEntity> getStudentKnowledgeList();

    int getStudentID();
}
