/*
 * Callback whose map holds only the firms whose default margin parameters arrived in that update.
 */
package com.fenvetro.tos.ui.user.centrals.margin;

import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.enums.ClearingFirm;

import java.util.Map;

public interface MarginParametersListener {
    void marginParametersUpdated(Map<ClearingFirm, MarginProfileParameters> changes);

    void futuresMarginParametersUpdated();
}
