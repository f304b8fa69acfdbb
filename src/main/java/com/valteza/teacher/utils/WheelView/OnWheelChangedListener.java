package com.valteza.teacher.utils.WheelView;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    选中项改变的滚轮
     * @param oldValue 原来的选中下标
     * @param newValue 新的选中下标
     */
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
