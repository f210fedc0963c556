package com.fenvetro.tos.data.individual;

/**
 * A person's name split into its parts, as IndividualRecord decodes it.
 */
public class CompositeName {
    private String lastName;
    private String firstName;
    private String middleName;

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
}
