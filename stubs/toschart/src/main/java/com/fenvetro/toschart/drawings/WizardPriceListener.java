// Stand-in for the chart engine (com.fenvetro.toschart): told when the price level drawn on the
// chart of an alert wizard is moved.
package com.fenvetro.toschart.drawings;

public interface WizardPriceListener {
    void onPriceLevelModification(double level);
}
