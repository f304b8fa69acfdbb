/*
 * Builds the pages of a swipeable feature guide, with one inflated layout per entry of pageImages
 * and that image as its background. Every page except the last shows a dot image and has its
 * background disabled. The last page hides the dot, shows the start text and enables its
 * background. The pages are added to the caller's list, which then backs a new adapter set on the
 * given ViewPager.
 */
package com.valteza.teacher.modules.account.presenter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.teacher.R;
import com.valteza.teacher.adapter3.ViewPagerAdapter;
import com.valteza.teacher.base.ActivityHelper;
import com.valteza.teacher.base.BaseFragmentActivity;

import java.util.List;

/**
 * 功能引导功能的逻辑处理
 */

public class FunctionGuidePresenter extends ActivityHelper {

    //引导页图片资源
    private int pageImages[] = {R.drawable.function_page_1, R.drawable.function_page_2,
            R.drawable.function_page_3, R.drawable.function_page_4, R.drawable.function_page_5};
    //点图标资源
    private int pointImages[] = {R.drawable.function_point_1, R.drawable.function_point_2,
            R.drawable.function_point_3, R.drawable.function_point_4, -1};


    /**
     * 初始化界面，将界面添加到数据源中
     *
     * @param views
     */
    public void initPages(List<View> views, ViewPagerAdapter viewPagerAdapter, ViewPager viewPager, BaseFragmentActivity context) {
        // pageImages has five entries. Indices 0 to 3 take the branch that reads pointImages[i],
        // and index 4 takes the last-page branch.
        for (int i = 0; i < pageImages.length; i++) {
            View view = View.inflate(context, R.layout.show_software_item_layout, null);
            //获取展示控件
            View item = view.findViewById(R.id.show_software_item);
            //获取点图标的控件
            ImageView point = (ImageView) view.findViewById(R.id.potion_ico);
            //查询开始使用按钮
            TextView goUse = (TextView) view.findViewById(R.id.goto_use_tv);
            //设置引导页图片
            item.setBackgroundResource(pageImages[i]);
            //是否最后一个
            if (i == pageImages.length - 1) {
                // GONE rather than INVISIBLE removes the dot from the layout on the last page, so
                // it takes no space there.
                point.setVisibility(View.GONE);
								/*设置开始使用文字按钮可见*/
                goUse.setVisibility(View.VISIBLE);
								/*启用当前页面点击事件*/
                item.setEnabled(true);

            } else {//设置点图标
                item.setEnabled(false);
                point.setImageResource(pointImages[i]);
                point.setVisibility(View.VISIBLE);
								/*设置开始使用文字按钮隐藏*/
                goUse.setVisibility(View.GONE);
            }
            //添加每一个内容
            views.add(view);
        }

        //初始化适配器
        viewPagerAdapter = new ViewPagerAdapter(views);
        //设置预加载数量
        viewPager.setOffscreenPageLimit(views.size());
        //给ViewPager设置适配器
        viewPager.setAdapter(viewPagerAdapter);

    }
}
