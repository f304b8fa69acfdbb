/*
 * Adds the spacing to the left, right and bottom of each RecyclerView item but to the top of the
 * first only, so with 10 the rows are separated by a single 10 gap.
 */
package com.valteza.teacher.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
    private int spacing;
    public SpaceItemDecoration(int space) {
        this.spacing=space;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left=spacing;
        outRect.right=spacing;
        outRect.bottom=spacing;
        //只有第一项设置顶部间距
       if(parent.getChildPosition(view)==0){
           outRect.top=spacing;

        }
    }
}
