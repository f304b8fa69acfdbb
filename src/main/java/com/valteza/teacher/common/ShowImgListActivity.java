/*
 * Shows a full-screen, swipeable gallery of images loaded by URL, opening on a chosen page and
 * closing with a fade on a tap or the back key. initInstance2 reads imageList and index from the
 * intent, initListener2 finds the pager, and setView builds one page per URL, so the first two
 * must have run before setView.
 */
package com.valteza.teacher.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valteza.teacher.R;
import com.valteza.teacher.base.BaseFragmentActivity;
import com.valteza.teacher.adapter3.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowImgListActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private List<View> viewList;
    private ArrayList<String> imageList;
    private int index;

    private void closeActivity()
    {
        finish();
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.show_image_list_layotu;
    }

    @Override
    protected void initInstance2()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        // Reads the list under "ImageList" and the start page under "Index" from the bundle stored
        // as "data"; without a bundle the list is empty and setView builds nothing.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null)
        {
            imageList = bundle.getStringArrayList("ImageList");
            // getInt returns 0 when the key is absent, so the gallery then opens on the first
            // image.
            index = bundle.getInt("Index");
        } else {
            imageList = new ArrayList<>();
        }

    }

    @Override
    protected void initState()
    {

    }

    @Override
    protected void initView2()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_item:
                closeActivity();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                break;
        }
        // The key event still reaches the superclass after closeActivity has run.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener2()
    {
        viewPager = (ViewPager) findView(R.id.img_list);
    }

    @Override
    protected void setView()
    {
        super.setView();
        if (imageList != null && imageList.size() > 0)
        {
            viewList = new ArrayList<>();
            for (String url : imageList)
            {
                View view = View.inflate(this, R.layout.show_image_list_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
                // Every image shares this listener, so tapping any page closes the gallery.
                imageView.setOnClickListener(this);
                Glide.with(this)
                        .load(url)
                        .crossFade()
                        .fitCenter().into(imageView);
                viewList.add(view);
            }
            adapter = new ViewPagerAdapter(viewList);
            // A limit equal to the page count keeps every page created, so none is reloaded while
            // swiping.
            viewPager.setOffscreenPageLimit(viewList.size());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
        }

    }

    @Override
    public void initData2()
    {

    }

    @Override
    public void resultBack(Object... obj)
    {

    }
}
