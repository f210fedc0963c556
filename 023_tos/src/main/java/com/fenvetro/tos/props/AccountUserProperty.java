package com.fenvetro.tos.props;

import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.VolatilityStrategy;

/**
 * Container for account per-user properties
 */
public class AccountUserProperty {

    /**
     * Default volatility calculation strategy
     */
    public static final AbstractProperty.Str VOLATILITY_STRATEGY = AbstractProperty.Str.createByPreDefinedOptions(
            "VOLATILITY_STRATEGY",
            UserPropertyGuiName.VOLATILITY_CALCULATION_MODE,
            VolatilityStrategy.INDIVIDUAL_IMPLIED.getId(),
            new String[]{
                    VolatilityStrategy.SMILE_APPROXIMATION.getGuiName(),
                    VolatilityStrategy.INDIVIDUAL_IMPLIED.getGuiName(),
                    VolatilityStrategy.FIXED_PER_EXPIRATION.getGuiName()
            },
            new String[]{
                    VolatilityStrategy.SMILE_APPROXIMATION.getId(),
                    VolatilityStrategy.INDIVIDUAL_IMPLIED.getId(),
                    VolatilityStrategy.FIXED_PER_EXPIRATION.getId()
            }
    );

    /**
     * Default account
     */
    public static final AbstractProperty.Int DEFAULT_ACCOUNT = AbstractProperty.Int.create(
            "DEFAULT_ACCOUNT",
            UserPropertyGuiName.DEFAULT_ACCOUNT,
            0,
            -1,
            Integer.MAX_VALUE,
            false,
            new String[]{"0"},
            new int[]{0}
    );
    /**
     * Type of stock commission plan: {@link com.fenvetro.tos.enums.BillingPlan}
     */
    public static final AbstractProperty.Str BILLING_PLAN = AbstractProperty.Str.createByPreDefinedOptions(
            "BILLING_PLAN",
            UserPropertyGuiName.STOCK_COMMISSION_CHOICE,
            BillingPlan.REGULAR.getId(),
            new String[]{
                    BillingPlan.REGULAR.getGuiName(),
                    BillingPlan.FLAT_FEE.getGuiName()
            },
            new String[]{
                    BillingPlan.REGULAR.getId(),
                    BillingPlan.FLAT_FEE.getId()
            }
    );
    /**
     * Account display currency
     */
    public static final AbstractProperty.Str DISPLAY_CURRENCY = AbstractProperty.Str.createByPreDefinedOptions(
            "DISPLAY_CURRENCY",
            UserPropertyGuiName.CURRENCY,
            "US$",
            new String[]{
                    UserPropertyGuiName.USD
            },
            new String[]{
                    "US$"
            }
    );
    /**
     * P&L display method: {@link PlDisplayMethod}
     */
    public static final AbstractProperty.Str PL_DISPLAY_METHOD = AbstractProperty.Str.createByPreDefinedOptions(
            "PL_DISPLAY_METHOD",
            UserPropertyGuiName.PL_DISPLAY_METHOD,
            PlDisplayMethod.NOT_DEFINED.name(),
            new String[]{
                    PlDisplayMethod.EXECUTION_PRICE.getGuiName(),
                    PlDisplayMethod.GAINSKEEPER_COST.getGuiName()
            },
            new String[]{
                    PlDisplayMethod.EXECUTION_PRICE.name(),
                    PlDisplayMethod.GAINSKEEPER_COST.name()
            }
    );

}
