/*
 * Plain holder for one second-level FAQ entry: its title and the address of its content page.
 */
package com.valteza.teacher.entity;

/**
 * 说明:
 * FAQ二级列表的条目
 */
public class HelperSubEntity {

    //title
    private String title;
    // 内容页地址
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
