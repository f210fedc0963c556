/*
 * Renders a Buy or Sell dashboard button, with a quote label stacked above a localized caption, in
 * green for BUY and red for SELL. updateQuote shows the ask for BUY and the bid for SELL, and it
 * hides the quote when there is no quote or the price is NaN. splitQuoteText splits the formatted
 * price into a small prefix, big middle digits and a small suffix, and getQuoteTokens picks the
 * digit counts from the instrument type, precision and increment. setSizes supplies the sizes,
 * fonts and colors.
 */
package com.fenvetro.tos.ui.user.dashboard;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;

public class DashboardButton extends CustomButton {

    private static final String BUY_TEXT = LocalizerHook.getString_u(
            "userbase.dashboard.DashboardButton.BuyText", "Buy");

    private static final String SELL_TEXT = LocalizerHook.getString_u(
            "userbase.dashboard.DashboardButton.SellText", "Sell");

    /**
     * The dark and bright variants return the same red scheme, so the button keeps one color
     * whichever variant is used.
     */
    private static final ResourceGetter<ButtonColorScheme> RED_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getRedButtonColorScheme();
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getRedButtonColorScheme();
        }
    };

    private static final ResourceGetter<ButtonColorScheme> GREEN_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getGreenButtonColorScheme();
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getGreenButtonColorScheme();
        }
    };

    private final DashboardQuoteLabel quoteLabel = UIName.set(new DashboardQuoteLabel(), "DashboardButton.2");
    private final CustomLabel textLabel = UIName.set(new CustomLabel(), "DashboardButton.1");
    private final Type type;

    public enum Type {BUY, SELL}

    public DashboardButton(Type type) {
        this.type = type;

        textLabel.setText(type == Type.BUY ? BUY_TEXT : SELL_TEXT);

        setColorSchemeGetter(type == Type.BUY ? GREEN_COLOR_SCHEME_GETTER : RED_COLOR_SCHEME_GETTER);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // A fixed gridx with the default relative gridy places each added component below the
        // previous one, so the quote sits above the caption.
        gbc.gridx = 0;
        add(quoteLabel, gbc);
        add(textLabel, gbc);
    }

    public void updateQuote(ContextDescriptor cd, FullQuote fq) {
        updateQuoteText(cd, fq);
    }

    public void setSizes(float width, float height, float smallDigitScale, float bigDigitScale, float labelScale, float quoteLabelTopMargin, float quoteLabelBottomMargin) {
        setSizeSchemeGetter(new FixedResourceGetter<>(new ButtonSizeSchemeImpl(0, 0, width, height)));
        // The caption height is 1.3 times its font scale, so a label scale of 10 gives a height of
        // 13.
        textLabel.setSizeSchemeGetter(new FixedResourceGetter<>(new LabelSizeSchemeImpl() {
            @Override
            public Float getLabelHeight() {
                return labelScale * 1.3f;
            }
        }));
        quoteLabel.setFontSize(smallDigitScale, bigDigitScale, smallDigitScale);
        textLabel.setFontSettings(new FontSettings(new FontSize(labelScale)));
        quoteLabel.setBorder(new SeahorseEmptyBorder(quoteLabelTopMargin, 0, quoteLabelBottomMargin, 0));

        // DashboardQuoteLabel.setColorSchemeGetter passes this getter on to its three inner
        // labels.
        quoteLabel.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_201));
        textLabel.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_201));
    }

    private void updateQuoteText(ContextDescriptor cd, FullQuote fq) {
        // A null quote and a NaN price are treated alike, and the label is hidden rather than
        // showing an empty price.
        double value = fq == null ? Double.NaN : (type == Type.SELL ? fq.getBid() : fq.getAsk());
        if (fq == null || Double.isNaN(value)) {
            quoteLabel.setVisible(false);
        } else {
            quoteLabel.setVisible(true);
            String[] tokens = getQuoteTokens(cd, fq, value);
            quoteLabel.setText(tokens[0], tokens[1], tokens[2]);
        }
    }

    /**
     * Returns the prefix, big and suffix tokens. middleOffset is the digit count from the end
     * where the big part starts, and suffixOffset is where the suffix starts, with 0 meaning no
     * suffix.
     */
    private static String[] getQuoteTokens(ContextDescriptor cd, FullQuote fq, double value) {
        DoubleFormat quoteFormat = fq.getQuoteFormat(true);
        String quoteString = quoteFormat.format(value);

        double increment = fq.getPriceIncrement();
        boolean fxFracPips = PriceIncrementsUtil.isFractionalPipsSupported(fq.getInstrument());
        int middleOffset = 2;
        int suffixOffset = 0;
        if (fq.getInstrument() != null && fq.getInstrument().getType().isEquity()) {
            // for Equity instruments format is: <1Dig> <2Dig> [<Remaining>]
            int pricePrecision = fq.getInstrument().getPriceIncrements().getPricePrecision();
            // The precision is raised to the format's minimum, so a precision of 2 with a minimum
            // of 4 becomes 4.
            pricePrecision = Math.max(pricePrecision, quoteFormat.getMinPrecision());
            // With precision 4, offsets 4 and 2 split "12.3456" into "12.", "34" and "56". At
            // precision 2 or less the defaults split "12.34" into "12." and "34", with an empty
            // suffix.
            if (pricePrecision > 2) {
                middleOffset = pricePrecision;
                suffixOffset = middleOffset - 2;
            }
        } else {
            // <1Dig> <2Dig> [<1/4th>] [<Remaining>]
            middleOffset = (increment == 1 / 256.0 || increment == 1 / 128.0 || increment == 1 / 64.0 || fxFracPips) ?
                    3 : 2;
            // for fractional increment where we can have fractional pips we should correctly process single-digit last numbers
            if (fxFracPips && fq.getInstrument() != null) {
                PriceIncrements minPriceIncs = PriceIncrementsUtil.getMinimumPriceIncrements(cd, fq.getInstrument());
                // When TosMath.compare reports the minimum increment as larger than the quote's
                // increment, the last digit is split off as a suffix. Offsets 3 and 1 then turn
                // "1.23456" into "1.23", "45" and "6".
                if (TosMath.compare(minPriceIncs.getPriceIncrement(), increment) > 0) {
                    suffixOffset = 1;
                }
            }
        }
        return DashboardButton.splitQuoteText(quoteString, middleOffset, suffixOffset);
    }


    /**
     * Splits given string into {@code digitOffsets.length + 1} tokens.
     * Each non-zero offset is a count of digits from the end of the string;
     * the token for that offset starts at the digit where the count is reached
     * and runs up to the start of the token after it.
     * Trailing zero offsets are skipped and leave their tokens empty;
     * the remaining head of the string goes into the token before the last split.
     */
    public static String[] splitQuoteText(String text, int... digitOffsets) {
        // Every token starts empty, so an offset that is never reached leaves "" rather than null.
        String[] result = new String[digitOffsets.length + 1];
        Arrays.fill(result, "");

        int oi = digitOffsets.length - 1;
        // Zero offsets at the end are skipped, so they never produce a zero-length split.
        for (; oi >= 0 && digitOffsets[oi] == 0; oi--) ; // skip trailing zeroes
        int prevPos = text.length();
        int digitCount = 0;
        // Scans from right to left and counts only digits; a separator such as '.' is not counted
        // and lands in the token to its left.
        for (int ci = text.length() - 1; ci >= 0 && oi >= 0; ci--) {
            char ch = text.charAt(ci);
            if (Character.isDigit(ch)) {
                digitCount++;
            }
            // Offsets are consumed from the last one backwards, so each must be larger than the
            // one after it, as in (3, 1).
            if (digitOffsets[oi] == digitCount) {
                result[oi + 1] = text.substring(ci, prevPos);
                prevPos = ci;
                oi--;
            }
        }
        // Whatever is left goes to the token of the first offset not reached. For example, "1.2"
        // with offsets (3, 1) gives "", "1." and "2".
        result[oi + 1] = text.substring(0, prevPos);
        return result;
    }
}
