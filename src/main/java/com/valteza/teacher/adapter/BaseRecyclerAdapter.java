/*
 * Generic RecyclerView adapter that inflates one layout for every row and passes each item to an
 * overridable bindItem hook. Subclasses fill the row through the CommonViewHolder it creates, and
 * can open screens with startActivityWithData.
 */
package com.valteza.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecycleView 的基本适配器
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    protected List<T> dataList = new ArrayList<>();
    private int layoutId;

    public BaseRecyclerAdapter(int layoutId, List<T> datas) {
        this.layoutId = layoutId;
        // The caller's list is kept by reference, so later edits to it appear after a notify call.
        dataList = datas;
    }

    protected void startActivityWithData(Context context, Bundle data, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    protected void bindItem(CommonViewHolder holder, T t) {
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, dataList.get(position));
        // Marking the holder non-recyclable keeps RecyclerView from returning it to its view pool.
        holder.setIsRecyclable(false);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
