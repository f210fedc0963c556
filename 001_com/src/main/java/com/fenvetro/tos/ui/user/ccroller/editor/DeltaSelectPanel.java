/*
 * A popup menu that picks an integer in 25..75, starting from a slider value of 50. It shows a
 * slider with labels ".25", ".50" and ".75", and above it a header with three caller-supplied
 * texts on the left, centre and right. The constructor and setValue reject values outside the
 * range with IllegalArgumentException. Outside listeners attach to the slider, and isSourceOf
 * recognises events from the popup or from the slider.
 */
package com.fenvetro.tos.ui.user.ccroller.editor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.SliderColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DeltaSelectPanel extends JPopupMenu {

    /**
     * Localized message whose two integer placeholders are filled with MIN_VALUE and MAX_VALUE.
     */
    private static final String VALUE_LIMITS = LocalizerHook.getString_u("userbase.ccroller.editor.DeltaSelectPanel.ValueLimits",
            "Initial value should be between %1$d and %2$d.");

    private static final int MIN_VALUE = 25;
    private static final int MAX_VALUE = 75;
    private static final int MIDDLE_VALUE = 50;

    /**
     * Supplies the slider's colour scheme; only the label colour is overridden, with one palette
     * colour for dark look-and-feels and another for bright ones.
     */
    private static final ResourceGetter<SliderColorScheme> SLIDER_COLOR_SCHEME_GETTER = new ResourceGetter<SliderColorScheme>() {

        public SliderColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new SliderColorSchemeAdapter(laf) {

                @Override
                public Color getLabelColor() {
                    return laf.getColorPalette().getColor(ColorKey.D_128);
                }
            };
        }

        public SliderColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new SliderColorSchemeAdapter(laf) {

                @Override
                public Color getLabelColor() {
                    return laf.getColorPalette().getColor(ColorKey.B_233);
                }
            };
        }
    };
    private final CustomSlider slider = UIName.set(new CustomSlider(0, MIN_VALUE, MAX_VALUE, MIDDLE_VALUE), "DeltaSelectPanel.5");

    public DeltaSelectPanel(int initialValue, String bullishText, String neutralText, String bearishText) {

        // Validation runs first, so a bad value throws before any component is configured.
        checkSlidedValue(initialValue);

        // TreeMap keeps the label keys in ascending order: 25, 50, 75.
        Map<Integer, String> labels = new TreeMap<Integer, String>();
        labels.put(MIN_VALUE, formatSliderValue(MIN_VALUE));
        labels.put(MIDDLE_VALUE, formatSliderValue(MIDDLE_VALUE));
        labels.put(MAX_VALUE, formatSliderValue(MAX_VALUE));
        SliderLabel.install(slider, labels);
        slider.setColorSchemeGetter(SLIDER_COLOR_SCHEME_GETTER);

        // Set after the labels and colour scheme are installed.
        slider.setValue(initialValue);

        // base panel
        JPanel content = UIName.set(new JPanel(new BorderLayout()), "DeltaSelectPanel.1");
        content.setBorder(new SeahorseEmptyBorder(0.1f, 1.0f / 2, 2.0f / 5, 1.0f / 2));
        content.add(createHeader(bullishText, neutralText, bearishText), BorderLayout.NORTH);
        content.add(slider, BorderLayout.CENTER);
        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        // Sizes the popup to the preferred size of its content.
        pack();
    }

    private static String formatSliderValue(int value) {
        // E.g. 25 becomes ".25", so the labels read as two-digit decimal fractions.
        return "." + value;
    }

    /**
     * Lays out the bullish text on the west, the neutral text centred and the bearish text on the
     * east.
     */
    private static JPanel createHeader(String bullishText, String neutralText,
                                       String bearishText) {
        JPanel header = UIName.set(new JPanel(new BorderLayout()), "DeltaSelectPanel.2");
        header.add(UIName.set(new JLabel(bullishText), "DeltaSelectPanel.4"), BorderLayout.WEST);
        header.setBorder(new SeahorseEmptyBorder(0, 2.0f / 5, 0, 2.0f / 5));

        JLabel center = UIName.set(new JLabel(neutralText), "DeltaSelectPanel.3");
        center.setHorizontalAlignment(SwingConstants.CENTER);
        center.setHorizontalTextPosition(SwingConstants.CENTER);
        header.add(center, BorderLayout.CENTER);
        header.add(UIName.set(new JLabel(bearishText), "DeltaSelectPanel.6"), BorderLayout.EAST);
        return header;
    }

    /**
     * Listeners go on the slider, so they get that slider as the event source; isSourceOf accepts
     * it.
     */
    public void addChangeListener(ChangeListener l) {
        slider.addChangeListener(l);
    }

    /**
     * Throws IllegalArgumentException for values outside 25..75 and leaves the slider unchanged.
     */
    public void setValue(int value) {
        checkSlidedValue(value);
        slider.setValue(value);
    }

    public int getValue() {
        return slider.getValue();
    }

    public boolean isSourceOf(ChangeEvent event) {
        return this == event.getSource() || slider == event.getSource();
    }

    /**
     * Both bounds are inclusive, so 25 and 75 are accepted and 24 or 76 throw.
     */
    private static void checkSlidedValue(int initialValue) {
        if (initialValue < MIN_VALUE || initialValue > MAX_VALUE)
            throw new IllegalArgumentException(String.format(VALUE_LIMITS, MIN_VALUE, MAX_VALUE));
    }
}
