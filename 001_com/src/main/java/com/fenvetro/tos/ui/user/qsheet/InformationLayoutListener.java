package com.fenvetro.tos.ui.user.qsheet;

/**
 * Control information (summary, equity and position) panel
 */
public interface InformationLayoutListener {
    // fullInfo == true means both equity and positions panels are shown
    void setInformationLayout(String positionCode, boolean fullInfo);
    void doConfigureColumns();
}
