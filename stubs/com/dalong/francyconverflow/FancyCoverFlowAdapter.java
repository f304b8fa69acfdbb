/*
 * Stand-in for the FancyCoverFlow library's adapter base
 * (com.dalong.francyconverflow.FancyCoverFlowAdapter), which no registry serves. Subclasses make
 * each item view in getCoverFlowItem(position, reusableView, parent); getView puts it in the holder
 * FancyCoverFlow draws with the item's saturation.
 */
package com.dalong.francyconverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FancyCoverFlow.ItemWrapper wrapper;
        View reusable = null;
        if (convertView instanceof FancyCoverFlow.ItemWrapper) {
            wrapper = (FancyCoverFlow.ItemWrapper) convertView;
            reusable = wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
        } else {
            wrapper = new FancyCoverFlow.ItemWrapper(parent.getContext());
        }
        View item = getCoverFlowItem(position, reusable, parent);
        if (item != reusable) {
            wrapper.removeAllViews();
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            wrapper.addView(item);
        }
        ViewGroup.LayoutParams itemParams = item.getLayoutParams();
        if (itemParams != null) {
            wrapper.setLayoutParams(new FancyCoverFlow.LayoutParams(itemParams.width, itemParams.height));
        }
        return wrapper;
    }
}
