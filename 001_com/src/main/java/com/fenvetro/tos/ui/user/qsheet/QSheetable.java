package com.fenvetro.tos.ui.user.qsheet;

/**
 * Interface with some information about QuoteSheet panel
 */
public interface QSheetable {
    /**
     * @return true if QSheet works in thinkBack mode
     */
    boolean isThinkBack();
}
