/*
 * Callback signalling that forex margin data was updated; it carries no data.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

public interface ForexMarginListener {

    void forexMarginUpdated();

}
