/*
 * Shows a quote value with a direction arrow to its right and shrinks the value font to fit the
 * panel's width. AutoFont works through the FontComponent methods, which read and set only the
 * value label's font, and through fitsIntoBounds, which compares a preferred width with the panel
 * width. The fit is rerun after each resize, text or direction change and look-and-feel update.
 * The custom layout gives the arrow its preferred width first and the value the rest.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.autofont.AutoFont;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class MainValueControl extends JPanel implements AutoFont.FontComponent, LAFAware {

    private final CustomLabel valueLabel;
    private final CustomLabel directionLabel;
    private final AutoFont autoFont;

    public MainValueControl(FontSize[] valueFontSizes, FontSettings defaultValueFontSettings, FontSettings directionFontSettings) {
        setLayout(new MyLayout());

        valueLabel = UIName.set(new CustomLabel(), "MainValueControl.1");
        valueLabel.setFontSettings(defaultValueFontSettings);
        // The value label gets a truncated-value tooltip; the arrow label has none.
        new TruncatedValueTooltip(valueLabel);
        add(valueLabel);

        directionLabel = UIName.set(new CustomLabel(), "MainValueControl.2");
        directionLabel.setFontSettings(directionFontSettings);
        add(directionLabel);

        // AutoFont is created only after both labels exist; at the final update in the constructor
        // getWidth() is still 0, so the resize listener refits once real bounds arrive.
        this.autoFont = new AutoFont(this, valueFontSizes);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                autoFont.update();
            }
        });

        autoFont.update();
    }

    public void setValue(String text) {
        valueLabel.setText(text);
        autoFont.update();
    }

    public void setDirection(int direction) {
        // Only the sign matters: 0 clears the arrow, a positive value shows north, a negative one
        // south; for example, -3 gives the south arrow.
        if (direction == 0) {
            directionLabel.setText("");
        } else {
            IconFontCharacter icon = direction > 0
                ? IconFontCharacter.ARROW_NORTH
                : IconFontCharacter.ARROW_SOUTH;

            directionLabel.setText(icon.getStringValue());
        }

        // The panel's preferred width includes the arrow, so the fit is rechecked.
        autoFont.update();
    }

    /**
     * Value and arrow share one color scheme getter, so both are colored alike.
     */
    public void setColor(ResourceGetter<ComponentColorScheme> colorSchemeGetter) {
        valueLabel.setColorSchemeGetter(colorSchemeGetter);
        directionLabel.setColorSchemeGetter(colorSchemeGetter);
    }

    @Override
    public FontSettings getFontSettings() {
        return valueLabel.getFontSettings();
    }

    @Override
    public void setFontSettings(FontSettings fontSettings) {
        // Only the value label's font changes; the arrow keeps its direction font settings.
        valueLabel.setFontSettings(fontSettings);
    }

    @Override
    public boolean fitsIntoBounds(Dimension preferredSize) {
        // Only width is compared; height never prevents a fit.
        return preferredSize.width <= getWidth();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        autoFont.update();
    }

    private class MyLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Dimension valuePrefSize = valueLabel.getPreferredSize();
            Dimension directionPrefSize = directionLabel.getPreferredSize();
            return new Dimension(
                valuePrefSize.width + directionPrefSize.width,
                Math.max(valuePrefSize.height, directionPrefSize.height)
            );
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // A minimum width of 0 lets parents squeeze the control, and the value label then gets
            // narrowed in layoutContainer.
            return new Dimension(0, preferredLayoutSize(parent).height);
        }

        @Override
        public void layoutContainer(Container target) {
            synchronized (target.getTreeLock()) {
                // The arrow keeps its preferred width and the value gets the smaller of its own
                // preferred width and the space left. For example, with a panel of 100, an arrow
                // of 12 and a value of 95, the value gets 88 at x 0 and the arrow sits at x 88. A
                // value of 60 puts the arrow right after the text, at x 60.
                int valueWidth = Math.min(valueLabel.getPreferredSize().width, getWidth() - directionLabel.getPreferredSize().width);
                valueLabel.setBounds(0, 0, valueWidth, getHeight());
                directionLabel.setBounds(valueWidth, 0, directionLabel.getPreferredSize().width, getHeight());
            }
        }
    }
}
