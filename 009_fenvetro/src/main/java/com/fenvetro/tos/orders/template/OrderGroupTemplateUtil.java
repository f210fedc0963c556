/*
 * Converts complex order-group templates to and from a single packed string, and offers helpers
 * around templates. unpack reads an optional marker code and a nested storage of records. For each
 * record it rebuilds the legs, conditions and cancel conditions, then hands them to
 * OrderTemplateRecord.unpack. pack writes the marker and each record's own packed storage under
 * sequential index keys. The other static methods build default template records, check that a
 * group of orders can be templated, reject stop order types for bonds and funds, and map template
 * names to configuration keys and back.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderGroupTemplateUtil {
	private static final Logging log = Logging.getLogging(OrderGroupTemplateUtil.class);

	public static final String MARKER = "MARKER";
	public static final String REC = "REC";

	private OrderGroupTemplateUtil() {
	}

	/**
	 * Returns null for null input and also when no record survives decoding, so callers get null
	 * rather than an empty group. The marker stays null when the MARKER key is absent.
	 */
	public static ComplexOrderGroupTemplate unpack(String value) {
		if (value == null)
			return null;

		StringStorage storage = new StringStorage(value, true);
		OrderGroupMarker marker = null;
		if (storage.get(MARKER) != null)
			marker = OrderGroupMarker.find(storage.get(MARKER));

		List<OrderTemplateRecord> list = new ArrayList<OrderTemplateRecord>();
		// Each value in the REC storage is one record's packed storage, and a record without
		// LEG_COUNT is skipped silently. Leg i is read from the key CALL followed by i, so a
		// LEG_COUNT of 2 reads CALL0 and CALL1.
		for (String packedRecord : new StringStorage(storage.get(REC)).values()) {
			StringStorage packedRecords = new StringStorage(packedRecord);
			String legCountString = packedRecords.get(LEG_COUNT);
			if (legCountString == null)
				continue;
			int legsCount = Integer.parseInt(legCountString);
			OrderTemplateLeg[] calls = new OrderTemplateLeg[legsCount];
			for (int i = 0; i < legsCount; i++)
				calls[i] = OrderTemplateLeg.unpack(packedRecords.get(CALL + i));
			// Missing condition counts default to zero. A count that is not an integer throws
			// NumberFormatException here, outside the try below, which ends the whole unpack.
			int conditionsCount = Integer.parseInt(packedRecords.get(CONDITION_COUNT, "0"));
			List<OrderCondition> conditions = new ArrayList<OrderCondition>(conditionsCount);
			for (int i = 0; i < conditionsCount; i++)
				conditions.add(OrderCondition.unpack(packedRecords.get(CONDITION + i)));
			int cancelConditionsCount = Integer.parseInt(packedRecords.get(CANCEL_CONDITION_COUNT, "0"));
			List<OrderCondition> cancelConditions = new ArrayList<OrderCondition>(cancelConditionsCount);
			for (int i = 0; i < cancelConditionsCount; i++)
				cancelConditions.add(OrderCondition.unpack(packedRecords.get(CANCEL_CONDITION + i)));
			// A leg count of zero passes a null leg template. Any failure inside
			// OrderTemplateRecord.unpack is logged and drops only that record, so the rest still
			// load.
			try {
				OrderTemplateRecord record = OrderTemplateRecord.unpack(packedRecords.get(DATA),
					calls.length == 0 ? null : new OrderTemplate(null, null, calls),
					conditions, cancelConditions);
				if (record != null)
					list.add(record);
			} catch (Throwable e) {
				log.error("failed to unpack saved template", e);
			}
		}
		return list.isEmpty() ? null : new ComplexOrderGroupTemplate(marker, list);
	}

	/**
	 * Writes the marker only when it is present. Records go under keys 0, 1, 2 in iteration order,
	 * and unpack reads them back as plain values of the REC storage. The template argument must be
	 * non-null.
	 */
	public static String pack(ComplexOrderGroupTemplate template) {
		StringStorage storage = new StringStorage();

		OrderGroupMarker marker = template.getMarker();
		if (marker != null)
			storage.put(MARKER, marker.getCode());

		StringStorage packedRecords = new StringStorage();
		int index = 0;
		for (OrderTemplateRecord rec : template.getTemplates()) {
			StringStorage packedRecord = rec.pack();
			packedRecords.put(Integer.toString(index++), packedRecord);
		}
		storage.put(REC, packedRecords);
		return storage.pack(true);
	}

	/**
	 * Per-record keys read by unpack; TTL is not read anywhere in this class.
	 */
	public static final String LEG_COUNT = "LEG_COUNT";
	public static final String CALL = "CALL";
	public static final String CONDITION_COUNT = "CONDITION_COUNT";
	public static final String CONDITION = "CONDITION";
	public static final String CANCEL_CONDITION_COUNT = "CANCEL_CONDITION_COUNT";
	public static final String CANCEL_CONDITION = "CANCEL_CONDITION";
	public static final String DATA = "DATA";
	public static final String TTL = "TTL";

	@SuppressWarnings("deprecation")
	public static OrderTemplateRecord getBaseTemplateRecord(OrderType orderType) {
		// Defaults the time in force to DAY.
		return getBaseTemplateRecord(orderType, OrderTTL.DAY);
	}

	/**
	 * Fills every other field of the record with fixed defaults, among them StopType.STD,
	 * Exchange.BEST, TemplateType.SAME and several NaN values.
	 */
	public static OrderTemplateRecord getBaseTemplateRecord(OrderType orderType, OrderTTL tif) {
		return new OrderTemplateRecord(null, orderType, 1.0, null, Double.NaN,
			null, Double.NaN, StopType.STD, null, null, null, tif, 0, 0, Exchange.BEST, null,
			Double.NaN, 0, 0, OrderTemplateLeg.TemplateType.SAME);
	}

	/**
	 * The anchor is the underlying of the first order's first leg. Every option leg in every order
	 * must share that underlying, while non-option legs are not checked. The list must not be
	 * empty, since get(0) would throw.
	 */
	public static boolean isValidForTemplating(List<? extends OrderData> orders) {
		OrderData anchorOrder = orders.get(0);
		Instrument anchorInstrument = anchorOrder.getLeg(0).getInstrument().getUnderlyingInstrument();
		for (OrderData order : orders)
			for (OrderLeg leg : order.getLegs())
				if (leg.getInstrument().isOption())
					if (!leg.getInstrument().getUnderlyingInstrument().equals(anchorInstrument))
						return false;
		return true;
	}

	/**
	 * Stop and stop limit orders are not allowed for funds and bonds
	 */
	public static boolean isOrderTypeOk(Instrument instrument, OrderType orderType) {
		// For example, STOP on a BOND returns false, while STOP on a stock or LIMIT on a fund
		// returns true.
		boolean orderTypeOk = true;
		if ((orderType == OrderType.STOP || orderType == OrderType.STOPLIMIT) &&
				(instrument.getType() == InstrumentType.BOND || instrument.getType() == InstrumentType.FUND))
			orderTypeOk = false;

		return orderTypeOk;
	}


	public static final String KEY_PREFIX = "ORDER_TYPE_";

	/**
	 * For a name such as Iron this returns ORDER_TYPE_Iron. An empty name is rejected, so a key
	 * never equals the bare prefix.
	 */
	public static String createConfigurationKey(@NotNull String templateName) {
		if (templateName.isEmpty()) {
			throw new IllegalArgumentException("Empty string is not allowed");
		}
		return KEY_PREFIX + templateName;
	}

	/**
	 * Drops the first KEY_PREFIX length characters without checking that they match, so
	 * ORDER_TYPE_Iron gives Iron. A key shorter than the prefix throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String templateNameFromConfigKey(@NotNull String key) {
		return key.substring(KEY_PREFIX.length());
	}
}
