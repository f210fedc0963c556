/*
 * Shows one countdown unit as a flip card with a localized unit label beneath. Two stacked
 * FlippingPanels form the card: flipOut holds the value being shown and flipIn the next lower
 * value, wrapping from 0 to the unit's maximum, and one slider position drives both. A unit must
 * be set through a setAs method before setNumber or resetDisplay, because number formatting reads
 * it. The pixel size unit comes from the current look and feel and is recomputed when it changes.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class FlippingNumberPanel extends JComponent implements LAFAware {
    @NonNls
    private static final String TWO_DIGIT_FORMAT = "%02d";
    @NonNls
    private static final String FREE_FORMAT = "%d";
    private final FlippingPanel flipIn;
    private final FlippingPanel flipOut;
    private final CustomLabel suffixLabel;
    private final LAFAwareColorPalette palette;
    private final FontSize fontSize;
    private final FontSize suffixFontSize;
    private TimeUnit timeUnit;
    private int sizeUnit;

    /**
     * maxValue is the value shown after 0 wraps, and isTwoDigit pads minutes and seconds to two
     * digits while days and hours use plain digits.
     */
    enum TimeUnit {
        DAY("userbase.homescreentab.widgets.time.ui.flippingnumberpanel.Days", "DAYS", 7, false),
        HOUR("userbase.homescreentab.widgets.time.ui.flippingnumberpanel.Hours", "HOURS", 23, false),
        MINUTE("userbase.homescreentab.widgets.time.ui.flippingnumberpanel.Mins", "MINS", 59, true),
        SECOND("userbase.homescreentab.widgets.time.ui.flippingnumberpanel.Secs", "SECS", 59, true);

        private final String name;
        private final boolean isTwoDigit;
        private final int maxValue;

        TimeUnit(String name, String defaultName, int maxValue, boolean isTwoDigit) {
            // Labels are resolved once at enum initialization, falling back to the given default.
            this.name = LocalizerHook.getString_u(name, defaultName);
            this.maxValue = maxValue;
            this.isTwoDigit = isTwoDigit;
        }
    }

    public FlippingNumberPanel(LAFAwareColorPalette palette, FontSize fontSize, FontSize suffixFontSize) {
        this.palette = palette;
        this.fontSize = fontSize;
        this.suffixFontSize = suffixFontSize;
        setLayout(new BorderLayout());
        // The size unit is computed first because both flip halves are built with it.
        sizeUnit = getInitSizeUnit();
        flipIn = new FlippingPanel(true, palette, sizeUnit);
        flipOut = new FlippingPanel(false, palette, sizeUnit);
        suffixLabel = createSuffixLabel();
        add(flipIn, BorderLayout.CENTER);
        // BorderLayout lays out only the last component added at CENTER, so flipIn stays a child
        // whose bounds come from the explicit setSize calls instead.
        add(flipOut, BorderLayout.CENTER);
        add(suffixLabel, BorderLayout.SOUTH);
    }

    private CustomLabel createSuffixLabel() {
        CustomLabel label = UIName.set(new CustomLabel(), "FlippingNumberPanel.1");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFontSettings(new FontSettings(suffixFontSize));
        label.setColorSchemeGetter(LAFAwareColorPalette.getDefaultSuffixGetter());
        return label;
    }

    protected int getInitSizeUnit() {
        return calculateFontSizeUnit(LAFUtil.getCurrent(this));
    }

    private int calculateFontSizeUnit(SeahorseLookAndFeel laf) {
        ScaleScheme scaleScheme = laf.getScaleScheme();
        ControlsSizeScheme controlsSizeScheme = laf.getControlsSizeScheme();
        // scale is this FontSize's size as a fraction of the regular font size, which the resolver
        // then turns into pixels.
        float scale = fontSize.scale(scaleScheme, controlsSizeScheme.getFontScaleSizeScheme()) / scaleScheme.getRegularFontSize();
        return laf.getFontSizeResolver().convertFontSizeToPixels(scale);
    }

    private void setPanelTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        suffixLabel.setText(timeUnit.name);
    }

    public FlippingNumberPanel setAsDayPanel() {
        setPanelTimeUnit(TimeUnit.DAY);
        return this;
    }

    public FlippingNumberPanel setAsHourPanel() {
        setPanelTimeUnit(TimeUnit.HOUR);
        return this;
    }

    public FlippingNumberPanel setAsMinutePanel() {
        setPanelTimeUnit(TimeUnit.MINUTE);
        return this;
    }

    public FlippingNumberPanel setAsSecondPanel() {
        setPanelTimeUnit(TimeUnit.SECOND);
        return this;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        palette.lookAndFeelUpdated(laf);
        sizeUnit = calculateFontSizeUnit(laf);
        flipIn.updateScale(sizeUnit);
        flipOut.updateScale(sizeUnit);
    }

    public void setDisplayBackground(String bgLabel) {
        flipIn.setDisplayBackground(bgLabel);
        flipOut.setDisplayBackground(bgLabel);
        suffixLabel.setColorSchemeGetter(LAFAwareColorPalette.getSuffixGetter(bgLabel));
    }

    public void setNumber(int number) {
        String flipOutNumberString = getNumberString(number);
        // wasReset holds after resetDisplay, when both halves show the same string; otherwise the
        // halves are rebuilt only when the shown value changes.
        boolean wasReset = flipOut.getNumber().equals(flipIn.getNumber());
        boolean displayNumberChanged = !flipOut.getNumber().equals(flipOutNumberString);
        if (wasReset || displayNumberChanged) {
            setSize(getPreferredSize());
            flipOut.setNumber(flipOutNumberString);
            // Worked for MINUTE: 5 gives flipOut "05" and flipIn "04", and 0 gives "00" and "59";
            // for DAY, 0 gives "0" and "7".
            String flipInNumberString = getNumberString(number == 0 ? timeUnit.maxValue : number - 1);
            flipIn.setNumber(flipInNumberString);
            // Each new pair starts with the slider at 0.
            setSliderPos(0.0);
        }
    }

    private String getNumberString(int number) {
        String numberFormat = timeUnit.isTwoDigit ? TWO_DIGIT_FORMAT : FREE_FORMAT;
        return String.format(numberFormat, number);
    }

    public void setSliderPos(double sliderPos) {
        flipIn.setSliderPos(sliderPos);
        flipOut.setSliderPos(sliderPos);
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = flipOut.getPreferredSize();
        // Height adds the label's height under the card.
        dim.height += suffixLabel.getPreferredSize().height;
        return dim;
    }

    /**
     * Both halves get the full size here; flipIn later shrinks itself as the slider moves.
     */
    @Override
    public void setSize(Dimension size) {
        super.setSize(size);
        flipIn.setSize(size);
        flipOut.setSize(size);
    }

    public void showAnimation(double sliderPos) {
        setSliderPos(sliderPos);
    }

    /**
     * Settling goes through setNumber, so a value already shown leaves the halves and slider
     * untouched unless the panel was just reset.
     */
    public void stopAnimation(int number) {
        setNumber(number);
    }

    /**
     * Both halves get the same string unconditionally, which makes the next setNumber take the
     * wasReset path.
     */
    public void resetDisplay(int number) {
        String flipOutNumberString = getNumberString(number);
        setSize(getPreferredSize());
        flipOut.setNumber(flipOutNumberString);
        flipIn.setNumber(flipOutNumberString);
        setSliderPos(0.0);
    }
}
