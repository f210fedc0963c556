package com.fenvetro.qd;

/**
 * Holds records until a visitor retrieves them.
 */
public interface DataProvider {
    /**
     * Hands the records held to the visitor for as long as it has capacity.
     *
     * @return whether more records are left to retrieve
     */
    boolean retrieveData(DataVisitor visitor);
}
