/*
 * Immutable holder of the six register form values, set once by the constructor.
 */
package com.jalnero.gallabex.network.models;

/**
 * What the register form sends.
 */
public class RegisterUser {
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String password;
    public final String confirmPassword;
    public final String phone;

    /**
     * Stores the values as given; nothing here checks them or compares password with
     * confirmPassword.
     */
    public RegisterUser(String firstName, String lastName, String email, String password, String confirmPassword, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.phone = phone;
    }
}
