/*
 * Contract the message screen fulfils so MessagePresenter can reach its activity, all its
 * fragments and its message fragments keyed by class id.
 */
package com.valteza.teacher.message.view;

import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.message.fragment.ShowMsgListFragment;

import java.util.List;
import java.util.Map;

public interface MessageView{

    BaseFragmentActivity getBaseActivity();

    List<BaseFragment> getFragments();

    Map<Integer,ShowMsgListFragment> getFragmentMap();

}
