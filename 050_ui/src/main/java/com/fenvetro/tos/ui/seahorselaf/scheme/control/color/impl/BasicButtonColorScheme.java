/*
 * Resolves a button's background and foreground colors from a color palette, for each interaction
 * state and selection. The Builder stores palette keys with alpha: one per ComponentState for
 * backgrounds and one per role for foregrounds. build(palette, ...) turns these keys into palette
 * functions and hands the focus and border schemes to AbstractButtonColorScheme. A background
 * lookup walks a fallback chain across states and selection until it finds a function, and it ends
 * at the palette's transparent color. Each optional foreground getter defers to the superclass
 * method when its function is null, and every getter applies its function to the palette on each
 * call.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.AlphaColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class BasicButtonColorScheme extends AbstractButtonColorScheme {
    
    /**
     * Background functions keyed by state, for unselected buttons. A state without an entry is
     * resolved by the fallback in getBackgroundFunction.
     */
    private final Map<ComponentState, Function<ColorPalette, Color>> backgroundFunctions;
    /**
     * The same map for selected buttons. A miss here can end in a lookup in the unselected map.
     */
    private final Map<ComponentState, Function<ColorPalette, Color>> backgroundSelectedFunctions;
    
    /**
     * The only foreground function that build requires, so its getter has no fallback.
     */
    private final Function<ColorPalette, Color> foregroundFunction;
    /**
     * When any of these nullable foreground functions is null, its getter defers to the matching
     * AbstractButtonColorScheme method.
     */
    @Nullable
    private final Function<ColorPalette, Color> foregroundHoverFunction;
    @Nullable
    private final Function<ColorPalette, Color> foregroundPressedFunction;
    @Nullable
    private final Function<ColorPalette, Color> foregroundSelectedFunction;
    @Nullable
    private final Function<ColorPalette, Color> foregroundDisabledFunction;
    @Nullable
    private final Function<ColorPalette, Color> focusedForegroundFunction;
    @Nullable
    private final Function<ColorPalette, Color> focusedForegroundHoverFunction;
    @Nullable
    private final Function<ColorPalette, Color> focusedForegroundPressedFunction;
    @Nullable
    private final Function<ColorPalette, Color> focusedForegroundSelectedFunction;

    /**
     * Private, so instances come only from Builder.build. The two nullable schemes are passed
     * straight to the superclass.
     */
    private BasicButtonColorScheme(ColorPalette colorPalette, @Nullable FocusColorScheme focusColorScheme, 
            @Nullable BorderColorScheme borderColorScheme, 
            Map<ComponentState, Function<ColorPalette, Color>> backgroundFunctions, 
            Map<ComponentState, Function<ColorPalette, Color>> backgroundSelectedFunctions, 
            Function<ColorPalette, Color> foregroundFunction, 
            @Nullable Function<ColorPalette, Color> foregroundHoverFunction, 
            @Nullable Function<ColorPalette, Color> foregroundPressedFunction, 
            @Nullable Function<ColorPalette, Color> foregroundSelectedFunction, 
            @Nullable Function<ColorPalette, Color> foregroundDisabledFunction, 
            @Nullable Function<ColorPalette, Color> focusedForegroundFunction, 
            @Nullable Function<ColorPalette, Color> focusedForegroundHoverFunction, 
            @Nullable Function<ColorPalette, Color> focusedForegroundPressedFunction, 
            @Nullable Function<ColorPalette, Color> focusedForegroundSelectedFunction) {
        super(colorPalette, focusColorScheme, borderColorScheme);
        // Both maps are copied into new EnumMaps, so later changes to the caller's map do not
        // reach this scheme. The isEmpty test is needed because new EnumMap<>(Map) throws
        // IllegalArgumentException for an empty map that is not itself an EnumMap, since it has no
        // key type to take. An empty input therefore gets a fresh EnumMap for ComponentState
        // instead.
        this.backgroundFunctions = !backgroundFunctions.isEmpty() ? new EnumMap<>(backgroundFunctions) : 
            new EnumMap<>(ComponentState.class);
        this.backgroundSelectedFunctions = !backgroundSelectedFunctions.isEmpty() ? 
                new EnumMap<>(backgroundSelectedFunctions) : new EnumMap<>(ComponentState.class);
        this.foregroundFunction = foregroundFunction;
        this.foregroundHoverFunction = foregroundHoverFunction; 
        this.foregroundPressedFunction = foregroundPressedFunction; 
        this.foregroundSelectedFunction = foregroundSelectedFunction; 
        this.foregroundDisabledFunction = foregroundDisabledFunction;
        this.focusedForegroundFunction = focusedForegroundFunction;
        this.focusedForegroundHoverFunction = focusedForegroundHoverFunction;
        this.focusedForegroundPressedFunction = focusedForegroundPressedFunction;
        this.focusedForegroundSelectedFunction = focusedForegroundSelectedFunction;
    }

    @Override
    public Color getBackgroundColor(ComponentState state, boolean selected) {
        return getBackgroundFunction(state, selected).apply(colorPalette);
    }

    /**
     * Loops until a function is found, changing the state or the selected flag after each miss.
     * PRESSED falls to HOVER, and HOVER falls to NORMAL, with selection kept. A selected DISABLED
     * falls to an unselected DISABLED, and an unselected DISABLED falls to NORMAL. A selected
     * NORMAL falls to an unselected NORMAL, and a miss there ends in the transparent color. Each
     * step either moves toward NORMAL or clears selected, so the loop always ends.
     */
    private Function<ColorPalette, Color> getBackgroundFunction(ComponentState state, boolean selected) {
        // Example: PRESSED and selected, with only an unselected NORMAL entry, tries
        // PRESSED/selected, then HOVER/selected, then NORMAL/selected, and returns
        // NORMAL/unselected. An unselected PRESSED entry would be skipped on this path, because
        // selection is only dropped at NORMAL.
        while (true) {
            Map<ComponentState, Function<ColorPalette, Color>> functions = selected ? backgroundSelectedFunctions : 
                backgroundFunctions;
            Function<ColorPalette, Color> function = functions.get(state);
            if (function != null) {
                return function;
            }
            // Each break leaves only the switch, so the while loop retries the lookup with the
            // updated state or selected flag. The default case matches NORMAL and any state not
            // named in a case, even though it is written first.
            switch (state) {
                default:
                    if (selected) {
                        // no selected color for this state, try the unselected one
                        selected = false;
                        break;
                    }
                    // An unselected miss on NORMAL or on an unnamed state goes straight to the
                    // palette's transparent color, given as a method reference rather than a
                    // stored function. Unnamed states never fall back to NORMAL.
                    return ColorPalette::getTransparent;
                case PRESSED:
                    state = ComponentState.HOVER;
                    break;
                case HOVER:
                   state = ComponentState.NORMAL;
                   break;
               // A selected DISABLED button never uses the selected NORMAL color: it drops
               // selection first, and then falls to unselected NORMAL.
               case DISABLED:
                   if (selected) {
                       // no selected disabled color, try the unselected disabled one
                       selected = false;
                       break;
                   }
                   state = ComponentState.NORMAL;
                   break;
            }
        }
    }
    
    // ColorScheme
    @Override
    public Color getBackgroundColor() {
        // The plain background is the unselected NORMAL one. It is transparent when no unselected
        // NORMAL entry was set.
        return getBackgroundColor(ComponentState.NORMAL, false);
    }

    // ButtonColorScheme
    @Override
    public Color getButtonBackgroundHoverColor() {
        return getBackgroundColor(ComponentState.HOVER, false);
    }

    @Override
    public Color getButtonBackgroundPressedColor() {
        return getBackgroundColor(ComponentState.PRESSED, false);
    }

    @Override
    public Color getButtonBackgroundSelectedColor() {
        // Selection is modelled as NORMAL with selected true. Without a selected NORMAL entry,
        // this returns the unselected NORMAL color.
        return getBackgroundColor(ComponentState.NORMAL, true);
    }

    @Override
    public Color getButtonBackgroundDisabledColor() {
        // With no DISABLED entry this falls to NORMAL, so the button shows its normal background.
        return getBackgroundColor(ComponentState.DISABLED, false);
    }

    @Override
    public Color getForegroundColor() {
        // Required at build time, so this getter has no null check, unlike the getters below.
        return foregroundFunction.apply(colorPalette);
    }
    
    @Override
    public Color getButtonForegroundHoverColor() {
        // A null function means no hover foreground key was set, and the superclass decides the
        // color. Every optional foreground getter below follows this same pattern.
        if (foregroundHoverFunction == null) {
            return super.getButtonForegroundHoverColor();
        }
        return foregroundHoverFunction.apply(colorPalette);
    }

    @Override
    public Color getButtonForegroundPressedColor() {
        if (foregroundPressedFunction == null) {
            return super.getButtonForegroundPressedColor();
        }
        return foregroundPressedFunction.apply(colorPalette);
    }

    @Override
    public Color getButtonForegroundSelectedColor() {
        if (foregroundSelectedFunction == null) {
            return super.getButtonForegroundSelectedColor();
        }
        return foregroundSelectedFunction.apply(colorPalette);
    }

    @Override
    public Color getButtonDisabledForegroundColor() {
        if (foregroundDisabledFunction == null) {
            return super.getButtonDisabledForegroundColor();
        }
        return foregroundDisabledFunction.apply(colorPalette);
    }

    /**
     * Each focused getter defers to its own superclass method, not to the unfocused getter of this
     * class.
     */
    @Override
    public Color getButtonFocusedForegroundColor() {
        if (focusedForegroundFunction == null) {
            return super.getButtonFocusedForegroundColor();
        }
        return focusedForegroundFunction.apply(colorPalette);
    }

    @Override
    public Color getButtonFocusedForegroundHoverColor() {
        if (focusedForegroundHoverFunction == null) {
            return super.getButtonFocusedForegroundHoverColor();
        }
        return focusedForegroundHoverFunction.apply(colorPalette);
    }

    @Override
    public Color getButtonFocusedForegroundPressedColor() {
        if (focusedForegroundPressedFunction == null) {
            return super.getButtonFocusedForegroundPressedColor();
        }
        return focusedForegroundPressedFunction.apply(colorPalette);
    }

    @Override
    public Color getButtonFocusedForegroundSelectedColor() {
        if (focusedForegroundSelectedFunction == null) {
            return super.getButtonFocusedForegroundSelectedColor();
        }
        return focusedForegroundSelectedFunction.apply(colorPalette);
    }
    
    /**
     * Collects palette keys for the scheme. Every setter overwrites an earlier value, so the last
     * call for a role or state wins, and each one-argument form uses alpha 1.0f. build reads but
     * does not clear the fields, so one Builder can produce schemes for several palettes.
     */
    public static class Builder {
        
        /**
         * A state with no key in these maps is left to the background fallback chain when the
         * scheme is used.
         */
        private final Map<ComponentState, AlphaColorKey> backgroundKeys = new EnumMap<>(ComponentState.class);
        private final Map<ComponentState, AlphaColorKey> backgroundSelectedKeys = new EnumMap<>(ComponentState.class);

        @Nullable
        private AlphaColorKey foregroundKey;
        @Nullable
        private AlphaColorKey foregroundHoverKey;
        @Nullable
        private AlphaColorKey foregroundPressedKey;
        @Nullable
        private AlphaColorKey foregroundSelectedKey;
        @Nullable
        private AlphaColorKey foregroundDisabledKey;
        @Nullable
        private AlphaColorKey focusedForegroundKey;
        @Nullable
        private AlphaColorKey focusedForegroundHoverKey;
        @Nullable
        private AlphaColorKey focusedForegroundPressedKey;
        @Nullable
        private AlphaColorKey focusedForegroundSelectedKey;
        
        /**
         * Stores the key for this one state only and leaves other states untouched.
         */
        public Builder background(ComponentState state, ColorKey colorKey) {
            return background(state, colorKey, 1.0f);
        }
        
        public Builder background(ComponentState state, ColorKey colorKey, float alpha) {
            backgroundKeys.put(state, new AlphaColorKey(colorKey, alpha));
            return this;
        }
        
        /**
         * A selected entry is consulted before the unselected one for the same state, so it wins
         * when the button is selected.
         */
        public Builder backgroundSelected(ComponentState state, ColorKey colorKey) {
            return backgroundSelected(state, colorKey, 1.0f);
        }

        public Builder backgroundSelected(ComponentState state, ColorKey colorKey, float alpha) {
            backgroundSelectedKeys.put(state, new AlphaColorKey(colorKey, alpha));
            return this;
        }

        public Builder foreground(ColorKey colorKey) {
            return foreground(colorKey, 1.0f);
        }
        
        public Builder foreground(ColorKey colorKey, float alpha) {
            foregroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder foregroundHover(ColorKey colorKey) {
            return foregroundHover(colorKey, 1.0f);
        }
        
        public Builder foregroundHover(ColorKey colorKey, float alpha) {
            foregroundHoverKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder foregroundPressed(ColorKey colorKey) {
            return foregroundPressed(colorKey, 1.0f);
        }
        
        public Builder foregroundPressed(ColorKey colorKey, float alpha) {
            foregroundPressedKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder foregroundSelected(ColorKey colorKey) {
            return foregroundSelected(colorKey, 1.0f);
        }
        
        public Builder foregroundSelected(ColorKey colorKey, float alpha) {
            foregroundSelectedKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder foregroundDisabled(ColorKey colorKey) {
            return foregroundDisabled(colorKey, 1.0f);
        }
        
        public Builder foregroundDisabled(ColorKey colorKey, float alpha) {
            foregroundDisabledKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder focusedForeground(ColorKey colorKey) {
            return focusedForeground(colorKey, 1.0f);
        }
        
        public Builder focusedForeground(ColorKey colorKey, float alpha) {
            focusedForegroundKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        public Builder focusedForegroundHover(ColorKey colorKey) {
            return focusedForegroundHover(colorKey, 1.0f);
        }
        
        public Builder focusedForegroundHover(ColorKey colorKey, float alpha) {
            focusedForegroundHoverKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder focusedForegroundPressed(ColorKey colorKey) {
            return focusedForegroundPressed(colorKey, 1.0f);
        }
        
        public Builder focusedForegroundPressed(ColorKey colorKey, float alpha) {
            focusedForegroundPressedKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }

        public Builder focusedForegroundSelected(ColorKey colorKey) {
            return focusedForegroundSelected(colorKey, 1.0f);
        }
        
        public Builder focusedForegroundSelected(ColorKey colorKey, float alpha) {
            focusedForegroundSelectedKey = new AlphaColorKey(colorKey, alpha);
            return this;
        }
        
        /**
         * Builds a fresh EnumMap of functions on each call, so the built scheme shares no map with
         * the Builder. An empty key map gives an empty function map, which the constructor handles
         * through its isEmpty check.
         */
        private static Map<ComponentState, Function<ColorPalette, Color>> getColorFunctions(
                Map<ComponentState, AlphaColorKey> colorKeys) {
            Map<ComponentState, Function<ColorPalette, Color>> functions = new EnumMap<>(ComponentState.class);
            for (Map.Entry<ComponentState, AlphaColorKey> e : colorKeys.entrySet()) {
                functions.put(e.getKey(), e.getValue().getColorFunction());
            }
            return functions;
        }
        
        /**
         * Only the foreground key is checked. With no background keys at all, every background
         * lookup ends at the palette's transparent color. The focus and border schemes may be null
         * and pass through to the superclass unchanged.
         */
        public BasicButtonColorScheme build(ColorPalette palette, @Nullable FocusColorScheme focusColorScheme, 
                @Nullable BorderColorScheme borderColorScheme) {
            Objects.requireNonNull(foregroundKey);
            return new BasicButtonColorScheme(palette, focusColorScheme, borderColorScheme, 
                    getColorFunctions(backgroundKeys), getColorFunctions(backgroundSelectedKeys), 
                    foregroundKey.getColorFunction(), AlphaColorKey.getColorFunction(foregroundHoverKey), 
                    AlphaColorKey.getColorFunction(foregroundPressedKey), 
                    AlphaColorKey.getColorFunction(foregroundSelectedKey), 
                    AlphaColorKey.getColorFunction(foregroundDisabledKey), 
                    AlphaColorKey.getColorFunction(focusedForegroundKey), 
                    AlphaColorKey.getColorFunction(focusedForegroundHoverKey), 
                    AlphaColorKey.getColorFunction(focusedForegroundPressedKey), 
                    AlphaColorKey.getColorFunction(focusedForegroundSelectedKey));
        }
    }
}
