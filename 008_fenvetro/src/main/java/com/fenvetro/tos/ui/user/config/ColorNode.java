/*
 * Persists a Color as the decimal form of its packed ARGB integer and rebuilds it with alpha kept.
 */
package com.fenvetro.tos.ui.user.config;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

public class ColorNode extends SimpleNode<Color> {

    public ColorNode(@NonNls String name, Color defValue) {
        super(name, defValue);
    }

    public ColorNode(@NonNls String name) {
        this(name, null);
    }

    @Override
    protected String encode(Color val) {
        return val == null ? null : String.valueOf(val.getRGB());
    }

    @Override
    protected Color decode(String value) {
        try {
            // The true flag reads the top byte as alpha. Integer.parseInt also throws
            // NumberFormatException for null, so a missing value returns defValue too.
            return new Color(Integer.parseInt(value), true);
        } catch (NumberFormatException ignore) {
            return defValue;
        }
    }

}
