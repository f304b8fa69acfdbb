/*
 * Contract that CountPresenter works against: the hosting activities, selection and navigation
 * state, and the outputs it drives. The presenter mutates several returned objects in place, so
 * implementations must return their live instances rather than copies.
 */
package com.valteza.teacher.mvp.count.view;

import android.view.View;
import android.widget.Button;

import com.valteza.teacher.base.BaseActivity;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.ClassEntity;
import com.valteza.teacher.entity.CountKnowledgeDataModel;
import com.valteza.teacher.entity.CountKnowledgeEntity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.modules.count.activity.CountFragment;
import com.valteza.teacher.modules.count.activity.CountSubViewFragment;
import com.valteza.teacher.ui.report.adapter.CountCoverFlowAdapter;

import java.util.List;

public interface CountActivityView extends LayoutProvider {
    BaseActivity getBaseActivity();

    int getSubjectId();

    ClassEntity getSelectedClass();

    /**
     * CountPresenter writes indexes 0 and 1, so the array needs at least two slots.
     */
    int[] getSelectedIndexes();

    ClassEntity getCompareClass();

    List<CountKnowledgeEntity> getLevel1List();

    List<CountKnowledgeEntity> getLevel2List();

    List<CountKnowledgeEntity> getLevel3List();

    /**
     * The presenter appends to this builder and clears it.
     */
    StringBuilder getKnowledgePath();

    /**
     * May be null; resetKnowledgeNav and buildMarkTitles check for that.
     */
    CountKnowledgeDataModel getKnowledgeModel();

    List<CountStatisticsDataEntity> getStatisticsList();

    Button[] getTabButtons();

    View[] getTabContents();

    CountFragment getFragment();

    CountSubViewFragment[] getFragments();

    CountCoverFlowAdapter getAdapter();

    /**
     * CountPresenter passes tag 1 or 0.
     */
    void loadUrl(int tag, String url);

    void showReport(CountReportDataModel model);

    void showPromotionTasks(List<CountTaskEntity> taskList);

    BaseFragmentActivity getBaseFragmentActivity();
}
