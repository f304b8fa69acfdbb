/*
 * Fragment-side contract for the statistics screen: tab buttons and contents, sub-fragments, the
 * cover flow adapter and its data, page loading, report outputs and setCurrentTab. Here
 * getBaseActivity returns a BaseFragmentActivity.
 */
package com.valteza.teacher.mvp.count.view;

import android.view.View;
import android.widget.Button;

import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.entity.CountReportDataModel;
import com.valteza.teacher.entity.CountStatisticsDataEntity;
import com.valteza.teacher.entity.CountTaskEntity;
import com.valteza.teacher.modules.count.activity.CountFragment;
import com.valteza.teacher.modules.count.activity.CountSubViewFragment;
import com.valteza.teacher.ui.report.adapter.CountCoverFlowAdapter;

import java.util.List;

public interface CountFragmentView extends LayoutProvider {
    List<CountStatisticsDataEntity> getStatisticsList();

    Button[] getTabButtons();

    View[] getTabContents();

    CountFragment getFragment();

    CountSubViewFragment[] getFragments();

    CountCoverFlowAdapter getAdapter();

    void loadUrl(int tag, String url);

    void showReport(CountReportDataModel model);

    void showPromotionTasks(List<CountTaskEntity> taskList);

    BaseFragmentActivity getBaseActivity();

    void setCurrentTab(int index);
}
