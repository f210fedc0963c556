/*
 * Shows where an order's price sits between the model's natural and middle prices, as a slider set
 * between two columns that each hold a text label and a price label. modelStateChanged reads the
 * model, puts the smaller of the two prices on the left and the larger on the right, and relabels
 * both sides. It then either moves the slider thumb to the order price or empties the slider,
 * showing an arrow on the side the price has left. Slider moves are forwarded to the caller's
 * listener, and getValue turns the thumb position back into a price. One shared lock stops the two
 * directions from feeding each other.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.SliderSizeSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.SliderTooltip;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PriceIndicator extends JPanel {
    private static final String NATURAL = LocalizerHook.getString_u("userbase.oeditor.PriceIndicator.Natural", "Nat");
    private static final String MIDDLE = LocalizerHook.getString_u("userbase.oeditor.PriceIndicator.Middle", "Mid");

    /**
     * The slider runs from 0 to SLIDER_MAX, and prices map linearly onto that range, so one step
     * is 1/10000 of the gap between the two bounds.
     */
    private static final int SLIDER_MAX = 10000;
    private static final float SLIDER_LENGTH_FS = 11f;
    private static final float SLIDER_INSET_FS = 0.1f;

    private static final ResourceGetter<ComponentColorScheme> TEXT_COLOR_SCHEME_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_106, ColorKey.B_205);
    private static final ResourceGetter<ComponentColorScheme> PRICE_COLOR_SCHEME_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_128, ColorKey.B_233);

    private static final ResourceGetter<Color> ICON_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_137, ColorKey.B_246);

    /**
     * One size scheme shared by all four labels: a fixed icon-to-text gap and label height.
     */
    private static final ResourceGetter<LabelSizeScheme> LABEL_SIZE_SCHEME_GETTER = new FixedResourceGetter<>(new LabelSizeSchemeImpl() {
        public Float getIconTextGap() {
            return 0.5f;
        }

        @Override
        public Float getLabelHeight() {
            return 1.1f;
        }
    });

    private final PriceIndicatorModel model;
    /**
     * Guards both modelStateChanged and the slider listener, so a thumb move made while applying
     * model state is not forwarded as a user change, and a model update fired from inside the
     * forwarded listener is not re-applied mid-change.
     */
    private final EventController lock = new EventController();

    private final CustomSlider slider;
    private final CustomLabel leftTextLabel;
    private final CustomLabel leftPriceLabel;
    private final CustomLabel rightTextLabel;
    private final CustomLabel rightPriceLabel;

    private final SeahorseColoredCharacterIcon leftOutOfRangeArrow;
    private final SeahorseColoredCharacterIcon rightOutOfRangeArrow;

    /**
     * The model listener is registered first and modelStateChanged runs last, so the labels and
     * thumb show the model's state as soon as the panel is built; roundStrategy is used only for
     * the tooltip text.
     */
    public PriceIndicator(PriceIndicatorModel model, ChangeListener changeListener, final RoundStrategy roundStrategy) {
        this.model = model;
        this.model.addChangeListener(e -> modelStateChanged());

        slider = UIName.set(new CustomSlider(0, 0, SLIDER_MAX, 0), "PriceIndicator.1");
        // Tooltip shows the rounded price under the thumb, e.g. with bounds 1.00 and 1.20, value
        // 5000 becomes 1.10 before rounding.
        SliderTooltip.install(slider, value -> formatPrice(roundStrategy.round(toPrice(value))));
        slider.setSizeSchemeGetter(new SingleResourceGetter<>(laf -> new SliderSizeSchemeAdapter(laf) {
            public Float getLength() {
                return SLIDER_LENGTH_FS;
            }
        }));
        slider.setBorder(new SeahorseEmptyBorder(0, SLIDER_INSET_FS, 0, SLIDER_INSET_FS));
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Skips changes caused by modelStateChanged calling setValue, so only user moves
                // reach changeListener.
                if (lock.busy()) {
                    return;
                }
                lock.enter();
                // The event's source is this anonymous listener, not the slider, so the receiver
                // should not rely on getSource.
                changeListener.stateChanged(new ChangeEvent(this));
                lock.leave();
            }
        });

        leftTextLabel = UIName.set(new CustomLabel(), "PriceIndicator.2");
        leftTextLabel.setColorSchemeGetter(TEXT_COLOR_SCHEME_GETTER);
        leftTextLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);
        // The two text labels get opposite orientations, mirroring the left and right sides.
        leftTextLabel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        leftPriceLabel = UIName.set(new CustomLabel(), "PriceIndicator.3");
        leftPriceLabel.setColorSchemeGetter(PRICE_COLOR_SCHEME_GETTER);
        leftPriceLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);

        rightTextLabel = UIName.set(new CustomLabel(), "PriceIndicator.4");
        rightTextLabel.setColorSchemeGetter(TEXT_COLOR_SCHEME_GETTER);
        rightTextLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);
        rightTextLabel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        rightPriceLabel = UIName.set(new CustomLabel(), "PriceIndicator.5");
        rightPriceLabel.setColorSchemeGetter(PRICE_COLOR_SCHEME_GETTER);
        rightPriceLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);

        leftOutOfRangeArrow = new SeahorseColoredCharacterIcon(IconFontCharacter.NARROW_ARROW_WEST, false, ICON_COLOR_GETTER);
        rightOutOfRangeArrow = new SeahorseColoredCharacterIcon(IconFontCharacter.NARROW_ARROW_EAST, false, ICON_COLOR_GETTER);

        // Each side column stacks its text label above its price label, and the slider in the
        // middle column spans both rows.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(leftTextLabel, gbc);
        add(leftPriceLabel, gbc);
        gbc.gridx = 1;
        gbc.gridheight = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        add(slider, gbc);
        gbc.gridx = 2;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(rightTextLabel, gbc);
        add(rightPriceLabel, gbc);

        modelStateChanged();
    }

    /**
     * False while the slider is empty, i.e. the order price or a bound is NaN, or the order price
     * is outside the bounds.
     */
    public boolean hasValue() {
        return !slider.isEmpty();
    }

    public JComponent getSlider() {
        return slider;
    }

    /**
     * Not passed through RoundStrategy, so callers get the raw interpolated price.
     */
    public double getValue() {
        return toPrice(slider.getValue());
    }

    /**
     * Returns at once if the lock is already held, which happens when the model changes from
     * inside the forwarded slider listener.
     */
    private void modelStateChanged() {
        if (lock.busy()) {
            return;
        }
        lock.enter();

        double leftPrice = getLeftPrice();
        double rightPrice = getRightPrice();
        double orderPrice = model.getOrderPrice();

        // When natural is above middle (or equal on a buy order), middle goes on the left and
        // natural on the right; otherwise the reverse.
        leftTextLabel.setText(isNatGreaterThanMid() ? MIDDLE : NATURAL);
        rightTextLabel.setText(isNatGreaterThanMid() ? NATURAL : MIDDLE);

        leftPriceLabel.setText(formatPrice(leftPrice));
        rightPriceLabel.setText(formatPrice(rightPrice));

        // Any NaN leaves no position to show, so the slider is emptied and no arrow is drawn.
        if (Double.isNaN(orderPrice) || Double.isNaN(model.getMiddlePrice()) || Double.isNaN(model.getNaturalPrice())) {
            slider.setEmpty(true);
            leftTextLabel.setIcon(null);
            rightTextLabel.setIcon(null);
        } else if (orderPrice < leftPrice) { // order price is out of bounds
            slider.setEmpty(true);
            leftTextLabel.setIcon(leftOutOfRangeArrow);
            rightTextLabel.setIcon(null);
        } else if (orderPrice > rightPrice) { // order price is out of bounds
            slider.setEmpty(true);
            leftTextLabel.setIcon(null);
            rightTextLabel.setIcon(rightOutOfRangeArrow);
        } else { // order price is inside the bounds
            slider.setEmpty(false);
            // Done under the lock, so this setValue does not reach changeListener.
            slider.setValue(toSliderValue(orderPrice));
            leftTextLabel.setIcon(null);
            rightTextLabel.setIcon(null);
        }

        lock.leave();
    }

    /**
     * On equal prices the side decides the order: a buy order is treated as natural above middle,
     * a sell order as below.
     */
    private boolean isNatGreaterThanMid() {
        if (TosMath.equals(model.getNaturalPrice(), model.getMiddlePrice())) {
            return model.isBuyOrder();
        }
        return model.getNaturalPrice() > model.getMiddlePrice();
    }

    private double getLeftPrice() {
        return isNatGreaterThanMid() ? model.getMiddlePrice() : model.getNaturalPrice();
    }

    private double getRightPrice() {
        return isNatGreaterThanMid() ? model.getNaturalPrice() : model.getMiddlePrice();
    }


    private String formatPrice(double price) {
        return SpreadUtil.getFormat(DoubleFormatGroup.PRICE, model.getComposite()).format(price);
    }

    /**
     * Linear map from price to thumb position, e.g. bounds 1.00 and 1.20 with price 1.05 give
     * round(10000 × 0.05 / 0.20) = 2500; equal bounds give 0 so there is no division by zero.
     */
    private int toSliderValue(double price) {
        double leftPrice = getLeftPrice();
        double rightPrice = getRightPrice();

        if (TosMath.compare(leftPrice, rightPrice) == 0) {
            return 0;
        }
        return (int) Math.round(SLIDER_MAX * (price - leftPrice) / (rightPrice - leftPrice));
    }

    /**
     * Inverse of toSliderValue, clamped to the bounds at both ends, e.g. 2500 with bounds 1.00 and
     * 1.20 gives 1.00 + 0.20 × 2500 / 10000 = 1.05.
     */
    private double toPrice(int sliderValue) {
        double leftPrice = getLeftPrice();
        double rightPrice = getRightPrice();

        if (sliderValue <= 0) {
            return leftPrice;
        }

        if (sliderValue >= SLIDER_MAX) {
            return rightPrice;
        }

        return leftPrice + (rightPrice - leftPrice) * sliderValue / SLIDER_MAX;
    }

    /**
     * Supplied by the caller and applied only to the price shown in the slider tooltip.
     */
    public interface RoundStrategy {
        double round(double price);
    }
}
