/*
 * Receives ApiClient results; the first argument is always requestType.
 */
package com.valteza.teacher.base;

/**
 * 描述：返回结果回调
 */
public interface ResultCallback {

    void resultBack(Object... results);
}
