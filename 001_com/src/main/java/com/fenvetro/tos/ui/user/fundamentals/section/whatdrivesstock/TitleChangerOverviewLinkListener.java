/*
 * Updates a title label when the overview type changes: division and driver each get their own
 * description title, and any other type leaves the current text as it is.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.ui.user.trefis.model.OverviewLinkListener;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;

import javax.swing.JLabel;

class TitleChangerOverviewLinkListener implements OverviewLinkListener {

    private final JLabel label;

    TitleChangerOverviewLinkListener(JLabel label) {
        this.label = label;
    }

    public void overviewLinkChanged(String link, OverviewType type) {
        if (type == OverviewType.DIVISION)
            label.setText(InfoPanel.TITLE_DESCRIPTION_FOR_DIVISION);
        else if (type == OverviewType.DRIVER)
            label.setText(InfoPanel.TITLE_DESCRIPTION_FOR_DRIVER);
    }
}
