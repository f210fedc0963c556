/*
 * Kinds of ticker data a subscription requests and TickerData reports.
 */
package com.fenvetro.tos.thinkscript.data;

public enum TickerSubscriptionType {
    QUOTE, GREEKS, UNDERLYING
}
