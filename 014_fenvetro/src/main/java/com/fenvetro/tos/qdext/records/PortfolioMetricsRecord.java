package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.MarketFieldRecord;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.util.WideDecimal;

/** Portfolio metrics record. 
 *  It corresponds to <code>{@link MarketFieldRecord MarketFieldRecord}.PORTFOLIO_METRICS</code>.
 */
public final class PortfolioMetricsRecord extends DataRecordImpl {		
	// index of field portfolio_metrics_value
	private final int portfolio_metrics_value;

	/**
	 * Lazily filled cache of the scheme's record. It is written without synchronization, so
	 * concurrent first calls may each query the scheme before one write wins.
	 */
	private static PortfolioMetricsRecord the_instance;

	/** Returns unique record instance for this class.
	 *  @return unique record instance for this class.
	 */
	public static PortfolioMetricsRecord getInstance() {
		// Read the field once, so the null check and the return see the same value even if another
		// thread writes it in between.
		PortfolioMetricsRecord inst = the_instance;
		if (inst == null)
			the_instance = inst = ThinkorswimDataScheme.getInstance()
					.getRecord(PortfolioMetricsRecord.class);
		return inst;
	}

	// constructor to be used only by ThinkorswimDataScheme
	PortfolioMetricsRecord(int serial_id, DataIntField[] int_fields, DataObjField[] obj_fields, char exchange,
			long aggregation_period)
	{
		super(serial_id, MarketFieldRecord.PORTFOLIO_METRICS, int_fields, obj_fields, exchange, aggregation_period);
		// The index is resolved once here, so each accessor is a plain indexed cursor read. The
		// name must match the int field defined in the scheme.
		this.portfolio_metrics_value = getFieldIndex(int_fields, "PortfolioMetricsValue", false);
	}
	
	/** Returns raw field value as {@code long}.
	 *  @return raw field value as {@code long}.
	 *  @see #getPortfolioMetricsValue(RecordCursor)
	 */	
	public long getRawPortfolioMetricsValue(RecordCursor cur) {
		return cur.getLong(portfolio_metrics_value);
	}

	/** Sets raw field value from {@code long}.
	 *  @param value raw field value as {@code long}.
	 *  @see #setPortfolioMetricsValue(RecordCursor, double)
	 */
	public void setRawPortfolioMetricsValue(RecordCursor cur, long value) {
		cur.setLong(portfolio_metrics_value, value);
	}

	/** Returns field value.
	 *  @return field value.
	 *  @see #getRawPortfolioMetricsValue(RecordCursor)
	 */
	public double getPortfolioMetricsValue(RecordCursor cur) {
		// The raw long holds a WideDecimal encoding. Use the raw accessors to copy the value
		// between cursors without a round trip through double.
		return WideDecimal.toDouble(getRawPortfolioMetricsValue(cur));
	}
	
	/** Sets field value.
	 *  @param value field value.
	 *  @see #setRawPortfolioMetricsValue(RecordCursor, long)
	 */
	public void setPortfolioMetricsValue(RecordCursor cur, double value) {
		setRawPortfolioMetricsValue(cur, WideDecimal.composeWide(value));
	}
	
	@Override
	public void accept(IRecordVisitor visitor, RecordCursor cursor) {
		// Double dispatch: the visitor gets the concrete record type without a cast.
		visitor.visitPortfolioMetricsRecord(this, cursor);
	}
}
