/*
 * Plain mutable holder: each getter returns its field as stored and each setter overwrites it
 * without any check, so every field stays null until set.
 */
package br.com.alrilix.irrigatorpro.model;

/**
 * The push-notification token of this device, with the app and user languages and the platform
 * code.
 */
public class Token {

    /**
     * The fields have package access, so other classes in this package can read or write them
     * without the accessors.
     */
    String token;
    String language;
    String languageUser;
    /**
     * Boxed, so it is null until set, and unboxing it before then throws a NullPointerException.
     */
    Integer platform;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
