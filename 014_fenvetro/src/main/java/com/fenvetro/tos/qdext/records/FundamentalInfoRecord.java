/*
 * Gives typed read and write access to the fundamental company data of one row through a
 * RecordCursor. The constructor receives the scheme's field arrays and resolves each field name to
 * a slot index once. Every accessor then reads or writes that slot on whatever cursor the caller
 * passes, so the record keeps no row values itself. Numeric values sit in the integer table as raw
 * longs and are converted to and from double with WideDecimal. Text and date values sit in the
 * object table and are cast to String. One shared instance comes from ThinkorswimDataScheme
 * through getInstance, and accept hands the record and a cursor to a visitor.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/**
 * Final subclass of DataRecordImpl with a package-private constructor, so code outside this
 * package gets the record only through getInstance and cannot subclass it.
 */
public final class FundamentalInfoRecord extends DataRecordImpl {

	/**
	 * Returns the record that the scheme built for this class. The first call asks
	 * ThinkorswimDataScheme for it, and later calls return the cached instance without a lookup.
	 */
	public static FundamentalInfoRecord getInstance() {
		// The static field is read once into a local, so the null check and the returned value use
		// the same reference.
		FundamentalInfoRecord inst = the_instance;
		if (inst == null) {
			// The record is found by its class, and the result is stored both in the cache and in
			// the local that is returned.
			the_instance = inst = ThinkorswimDataScheme.getInstance().getRecord(FundamentalInfoRecord.class);
		}
		return inst;
	}

	/**
	 * Runs while the scheme is being built, with that scheme's int and object field arrays. The
	 * index fields below are final, so all slot lookups happen here and none happen later in the
	 * accessors.
	 */
	FundamentalInfoRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange, long aggregation_period) {
		// Tags the record as MarketFieldRecord.FUNDAMENTAL_INFO and hands the field arrays,
		// exchange and aggregation period to the base class before any index is resolved.
		super(serial_id, MarketFieldRecord.FUNDAMENTAL_INFO, int_fields, obj_fields, exchange, aggregation_period);
		
		// SymbolName is looked up in obj_fields, the object table. The numeric fields that follow
		// are looked up in int_fields, so each index is only meaningful for the table that was
		// searched.
		this.symbol_name = getFieldIndex(obj_fields, "SymbolName", false); 
		// Every lookup passes the same false flag and finds its slot by the exact name string
		// shown, so a name here must match the name the scheme gave that field.
		this.price_to_earnings_ratio_current = getFieldIndex(int_fields, "PriceToEarningsRatioCurrent", false); 
		this.price_to_cash_flow_ratio_current = getFieldIndex(int_fields, "PriceToCashFlowRatioCurrent", false); 
		this.price_to_book_value_ratio_current = getFieldIndex(int_fields, "PriceToBookValueRatioCurrent", false); 
		this.market_capitalization_to_common_equity_ratio_current = getFieldIndex(int_fields, "MarketCapitalizationToCommonEquityRatioCurrent", false); 
		this.dividend_yield_current = getFieldIndex(int_fields, "DividendYieldCurrent", false); 
		this.dividend_payout_per_share_current = getFieldIndex(int_fields, "DividendPayoutPerShareCurrent", false); 
		// The 5yr fields repeat the same six numeric names as the Current group, each with its own
		// slot in int_fields.
		this.price_to_earnings_ratio5yr = getFieldIndex(int_fields, "PriceToEarningsRatio5yr", false); 
		this.price_to_cash_flow_ratio5yr = getFieldIndex(int_fields, "PriceToCashFlowRatio5yr", false); 
		this.price_to_book_value_ratio5yr = getFieldIndex(int_fields, "PriceToBookValueRatio5yr", false); 
		this.market_capitalization_to_common_equity_ratio5yr = getFieldIndex(int_fields, "MarketCapitalizationToCommonEquityRatio5yr", false); 
		this.dividend_yield5yr = getFieldIndex(int_fields, "DividendYield5yr", false); 
		this.dividend_payout_per_share5yr = getFieldIndex(int_fields, "DividendPayoutPerShare5yr", false); 
		// Revenue, net income and the per-share groups each get a Current, 3yr and 5yr slot, which
		// gives 21 integer-table indexes from here down to BookValuePerShare5yrAvg.
		this.revenue_current = getFieldIndex(int_fields, "RevenueCurrent", false); 
		this.revenue3yr_avg = getFieldIndex(int_fields, "Revenue3yrAvg", false); 
		this.revenue5yr_avg = getFieldIndex(int_fields, "Revenue5yrAvg", false); 
		this.net_income_current = getFieldIndex(int_fields, "NetIncomeCurrent", false); 
		this.net_income3yr_avg = getFieldIndex(int_fields, "NetIncome3yrAvg", false); 
		this.net_income5yr_avg = getFieldIndex(int_fields, "NetIncome5yrAvg", false); 
		this.earnings_per_share_current = getFieldIndex(int_fields, "EarningsPerShareCurrent", false); 
		this.earnings_per_share3yr_avg = getFieldIndex(int_fields, "EarningsPerShare3yrAvg", false); 
		this.earnings_per_share5yr_avg = getFieldIndex(int_fields, "EarningsPerShare5yrAvg", false); 
		this.dividends_per_share_current = getFieldIndex(int_fields, "DividendsPerShareCurrent", false); 
		this.dividends_per_share3yr_avg = getFieldIndex(int_fields, "DividendsPerShare3yrAvg", false); 
		this.dividends_per_share5yr_avg = getFieldIndex(int_fields, "DividendsPerShare5yrAvg", false); 
		this.book_value_per_share_current = getFieldIndex(int_fields, "BookValuePerShareCurrent", false); 
		this.book_value_per_share3yr_avg = getFieldIndex(int_fields, "BookValuePerShare3yrAvg", false); 
		this.book_value_per_share5yr_avg = getFieldIndex(int_fields, "BookValuePerShare5yrAvg", false); 
		// From CompanyName on, every lookup goes back to obj_fields. The three dates in this group
		// are stored as objects, not as numbers.
		this.company_name = getFieldIndex(obj_fields, "CompanyName", false); 
		this.company_address_street = getFieldIndex(obj_fields, "CompanyAddressStreet", false); 
		this.company_address_city = getFieldIndex(obj_fields, "CompanyAddressCity", false); 
		this.company_address_state = getFieldIndex(obj_fields, "CompanyAddressState", false); 
		this.company_address_zip = getFieldIndex(obj_fields, "CompanyAddressZip", false); 
		this.company_address_nation = getFieldIndex(obj_fields, "CompanyAddressNation", false); 
		this.company_website = getFieldIndex(obj_fields, "CompanyWebsite", false); 
		this.company_phone = getFieldIndex(obj_fields, "CompanyPhone", false); 
		this.company_business_description_extended = getFieldIndex(obj_fields, "CompanyBusinessDescriptionExtended", false); 
		this.last_annual_filing_date = getFieldIndex(obj_fields, "LastAnnualFilingDate", false); 
		this.last_interim_filing_date = getFieldIndex(obj_fields, "LastInterimFilingDate", false); 
		this.date_of_incorporation = getFieldIndex(obj_fields, "DateOfIncorporation", false); 
	}
	

	/**
	 * Slot of SymbolName in the object table. The typed getter casts the stored object to String,
	 * so a non-String written through setRawSymbolName makes getSymbolName throw
	 * ClassCastException, while null is returned as null.
	 */
	private final int symbol_name;
	public Object getRawSymbolName(RecordCursor cur) { return cur.getObj(this.symbol_name); }
	public void setRawSymbolName(RecordCursor cur, Object value) { cur.setObj(this.symbol_name, value); }
	public String getSymbolName(RecordCursor cur) { return (String)getRawSymbolName(cur); }
	public void setSymbolName(RecordCursor cur, String value) { setRawSymbolName(cur, value); }

	private final int price_to_earnings_ratio_current;
	public long getRawPriceToEarningsRatioCurrent(RecordCursor cur) { return cur.getLong(this.price_to_earnings_ratio_current); }
	public void setRawPriceToEarningsRatioCurrent(RecordCursor cur, long value) { cur.setLong(this.price_to_earnings_ratio_current, value); }
	public double getPriceToEarningsRatioCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawPriceToEarningsRatioCurrent(cur)); }
	public void setPriceToEarningsRatioCurrent(RecordCursor cur, double value) { setRawPriceToEarningsRatioCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * The index stays fixed after construction and the cursor chooses the row, so this one record
	 * instance serves every row of this kind.
	 */
	private final int price_to_cash_flow_ratio_current;
	public long getRawPriceToCashFlowRatioCurrent(RecordCursor cur) { return cur.getLong(this.price_to_cash_flow_ratio_current); }
	public void setRawPriceToCashFlowRatioCurrent(RecordCursor cur, long value) { cur.setLong(this.price_to_cash_flow_ratio_current, value); }
	public double getPriceToCashFlowRatioCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawPriceToCashFlowRatioCurrent(cur)); }
	public void setPriceToCashFlowRatioCurrent(RecordCursor cur, double value) { setRawPriceToCashFlowRatioCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * The raw pair moves the stored long unchanged. Copying this value between cursors with the
	 * raw pair avoids a decode to double and a re-encode.
	 */
	private final int price_to_book_value_ratio_current;
	public long getRawPriceToBookValueRatioCurrent(RecordCursor cur) { return cur.getLong(this.price_to_book_value_ratio_current); }
	public void setRawPriceToBookValueRatioCurrent(RecordCursor cur, long value) { cur.setLong(this.price_to_book_value_ratio_current, value); }
	public double getPriceToBookValueRatioCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawPriceToBookValueRatioCurrent(cur)); }
	public void setPriceToBookValueRatioCurrent(RecordCursor cur, double value) { setRawPriceToBookValueRatioCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * The double setter calls the raw setter, so the double path and the raw path always write the
	 * same slot.
	 */
	private final int market_capitalization_to_common_equity_ratio_current;
	public long getRawMarketCapitalizationToCommonEquityRatioCurrent(RecordCursor cur) { return cur.getLong(this.market_capitalization_to_common_equity_ratio_current); }
	public void setRawMarketCapitalizationToCommonEquityRatioCurrent(RecordCursor cur, long value) { cur.setLong(this.market_capitalization_to_common_equity_ratio_current, value); }
	public double getMarketCapitalizationToCommonEquityRatioCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawMarketCapitalizationToCommonEquityRatioCurrent(cur)); }
	public void setMarketCapitalizationToCommonEquityRatioCurrent(RecordCursor cur, double value) { setRawMarketCapitalizationToCommonEquityRatioCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * The double getter reads through the raw getter, so both getters see the same stored long for
	 * a given cursor position.
	 */
	private final int dividend_yield_current;
	public long getRawDividendYieldCurrent(RecordCursor cur) { return cur.getLong(this.dividend_yield_current); }
	public void setRawDividendYieldCurrent(RecordCursor cur, long value) { cur.setLong(this.dividend_yield_current, value); }
	public double getDividendYieldCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendYieldCurrent(cur)); }
	public void setDividendYieldCurrent(RecordCursor cur, double value) { setRawDividendYieldCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Numeric slot read with getLong and written with setLong, even though the field descriptors
	 * come from the DataIntField array.
	 */
	private final int dividend_payout_per_share_current;
	public long getRawDividendPayoutPerShareCurrent(RecordCursor cur) { return cur.getLong(this.dividend_payout_per_share_current); }
	public void setRawDividendPayoutPerShareCurrent(RecordCursor cur, long value) { cur.setLong(this.dividend_payout_per_share_current, value); }
	public double getDividendPayoutPerShareCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendPayoutPerShareCurrent(cur)); }
	public void setDividendPayoutPerShareCurrent(RecordCursor cur, double value) { setRawDividendPayoutPerShareCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Separate slot from the Current value of the same name, so writing one of the two leaves the
	 * other unchanged.
	 */
	private final int price_to_earnings_ratio5yr;
	public long getRawPriceToEarningsRatio5yr(RecordCursor cur) { return cur.getLong(this.price_to_earnings_ratio5yr); }
	public void setRawPriceToEarningsRatio5yr(RecordCursor cur, long value) { cur.setLong(this.price_to_earnings_ratio5yr, value); }
	public double getPriceToEarningsRatio5yr(RecordCursor cur) { return WideDecimal.toDouble(getRawPriceToEarningsRatio5yr(cur)); }
	public void setPriceToEarningsRatio5yr(RecordCursor cur, double value) { setRawPriceToEarningsRatio5yr(cur, WideDecimal.composeWide(value)); }

	private final int price_to_cash_flow_ratio5yr;
	public long getRawPriceToCashFlowRatio5yr(RecordCursor cur) { return cur.getLong(this.price_to_cash_flow_ratio5yr); }
	public void setRawPriceToCashFlowRatio5yr(RecordCursor cur, long value) { cur.setLong(this.price_to_cash_flow_ratio5yr, value); }
	public double getPriceToCashFlowRatio5yr(RecordCursor cur) { return WideDecimal.toDouble(getRawPriceToCashFlowRatio5yr(cur)); }
	public void setPriceToCashFlowRatio5yr(RecordCursor cur, double value) { setRawPriceToCashFlowRatio5yr(cur, WideDecimal.composeWide(value)); }

	/**
	 * Same raw-long storage as the other ratio fields. A caller that already holds a WideDecimal
	 * long should use setRawPriceToBookValueRatio5yr.
	 */
	private final int price_to_book_value_ratio5yr;
	public long getRawPriceToBookValueRatio5yr(RecordCursor cur) { return cur.getLong(this.price_to_book_value_ratio5yr); }
	public void setRawPriceToBookValueRatio5yr(RecordCursor cur, long value) { cur.setLong(this.price_to_book_value_ratio5yr, value); }
	public double getPriceToBookValueRatio5yr(RecordCursor cur) { return WideDecimal.toDouble(getRawPriceToBookValueRatio5yr(cur)); }
	public void setPriceToBookValueRatio5yr(RecordCursor cur, double value) { setRawPriceToBookValueRatio5yr(cur, WideDecimal.composeWide(value)); }

	/**
	 * The index was resolved in the constructor from the name
	 * MarketCapitalizationToCommonEquityRatio5yr.
	 */
	private final int market_capitalization_to_common_equity_ratio5yr;
	public long getRawMarketCapitalizationToCommonEquityRatio5yr(RecordCursor cur) { return cur.getLong(this.market_capitalization_to_common_equity_ratio5yr); }
	public void setRawMarketCapitalizationToCommonEquityRatio5yr(RecordCursor cur, long value) { cur.setLong(this.market_capitalization_to_common_equity_ratio5yr, value); }
	public double getMarketCapitalizationToCommonEquityRatio5yr(RecordCursor cur) { return WideDecimal.toDouble(getRawMarketCapitalizationToCommonEquityRatio5yr(cur)); }
	public void setMarketCapitalizationToCommonEquityRatio5yr(RecordCursor cur, double value) { setRawMarketCapitalizationToCommonEquityRatio5yr(cur, WideDecimal.composeWide(value)); }

	/**
	 * The double setter encodes with WideDecimal.composeWide before writing, so the slot never
	 * holds the bits of a plain double.
	 */
	private final int dividend_yield5yr;
	public long getRawDividendYield5yr(RecordCursor cur) { return cur.getLong(this.dividend_yield5yr); }
	public void setRawDividendYield5yr(RecordCursor cur, long value) { cur.setLong(this.dividend_yield5yr, value); }
	public double getDividendYield5yr(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendYield5yr(cur)); }
	public void setDividendYield5yr(RecordCursor cur, double value) { setRawDividendYield5yr(cur, WideDecimal.composeWide(value)); }

	/**
	 * Last of the 5yr ratio group. Like the others, it is read and written through the cursor
	 * passed in, never through state kept in the record.
	 */
	private final int dividend_payout_per_share5yr;
	public long getRawDividendPayoutPerShare5yr(RecordCursor cur) { return cur.getLong(this.dividend_payout_per_share5yr); }
	public void setRawDividendPayoutPerShare5yr(RecordCursor cur, long value) { cur.setLong(this.dividend_payout_per_share5yr, value); }
	public double getDividendPayoutPerShare5yr(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendPayoutPerShare5yr(cur)); }
	public void setDividendPayoutPerShare5yr(RecordCursor cur, double value) { setRawDividendPayoutPerShare5yr(cur, WideDecimal.composeWide(value)); }

	/**
	 * First of the value fields with Current, 3yr and 5yr variants. It uses the same long slot and
	 * WideDecimal conversion as the ratio fields.
	 */
	private final int revenue_current;
	public long getRawRevenueCurrent(RecordCursor cur) { return cur.getLong(this.revenue_current); }
	public void setRawRevenueCurrent(RecordCursor cur, long value) { cur.setLong(this.revenue_current, value); }
	public double getRevenueCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawRevenueCurrent(cur)); }
	public void setRevenueCurrent(RecordCursor cur, double value) { setRawRevenueCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Its own slot, resolved from Revenue3yrAvg. Nothing in this record computes it from the other
	 * revenue fields.
	 */
	private final int revenue3yr_avg;
	public long getRawRevenue3yrAvg(RecordCursor cur) { return cur.getLong(this.revenue3yr_avg); }
	public void setRawRevenue3yrAvg(RecordCursor cur, long value) { cur.setLong(this.revenue3yr_avg, value); }
	public double getRevenue3yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawRevenue3yrAvg(cur)); }
	public void setRevenue3yrAvg(RecordCursor cur, double value) { setRawRevenue3yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Stored as given by the caller. The record keeps no link between this value and
	 * RevenueCurrent or Revenue3yrAvg.
	 */
	private final int revenue5yr_avg;
	public long getRawRevenue5yrAvg(RecordCursor cur) { return cur.getLong(this.revenue5yr_avg); }
	public void setRawRevenue5yrAvg(RecordCursor cur, long value) { cur.setLong(this.revenue5yr_avg, value); }
	public double getRevenue5yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawRevenue5yrAvg(cur)); }
	public void setRevenue5yrAvg(RecordCursor cur, double value) { setRawRevenue5yrAvg(cur, WideDecimal.composeWide(value)); }

	private final int net_income_current;
	public long getRawNetIncomeCurrent(RecordCursor cur) { return cur.getLong(this.net_income_current); }
	public void setRawNetIncomeCurrent(RecordCursor cur, long value) { cur.setLong(this.net_income_current, value); }
	public double getNetIncomeCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawNetIncomeCurrent(cur)); }
	public void setNetIncomeCurrent(RecordCursor cur, double value) { setRawNetIncomeCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Resolved by name from int_fields, and accessed only through the cursor argument.
	 */
	private final int net_income3yr_avg;
	public long getRawNetIncome3yrAvg(RecordCursor cur) { return cur.getLong(this.net_income3yr_avg); }
	public void setRawNetIncome3yrAvg(RecordCursor cur, long value) { cur.setLong(this.net_income3yr_avg, value); }
	public double getNetIncome3yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawNetIncome3yrAvg(cur)); }
	public void setNetIncome3yrAvg(RecordCursor cur, double value) { setRawNetIncome3yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * The same storage and conversion rules as NetIncomeCurrent, in a slot of its own.
	 */
	private final int net_income5yr_avg;
	public long getRawNetIncome5yrAvg(RecordCursor cur) { return cur.getLong(this.net_income5yr_avg); }
	public void setRawNetIncome5yrAvg(RecordCursor cur, long value) { cur.setLong(this.net_income5yr_avg, value); }
	public double getNetIncome5yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawNetIncome5yrAvg(cur)); }
	public void setNetIncome5yrAvg(RecordCursor cur, double value) { setRawNetIncome5yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * A per-share value held as a WideDecimal long. The double setter encodes it and the raw
	 * setter stores it as given.
	 */
	private final int earnings_per_share_current;
	public long getRawEarningsPerShareCurrent(RecordCursor cur) { return cur.getLong(this.earnings_per_share_current); }
	public void setRawEarningsPerShareCurrent(RecordCursor cur, long value) { cur.setLong(this.earnings_per_share_current, value); }
	public double getEarningsPerShareCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawEarningsPerShareCurrent(cur)); }
	public void setEarningsPerShareCurrent(RecordCursor cur, double value) { setRawEarningsPerShareCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Independent slot. Writing EarningsPerShareCurrent does not update this average.
	 */
	private final int earnings_per_share3yr_avg;
	public long getRawEarningsPerShare3yrAvg(RecordCursor cur) { return cur.getLong(this.earnings_per_share3yr_avg); }
	public void setRawEarningsPerShare3yrAvg(RecordCursor cur, long value) { cur.setLong(this.earnings_per_share3yr_avg, value); }
	public double getEarningsPerShare3yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawEarningsPerShare3yrAvg(cur)); }
	public void setEarningsPerShare3yrAvg(RecordCursor cur, double value) { setRawEarningsPerShare3yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Read through getRawEarningsPerShare5yrAvg, so a change to the raw getter also changes what
	 * the double getter returns.
	 */
	private final int earnings_per_share5yr_avg;
	public long getRawEarningsPerShare5yrAvg(RecordCursor cur) { return cur.getLong(this.earnings_per_share5yr_avg); }
	public void setRawEarningsPerShare5yrAvg(RecordCursor cur, long value) { cur.setLong(this.earnings_per_share5yr_avg, value); }
	public double getEarningsPerShare5yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawEarningsPerShare5yrAvg(cur)); }
	public void setEarningsPerShare5yrAvg(RecordCursor cur, double value) { setRawEarningsPerShare5yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Its own slot, separate from the DividendPayoutPerShare fields above.
	 */
	private final int dividends_per_share_current;
	public long getRawDividendsPerShareCurrent(RecordCursor cur) { return cur.getLong(this.dividends_per_share_current); }
	public void setRawDividendsPerShareCurrent(RecordCursor cur, long value) { cur.setLong(this.dividends_per_share_current, value); }
	public double getDividendsPerShareCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendsPerShareCurrent(cur)); }
	public void setDividendsPerShareCurrent(RecordCursor cur, double value) { setRawDividendsPerShareCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Stored and decoded exactly like the other 3yr averages.
	 */
	private final int dividends_per_share3yr_avg;
	public long getRawDividendsPerShare3yrAvg(RecordCursor cur) { return cur.getLong(this.dividends_per_share3yr_avg); }
	public void setRawDividendsPerShare3yrAvg(RecordCursor cur, long value) { cur.setLong(this.dividends_per_share3yr_avg, value); }
	public double getDividendsPerShare3yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendsPerShare3yrAvg(cur)); }
	public void setDividendsPerShare3yrAvg(RecordCursor cur, double value) { setRawDividendsPerShare3yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Raw long in the integer table, converted to double only when the typed getter is called.
	 */
	private final int dividends_per_share5yr_avg;
	public long getRawDividendsPerShare5yrAvg(RecordCursor cur) { return cur.getLong(this.dividends_per_share5yr_avg); }
	public void setRawDividendsPerShare5yrAvg(RecordCursor cur, long value) { cur.setLong(this.dividends_per_share5yr_avg, value); }
	public double getDividendsPerShare5yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawDividendsPerShare5yrAvg(cur)); }
	public void setDividendsPerShare5yrAvg(RecordCursor cur, double value) { setRawDividendsPerShare5yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Start of the book-value group, with the same long slot and WideDecimal conversion.
	 */
	private final int book_value_per_share_current;
	public long getRawBookValuePerShareCurrent(RecordCursor cur) { return cur.getLong(this.book_value_per_share_current); }
	public void setRawBookValuePerShareCurrent(RecordCursor cur, long value) { cur.setLong(this.book_value_per_share_current, value); }
	public double getBookValuePerShareCurrent(RecordCursor cur) { return WideDecimal.toDouble(getRawBookValuePerShareCurrent(cur)); }
	public void setBookValuePerShareCurrent(RecordCursor cur, double value) { setRawBookValuePerShareCurrent(cur, WideDecimal.composeWide(value)); }

	/**
	 * Its own slot, resolved from BookValuePerShare3yrAvg.
	 */
	private final int book_value_per_share3yr_avg;
	public long getRawBookValuePerShare3yrAvg(RecordCursor cur) { return cur.getLong(this.book_value_per_share3yr_avg); }
	public void setRawBookValuePerShare3yrAvg(RecordCursor cur, long value) { cur.setLong(this.book_value_per_share3yr_avg, value); }
	public double getBookValuePerShare3yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawBookValuePerShare3yrAvg(cur)); }
	public void setBookValuePerShare3yrAvg(RecordCursor cur, double value) { setRawBookValuePerShare3yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Last numeric field. The index fields that follow all refer to the object table.
	 */
	private final int book_value_per_share5yr_avg;
	public long getRawBookValuePerShare5yrAvg(RecordCursor cur) { return cur.getLong(this.book_value_per_share5yr_avg); }
	public void setRawBookValuePerShare5yrAvg(RecordCursor cur, long value) { cur.setLong(this.book_value_per_share5yr_avg, value); }
	public double getBookValuePerShare5yrAvg(RecordCursor cur) { return WideDecimal.toDouble(getRawBookValuePerShare5yrAvg(cur)); }
	public void setBookValuePerShare5yrAvg(RecordCursor cur, double value) { setRawBookValuePerShare5yrAvg(cur, WideDecimal.composeWide(value)); }

	/**
	 * Object-table slot exposed as String. The raw setter accepts any Object, while setCompanyName
	 * only accepts a String and stores it through setRawCompanyName.
	 */
	private final int company_name;
	public Object getRawCompanyName(RecordCursor cur) { return cur.getObj(this.company_name); }
	public void setRawCompanyName(RecordCursor cur, Object value) { cur.setObj(this.company_name, value); }
	public String getCompanyName(RecordCursor cur) { return (String)getRawCompanyName(cur); }
	public void setCompanyName(RecordCursor cur, String value) { setRawCompanyName(cur, value); }

	/**
	 * Each address part has its own slot, so the parts are read and written one by one, not as a
	 * single combined value.
	 */
	private final int company_address_street;
	public Object getRawCompanyAddressStreet(RecordCursor cur) { return cur.getObj(this.company_address_street); }
	public void setRawCompanyAddressStreet(RecordCursor cur, Object value) { cur.setObj(this.company_address_street, value); }
	public String getCompanyAddressStreet(RecordCursor cur) { return (String)getRawCompanyAddressStreet(cur); }
	public void setCompanyAddressStreet(RecordCursor cur, String value) { setRawCompanyAddressStreet(cur, value); }

	/**
	 * The typed getter is a cast of the raw getter's result, so no conversion or trimming happens
	 * here.
	 */
	private final int company_address_city;
	public Object getRawCompanyAddressCity(RecordCursor cur) { return cur.getObj(this.company_address_city); }
	public void setRawCompanyAddressCity(RecordCursor cur, Object value) { cur.setObj(this.company_address_city, value); }
	public String getCompanyAddressCity(RecordCursor cur) { return (String)getRawCompanyAddressCity(cur); }
	public void setCompanyAddressCity(RecordCursor cur, String value) { setRawCompanyAddressCity(cur, value); }

	/**
	 * Same object-slot pattern as the other address fields.
	 */
	private final int company_address_state;
	public Object getRawCompanyAddressState(RecordCursor cur) { return cur.getObj(this.company_address_state); }
	public void setRawCompanyAddressState(RecordCursor cur, Object value) { cur.setObj(this.company_address_state, value); }
	public String getCompanyAddressState(RecordCursor cur) { return (String)getRawCompanyAddressState(cur); }
	public void setCompanyAddressState(RecordCursor cur, String value) { setRawCompanyAddressState(cur, value); }

	/**
	 * Kept as an object and exposed as String, so it is never parsed as a number.
	 */
	private final int company_address_zip;
	public Object getRawCompanyAddressZip(RecordCursor cur) { return cur.getObj(this.company_address_zip); }
	public void setRawCompanyAddressZip(RecordCursor cur, Object value) { cur.setObj(this.company_address_zip, value); }
	public String getCompanyAddressZip(RecordCursor cur) { return (String)getRawCompanyAddressZip(cur); }
	public void setCompanyAddressZip(RecordCursor cur, String value) { setRawCompanyAddressZip(cur, value); }

	/**
	 * Last address part. A null stored here is returned as null by both getters.
	 */
	private final int company_address_nation;
	public Object getRawCompanyAddressNation(RecordCursor cur) { return cur.getObj(this.company_address_nation); }
	public void setRawCompanyAddressNation(RecordCursor cur, Object value) { cur.setObj(this.company_address_nation, value); }
	public String getCompanyAddressNation(RecordCursor cur) { return (String)getRawCompanyAddressNation(cur); }
	public void setCompanyAddressNation(RecordCursor cur, String value) { setRawCompanyAddressNation(cur, value); }

	/**
	 * Object slot. The String getter fails with ClassCastException if the raw setter stored a
	 * non-String.
	 */
	private final int company_website;
	public Object getRawCompanyWebsite(RecordCursor cur) { return cur.getObj(this.company_website); }
	public void setRawCompanyWebsite(RecordCursor cur, Object value) { cur.setObj(this.company_website, value); }
	public String getCompanyWebsite(RecordCursor cur) { return (String)getRawCompanyWebsite(cur); }
	public void setCompanyWebsite(RecordCursor cur, String value) { setRawCompanyWebsite(cur, value); }

	/**
	 * Held as an object and exposed as String, with no formatting done by this record.
	 */
	private final int company_phone;
	public Object getRawCompanyPhone(RecordCursor cur) { return cur.getObj(this.company_phone); }
	public void setRawCompanyPhone(RecordCursor cur, Object value) { cur.setObj(this.company_phone, value); }
	public String getCompanyPhone(RecordCursor cur) { return (String)getRawCompanyPhone(cur); }
	public void setCompanyPhone(RecordCursor cur, String value) { setRawCompanyPhone(cur, value); }

	/**
	 * Object slot. The record puts no limit on the length of the string it holds.
	 */
	private final int company_business_description_extended;
	public Object getRawCompanyBusinessDescriptionExtended(RecordCursor cur) { return cur.getObj(this.company_business_description_extended); }
	public void setRawCompanyBusinessDescriptionExtended(RecordCursor cur, Object value) { cur.setObj(this.company_business_description_extended, value); }
	public String getCompanyBusinessDescriptionExtended(RecordCursor cur) { return (String)getRawCompanyBusinessDescriptionExtended(cur); }
	public void setCompanyBusinessDescriptionExtended(RecordCursor cur, String value) { setRawCompanyBusinessDescriptionExtended(cur, value); }

	/**
	 * The date is kept as an object and handed back as String, so this record does no date parsing
	 * or validation.
	 */
	private final int last_annual_filing_date;
	public Object getRawLastAnnualFilingDate(RecordCursor cur) { return cur.getObj(this.last_annual_filing_date); }
	public void setRawLastAnnualFilingDate(RecordCursor cur, Object value) { cur.setObj(this.last_annual_filing_date, value); }
	public String getLastAnnualFilingDate(RecordCursor cur) { return (String)getRawLastAnnualFilingDate(cur); }
	public void setLastAnnualFilingDate(RecordCursor cur, String value) { setRawLastAnnualFilingDate(cur, value); }

	/**
	 * Same String date storage as LastAnnualFilingDate, in a slot of its own.
	 */
	private final int last_interim_filing_date;
	public Object getRawLastInterimFilingDate(RecordCursor cur) { return cur.getObj(this.last_interim_filing_date); }
	public void setRawLastInterimFilingDate(RecordCursor cur, Object value) { cur.setObj(this.last_interim_filing_date, value); }
	public String getLastInterimFilingDate(RecordCursor cur) { return (String)getRawLastInterimFilingDate(cur); }
	public void setLastInterimFilingDate(RecordCursor cur, String value) { setRawLastInterimFilingDate(cur, value); }

	/**
	 * Last object-table field, using the same cast-based String access as the other dates.
	 */
	private final int date_of_incorporation;
	public Object getRawDateOfIncorporation(RecordCursor cur) { return cur.getObj(this.date_of_incorporation); }
	public void setRawDateOfIncorporation(RecordCursor cur, Object value) { cur.setObj(this.date_of_incorporation, value); }
	public String getDateOfIncorporation(RecordCursor cur) { return (String)getRawDateOfIncorporation(cur); }
	public void setDateOfIncorporation(RecordCursor cur, String value) { setRawDateOfIncorporation(cur, value); }

	/**
	 * Double dispatch: it passes this typed record and the cursor unchanged to the visitor's
	 * record-specific method, so the visitor can use these accessors on that cursor without a
	 * cast.
	 */
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		visitor.visitFundamentalInfoRecord(this, cursor);
	}

	/**
	 * Cache for getInstance. It is null until the first call and then holds the scheme's instance.
	 */
	private static FundamentalInfoRecord the_instance;
}
