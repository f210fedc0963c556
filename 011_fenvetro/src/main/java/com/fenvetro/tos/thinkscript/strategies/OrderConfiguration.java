/*
 * Holds the settings for one strategy order: its strategy type, tick and arrow colors,
 * position-effect mode, enabled flag and name, plus the colors and mode it started with. The
 * constructor resolves the numeric order type, replaces DEFAULT colors with MAGENTA, derives the
 * mode from the type, and records these as the original values. migrateSettings carries values
 * over from another configuration using those originals. copyProperties copies the current values
 * with no such check.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;

public class OrderConfiguration implements IOrderConfiguration {
    public static final String DEFAULT_NAME = "<strategy name>";
    public static final String DEFAULT_CONDITIONAL_NAME = "__NAME_CONDITIONAL";
    /**
     * Wraps DEFAULT_NAME in double quote characters; OrderConfigurationController uses it as the
     * default for the name parameter of addOrderConditional.
     */
    public static final String QUOTED_DEFAULT_NAME = '\"' + DEFAULT_NAME + '\"';
    public static final double DEFAULT_ORDER_PRICE = 0.0;
    /**
     * Constant that means that trade size was not set in addOrder() function call.
     */
    public static final int DEFAULT_TRADE_SIZE = -1;

    private StrategyType type;
    private CustomColor tickColor;
    private CustomColor arrowColor;
    /**
     * The original colors and mode are set once in the constructor and are compared only when
     * another configuration's settings are migrated.
     */
    private CustomColor originalTickColor;
    private CustomColor originalArrowColor;
    private OrderPosEffectMode mode;
    private OrderPosEffectMode originalMode;
    /**
     * Starts true; the constructor turns it off only when the order type resolves to UNDEFINED.
     */
    private boolean isEnabled = true;
    private String name;

    /**
     * Note that name is not set here.
     */
    @Deprecated
    public OrderConfiguration() {
    }

    /**
     * Colors are compared to DEFAULT by reference. Example: an unknown id gives UNDEFINED, a
     * disabled order and mode AUTO; an id for SELL_TO_CLOSE gives mode TO_CLOSE; CONDITIONAL keeps
     * AUTO.
     */
    public OrderConfiguration(String name, int orderType, CustomColor tickColor, CustomColor arrowColor) {
        type = StrategyType.RESOLVER.findById(orderType, StrategyType.UNDEFINED);

        this.arrowColor = arrowColor != CustomColor.DEFAULT ? arrowColor : CustomColor.MAGENTA;
        this.tickColor = tickColor != CustomColor.DEFAULT ? tickColor : CustomColor.MAGENTA;
        originalArrowColor = this.arrowColor;
        originalTickColor = this.tickColor;
        mode = OrderPosEffectMode.AUTO;

        // UNDEFINED and CONDITIONAL must skip detectDefaultPosEffect, because that method throws
        // for any type outside its six cases.
        if (type == StrategyType.UNDEFINED) {
            isEnabled = false;
        } else if (type != StrategyType.CONDITIONAL) {
            mode = detectDefaultPosEffect(type);
        }

        // The original mode is recorded after the type-based adjustment, so it matches the mode
        // the order actually started with.
        originalMode = mode;

        this.name = name;
    }

    /**
     * Maps each buy or sell type to the mode matching its suffix. Every other type, including
     * CONDITIONAL and UNDEFINED, throws IllegalArgumentException, so callers must filter those
     * first.
     */
    public static OrderPosEffectMode detectDefaultPosEffect(StrategyType strategyType) {
        OrderPosEffectMode mode;
        switch (strategyType) {
            case SELL_TO_CLOSE:
            case BUY_TO_CLOSE:
                mode = OrderPosEffectMode.TO_CLOSE;
                break;
            case SELL_AUTO:
            case BUY_AUTO:
                mode = OrderPosEffectMode.AUTO;
                break;
            case SELL_TO_OPEN:
            case BUY_TO_OPEN:
                mode = OrderPosEffectMode.TO_OPEN;
                break;
            default:
                throw new IllegalArgumentException("Can't detect correct default pos effect mode for order type: " +
                    strategyType);
        }

        return mode;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public OrderPosEffectMode getMode() {
        return mode;
    }

    @Override
    public CustomColor getTickColor() {
        return tickColor;
    }

    @Override
    public CustomColor getArrowColor() {
        return arrowColor;
    }

    @Override
    public CustomColor getOriginalTickColor() {
        return originalTickColor;
    }

    @Override
    public CustomColor getOriginalArrowColor() {
        return originalArrowColor;
    }

    @Override
    public OrderPosEffectMode getOriginalMode() {
        return originalMode;
    }

    @Override
    public void setTickColor(CustomColor tickColor) {
        this.tickColor = tickColor;
    }

    @Override
    public void setArrowColor(CustomColor arrowColor) {
        this.arrowColor = arrowColor;
    }

    @Override
    public void setMode(OrderPosEffectMode mode) {
        this.mode = mode;
    }

    @Override
    public StrategyType getType() {
        return type;
    }

    /**
     * Changes only the type; the mode, the enabled state and the originals keep their values.
     */
    public void setType(StrategyType type) {
        this.type = type;
    }

    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void migrateSettings(IOrderConfiguration config) {
        // The colors and the mode follow different rules. The enabled flag is always taken from
        // the other configuration.
        arrowColor = migrateColor(config.getOriginalArrowColor(), config.getArrowColor(), arrowColor);
        tickColor = migrateColor(config.getOriginalTickColor(), config.getTickColor(), tickColor);
        mode = migrateMode(config.getOriginalMode(), config.getMode(), mode);
        setEnabled(config.isEnabled());
    }

    /**
     * Takes the old mode only when it differs from its own original. Example: original TO_OPEN and
     * current AUTO returns AUTO; original AUTO and current AUTO keeps this configuration's mode.
     */
    private static OrderPosEffectMode migrateMode(OrderPosEffectMode oldOriginalMode, OrderPosEffectMode oldMode, OrderPosEffectMode mode) {
        if (oldOriginalMode != oldMode) {
            return oldMode;
        }
        return mode;
    }

    /**
     * Takes the old color only when both old values are non-null and the old original equals this
     * configuration's current color. Example: old original MAGENTA, old RED and new MAGENTA gives
     * RED; a new color of BLUE stays BLUE.
     */
    private static CustomColor migrateColor(CustomColor oldOriginalColor, CustomColor oldColor, CustomColor newColor) {
        if (oldColor != null && oldOriginalColor != null && oldOriginalColor.equals(newColor)) {
            return oldColor;
        }
        return newColor;
    }

    /**
     * @param configuration, IOrderConfiguration to copy colors, pos effect mode and enabled state from
     */
    public void copyProperties(IOrderConfiguration configuration) {
        // Unlike migrateSettings, this ignores the original values and leaves this configuration's
        // originals unchanged.
        setArrowColor(configuration.getArrowColor());
        setTickColor(configuration.getTickColor());
        setMode(configuration.getMode());
        setEnabled(configuration.isEnabled());
    }
}
