/*
 * Receives a product's spread symbols each time the central reports new spreads.
 */
package com.fenvetro.tos.ui.user.centrals.futures;

import java.util.List;

public interface FuturesSpreadListener {
    void spreadsUpdated(String product, List<String> spreads);
}
