/*
 * Plain data record for one offer-wall task: the advertised app's package, id, name and download
 * URL, the current step's id, tips and required time, and the progress counted so far. It has both
 * public fields and bean accessors, so Gson can fill it by field name and callers can use either.
 */
package com.velvevex.zkb.wall.entity;

public class APP_INFO {

    public boolean is_finished;
    /**
     * Seconds counted while the task app is in front. QXService adds one per tick and reports
     * completion when it reaches step_time plus its extra margin.
     */
    public int step_progress; // 完成时间进度
    /**
     * Compared with installed and foreground package names to decide whether the running app is
     * the task's app.
     */
    public String ad_packname; // 应用包名
    public String uid;
    public String ad_id;
    public String ad_name;
    public String ad_downurl;
    public String step_id;
    public String step_tips;
    /**
     * Required foreground time for the step. With INCREASE_TIME of 5 and step_time 30, QXService
     * reports completion when step_progress reaches 35.
     */
    public int step_time;

    public boolean isIs_finished() {
        return is_finished;
    }

    public void setIs_finished(boolean is_finished) {
        this.is_finished = is_finished;
    }

    public int getStep_progress() {
        return step_progress;
    }

    public void setStep_progress(int step_progress) {
        this.step_progress = step_progress;
    }

    public String getAd_packname() {
        return ad_packname;
    }

    public void setAd_packname(String ad_packname) {
        this.ad_packname = ad_packname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public String getAd_downurl() {
        return ad_downurl;
    }

    public void setAd_downurl(String ad_downurl) {
        this.ad_downurl = ad_downurl;
    }

    public String getStep_id() {
        return step_id;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
    }

    public String getStep_tips() {
        return step_tips;
    }

    public void setStep_tips(String step_tips) {
        this.step_tips = step_tips;
    }

    public int getStep_time() {
        return step_time;
    }

    public void setStep_time(int step_time) {
        this.step_time = step_time;
    }
}
