package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

/**
 * A usage-log record: what was opened or done, when, on which device, and by which user.
 */
public class LogData {

    String type;
    Integer contentId;
    Date date;
    /**
     * device, os and languageUser are plain text, stored as given.
     */
    String device;
    String os;
    String languageUser;
    /**
     * Boxed; null until set.
     */
    Integer platform;
    /**
     * The id of the signed-in user, not a User object; null before sign-in.
     */
    Integer user;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getContentId() {
        return contentId;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Stores the Date reference, so changes made to it after this call show in the record.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getLanguageUser() {
        return languageUser;
    }

    public void setLanguageUser(String languageUser) {
        this.languageUser = languageUser;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public Integer getUser() {
        return user;
    }

    /**
     * Takes an id number; null is stored as given.
     */
    public void setUser(Integer user) {
        this.user = user;
    }
}
