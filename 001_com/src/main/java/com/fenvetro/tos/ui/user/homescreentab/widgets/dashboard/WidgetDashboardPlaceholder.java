/*
 * Abstract panel that shows a bordered box centred on a plain background, with the box's contents
 * supplied by a subclass through fillContent. The box uses a vertical, centred line layout, with a
 * line border around inner padding. The outer panel has no layout manager, so doLayout sizes the
 * box to its preferred size, clamped to the panel's inner area, and centres it. Helper methods
 * give subclasses buttons, labels and gaps styled to match.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

abstract class WidgetDashboardPlaceholder extends CustomPanel {

    private static final SimpleBackgroundPanelResourceGetter BACKGROUND_GETTER = new SimpleBackgroundPanelResourceGetter(
            ColorKey.D_115, ColorKey.B_252);
    private static final SimpleBackgroundPanelResourceGetter CENTER_BACKGROUND_GETTER = new SimpleBackgroundPanelResourceGetter(
            ColorKey.D_101, ColorKey.B_201);
    private static final SimpleForegroundLabelResourceGetter LABEL_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(
            ColorKey.D_102, ColorKey.B_202);
    private static final SimpleColorGetter CENTER_BORDER_COLOR_GETTER = new SimpleColorGetter(
            ColorKey.D_105, ColorKey.B_212);
    private static final SimpleLayoutSizeSchemeGetter BUTTON_SIZE_GETTER = new SimpleLayoutSizeSchemeGetter(18f, 4f);

    /**
     * The panel's only child, which doLayout places by hand.
     */
    private final JComponent content;

    /**
     * fillContent runs here, inside the superclass constructor and before a subclass's own field
     * initializers, so an implementation cannot rely on its instance fields.
     */
    protected WidgetDashboardPlaceholder() {
        setColorSchemeGetter(BACKGROUND_GETTER);
        setBorder(new SeahorseEmptyBorder(1f));
        // A null layout leaves all placement to doLayout.
        setLayout(null);
        add(content = createCenterComponent());
    }

    /**
     * Example: a panel 300 wide with one-pixel insets has an inner width of 298. A box preferring
     * 200 lands at x = 49 + 1 = 50, while one preferring 400 is cut to 298 and starts at x = 1.
     * Height is handled the same way.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        Insets insets = getInsets();
        int containerWidth = getWidth() - insets.left - insets.right;
        int containerHeight = getHeight() - insets.top - insets.bottom;
        Dimension prefSize = content.getPreferredSize();
        if (prefSize.width > containerWidth) {
            prefSize.width = containerWidth;
        }
        if (prefSize.height > containerHeight) {
            prefSize.height = containerHeight;
        }
        int x = (containerWidth - prefSize.width) / 2 + insets.left;
        // Keeps the box's left and top edges from starting before the insets.
        if (x < insets.left) {
            x = insets.left;
        }
        int y = (containerHeight - prefSize.height) / 2 + insets.top;
        if (y < insets.top) {
            y = insets.top;
        }
        content.setBounds(x, y, prefSize.width, prefSize.height);
    }

    /**
     * The compound border puts the line outside the 4-by-5 padding. fillContent is called after
     * the layout and border are set, so whatever it adds goes into the centred vertical layout.
     */
    private JComponent createCenterComponent() {
        CustomPanel content = UIName.set(new CustomPanel(), "WidgetDashboardPlaceholder.3");
        content.setColorSchemeGetter(CENTER_BACKGROUND_GETTER);
        content.setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
        Border innerInsets = new SeahorseEmptyBorder(4f, 5f, 4f, 5f);
        Border lineBorder = new SeahorseLineBorder(0.1f, CENTER_BORDER_COLOR_GETTER);
        content.setBorder(new SeahorseCompoundBorder(lineBorder, innerInsets));
        fillContent(content);
        return content;
    }

    /**
     * Adds the placeholder's components to the centre box; it is called once, from the
     * constructor.
     */
    protected abstract void fillContent(JPanel content);

    protected JButton createGreenButton(String text, ActionListener actionListener) {
        return doCreateButton(GreenButton::new, text, actionListener);
    }

    protected JButton createButton(String text, ActionListener actionListener) {
        return doCreateButton(CustomButton::new, text, actionListener);
    }

    /**
     * Shared setup for both button kinds: text, listener, big bold font and the same layout size
     * scheme, with the factory choosing the button class.
     */
    private static JButton doCreateButton(Supplier<CustomButton> factory, String text, ActionListener actionListener) {
        CustomButton button = factory.get();
        button.setText(text);
        button.addActionListener(actionListener);
        button.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
        button.setLayoutSizeSchemeGetter(BUTTON_SIZE_GETTER);
        return button;
    }

    /**
     * A label in the big font, using the placeholder's label colours.
     */
    protected JComponent createLabel(String text) {
        CustomLabel label = UIName.set(new CustomLabel(text), "WidgetDashboardPlaceholder.2");
        label.setFontSettings(FontSettings.BIG_FONT_SETTINGS);
        label.setColorSchemeGetter(LABEL_COLOR_GETTER);
        return label;
    }

    /**
     * Fixed vertical space between items in the centre box.
     */
    protected Component createGap(float height) {
        return SeahorseBox.createVerticalStrut(height);
    }
}
