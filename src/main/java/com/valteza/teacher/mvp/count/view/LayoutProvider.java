/*
 * Shared by the count view interfaces to expose a layout resource id.
 */
package com.valteza.teacher.mvp.count.view;

public interface LayoutProvider {
    int getLayoutId();
}
