package br.com.alrilix.irrigatorpro.model;

/**
 * The result of a validation: whether the input is valid and, when it is not, the message to show.
 */
public class ValidationReturn {

    Boolean valid;
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Callers test this directly in an if, so a result whose valid was never set throws
     * NullPointerException on unboxing.
     */
    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }
}
