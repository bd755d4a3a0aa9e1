package br.com.alrilix.irrigatorpro.model;

/**
 * The signed-in user, or a farm's owner, with the app token and the sensor platform credentials.
 */
public class User {

    /**
     * Held as an Integer, so it is null until set. prepareLog in AddObservationViewController
     * reads it for every log entry.
     */
    Integer userId;
    String name;
    String lastName;
    String email;
    /**
     * The MD5 hex of the password, as sent to the server.
     */
    String password;
    /**
     * HTTPDataHandler sends this as x-access-token on every app API call, and leaves the header
     * out while it is null.
     */
    String token;
    /**
     * When the token is taken as expired, in AppDelegate's datePersistFormatHour. Stays null until
     * sign-in.
     */
    String tokenDate;
    String trellisEmail;
    /**
     * Kept in plain text, because the sensor platform takes it that way.
     */
    String trellisPassword;
    /**
     * Already holds the "Bearer " prefix.
     */
    String trellisToken;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenDate() {
        return tokenDate;
    }

    public void setTokenDate(String tokenDate) {
        this.tokenDate = tokenDate;
    }

    public String getTrellisEmail() {
        return trellisEmail;
    }

    public void setTrellisEmail(String trellisEmail) {
        this.trellisEmail = trellisEmail;
    }

    public String getTrellisPassword() {
        return trellisPassword;
    }

    public void setTrellisPassword(String trellisPassword) {
        this.trellisPassword = trellisPassword;
    }

    public String getTrellisToken() {
        return trellisToken;
    }

    /**
     * HTTPDataHandler sends the stored value unchanged as the Authorization header, so whatever is
     * set here must already carry the "Bearer " prefix.
     */
    public void setTrellisToken(String trellisToken) {
        this.trellisToken = trellisToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
