/*
 * Carries the header returned with a server response: a status code, a message, the server
 * timestamp and a success flag, as a serializable bean with plain accessors.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 返回结果的头信息
 *
 */
public class ResultHeaderEntity implements Serializable {

    private static final long serialVersionUID = 7362858913900091931L;
    /**
     * Public, so callers can compare getCode() against it by name.
     */
    public final static int VERSION_ERROR_CODE = 44;

    private int code;// 状态码
    private String msg;// 描述消息
    private long serverTimestamp;// 服务器时间戳
    /**
     * successful and code are set separately, so nothing here ties a true flag to any code value.
     */
    private boolean successful; // 是否成功 true：成功 ; false：失败

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public long getServerTimestamp() {
        return this.serverTimestamp;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

}
