/*
 * Receives either a ready orders preview or the failure that prevented it.
 */
package com.fenvetro.tos.ui.user.centrals.orders;

import com.fenvetro.tos.tda.request.TDAOrdersPreview;

public interface TDAOrdersPreviewListener {
    void tdaOrdersPreviewReady(TDAOrdersPreview preview);
    void tdaOrdersUnavailable(Throwable t);
}
