/*
 * Defines the export columns for transfer reports: each constant carries a column header returned
 * by getName and, in getFormattedValue, turns one Transfer into that column's text. The switch on
 * the constant picks which Transfer fields are read and which formatter applies. The instrument
 * column delegates to getTransferInstrument, which callers can also use on its own.
 */
package com.fenvetro.tos.data.forex.reports.export;

import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TimeDef;

public enum ForexTransferExportEntity implements ForexExportEntity<Transfer> {

	TRANSFER_TIME("Time"),
	TRADE_DATE("Trade Date"),
	TICKET_ID("Ticket ID"),
	TRANSFER_ID("Transfer ID"),
	ACCOUNT("Account"),
	SEC_TYPE("Sec Type"),
	CODE("Code"),
	FEE_TYPE("Fee Type"),
	/**
	 * AMOUNT_AND_INSTRUMENT and AMOUNT share the header text Amount; only getFormattedValue tells
	 * them apart.
	 */
	AMOUNT_AND_INSTRUMENT("Amount"),
	AMOUNT("Amount"),
	COST("Cost"),
	INSTRUMENT("Instrument"),
	SETTLEMENT_DATE("Settlement Date"),
	UNREALIZED_FOREX_CASH("Unrealized"),
	FOREX_ACCOUNT("Forex Account"),

	DESCRIPTION("Description"),
	STATUS("Status"),
	TAG("Tag"),
	SENDER_USER("Client"),
	ORDER_REASON("Order Reason");

	/******************************* fields *******************************/

	private final String name;

	/******************************* constructors *******************************/

	ForexTransferExportEntity(String name) {
		this.name = name;
	}

	/******************************* methods *******************************/

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Constants with no case of their own, such as SENDER_USER, reach the default branch and
	 * export an empty string.
	 */
	@Override
	public String getFormattedValue(Transfer transfer) {
		switch (this) {
			case TRANSFER_TIME:
				return CommonFormatters.formatDateTime(transfer.getTime());
			case TRADE_DATE:
				// The trade day id is resolved to a day through TimeDef.SERVER, and that day's
				// day_start is formatted as a date.
				return CommonFormatters.formatDate(TimeDef.SERVER.getById(transfer.getTradeDayId()).day_start);
			case TICKET_ID:
				return Long.toString(transfer.getTicketId());
			case TRANSFER_ID:
				return Long.toString(transfer.getTransferId());
			case ACCOUNT:
				return transfer.getAccountCode();
			case SEC_TYPE:
				return transfer.getInstrument().getType().name();
			case CODE:
				return transfer.getType().getId();
			case FEE_TYPE:
				return transfer.getFeeType().name();
			case AMOUNT_AND_INSTRUMENT:
				// Joins the raw double, as Java string conversion prints it, with the instrument's
				// toString, so this column skips the QUANTITY_MAX4DP formatting that AMOUNT and
				// COST use.
				return transfer.getAmount() + " " + transfer.getInstrument();
			case AMOUNT:
				return DoubleFormat.QUANTITY_MAX4DP.format(transfer.getAmount());
			case COST:
				return DoubleFormat.QUANTITY_MAX4DP.format(transfer.getCost());
			case INSTRUMENT:
				return getTransferInstrument(transfer);
			case SETTLEMENT_DATE:
				return CommonFormatters.formatSettlementDate(transfer.getSettlementDayId());
			case UNREALIZED_FOREX_CASH:
				return Boolean.toString(transfer.getInstrument().isUnrealizedCash());
			case FOREX_ACCOUNT:
				return transfer.getAccountKey().getForexAccount();

			case DESCRIPTION:
				return transfer.getDescription();
			case STATUS:
				return transfer.getStatus().name();
			case TAG:
				return transfer.getTag();
			case ORDER_REASON:
				// A null order reason yields an empty cell rather than a NullPointerException from
				// name().
				return transfer.getOrderReason() == null ? "" : transfer.getOrderReason().name();
			default:
				return "";
		}
	}

	/**
	 * Returns a String representation of transfer's instrument.
	 * Prints forex balance currency instead of instrument in forex case.
	 */
	public static String getTransferInstrument(Transfer transfer) {
		// For FOREX_CASH the transfer's currency code is shown instead of the instrument; every
		// other type uses the instrument's toString.
		return transfer.getInstrument().getType() == InstrumentType.FOREX_CASH ? transfer.getCurrency().getCurrencyCode() : transfer.getInstrument().toString();
	}

}
