/*
 * Enumerates the margin-related column choices for the position statement, each with an id used to
 * persist the choice, a localized header and a column name string. getCurrent reads the user's
 * saved id and find maps it back to a constant, falling back to BP_EFFECT. The complementary value
 * methods pick the account figure shown alongside the current choice: equity for MARGIN_REQ and
 * cash for every other constant, with forex variants reading the account's forex data.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.props.MarginColumnKey;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public enum MarginColumn implements KeyId<String> {
	BP_EFFECT(
			MarginColumnKey.BP_EFFECT.getKey(),
			Constants.BYING_POWER_EFFECT_GUI_NAME,
			"BP_EFFECT"
	),
	MARGIN_REQ(
			MarginColumnKey.MARGIN_REQUIREMENT.getKey(),
			Constants.MARGIN_REQ_GUI_NAME,
			"MARGIN"
	),
	EPR(
			"EPR", Constants.EPR_GUI_NAME, "EPR"
	),
	PNR(
			"PNR", Constants.PNR_GUI_NAME, "PNR"
	);

	/**
	 * Enum constants are created before the enum's own static fields are set, so these localized
	 * strings live in a nested class that is initialized when the constant arguments first
	 * reference it.
	 */
	private static class Constants {
		private static final String BYING_POWER_EFFECT_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.ByingPowerEffectGuiName", "BP Effect");
		private static final String MARGIN_REQ_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.MarginReqGuiName", "Margin Req");
		private static final String EPR_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.EprGuiName", "EPR");
		private static final String PNR_GUI_NAME = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.PnrGuiName", "PNR");
		private static final String EQUITY = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.Equity", "EQUITY");
		private static final String CASH_SWEEP_VEHICLE = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.CashSweepVehicle", "Cash & Sweep Vehicle");
        private static final String FOREX_COMPLEMENTARY_VALUE = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.ForexComplementaryValue", "FOREX %s");
        private static final String CASH_WITH_UPL = LocalizerHook.getString_u("userbase.pstate.MarginColumn.Constants.CashWithUpl", "CASH WITH UPL");
	}

	MarginColumn(String id, String header, String columns) {
		this.id = id;
		this.header = header;
		this.columns = columns;
	}

	private final String id;
	private final String header;
	private final String columns;

	public String getHeader() {
		return header;
	}

	public String getColumns() {
		return columns;
	}

	/**
     * @param account account
     * @param currencyConverter currency converter
     * @return the value according to the MarginColumn
     */
    public double getComplementaryValue(Account account, CurrencyConverter currencyConverter) {
        // A null account yields NaN rather than throwing.
        if (account == null)
            return Double.NaN;
        // Only MARGIN_REQ uses the currency converter; BP_EFFECT, EPR and PNR all return total
        // cash.
        return this == MARGIN_REQ ? account.getEquity(currencyConverter) :
				account.getTotalCash();
    }

    /**
     * @return the name of the complementary value according to the MarginColumn
     */
    public String getComplementaryValueName() {
        return this == MARGIN_REQ ? Constants.EQUITY : Constants.CASH_SWEEP_VEHICLE;
    }

    /**
     * Finds the margin column by a given id.
     * @param id given margin column id
     * @return the margin column which has the given id, or BP_EFFECT if there is no column with such id
     */
    public static MarginColumn find(String id) {
        // Matching is exact and case-sensitive; a null or unknown id matches nothing and falls
        // back to BP_EFFECT.
        for (MarginColumn column : values()) {
            if (column.getId().equals(id)) {
                return column;
            }
        }
        return BP_EFFECT;
    }

    /**
     * @param account the user's account
     * @return the complementary value for forex section
     */
    public double getForexComplementaryValue(Account account) {
	    if (account == null)
		    return Double.NaN;

        // The forex data is used without a null check, so the account must have it here. Example
        // for a non-MARGIN_REQ column: cash 1000 and getUpl -150 give 850.
        final ForexAccountData fxAcc = account.getForexAccountData();
        return this == MARGIN_REQ
                ? fxAcc.getEquity()
                : fxAcc.getCash() + fxAcc.getUpl();
    }

    /**
     * @return the name of the complementary value for forex section
     */
    public String getForexComplementaryValueName() {
        // Example: MARGIN_REQ with the default strings gives "FOREX EQUITY", any other column
        // "FOREX CASH WITH UPL".
        return String.format(Constants.FOREX_COMPLEMENTARY_VALUE,
                this == MARGIN_REQ
                        ? Constants.EQUITY
                        : Constants.CASH_WITH_UPL);
    }

    public static MarginColumn getCurrent(ContextDescriptor cd) {
		// The stored property is resolved through find, so an unknown stored id selects BP_EFFECT.
		return find(UserProperties.get(cd, UserProperty.POSITION_MARGIN_COLUMN));
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return getId();
	}
}
