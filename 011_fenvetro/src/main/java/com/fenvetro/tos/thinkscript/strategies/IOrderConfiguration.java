/*
 * Defines the settings of one order call: its strategy type, enabled flag, position-effect mode
 * and colors. Mode and colors also have original-value getters next to the current ones.
 * migrateSettings takes settings over from another configuration.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.constants.StrategyType;
import com.fenvetro.tos.thinkscript.data.CustomColor;

/**
 * Used to configure strategy orders
 */
public interface IOrderConfiguration {

    public static final int DEFAULT_TYPE = 10;

    public static final int DEFAULT_CONDITIONAL_TYPE = -1;

    void setMode(OrderPosEffectMode mode);

    StrategyType getType();

    OrderPosEffectMode getMode();

    boolean isEnabled();

    CustomColor getTickColor();

    CustomColor getArrowColor();

    CustomColor getOriginalTickColor();

    CustomColor getOriginalArrowColor();

    OrderPosEffectMode getOriginalMode();

    void setTickColor(CustomColor tickColor);

    void setArrowColor(CustomColor arrowColor);

    void setEnabled(boolean enabled);

    String getName();

    void migrateSettings(IOrderConfiguration settings);
}
