/*
 * A component border that passes its color schemes, state providers and sizing on to
 * DefaultComponentBorder, and supplies the compound-border type used for inverted drawing. The
 * public constructors differ in where sizing comes from. The six-argument form delegates with null
 * arc multipliers, clipping on and standard rounding. The seven-argument form reads every size
 * value from a ButtonSizeScheme. The ten-argument form fixes the thickness slot at 0.1f. The
 * protected constructor wraps borders that are already built instead of schemes.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.InnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

/**
 * T is the component type whose focus and button state the two providers read.
 */
public class DefaultSeahorseComponentBorder<T extends JComponent> extends DefaultComponentBorder<T> {

    /**
     * Convenience form that delegates with no arc multipliers, focus background clipping on and
     * standard rounding.
     */
    public DefaultSeahorseComponentBorder(FontSizeConverter fontSizeConverter,
                                          FocusColorScheme focusColorScheme,
                                          BorderColorScheme borderColorScheme,
                                          InnerGlowColorScheme innerGlowColorScheme,
                                          FocusStateProvider<T> focusStateProvider,
                                          ButtonStateProvider<T> buttonStateProvider) {
        this(fontSizeConverter,
                focusColorScheme,
                borderColorScheme,
                innerGlowColorScheme,
                focusStateProvider,
                buttonStateProvider,
                null,
                null,
                true,
                Rounding.STANDARD

        );
    }

    /**
     * Takes every size-related value from one ButtonSizeScheme, so the scheme must be non-null.
     * Here the border thickness comes from the scheme, not from the fixed value the ten-argument
     * constructor uses.
     */
    public DefaultSeahorseComponentBorder(FontSizeConverter fontSizeConverter,
                                          FocusColorScheme focusColorScheme,
                                          BorderColorScheme borderColorScheme,
                                          InnerGlowColorScheme innerGlowColorScheme,
                                          FocusStateProvider<T> focusStateProvider,
                                          ButtonStateProvider<T> buttonStateProvider,
                                          ButtonSizeScheme buttonSizeScheme) {
        super(fontSizeConverter,
                focusColorScheme,
                borderColorScheme,
                innerGlowColorScheme,
                focusStateProvider,
                buttonStateProvider,
                buttonSizeScheme.getBorderThickness(),
                buttonSizeScheme.getBorderArcMultiplier(),
                buttonSizeScheme.getFocusArcMultiplier(),
                buttonSizeScheme.isClipFocusBackground(),
                buttonSizeScheme.getRounding());
    }

    /**
     * The arc multipliers are boxed Floats so that null can be passed, as the six-argument
     * constructor does. The focus and inner-glow color schemes may also be null.
     */
    public DefaultSeahorseComponentBorder(FontSizeConverter fontSizeConverter,
                                          @Nullable FocusColorScheme focusColorScheme,
                                          BorderColorScheme borderColorScheme,
                                          @Nullable InnerGlowColorScheme innerGlowColorScheme,
                                          FocusStateProvider<T> focusStateProvider,
                                          ButtonStateProvider<T> buttonStateProvider,
                                          Float borderArcMultiplier,
                                          Float focusArcMultiplier,
                                          boolean clipFocusBackground,
                                          Rounding rounding) {

        // 0.1f fills the border-thickness slot, which the size-scheme constructor fills from
        // ButtonSizeScheme.getBorderThickness().
        super(fontSizeConverter,
                focusColorScheme,
                borderColorScheme,
                innerGlowColorScheme,
                focusStateProvider,
                buttonStateProvider,
                0.1f,
                borderArcMultiplier,
                focusArcMultiplier,
                clipFocusBackground,
                rounding
        );
    }

    /**
     * Wraps outside and inside borders that are already built. Only the converter, focus provider
     * and border colors are passed on, so no inner-glow scheme or button state provider reaches
     * the parent by this route.
     */
    protected DefaultSeahorseComponentBorder(Border outsideBorder,
                                             Border insideBorder,
                                             FontSizeConverter fontSizeConverter,
                                             FocusStateProvider<T> focusStateProvider,
                                             BorderColorScheme borderColorScheme) {
        super(outsideBorder,
                insideBorder,
                fontSizeConverter,
                focusStateProvider,
                borderColorScheme
        );
    }

    /**
     * Returns the LAF-aware subclass, so compound borders built for inverted drawing also carry
     * the LAFAwareCompoundBorder type.
     */
    @Override
    protected Border createInvertDrawingCompoundBorder(Border outsideBorder, Border insideBorder) {
        return new SeahorseInvertDrawingCompoundBorder(outsideBorder, insideBorder);
    }

}
