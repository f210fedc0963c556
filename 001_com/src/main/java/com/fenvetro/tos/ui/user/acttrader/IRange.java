/*
 * Tests whether a given price belongs to a range.
 */
package com.fenvetro.tos.ui.user.acttrader;

public interface IRange {
    boolean isCorresponding(double price);
}
