/*
 * Lays out a widget's settings editor: the given content sits in a vertically scrolling area, and
 * a right-aligned Apply and Cancel button row sits below it. The panel wires no actions itself;
 * callers fetch the two buttons through the getters and attach their own listeners. Button order
 * follows the platform convention checked through OsFeatureChecker.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;

public class WidgetPreferencePanel extends JPanel {
    private static final String APPLY = LocalizerHook.getString_u("userbase.homescreentab.widgets.util.WidgetPreferencePanel.Apply", "Apply");
    private static final String CANCEL = LocalizerHook.getString_u("userbase.homescreentab.widgets.util.WidgetPreferencePanel.Cancel", "Cancel");

    /**
     * The raw cast adapts the background resource getter to the component color scheme type
     * expected by setColorSchemeGetter.
     */
    private static final ResourceGetter<ComponentColorScheme> BUTTONS_COLOR_SCHEME_GETTER =
        (ResourceGetter) new SimpleBackgroundPanelResourceGetter(ColorKey.D_105, ColorKey.B_236);
    private static final SeahorseEmptyBorder BUTTONS_BORDER = new SeahorseEmptyBorder(0.5f, 0f, 0.5f, 1f);

    private static final float BUTTONS_GAP_FS = 1f;

    private final AbstractButton cancelButton;
    private final AbstractButton applyButton;

    public WidgetPreferencePanel(JComponent content) {
        super(new BorderLayout());
        // Horizontal scrolling is switched off; ContentScrollable tracks the viewport width
        // instead, so the content is squeezed to fit the width and only grows downward.
        JScrollPane contentPane = UIName.set(new JScrollPane(new ContentScrollable(content),
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), 
            "WidgetPreferencePanel.3");
        // Left inset with no right inset, while the button row below has a right inset and no left
        // one.
        contentPane.setBorder(new SeahorseEmptyBorder(0.5f, 1f, 0.5f, 0f));
        add(contentPane, BorderLayout.CENTER);

        CustomPanel buttons = UIName.set(new CustomPanel(
            new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.RIGHT, BUTTONS_GAP_FS, 0)), "WidgetPreferencePanel.1");
        buttons.setBorder(BUTTONS_BORDER);
        buttons.setColorSchemeGetter(BUTTONS_COLOR_SCHEME_GETTER);
        cancelButton = UIName.set(new JButton(CANCEL), "WidgetPreferencePanel.2");
        applyButton = UIName.set(new GreenButton(APPLY), "WidgetPreferencePanel.4");
        // On macOS Cancel comes before Apply; elsewhere Apply comes first. With right alignment
        // the last added button ends at the right edge.
        if (OsFeatureChecker.isMac()) {
            buttons.add(cancelButton);
            buttons.add(applyButton);
        } else {
            buttons.add(applyButton);
            buttons.add(cancelButton);
        }
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Callers add their own action listeners; the panel does nothing when it is clicked.
     */
    public AbstractButton getCancelButton() {
        return cancelButton;
    }

    public AbstractButton getApplyButton() {
        return applyButton;
    }

    /**
     * Viewport view that fixes the content width to the scroll pane and lets its height scroll.
     */
    private static class ContentScrollable extends JPanel implements Scrollable {
        /**
         * A plain scroll pane shared by every instance and never shown; only its default vertical
         * scrollbar increments are read.
         */
        private static final JScrollPane CLEAN_SCROLLPANE = UIName.set(new JScrollPane(), "WidgetPreferencePanel.5");

        private ContentScrollable(JComponent content) {
            super(new BorderLayout());
            add(content, BorderLayout.CENTER);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // The viewport asks for the content's own preferred size, so the scroll pane prefers
            // to show it all.
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Orientation and direction are ignored; both scroll steps come from a default
            // vertical scrollbar, so scrolling moves as far as in an ordinary scroll pane.
            return CLEAN_SCROLLPANE.getVerticalScrollBar().getUnitIncrement();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return CLEAN_SCROLLPANE.getVerticalScrollBar().getBlockIncrement();
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Matching the viewport width is what keeps the disabled horizontal scrollbar from
            // being needed.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // The content keeps its preferred height; when that exceeds the viewport the vertical
            // scrollbar appears.
            return false;
        }
    }
}
