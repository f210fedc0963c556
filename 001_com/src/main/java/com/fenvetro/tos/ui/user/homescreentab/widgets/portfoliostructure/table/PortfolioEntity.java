/*
 * Holds one table row: a name and two sums. The grouping code combines rows either by add, which
 * returns a new row, or by appendValues, which changes this one.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure.table;

public class PortfolioEntity {
    private String name;
    private double quantity;
    private double plOpen;

    public PortfolioEntity() {
    }

    public PortfolioEntity(String name) {
        this.name = name;
    }

    public PortfolioEntity(String name, double quantity, double plOpen) {
        this.name = name;
        this.quantity = quantity;
        this.plOpen = plOpen;
    }

    public PortfolioEntity add(PortfolioEntity that) {
        // Keeps this row's name unless it is null, so a nameless identity picks up the other's
        // name, for example null plus "AAPL" gives "AAPL".
        return new PortfolioEntity(name != null ? name : that.name, quantity + that.quantity,
                plOpen + that.plOpen);
    }

    public String getName() {
        return name;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPlOpen() {
        return plOpen;
    }

    /**
     * Mutates in place, unlike add, so callers holding this row see the new sums.
     */
    public void appendValues(double quantity, double plOpen) {
        this.quantity += quantity;
        this.plOpen += plOpen;
    }
}
