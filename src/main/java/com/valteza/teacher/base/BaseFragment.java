/*
 * Base class for support-library fragments. onCreateView inflates the layout from getResouId
 * without attaching it, then onViewCreated runs initInstance, initView with the new root view,
 * setView, initListener and initData in that order. It marks saved state with an isRecycle flag.
 * printLog writes the same logcat and AppLogger entries as the activity bases' logError.
 */
package com.valteza.teacher.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.util.AppLogger;

/**
 * Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment implements ResultCallback {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getResouId(), container, false);
        return view;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the activity bases, setView runs here before initListener.
        initInstance();
        initView(view);
        setView();
        initListener();
        initData();
    }

    protected <T extends View> T getViewById(View view,int id) {
        return (T)view.findViewById(id);
    }

    protected BaseFragmentActivity myGetActivity(){
        // Casts the host activity, so the fragment must sit in a BaseFragmentActivity or this
        // throws ClassCastException; while detached, getActivity() gives null.
        return (BaseFragmentActivity)getActivity();
    }

    public void setData(Object... obj){

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("isRecycle", false)) {

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag lets a later onActivityCreated tell a restored state apart from a first start,
        // where the bundle is null.
        outState.putBoolean("isRecycle", true);
    }

    /**
     * 打印错误日志
     * @param cls
     * @param value
     * @param e
     */
    public void printLog(Class cls, String value, Exception e){
        // Logcat only when the server type is not 2; AppLogger always gets an entry prefixed with
        // [Exception].
        if(AppConfig.getServerType()!=2){
            Log.i("Leo", cls.getSimpleName()+"_"+value + ":" + e.toString());
        }
        AppLogger.getInstance().logError(cls,"[Exception]"+e.toString());
    }

    protected abstract int getResouId();
    protected abstract void initInstance();
    protected void setView(){

    }
    protected abstract void initView(View view);
    public abstract void initData();
    protected abstract void initListener();
}
