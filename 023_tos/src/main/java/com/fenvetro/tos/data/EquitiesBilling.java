package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.ClearingFirm;

public class EquitiesBilling extends BillingBase {

	private static final long serialVersionUID = 3793965488503200692L;
	/**
	 * Sentinels are recognized only by identity in isValidBilling. Both have id 0, so the id
	 * cannot tell them apart.
	 */
	public static final EquitiesBilling EMPTY = new EmptyBilling();
	public static final EquitiesBilling UNDEFINED = new UndefinedBilling();

	/** The billing content. */
	private final Billing billing;

	private boolean ignoreLowProceedsRule;

	/**
	 * Id, name and description are copied into the base fields once. Later changes to the wrapped
	 * billing do not update them.
	 */
	public EquitiesBilling(final Billing billing) {
		super(billing.getBillingId(), billing.getName(), billing.getDescription());
		this.billing = billing;
	}

	/**
	 * Used to create service instances like {@link #EMPTY} or {@link #UNDEFINED}.
	 *
	 * @param billingId the billing id
	 * @param name the billing name
	 * @param description the billing description
	 * @param clearingFirm the billing clearing firm
	 */
	protected EquitiesBilling(final long billingId, final String name, final String description,
		ClearingFirm clearingFirm) {
		super(billingId, name, description);
		this.billing = new Billing();
		this.billing.setBillingId(billingId);
		this.billing.setName(name);
		this.billing.setClearingFirm(clearingFirm);
		this.billing.setDescription(description);
	}

	/**
	 * Builds billing from parameters
	 *
	 * @param billingId the account billing id
	 * @param name the billing name
	 * @param description the billing description
	 * @param paramValues billing parameters to fill and wrap
	 *
	 * @return new EquitiesBilling with parameters paramValues and name
	 */
	public static EquitiesBilling build(final long billingId, final String name, final String description,
		final Billing paramValues) {
		// The passed Billing is changed in place and wrapped, not copied.
		paramValues.setBillingId(billingId);
		paramValues.setName(name);
		paramValues.setDescription(description);
		return new EquitiesBilling(paramValues);
	}

	public static boolean isValidBilling(EquitiesBilling equitiesBilling) {
		return equitiesBilling != null && equitiesBilling != EquitiesBilling.EMPTY &&
			equitiesBilling != EquitiesBilling.UNDEFINED;
	}

	/**
	 * Returns billing parameters
	 *
	 * @return billing parameters
	 */
	public Billing getBillingParameters() {
		return billing;
	}

	/**
	 * EmptyBilling instance
	 */
	private static class EmptyBilling extends EquitiesBilling {

		private static final long serialVersionUID = 1080680565849660930L;

		EmptyBilling() {
			super(0, "Empty", "", ClearingFirm.PENSON);
		}

		/**
		 * Returns the shared instance so that deserialized sentinels still pass the identity
		 * checks.
		 */
		protected Object readResolve() {
			return EMPTY;
		}
	}

	/**
	 * UndefinedBilling instance
	 */
	private static class UndefinedBilling extends EquitiesBilling {

		private static final long serialVersionUID = -623649937725956452L;

		UndefinedBilling() {
			super(0, "Undefined", "", ClearingFirm.PENSON);
		}

		/**
		 * Same as for EMPTY: it keeps identity comparisons with UNDEFINED working after
		 * deserialization.
		 */
		protected Object readResolve() {
			return UNDEFINED;
		}
	}

	public boolean isIgnoreLowProceedsRule() {
		return ignoreLowProceedsRule;
	}

	public void setIgnoreLowProceedsRule(boolean ignoreLowProceedsRule) {
		this.ignoreLowProceedsRule = ignoreLowProceedsRule;
	}
}
