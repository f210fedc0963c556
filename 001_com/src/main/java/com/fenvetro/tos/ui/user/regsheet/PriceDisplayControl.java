/*
 * Panel with two labels side by side on one line, a main text and a smaller suffix, that shows a
 * value and offers its full text as a tooltip when it is cut off. Color schemes go to the panel
 * and both labels together, while fonts are set on each label separately.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.SwingConstants;

/**
 * Display prices according to L&F. Prices can be split into two parts: the main part
 * and the suffix (the latter is displayed in a smaller font).
 */
public class PriceDisplayControl extends CustomPanel {
    protected final CustomLabel mainLabel;
    protected final CustomLabel suffixLabel;
    /** Stores last known value */
    protected Object value;

    /**
     * @param align {@link SwingConstants#CENTER} centers the content, {@link SwingConstants#RIGHT}
     *              and {@link SwingConstants#EAST} align it right, any other value aligns it left.
     */
    public PriceDisplayControl(int align) {
        setLayout(new OneLineFlowLayout(convertAlignment(align), true, true, 0, 0));
        add(mainLabel = UIName.set(new CustomLabel(), "PriceDisplayControl.1"));
        add(suffixLabel = UIName.set(new CustomLabel(), "PriceDisplayControl.2"));
        // The suffix starts in the small font; setFontSettings later changes only the main label.
        setSuffixFontSettings(FontSettings.SMALL_FONT_SETTINGS);
    }

    public PriceDisplayControl() {
        this(SwingConstants.LEFT);
    }

    /**
     * Values not listed fall to the default, so for example SwingConstants.LEADING or TRAILING
     * align left.
     */
    private static OneLineFlowLayout.Align convertAlignment(int align) {
        switch (align) {
        case SwingConstants.CENTER:
            return OneLineFlowLayout.Align.CENTER;

        case SwingConstants.EAST:
        case SwingConstants.RIGHT:
            return OneLineFlowLayout.Align.RIGHT;

        default:
            return OneLineFlowLayout.Align.LEFT;
        }
    }

    public void setValue(Object value) {
        // The value is stored even when the labels are not updated: a SplitFormattedValue whose
        // parts are null or not exactly two leaves both labels showing their previous text. Any
        // other value goes wholly into the main label with an empty suffix, and it must not be
        // null, since toString is called on it.
        this.value = value;
        if (value instanceof SplitFormattedValue) {
            SplitFormattedValue fv = (SplitFormattedValue) value;
            String[] vs = fv.getValues();
            if (vs != null && vs.length == 2) {
                mainLabel.setText(vs[0]);
                suffixLabel.setText(vs[1]);
            }
        } else {
            suffixLabel.setText("");
            mainLabel.setText(value.toString());
        }
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String getToolTipText() {
        Object value = getValue();
        // A tooltip appears only when the text is cut: with a preferred width of 120 and an actual
        // width of 80, value.toString() is returned, while a width of 0, before layout, gives
        // null.
        if (value != null && getFont() != null && getWidth() > 0 && getPreferredSize().width > getWidth())
            return value.toString();
        else
            return null;
    }

    @Override
    public void setToolTipText(String text) {
        mainLabel.setToolTipText(text);
        suffixLabel.setToolTipText(text);
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        super.setColorSchemeGetter(colorSchemeGetter);
        mainLabel.setColorSchemeGetter(colorSchemeGetter);
        suffixLabel.setColorSchemeGetter(colorSchemeGetter);
    }

    public void setFontSettings(FontSettings fontSettings) {
        mainLabel.setFontSettings(fontSettings);
    }

    public void setSuffixFontSettings(FontSettings suffixFontSettings) {
        suffixLabel.setFontSettings(suffixFontSettings);
    }
}
