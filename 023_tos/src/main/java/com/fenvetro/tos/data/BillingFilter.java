/*
 * Carries up to three criteria for choosing billings: a set of ids, a name pattern and a clearing
 * firm. Any of them may be left null, and this class only stores them.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.util.LongHashSet;

import java.io.Serializable;
import java.util.Collections;

public class BillingFilter implements Serializable {

    private static final long serialVersionUID = -1988139764767407697L;

    /**
     * Has an empty name pattern and no ids or firm. It is shared and mutable, so calling setters
     * on it changes it for every user.
     */
    public static final BillingFilter ALL = new BillingFilter("");

    private LongHashSet ids;

    private String namePattern;

    private ClearingFirm clearingFirm;

    public BillingFilter() {
    }

    public BillingFilter(String namePattern) {
        this.namePattern = namePattern;
    }

    public BillingFilter(String namePattern, ClearingFirm clearingFirm) {
        this.namePattern = namePattern;
        this.clearingFirm = clearingFirm;
    }

    /**
     * A call with one long argument picks the single-id constructor below rather than this one,
     * because Java resolves exact matches before varargs.
     */
    public BillingFilter(long... billingIds) {
        ids = new LongHashSet(billingIds.length);
        for (long id : billingIds) {
            ids.add(id);
        }
    }

    public BillingFilter(long billingId) {
        // The set is built from a one-element collection, so it holds just this id.
        ids = new LongHashSet(Collections.singleton(billingId));
    }

    public LongHashSet getIds() {
        return ids;
    }

    /**
     * Stores the given set reference without copying it.
     */
    public void setIds(LongHashSet ids) {
        this.ids = ids;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public void setNamePattern(String namePattern) {
        this.namePattern = namePattern;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public void setClearingFirm(ClearingFirm clearingFirm) {
        this.clearingFirm = clearingFirm;
    }

    @Override
    public String toString() {
        return "BillingFilter{" +
            "ids=" + ids +
            ", namePattern='" + namePattern + '\'' +
            ", clearingFirm='" + clearingFirm + '\'' +
            '}';
    }

}
