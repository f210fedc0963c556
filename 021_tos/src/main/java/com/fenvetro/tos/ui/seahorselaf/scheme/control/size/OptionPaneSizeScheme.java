package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

/**
 * The four offsets pad content on the top, left, bottom and right sides, and the gaps separate
 * icon, title, body and buttons. This interface does not state units for these values.
 */
public interface OptionPaneSizeScheme {

    /**
     * Returns minimal dialog width.
     */
    float getMinimalWidth();

    /**
     * Returns minimal dialog height.
     */
    float getMinimalHeight();

    /**
     * Returns message/title and icon gap.
     */
    float getIconTextGap();

    /**
     * Returns title/body gap.
     */
    float getTitleBodyGap();

    /**
     * Returns icon height minus font natural height.
     * This is an offset of the top text line "from the top".
     */
    float getButtonsTextOffset();

    /**
     * Returns buttons separation.
     */
    float getButtonsGap();

    /**
     * Returns gap between the dialog top border and its content.
     */
    float getTopOffset();

    /**
     * Returns gap between the left content border and its content.
     */
    float getLeftOffset();

    /**
     * Returns gap between the bottom content border and its content.
     */
    float getBottomOffset();

    /**
     * Returns gap between the right content border and its content.
     */
    float getRightOffset();
}
