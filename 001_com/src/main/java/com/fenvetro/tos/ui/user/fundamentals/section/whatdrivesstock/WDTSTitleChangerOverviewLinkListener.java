/*
 * Keeps the description tab button's text in step with the overview type, using the same titles as
 * the label listener in this package. Any overview type other than division or driver leaves the
 * button text unchanged.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.user.trefis.model.OverviewLinkListener;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;

public class WDTSTitleChangerOverviewLinkListener implements OverviewLinkListener {

    private final FlatToggleButton button;

    WDTSTitleChangerOverviewLinkListener(FlatToggleButton button) {
        this.button = button;
    }

    @Override
    public void overviewLinkChanged(String link, OverviewType type) {
        if (type == OverviewType.DIVISION)
            button.setText(InfoPanel.TITLE_DESCRIPTION_FOR_DIVISION);
        else if (type == OverviewType.DRIVER)
            button.setText(InfoPanel.TITLE_DESCRIPTION_FOR_DRIVER);
    }
}
