/*
 * Mutable serializable record for one NGOMS account note or applied restriction, holding its ids,
 * restriction name, comment and a flag for whether it was derived from an account property. Its
 * kind follows from which id is non-zero: isAccountNote checks the note id and
 * isAppliedRestriction the applied restriction id, so a record with both ids set answers true to
 * both and one with neither answers false to both. The no-argument constructor leaves every id at
 * 0, the strings null and the flag false, so both checks stay false until a setter assigns an id.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * NGOMS AccountNoteDetails class
 */

public class NGOMSAccountNoteDetails implements Serializable {
    private static final long serialVersionUID = 6146154642630657449L;

    private long ngOmsAccountId;
    private long ngOmsAccountNoteId;
    private long ngOmsAppliedRestrictionId;
    private long ngOmsRestrictionId;
    private String comment;
    private String ngOmsRestrictionName;
    private boolean derivedFromAccountProperty;

    @SuppressWarnings("unused")
    public NGOMSAccountNoteDetails() {
    }

    public long getNgOmsAccountNoteId() {
        return ngOmsAccountNoteId;
    }

    public long getNgOmsAccountId() {
        return ngOmsAccountId;
    }

    public void setNgOmsAccountId(long ngOmsAccountId) {
        this.ngOmsAccountId = ngOmsAccountId;
    }

    public void setNgOmsAccountNoteId(long ngOmsAccountNoteId) {
        this.ngOmsAccountNoteId = ngOmsAccountNoteId;
    }

    public long getNgOmsAppliedRestrictionId() {
        return ngOmsAppliedRestrictionId;
    }

    public void setNgOmsAppliedRestrictionId(long ngOmsAppliedRestrictionId) {
        this.ngOmsAppliedRestrictionId = ngOmsAppliedRestrictionId;
    }

    public long getNgOmsRestrictionId() {
        return ngOmsRestrictionId;
    }

    public void setNgOmsRestrictionId(long ngOmsRestrictionId) {
        this.ngOmsRestrictionId = ngOmsRestrictionId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNgOmsRestrictionName() {
        return ngOmsRestrictionName;
    }

    public void setNgOmsRestrictionName(String ngOmsRestrictionName) {
        this.ngOmsRestrictionName = ngOmsRestrictionName;
    }

    /**
     * 0 means the id is not set; any other value, negative included, marks the record as an
     * account note.
     */
    public boolean isAccountNote() {
        return ngOmsAccountNoteId != 0;
    }

    /**
     * Same rule as isAccountNote, applied to the applied restriction id.
     */
    public boolean isAppliedRestriction() {
        return ngOmsAppliedRestrictionId != 0;
    }

    public boolean isDerivedFromAccountProperty() {
        return derivedFromAccountProperty;
    }

    public void setDerivedFromAccountProperty(boolean derivedFromAccountProperty) {
        this.derivedFromAccountProperty = derivedFromAccountProperty;
    }
}
