/*
 * Provides a drop-down panel color scheme built from a full color scheme. Header colors forward to
 * the panel scheme, while arrow button colors come through protected getters that read the toggle
 * arrow button scheme. The button scheme handed out is a view that calls back into those protected
 * getters, so a subclass that overrides one of them changes the color the button receives.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;

import java.awt.Color;

public class DropDownPanelColorSchemeAdapter implements DropDownPanelColorScheme {
    protected final DropDownPanelColorScheme defaultScheme;
    protected final ToggleArrowButtonColorScheme defaultButtonScheme;
    protected final ColorPalette colorPalette;

    /**
     * The three references are fetched once here. Replacing a part of the color scheme afterwards
     * is not picked up by this adapter.
     */
    public DropDownPanelColorSchemeAdapter(ColorScheme colorScheme) {
        this.defaultScheme = colorScheme.getDropDownPanelColorScheme();
        this.defaultButtonScheme = colorScheme.getToggleArrowButtonColorScheme();
        this.colorPalette = colorScheme.getColorPalette();
    }

    @Override
    public Color getHeaderBackgroundColor() {
        return defaultScheme.getHeaderBackgroundColor();
    }

    @Override
    public Color getHeaderBorderColor() {
        return defaultScheme.getHeaderBorderColor();
    }

    @Override
    public Color getStaticHeaderBackgroundColor() {
        return defaultScheme.getStaticHeaderBackgroundColor();
    }

    @Override
    public Color getStaticHeaderBorderColor() {
        return defaultScheme.getStaticHeaderBorderColor();
    }

    /**
     * Creates a new view object on each call. It holds no colors itself and asks the enclosing
     * adapter on every access, so subclass overrides take effect whenever a color is read.
     */
    @Override
    public ToggleArrowButtonColorScheme getButtonColorScheme() {
        return new ToggleArrowButtonColorScheme() {
            @Override
            public Color getLabelCollapsedColor() {
                return DropDownPanelColorSchemeAdapter.this.getLabelCollapsedColor();
            }

            @Override
            public Color getLabelExpandedColor() {
                return DropDownPanelColorSchemeAdapter.this.getLabelExpandedColor();
            }

            @Override
            public Color getLabelRolloverColor() {
                return DropDownPanelColorSchemeAdapter.this.getLabelRolloverColor();
            }

            @Override
            public Color getLabelDisabledColor() {
                return DropDownPanelColorSchemeAdapter.this.getLabelDisabledColor();
            }

            @Override
            public Color getIconCollapsedColor() {
                return DropDownPanelColorSchemeAdapter.this.getIconCollapsedColor();
            }

            @Override
            public Color getIconExpandedColor() {
                return DropDownPanelColorSchemeAdapter.this.getIconExpandedColor();
            }

            @Override
            public Color getIconRolloverColor() {
                return DropDownPanelColorSchemeAdapter.this.getIconRolloverColor();
            }
        };
    }

    /**
     * Each protected getter below forwards to the default button scheme. Each is the point a
     * subclass overrides to recolor the arrow button.
     */
    protected Color getLabelCollapsedColor() {
        return defaultButtonScheme.getLabelCollapsedColor();
    }

    protected Color getLabelExpandedColor() {
        return defaultButtonScheme.getLabelExpandedColor();
    }

    protected Color getLabelRolloverColor() {
        return defaultButtonScheme.getIconRolloverColor();
    }

    protected Color getLabelDisabledColor() {
        return defaultButtonScheme.getLabelDisabledColor();
    }

    protected Color getIconCollapsedColor() {
        return defaultButtonScheme.getIconCollapsedColor();
    }

    protected Color getIconExpandedColor() {
        return defaultButtonScheme.getIconExpandedColor();
    }

    protected Color getIconRolloverColor() {
        return defaultButtonScheme.getIconRolloverColor();
    }
}
