/*
 * A widget header bar: a title label, optional extra components, and a filler panel, all in a
 * content pane laid out by PriorityHorizontalLayout. Each piece gets a priority string. When the
 * bar is too narrow, components whose priority strings sort later are hidden first, and the last
 * one kept stretches to fill the rest. Colors and size come from the look and feel through the two
 * static getters.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseWidgetHeaderShadowBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FrameTitlePanel extends CustomPanel {

    /**
     * Builds the scheme from suppliers, so the drop-down panel's static header background and the
     * palette's transparent color are read when the scheme asks for them.
     */
    public static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = new SingleResourceGetter(laf ->
        new ComponentColorSchemeImpl(
            () -> laf.getColorScheme().getDropDownPanelColorScheme().getStaticHeaderBackgroundColor(),
            () -> laf.getColorPalette().getTransparent()));
    public static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter(laf ->
        new LayoutSizeSchemeImpl(null, 2.2f));

    /**
     * Protected so that subclasses can add to the same prioritized row.
     */
    protected CustomPanel contentPane = new CustomPanel();

    public FrameTitlePanel(String name) {
        super(new BorderLayout());
        contentPane.setBorder(new SeahorseEmptyBorder(0.1f));
        contentPane.setLayout(new PriorityHorizontalLayout());
        add(contentPane, BorderLayout.CENTER);
        CustomLabel title = new CustomLabel(name);
        title.setBorder(new SeahorseEmptyBorder(0.1f, 1f, 0.1f, 0f));
        new TruncatedValueTooltip(title);
        // Priorities are compared as plain strings. "C" puts the title ahead of components with
        // later keys, so it is kept while the bar narrows.
        contentPane.add(title, "C");
        // The filler's "Z" sorts after any uppercase key from A to Y, so it is among the last
        // kept. The last kept component is stretched over the leftover width.
        contentPane.add(new JPanel(), "Z");
        setBorder(new SeahorseWidgetHeaderShadowBorder());

        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        setLayoutSizeSchemeGetter(SIZE_SCHEME_GETTER);
        // empty listener keeps mouse events on the title instead of passing them to the parent
        addMouseListener(new MouseAdapter() {
        });
    }

    public void addComponent(JComponent component, String priority) {
        // The separator and the component share one priority string. Because the sort is stable,
        // the separator sits just ahead of its component in priority order.
        contentPane.add(new SegmentSeparator(1), priority);
        contentPane.add(component, priority);
    }
}
