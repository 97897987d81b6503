/*
 * Mutable bean for one account: login name and password, contact details, a numeric id and a Role.
 * Register fills the seven text fields from its form and then reads each one back as a separate
 * string for its background task, so the User object itself is never sent. userID and role stay at
 * their defaults there.
 */
package DTO;

public class User {
    private long userID;
    private String username;
    /**
     * Holds whatever text it is given. Nothing in this class encodes or changes it.
     */
    private String password;
    private String emailAddress;
    private String firstName;
    private String surname;
    private String address;
    private String phone;
    /**
     * Null until setRole is called. Register never calls setRole, so its User objects have no
     * Role.
     */
    private Role role;

    public User() {
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
