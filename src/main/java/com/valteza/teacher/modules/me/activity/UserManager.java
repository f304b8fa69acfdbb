package com.valteza.teacher.modules.me.activity;

/**
 * 用户相关的界面标记
 */
public class UserManager {

    /**
     * 关于页面是否显示备用logo(me_logo2)，默认显示me_logo
     */
    public static boolean useAlternateLogo = false;
}
