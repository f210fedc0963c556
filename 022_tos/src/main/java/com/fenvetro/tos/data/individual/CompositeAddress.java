/*
 * Holds an address part by part, filled through its setters. Any part that is never set stays
 * null.
 */
package com.fenvetro.tos.data.individual;

/**
 * A postal address split into its parts, as IndividualRecord decodes it.
 */
public class CompositeAddress {
    /**
     * The street lines are kept as three separate fields, not joined, so each can be set on its
     * own.
     */
    private String street1;
    private String street2;
    private String street3;
    private String city;
    private String state;
    private String zip;
    private String country;

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setStreet3(String street3) {
        this.street3 = street3;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
