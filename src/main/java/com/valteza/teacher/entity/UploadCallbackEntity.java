/*
 * Describes the outcome of uploading a single file: a success flag, a state code, an error text,
 * the server file name and the local file path. The display URL is not read back from the stored
 * httpUrl field. getHttpUrl always builds it as AppConfig.getImgBasePath() followed by fileName,
 * so only fileName and the configured base path affect it.
 */
package com.valteza.teacher.entity;

import com.valteza.teacher.config.AppConfig;

import java.io.Serializable;

/**
 * 单个文件上传结果回调信息
 */
public class UploadCallbackEntity implements Serializable{
    private boolean isSuccess;
    private int stateCode;
    //上传失败的错误码
    private String error;
    //服务器文件名称
    private String fileName;
    //本地文件路径
    private String filePath;
    //上传成功后文件所在的Url地址。用于显示
    private String httpUrl;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Ignores the httpUrl field. With a null fileName, string concatenation appends the text
     * "null" to the base path.
     */
    public String getHttpUrl() {
        return AppConfig.getImgBasePath()+fileName;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public UploadCallbackEntity(){

    }

    /**
     * Leaves isSuccess false, stateCode 0, and error and httpUrl null until the setters are
     * called.
     */
    public UploadCallbackEntity(String fileName, String filePath){
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * The httpUrl passed in is stored but never returned by getHttpUrl.
     */
    public UploadCallbackEntity(boolean isSuccess, int stateCode, String error, String fileName, String filePath, String httpUrl) {
        this.isSuccess = isSuccess;
        this.stateCode = stateCode;
        this.error = error;
        this.fileName = fileName;
        this.filePath = filePath;
        this.httpUrl = httpUrl;
    }

    private static final long serialVersionUID = -1156003402259584375L;
}
