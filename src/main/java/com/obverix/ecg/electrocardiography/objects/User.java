/*
 * A plain holder for one registered user's details. The eight-argument constructor fills every
 * field except premium, which keeps Java's default of 0 until SetPremium is called.
 */
package com.obverix.ecg.electrocardiography.objects;

/**
 * The registered user, as stored in registration_tab by RegistrationUtilDAO.
 */
public class User {

    private String firstName;
    private String lastName;
    private String gender;
    private String country;
    private String profession;
    private String email;
    private String mobile;
    /**
     * Only the constructor sets this; no setter is shown, so a User built with the no-argument
     * constructor keeps a null hash.
     */
    private String hash;
    /**
     * Starts at 0 in both constructors, and only SetPremium changes it.
     */
    private int premium;

    /**
     * Leaves every string null and premium at 0 for the setters to fill one by one.
     */
    public User() {
    }

    /**
     * Takes the fields in this fixed order, so swapping two string arguments compiles but stores
     * the values in the wrong columns.
     */
    public User(String firstName, String lastName, String gender, String country, String profession,
                String email, String mobile, String hash) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.country = country;
        this.profession = profession;
        this.email = email;
        this.mobile = mobile;
        this.hash = hash;
    }

    public String GetFirstName() {
        return firstName;
    }

    public void SetFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String GetLastName() {
        return lastName;
    }

    public void SetLastName(String lastName) {
        this.lastName = lastName;
    }

    public String GetGender() {
        return gender;
    }

    public void SetGender(String gender) {
        this.gender = gender;
    }

    public String GetCountry() {
        return country;
    }

    public void SetCountry(String country) {
        this.country = country;
    }

    public String GetProfession() {
        return profession;
    }

    public void SetProfession(String profession) {
        this.profession = profession;
    }

    public String GetEmail() {
        return email;
    }

    public void SetEmail(String email) {
        this.email = email;
    }

    public String GetMobile() {
        return mobile;
    }

    public void SetMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * The hash can be read but never replaced after construction.
     */
    public String GetHash() {
        return hash;
    }

    /** The stored premium column (RegistrationUtilDAO always writes 0). */
    public void SetPremium(int premium) {
        this.premium = premium;
    }
}
