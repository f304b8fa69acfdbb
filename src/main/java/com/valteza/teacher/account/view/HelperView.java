/*
 * Contract for the help screen: it supplies its HelperActivity and renders a list of HelperEntity
 * items handed to it.
 */
package com.valteza.teacher.account.view;

import com.valteza.teacher.entity.HelperEntity;
import com.valteza.teacher.modules.me.activity.HelperActivity;

import java.util.List;

public interface HelperView {
    //获取Activity
    HelperActivity getContext();

    /**
     * 展示帮助列表数据
     */
    void showHelpers(List<HelperEntity> helpers);
}
