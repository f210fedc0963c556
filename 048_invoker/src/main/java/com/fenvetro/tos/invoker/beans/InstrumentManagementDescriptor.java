/*
 * Describes InstrumentManagementService as a BeanDescriptor: the private constructor leaves
 * INSTANCE as the only instance, and each public BeanMethod constant is built from it with a
 * service method name and parameter types. The methods cover instrument and symbol lookups,
 * product lookups, schedules, RBM parameters, reference-symbol records, options and expected price
 * ranges. updateRBMParameters appears with two parameter lists, and several methods have a Packed
 * counterpart. Static fields initialize top to bottom, so INSTANCE must be declared before the
 * first addMethod call.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.rbm.RBMParameters;
import com.fenvetro.rbm.RBMParametersDiff;
import com.fenvetro.tos.accounts.InstrumentManagementService;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.ProductFilter;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

import java.util.Collection;
import java.util.Set;

@SuppressWarnings({"unchecked", "unused"})
public class InstrumentManagementDescriptor extends BeanDescriptor {

	public static final InstrumentManagementDescriptor INSTANCE = new InstrumentManagementDescriptor();

	private InstrumentManagementDescriptor() {
		// Unlike getName(), this literal service name will not track a rename of
		// InstrumentManagementService and must be edited along with it.
		super(13, "com.fenvetro.tos.accounts.InstrumentManagementService", InstrumentManagementService.class);
	}

	public static final BeanMethod GET_INSTRUMENT_BY_SYMBOL = INSTANCE.addMethod("getInstrument", String.class);

	// getInstruments takes one Collection; its Packed counterpart further down takes the same
	// single Collection.
	public static final BeanMethod GET_INSTRUMENTS_BY_SYMBOLS = INSTANCE.addMethod("getInstruments", Collection.class);

	public static final BeanMethod GET_INSTRUMENT_LIST = INSTANCE.addMethod("getInstrumentList", String.class,
		boolean.class);

	public static final BeanMethod GET_TRADED_MANUAL_INSTRUMENTS = INSTANCE.addMethod("getTradedManualInstruments");

	public static final BeanMethod GET_SYMBOLS = INSTANCE.addMethod("getSymbols", InstrumentType.class);

	public static final BeanMethod GET_EXPIRATION_DATES = INSTANCE.addMethod("getExpirationDates");

	// lookup and lookupLimited are separate method names, not overloads; lookupLimited adds a
	// second int after the first.
	public static final BeanMethod LOOKUP = INSTANCE.addMethod("lookup", String.class, int.class);

	public static final BeanMethod LOOKUP_LIMITED = INSTANCE.addMethod("lookupLimited", String.class, int.class,
		int.class);

	public static final BeanMethod CHECK_INSTRUMENT = INSTANCE.addMethod("checkInstrument", Instrument.class);

	public static final BeanMethod GET_INSTRUMENT_OVERRIDES = INSTANCE.addMethod("getInstrumentOverrides", String.class);

	public static final BeanMethod UPDATE_INSTRUMENT_OVERRIDES = INSTANCE.addMethod("updateInstrumentOverrides",
		Collection.class);

	public static final BeanMethod GET_RBM_PARAMETERS = INSTANCE.addMethod("getRBMParameters");

	public static final BeanMethod LOOKUP_PRODUCTS = INSTANCE.addMethod("lookupProducts", ProductFilter.class);

	public static final BeanMethod CHECK_INSTRUMENTS = INSTANCE.addMethod("checkInstruments", Collection.class);

	public static final BeanMethod UPDATE_INSTRUMENT_STATUSES = INSTANCE.addMethod("updateInstrumentStatuses",
		String.class, InstrumentStatus.class);

	// Setters
	public static final BeanMethod SET_SCHEDULE_FOR_INSTRUMENTS_BY_UNDERLYING = INSTANCE.addMethod(
		"updateScheduleForInstrumentsByUnderlying", Set.class, int.class, boolean.class);

	// Same parameter list (Set, int, boolean) as the by-underlying variant just above; only the
	// method name differs.
	public static final BeanMethod SET_SCHEDULE_FOR_INSTRUMENTS_BY_PRODUCT = INSTANCE.addMethod(
		"updateScheduleForInstrumentsByProduct", Set.class, int.class, boolean.class);

	// The method string is getOptionsUnderlyings, with a plural Options that the constant name
	// lacks, so it must not be rebuilt from the constant's name.
	public static final BeanMethod GET_OPTION_UNDERLYINGS = INSTANCE.addMethod("getOptionsUnderlyings");

	// First of two updateRBMParameters constants: this one takes a full RBMParameters and the
	// other an RBMParametersDiff, so the parameter type alone separates them.
	public static final BeanMethod UPDATE_RBM_PARAMETERS = INSTANCE.addMethod("updateRBMParameters",
		RBMParameters.class);

	public static final BeanMethod LOOKUP_USED_SCHEDULES_BY_INSTRUMENTS = INSTANCE.addMethod(
		"lookupUsedSchedulesByInstruments", Set.class, boolean.class, boolean.class);

	// Shares its method name with UPDATE_RBM_PARAMETERS; changing this parameter type to
	// RBMParameters would make both entries describe one signature.
	public static final BeanMethod UPDATE_RBM_PARAMETERS_FROM_DIFF = INSTANCE.addMethod("updateRBMParameters",
		RBMParametersDiff.class);

	public static final BeanMethod GET_FX_MAP_SYMBOLS = INSTANCE.addMethod("getFxMapSymbols");

	// SHOW_REF_SYMBOL_HISTORY maps to getHistoryForSymbol, taking a String followed by two longs.
	public static final BeanMethod SHOW_REF_SYMBOL_HISTORY = INSTANCE.addMethod("getHistoryForSymbol", String.class,
		long.class, long.class);

	public static final BeanMethod UPDATE_REF_SYMBOL_RECORD = INSTANCE.addMethod("updateRefSymbolRecord", String.class,
		String.class, long.class);

	public static final BeanMethod DELETE_REF_SYMBOL_RECORD = INSTANCE.addMethod("deleteRefSymbolRecord", String.class,
		long.class);

	public static final BeanMethod UPDATE_OPTIONS = INSTANCE.addMethod("updateOptions", String.class, Collection.class,
		boolean.class);

	public static final BeanMethod GET_INSTRUMENT_LIST_WITH_HOLD_FLAG = INSTANCE.addMethod(
		"getInstrumentListWithHoldFlag", String.class);

	public static final BeanMethod GET_INSTRUMENT_BY_CUSIP = INSTANCE.addMethod("getInstrumentByCusip", String.class);

	public static final BeanMethod FIND_ALL_EXPECTED_PRICE_RANGES = INSTANCE.addMethod("findAllExpectedPriceRanges");

	public static final BeanMethod UPDATE_EXPECTED_PRICE_RANGES = INSTANCE.addMethod("updateExpectedPriceRanges",
		Collection.class);

	// Same parameter list as LOOKUP_USED_SCHEDULES_BY_INSTRUMENTS; only the NgOms method name
	// differs.
	public static final BeanMethod LOOKUP_NGOMS_USED_SCHEDULES_BY_INSTRUMENTS = INSTANCE.addMethod(
		"lookupNgOmsUsedSchedulesByInstruments", Set.class, boolean.class, boolean.class);

	public static final BeanMethod GET_AM_SETTLED_INSTRUMENT_ROOTS = INSTANCE.addMethod("getAmSettledInstrumentRoots");

	public static final BeanMethod FIND_ALL_EXPECTED_PRICE_RANGES_WITH_VERSION = INSTANCE.addMethod(
		"findAllExpectedPriceRangesWithVersion");

	// Each Packed constant from here down to CHECK_INSTRUMENTS_PACKED takes the same parameter
	// types as its unpacked counterpart above, for example getInstrumentListPacked(String,
	// boolean) against getInstrumentList(String, boolean).
	public static final BeanMethod GET_INSTRUMENTS_BY_SYMBOLS_PACKED = INSTANCE.addMethod("getInstrumentsPacked",
		Collection.class);

	public static final BeanMethod GET_INSTRUMENT_LIST_PACKED = INSTANCE.addMethod("getInstrumentListPacked",
		String.class, boolean.class);

	public static final BeanMethod GET_TRADED_MANUAL_INSTRUMENTS_PACKED = INSTANCE.addMethod(
		"getTradedManualInstrumentsPacked");

	public static final BeanMethod LOOKUP_PRODUCTS_PACKED = INSTANCE.addMethod("lookupProductsPacked",
		ProductFilter.class);

	public static final BeanMethod LOOKUP_NGOMS_PRODUCTS = INSTANCE.addMethod("lookupNgOmsProducts",
		ProductFilter.class);

	public static final BeanMethod CHECK_INSTRUMENTS_PACKED = INSTANCE.addMethod("checkInstrumentsPacked",
		Collection.class);

	public static final BeanMethod UPDATE_NGOMS_PRODUCTS = INSTANCE.addMethod("updateNgOmsProducts", Collection.class);

	// The single-instrument lookups by SUS, SUQS, SSID and, above, CUSIP each take one String, and
	// the list variants below follow the same pattern.
	public static final BeanMethod GET_INSTRUMENT_BY_SUS = INSTANCE.addMethod("getInstrumentBySus", String.class);

	public static final BeanMethod GET_INSTRUMENT_BY_SUQS = INSTANCE.addMethod("getInstrumentBySuqs", String.class);

	public static final BeanMethod GET_INSTRUMENT_BY_SSID = INSTANCE.addMethod("getInstrumentBySsid", String.class);

	public static final BeanMethod GET_INSTRUMENT_LIST_BY_SUS = INSTANCE.addMethod("getInstrumentListBySus",
		String.class);

	public static final BeanMethod GET_INSTRUMENT_LIST_BY_SUQS = INSTANCE.addMethod("getInstrumentListBySuqs",
		String.class);

	public static final BeanMethod GET_INSTRUMENT_LIST_BY_SSID = INSTANCE.addMethod("getInstrumentListBySsid",
		String.class);

	public static final BeanMethod GET_INSTRUMENT_LIST_BY_CUSIP = INSTANCE.addMethod("getInstrumentListByCusip",
		String.class);

	// getSsidsBySymbol takes a Collection, unlike the single-String lookups above it.
	public static final BeanMethod GET_SSIDS_BY_SYMBOL = INSTANCE.addMethod("getSsidsBySymbol", Collection.class);
}
