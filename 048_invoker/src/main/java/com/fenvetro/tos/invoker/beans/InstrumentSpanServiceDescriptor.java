/*
 * Describes InstrumentSpanService as a BeanDescriptor with one BeanMethod constant per remote
 * method, built from INSTANCE in declaration order, covering SPAN parameter reads and override
 * updates.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.accounts.InstrumentSpanService;
import com.fenvetro.tos.data.AccountListDelta;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Collection;

@SuppressWarnings({"unchecked", "unused"})
public class InstrumentSpanServiceDescriptor extends BeanDescriptor {

	public static final InstrumentSpanServiceDescriptor INSTANCE = new InstrumentSpanServiceDescriptor();

	private InstrumentSpanServiceDescriptor() {
		// getName() keeps the registered name in step with the interface if it is renamed or
		// moved.
		super(41, InstrumentSpanService.class.getName(), InstrumentSpanService.class);
	}

	public static final BeanMethod GET_SPAN_PARAMETERS = INSTANCE.addMethod("getSPANParameters");

	// Overload of getSPANParameters with a long argument; the parameter list is all that separates
	// it from the constant above.
	public static final BeanMethod GET_SPAN_PARAMETERS_WITH_TIME = INSTANCE.addMethod("getSPANParameters", long.class);

	public static final BeanMethod GET_SPAN_OVERRIDES = INSTANCE.addMethod("getSPANOverrides");

	// setter
	public static final BeanMethod UPDATE_SPAN_OVERRIDES = INSTANCE.addMethod("updateSPANOverrides", Collection.class,
		Collection.class, AccountListDelta.class);

	public static final BeanMethod UPDATE_SPAN_OVERRIDES_TDA = INSTANCE.addMethod("updateSPANOverridesTda",
		Collection.class, Collection.class, AccountListDelta.class);

	// The constant says OVERRIDES, but the method is getNgOmsSPANParameters(long).
	public static final BeanMethod GET_NGOMS_SPAN_OVERRIDES = INSTANCE.addMethod("getNgOmsSPANParameters", long.class);

	public static final BeanMethod UPDATE_NGOMS_SPAN_OVERRIDES = INSTANCE.addMethod("updateNgOmsSPANOverrides",
		Collection.class, Collection.class, Collection.class);
}
