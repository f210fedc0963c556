package com.fenvetro.tos.ui.seahorselaf.controls.scroll;

/**
 * Handle for a single section
 *
 * @see SectionModel
 */
public interface SectionHandle {
    /**
     * For example, 3 sections, each of size 40 pixels, will have the following total size:
     * <code>40 + 40 + 40 = 120</code>
     *
     * @return Height for vertical scrolling
     * and width for horizontal scrolling
     */
    int getSize();

    /**
     * @return The title for this section, <code>null</code> if there's no title
     */
    String getTitle();

    /**
     * Navigates to this section in the scrolling model
     */
    void goTo();

    /**
     * Opens the section
     */
    void open();
}
