/*
 * Shows the text inside the ring: a label over a value line. setData fills both, chooses the bold
 * or non-bold label variant, or hides the whole component when the data is null. inscribeInCircle
 * sets the bounds to a rectangle inside the given circle. doLayout then gives the upper half to
 * the label and the lower half to the value. Colors come from the pie chart color scheme, wrapped
 * as component schemes with a transparent background.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartText;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class PieChartTextComponent extends JPanel {
    private static final FontSettings VALUE_FONT_SETTINGS = new FontSettings(FontSize.BIG, FontStyle.BOLD);

    private final FontSizeResolver fontSizeResolver;
    private final PieChartColorScheme colorScheme;

    private final PieChartTextNonBoldLabel nonBoldLabel;
    private final PieChartTextBoldLabel boldLabel;
    private final JLabel value;
    private final JPanel valuePanel;

    public PieChartTextComponent(SeahorseLookAndFeel laf, PieChartColorScheme colorScheme,
                                 MouseListener parentMouseListener) {
        this.colorScheme = colorScheme;
        fontSizeResolver = laf.getFontSizeResolver();

        nonBoldLabel = new PieChartTextNonBoldLabel(toLabelColorScheme(colorScheme.getTextLabelColor()),
                parentMouseListener);
        boldLabel = new PieChartTextBoldLabel(toLabelColorScheme(colorScheme.getBoldTextLabelColor()),
                parentMouseListener);
        value = createValue();

        valuePanel = new JPanel(new BorderLayout());
        // NORTH keeps the value at the top of the lower half, directly under the label, which sits
        // at the bottom of the upper half.
        valuePanel.add(value, BorderLayout.NORTH);

        add(nonBoldLabel);
        add(boldLabel);
        add(valuePanel);
    }

    public void inscribeInCircle(int centerX, int centerY, int radius) {
        // Height is fixed at two halves of 4.7 font units each, whatever the radius.
        int labelPartHeight = fontSizeResolver.convertFontSizeToPixels(4.7f);
        int height = 2 * labelPartHeight;
        int diameter = 2 * radius;
        // Width is chosen so the rectangle's corners lie on the circle: w = sqrt(d^2 - h^2).
        // Example: radius 60 and height 40 give sqrt(14400 - 1600), about 113. A height larger
        // than the diameter gives width 0.
        int width = height > diameter ? 0 : (int) Math.sqrt(diameter * diameter - height * height);

        setBounds(new Rectangle(centerX - width / 2, centerY - height / 2, width, height));
    }

    private SingleResourceGetter<ComponentColorScheme> toLabelColorScheme(Color foregroundColor) {
        // The lambda receives the look and feel from SingleResourceGetter; the background is
        // always the palette's transparent color and the foreground is the fixed color passed in.
        return new SingleResourceGetter<>(laf -> new ComponentColorScheme() {
            @Override
            public Color getBackgroundColor() {
                return laf.getColorPalette().getTransparent();
            }

            @Override
            public Color getForegroundColor() {
                return foregroundColor;
            }
        });
    }

    private JLabel createValue() {
        CustomLabel value = new CustomLabel();
        value.setFontSettings(VALUE_FONT_SETTINGS);
        value.setHorizontalAlignment(SwingConstants.CENTER);
        value.setColorSchemeGetter(toLabelColorScheme(colorScheme.getTextValueColor()));
        return value;
    }

    @Override
    public void doLayout() {
        Rectangle upperHalf = new Rectangle(0, 0, getWidth(), getHeight() / 2);
        Rectangle lowerHalf = new Rectangle(0, getHeight() / 2, getWidth(), getHeight() / 2);
        Rectangle none = new Rectangle(0, 0, 0, 0);

        // Both labels would share the upper half, so the hidden one gets empty bounds.
        nonBoldLabel.setBounds(nonBoldLabel.isVisible() ? upperHalf : none);
        boldLabel.setBounds(boldLabel.isVisible() ? upperHalf : none);
        valuePanel.setBounds(lowerHalf);
    }

    public void setData(PieChartText data) {
        if (data != null) {
            value.setText(data.getValue());
            // Both variants get the label text, so switching isLabelBold shows the current text
            // either way.
            boldLabel.setText(data.getLabel());
            nonBoldLabel.setText(data.getLabel());
            boldLabel.setVisible(data.isLabelBold());
            nonBoldLabel.setVisible(!data.isLabelBold());
            setVisible(true);
        } else {
            setVisible(false);
        }
    }
}
