/*
 * Records one report entry as a Realm object. It holds an action code, a network code, a user
 * name, device and app details, check-in and item-count statistics, and a free-text message. The
 * constructor fills the five Build fields from the device the code runs on, so each new instance
 * starts with that device's SDK level, release, brand, model and build ID. Every other field keeps
 * its Java default until its setter is called. None of the setters validates or converts its
 * value. The identifier is the Realm primary key.
 */
package com.talmelix.flashcard.entity;

import android.os.Build;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmReportItem extends RealmObject {

    /**
     * Two stored reports cannot share an identifier, so a distinct value must be set before the
     * object is stored.
     */
    @PrimaryKey
    private long identifier;

    /** 动作类型。 */
    private int action;

    /** 基本信息。 */
    private int network;
    /**
     * Has no default and stays null unless set.
     */
    private String username;
    /**
     * The five build fields are set by the constructor. Their setters can overwrite them
     * afterwards.
     */
    private int build_version_sdk_int;
    private String build_version_release;
    private String build_brand;
    private String build_model;
    private String build_id;
    /**
     * Both version numbers stay zero unless a caller sets them. Nothing here reads the app
     * package.
     */
    private int app_version;
    private int app_config_version;
    /**
     * Language and country are plain strings with no default. Nothing here reads the device
     * locale.
     */
    private String language;
    private String country;

    /** 统计信息。 */
    private String last_check_in;
    /**
     * Check-in times are kept as strings, so no date format is enforced here.
     */
    private String next_check_in;
    /**
     * These counts are ints with no range checks, so negative values are stored as given.
     */
    private int use_days;
    private int missed_check_in_days;
    /**
     * Both flags start false.
     */
    private boolean is_today_check_in;
    private boolean is_yesterday_check_in;
    private int coin_count;
    /**
     * Total, past and future counts are stored separately. Nothing checks that past plus future
     * fits within the total.
     */
    private int items_total_count;
    private int items_today_past_count;
    private int items_today_future_count;
    /**
     * Free text with no length limit here.
     */
    private String msg;

    /**
     * Build.VERSION.SDK_INT is an int. The release, brand, model and ID are strings taken from
     * android.os.Build.
     */
    public RealmReportItem() {
        setBuildVersionSdkInt(Build.VERSION.SDK_INT);
        setBuildVersionRelease(Build.VERSION.RELEASE);
        setBuildBrand(Build.BRAND);
        setBuildModel(Build.MODEL);
        setBuildId(Build.ID);
    }


    public void setIdentifier(long val) {
        identifier = val;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setAction(int val) {
        action = val;
    }

    public int getAction() {
        return action;
    }

    public void setNetwork(int val) {
        network = val;
    }

    public int getNetwork() {
        return network;
    }

    public void setUsername(String val) {
        username = val;
    }

    public String getUsername() {
        return username;
    }

    public void setBuildVersionSdkInt(int val) {
        build_version_sdk_int = val;
    }

    public int getBuildVersionSdkInt() {
        return build_version_sdk_int;
    }

    public void setBuildVersionRelease(String val) {
        build_version_release = val;
    }

    public String getBuildVersionRelease() {
        return build_version_release;
    }

    public void setBuildBrand(String val) {
        build_brand = val;
    }

    public String getBuildBrand() {
        return build_brand;
    }

    public void setBuildModel(String val) {
        build_model = val;
    }

    public String getBuildModel() {
        return build_model;
    }

    public void setBuildId(String val) {
        build_id = val;
    }

    public String getBuildId() {
        return build_id;
    }

    public void setAppVersion(int val) {
        app_version = val;
    }

    public int getAppVersion() {
        return app_version;
    }

    public void setAppConfigVersion(int val) {
        app_config_version = val;
    }

    public int getAppConfigVersion() {
        return app_config_version;
    }

    public void setLanguage(String val) {
        language = val;
    }

    public String getLanguage() {
        return language;
    }

    public void setCountry(String val) {
        country = val;
    }

    public String getCountry() {
        return country;
    }

    public void setLastCheckIn(String val) {
        last_check_in = val;
    }

    public String getLastCheckIn() {
        return last_check_in;
    }

    public void setNextCheckIn(String val)
    {
        next_check_in = val;
    }

    public String getNextCheckIn() {
        return next_check_in;
    }

    public void setUseDays(int val) {
        use_days = val;
    }

    public int getUseDays() {
        return use_days;
    }

    public void setMissedCheckInDays(int val) {
        missed_check_in_days = val;
    }

    public int getMissedCheckInDays() {
        return missed_check_in_days;
    }

    /**
     * The setter is named setIsTodayCheckIn, while the getter is isTodayCheckIn.
     */
    public void setIsTodayCheckIn(boolean val) {
        is_today_check_in = val;
    }

    public boolean isTodayCheckIn() {
        return is_today_check_in;
    }

    public void setIsYesterdayCheckIn(boolean val) {
        is_yesterday_check_in = val;
    }

    public boolean isYesterdayCheckIn() {
        return is_yesterday_check_in;
    }

    public void setCoinCount(int val) {
        coin_count = val;
    }

    public int getCoinCount() {
        return coin_count;
    }

    public void setItemsTotalCount(int val) {
        items_total_count = val;
    }

    public int getItemsTotalCount() {
        return items_total_count;
    }

    public void setItemsTodayPastCount(int val) {
        items_today_past_count = val;
    }

    public int getItemsTodayPastCount() {
        return items_today_past_count;
    }

    public void setItemsTodayFutureCount(int val) {
        items_today_future_count = val;
    }

    public int getItemsTodayFutureCount() {
        return items_today_future_count;
    }

    public void setMsg(String val) {
        msg = val;
    }

    public String getMsg() {
        return msg;
    }

}
