/*
 * Declares the homework list screen's shared state: a tab index and homework index that callers
 * set, the class list and current class, homework lists keyed by Integer, and a status value.
 */
package com.valteza.teacher.callback;

import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.HomeworkEntity;

import java.util.List;
import java.util.Map;

public interface HomeworkListView {
    int getTabIndex();

    void setTabIndex(int position);

    BaseFragmentActivity getBaseActivity();

    List<ClassEntity> getClassList();

    void setHomeworkIndex(int index);

    ClassEntity getCurrentClass();

    Map<Integer, List<HomeworkEntity>> getHomeworkMap();

    int getStatus();

    HomeworkEntity getCurrentHomework();
}
