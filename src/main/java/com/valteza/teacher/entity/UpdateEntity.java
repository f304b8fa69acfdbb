/*
 * Serializable record of a newer app version: how urgent the update is, the new numeric version
 * code and display name, the release notes, and two download addresses, one for a full package and
 * one for a patch. The class only carries these values and checks none of them, so choosing
 * between the patch and the full package is left to callers.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class UpdateEntity implements Serializable {
    private static final long serialVersionUID = 1537291862306958043L;

    /** 0无需升级，1立即升级(不可取消)，其它为可选升级 */
    private int updateType;
    /** 新版本号 */
    private int versionCode;
    /** 新版本名称 */
    private String version;
    /** 更新说明 */
    private String description;
    /** 完整安装包地址 */
    private String downloadUrl;
    /** 补丁包地址 */
    private String patchUrl;

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    /**
     * Returns the raw code as stored; any value other than 0 or 1, for example 2 or -1, falls into
     * the optional case.
     */
    public int getUpdateType() {
        return updateType;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
