/*
 * Paints a table focus border whose thickness and focus and error colors come from the current
 * look and feel, and which can also paint in an inactive color when the base border would paint
 * nothing. lookAndFeelUpdated writes the inherited thickness, focusColor and errorColor fields, so
 * it has to run before painting for them to reflect the scheme. getBorderInsets then keeps only
 * the base border's side insets.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.border.TableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

public class SeahorseTableFocusBorder extends TableFocusBorder implements LAFAware {
    private Color inactiveColor;

    private static final ResourceGetter<Color> FOCUS_COLOR_GETTER = new SingleResourceGetter<>(laf ->
        laf.getColorScheme().getTableColorScheme().getFocusColorScheme().getFocusColor());

    private static final ResourceGetter<Color> ERROR_COLOR_GETTER = new SingleResourceGetter<>(laf ->
        laf.getColorScheme().getFocusErrorColorScheme().getFocusColor());

    /**
     * Thickness in font-size units, 0.1 by default; each look-and-feel update converts it to
     * pixels, so the width follows the font scale.
     */
    protected final float thicknessFs;

    public SeahorseTableFocusBorder() {
        this(0.1f);
    }

    public SeahorseTableFocusBorder(float thicknessFs) {
        this.thicknessFs = thicknessFs;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        thickness = laf.getFontSizeResolver().convertFontSizeToPixels(thicknessFs);
        focusColor = LAFUtil.resolve(laf, FOCUS_COLOR_GETTER);
        errorColor = LAFUtil.resolve(laf, ERROR_COLOR_GETTER);
    }

    // keeps only the left and right insets of the base border
    @Override
    public Insets getBorderInsets(Component c) {
        Insets superInsets = super.getBorderInsets(c);
        return new Insets(0, superInsets.left, 0, superInsets.right);
    }

    /**
     * Null turns inactive painting off again; the change shows on the next paint.
     */
    public void setInactiveColor(Color color) {
        this.inactiveColor = color;
    }

    public float getThicknessFs() {
        return thicknessFs;
    }

    @Override
    protected boolean paintBorderNeeded() {
        // The border also paints while the base condition is false, as long as an inactive color
        // is set.
        return super.paintBorderNeeded() || inactiveColor != null;
    }

    @Override
    protected Color getCurrentColor() {
        // This calls the base paintBorderNeeded, not the override above. If the base would paint,
        // its color wins; otherwise the inactive color is used, which is non-null whenever
        // painting was needed.
        return super.paintBorderNeeded() ? super.getCurrentColor() : inactiveColor;
    }
}
