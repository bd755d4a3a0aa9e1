package br.com.alrilix.irrigatorpro.model;

import java.util.Date;

/**
 * A status report from the probe bridge: a code, its message, its date and how many seconds the
 * connection screen waits for it.
 */
public class ProbeStatus {

    Integer code;
    String message;
    Date date;
    /**
     * Boxed; null until set, and not checked for a negative count.
     */
    Integer timeLimit;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * date has only a setter, so only classes in this package can read it.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
    }
}
