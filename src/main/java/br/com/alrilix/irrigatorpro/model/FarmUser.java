package br.com.alrilix.irrigatorpro.model;

/**
 * A person linked to a farm, or invited to it, with the flags that say what they may do there.
 */
public class FarmUser {

    /**
     * id is the farm-user link; userId is the account and stays null for an invitation that has
     * no account yet.
     */
    Integer id;
    Integer userId;
    Integer index;
    String name;
    String lastname;
    String email;
    /**
     * The flags are boxed and start null, so a flag that was never loaded reads null, not false.
     */
    Boolean admin;
    Boolean owner;
    Boolean accepted;
    Boolean active;

    public Boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * active has a setter but no getter, so only classes in this package can read it.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Boxed; null until set.
     */
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * There is no getter; getName returns name alone, without lastname.
     */
    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getOwner() {
        return owner;
    }

    public void setOwner(Boolean owner) {
        this.owner = owner;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
