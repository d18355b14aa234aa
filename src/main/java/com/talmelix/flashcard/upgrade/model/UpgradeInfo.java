/*
 * Holds one server-side upgrade description: version code and name, HTML release notes, APK
 * download URL, file name and checksum, release and delay times in milliseconds, silent and forced
 * flags, and a request timestamp. Because it implements Serializable, instances can be stored in
 * Intent extras or Bundles. Getters expose most values, and timestamp is the only field with a
 * setter.
 */
package com.talmelix.flashcard.upgrade.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * apk_file_name, apk_file_md5 and is_silent have no getter and are read only by toString.
 */
public class UpgradeInfo implements Serializable {

    /**
     * 用于表示服务器端的应用版本号；
     */
    private int version_code;
    /**
     * 用于显示服务器端的应用版本名称；
     */
    private String version_name;
    /**
     * 用于显示服务器端的应用版本号的更新说明；
     */
    private String version_desc;
    /**
     * 用于APK文件的下载地址；
     */
    private String apk_file_url;
    /**
     * APK文件的名称；
     */
    private String apk_file_name;
    /**
     * APK文件的MD5值；
     */
    private String apk_file_md5;
    /**
     * 用于APK更新的发布时间（单位为毫秒）；
     */
    private long release_time_millis;
    /**
     * 延迟时间（单位为毫秒）；
     */
    private long delay_time_millis;
    /**
     * 是否为静默式更新；
     */
    private boolean is_silent;
    /**
     * 是否为强制式更新；
     */
    private boolean is_constraint;
    /**
     * 用于记录请求的时间戳；
     */
    private long timestamp;

    public final int getVersionCode() {
        return version_code;
    }

    public final String getVersionName() {
        return version_name;
    }

    /**
     * Returns raw HTML; UpgradeHelper parses it with Html.fromHtml before displaying it.
     */
    public final String getVersionDesc() {
        return version_desc;
    }

    public final String getApkFileUrl() {
        return apk_file_url;
    }

    public final long getReleaseTimeMillis() {
        return release_time_millis;
    }

    public final long getDelayTimeMillis() {
        return delay_time_millis;
    }

    public final boolean isConstraint() {
        return is_constraint;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * This is the only mutator in the class, and it overwrites the stored request timestamp.
     */
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    @NonNull
    public final String toString() {
        // Prints every field in a fixed order. String fields are wrapped in single quotes, and a
        // null string prints as the text null because StringBuilder appends it that way.
        return new StringBuilder()
                .append("UpgradeInfo").append("{")
                .append("version_code=").append(version_code)
                .append(", version_name='").append(version_name).append('\'')
                .append(", version_desc='").append(version_desc).append('\'')
                .append(", apk_file_url='").append(apk_file_url).append('\'')
                .append(", apk_file_name='").append(apk_file_name).append('\'')
                .append(", apk_file_md5='").append(apk_file_md5).append('\'')
                .append(", release_time_millis=").append(release_time_millis)
                .append(", delay_time_millis=").append(delay_time_millis)
                .append(", is_constraint=").append(is_constraint)
                .append(", is_silent=").append(is_silent)
                .append(", timestamp=").append(timestamp)
                .append('}')
                .toString();
    }
}
