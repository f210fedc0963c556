/*
 * Enumerates the margin profile parameters and tags each with a Type, to which the validation,
 * default and limit methods delegate. Nine stock and option constants override
 * setToscommonMarginingParameter so that each passes its value to one MarginingParametersFactory
 * setter. Every other constant keeps the base no-op. MarginProfileParameters walks values() in
 * declaration order, so that order is the order in which those setters run.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.margining.kit.MarginingParametersFactory;

/**
 * Margin profile parameter: its name, type, and default value.
 */
public enum MarginProfileParameter implements IMarginProfileParameter {

	/**
	 * Constant bodies like this one replace the no-op at the end of the enum. Each forwards the
	 * value unchanged to exactly one factory setter and validates nothing itself.
	 */
	STOCK_INITIAL_MARGIN(Type.FIXED_PERCENTAGE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setStockInitialPercentage(value);
		}
	},
	STOCK_MAINTENANCE_MARGIN(Type.FIXED_PERCENTAGE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setStockMaintenancePercentage(value);
		}
	},
	STOCK_PRICE_THRESHOLD_A(Type.FIXED_PRICE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setStockPriceA(value);
		}
	},
	STOCK_FIXED_MARGIN_A(Type.FIXED_PRICE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setStockFixedA(value);
		}
	},
	STOCK_PRICE_THRESHOLD_B(Type.FIXED_PRICE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setStockPriceB(value);
		}
	},
	STOCK_FIXED_MARGIN_B(Type.FIXED_PRICE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setStockFixedB(value);
		}
	},
	/**
	 * Though named a price threshold, this constant is typed FIXED_PERCENTAGE and forwards to
	 * setOptionPercentageA. The B variant below is the same.
	 */
	OPTION_PRICE_THRESHOLD_A(Type.FIXED_PERCENTAGE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setOptionPercentageA(value);
		}
	},
	OPTION_PRICE_THRESHOLD_B(Type.FIXED_PERCENTAGE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setOptionPercentageB(value);
		}
	},
	OPTION_FIXED_MARGIN(Type.FIXED_PRICE) {
		@Override
		public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
			factory.setOptionFixed(value);
		}
	},
	/**
	 * From here on no constant has a body, so setToscommonMarginingParameters in
	 * MarginProfileParameters does not push these values to the factory.
	 */
	NAKED_OPTIONS_NETLIQ_REQ(Type.FIXED_PRICE),
	FUTURES_INTRADAY_NETLIQ_REQ(Type.FIXED_PRICE),
	FUTURES_INTRADAY_MARGIN(Type.FIXED_PERCENTAGE),
	FUTURES_IRA_NETLIQ_REQ(Type.FIXED_PRICE),
	FUTURES_IRA_MARGIN(Type.FIXED_PERCENTAGE),
	FUTURES_OPTION_IRA_MARGIN(Type.FIXED_PERCENTAGE),
	FUTURES_NETLIQ_REQ(Type.FIXED_PRICE),
	FUTURES_OPTIONS_NETLIQ_REQ(Type.FIXED_PRICE),
	CONVERTIBLE_BOND_INITIAL_RATE(Type.FIXED_PERCENTAGE),
	CONVERTIBLE_BOND_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	GOVERNMENT_BOND_INITIAL_RATE(Type.FIXED_PERCENTAGE),
	GOVERNMENT_BOND_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	CORPORATE_BOND_INITIAL_RATE(Type.FIXED_PERCENTAGE),
	CORPORATE_BOND_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	MUNICIPAL_BOND_INITIAL_RATE(Type.FIXED_PERCENTAGE),
	MUNICIPAL_BOND_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	SHORT_BOX_INITIAL_RATE(Type.FIXED_PERCENTAGE),
	SHORT_BOX_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	MARGIN_NETLIQ_REQ(Type.FIXED_PRICE),
	RMA_ACCOUNT_NETLIQ_REQ(Type.FIXED_PRICE),
	NAKED_EQUITY_OPTION_NETLIQ_REQ(Type.FIXED_PRICE),
	NAKED_INDEX_OPTION_NETLIQ_REQ(Type.FIXED_PRICE),
	EQUITY_OPTIONS_MAX(Type.FIXED_PRICE),
	NARROWB_OPTIONS_MAX(Type.FIXED_PRICE),
	BROADB_OPTIONS_MAX(Type.FIXED_PRICE),
	STOCK_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	LONG_EQUITY_RATE(Type.PRICE_BASED),
	SHORT_EQUITY_RATE(Type.PRICE_BASED),
	SHORT_BOX_RATE(Type.PRICE_BASED),
	SHORT_EQUITY_OPTION_RATE(Type.PRICE_BASED),
	BROADB_INDEX_OPTION_RATE(Type.PRICE_BASED),
	NARROWB_INDEX_OPTION_RATE(Type.PRICE_BASED),
	TREASURY_BOND_RATE(Type.PRICE_BASED),
	NORMAL_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	LOWER_CONCENTRATION_THRESHOLD(Type.FIXED_PERCENTAGE),
	LOWER_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	MIDDLE_CONCENTRATION_THRESHOLD(Type.FIXED_PERCENTAGE),
	MIDDLE_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	UPPER_CONCENTRATION_THRESHOLD(Type.FIXED_PERCENTAGE),
	UPPER_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	IGNORE_CONCENTRATION(Type.BOOLEAN),
	MM_BILL_INITIAL_RATE(Type.FIXED_PERCENTAGE),
	MM_BILL_MAINTENANCE_RATE(Type.FIXED_PERCENTAGE),
	MONEY_MARKET_MUTUAL_FUND_MAINT_RATE(Type.FIXED_PERCENTAGE),
	IRA_SPREAD_MIN_NETLIQ(Type.FIXED_PRICE),
	ABS_BOND_MAINTENANCE_RATE(Type.PRICE_BASED),
	ABS_BOND_INITIAL_RATE(Type.PRICE_BASED),
	PAR_TREASURY_BOND_RATE(Type.PRICE_BASED),
	TREASURY_BOND_INITIAL_RATE(Type.PRICE_BASED),
	TREASURY_STRIP_MAINTENANCE_RATE(Type.PRICE_BASED),
	TREASURY_STRIP_INITIAL_RATE(Type.PRICE_BASED),
	CMO_BOND_MAINTENANCE_RATE(Type.PRICE_BASED),
	CMO_BOND_INITIAL_RATE(Type.PRICE_BASED),
	MBS_BOND_MAINTENANCE_RATE(Type.PRICE_BASED),
	MBS_BOND_INITIAL_RATE(Type.PRICE_BASED),
	/**
	 * Java serializes enum constants by name, so renaming a constant stops it matching data
	 * serialized under the old name.
	 */
	;

	/**
	 * Set once per constant when the enum loads; all behaviour other than the factory push comes
	 * from this Type.
	 */
	private final Type type;

	MarginProfileParameter(Type type) {
		this.type = type;
	}

	/**
	 * Returns what type.getType() yields rather than the field itself, so the result depends on
	 * how Type defines that method.
	 */
	public Type getType() {
		return type.getType();
	}

	/**
	 * Validation is per Type, not per constant: two parameters with the same Type accept exactly
	 * the same values.
	 */
	public boolean isValidValue(MPPValues value) {
		return type.isValidValue(value);
	}

	public MPPValues getDefaultValue() {
		return type.getDefaultValue();
	}

	/**
	 * The bound comes from the Type combined with the caller's MarginLimits, so one parameter can
	 * have different limits under different limit sets.
	 */
	public MPPValues getMinimum(MarginLimits marginLimits) {
		return type.getMinimum(marginLimits);
	}

	public MPPValues getMaximum(MarginLimits marginLimits) {
		return type.getMaximum(marginLimits);
	}

	/**
	 * Base body for constants without their own. A new parameter that must reach the factory needs
	 * a body like the ones at the top.
	 */
	public void setToscommonMarginingParameter(MarginingParametersFactory factory, double value) {
		// do nothing for the most parameters
	}
}
