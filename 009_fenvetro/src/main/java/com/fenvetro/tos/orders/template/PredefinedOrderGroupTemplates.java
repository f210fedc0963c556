/*
 * Defines shared base records and three ready-made option order groups. Each group starts with
 * BASE_ORDER, built with a null order type, followed by one or two records tied to the base order
 * price. STOPLIMIT and STOP use the first-triggers-all marker. OCO uses the first-triggers-OCO
 * marker with a limit record and a stop record.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Arrays;

public class PredefinedOrderGroupTemplates {

	/**
	 * These records come from getBaseTemplateRecord with a DAY time in force. They are shared
	 * instances, so every group below holds the same BASE_ORDER object.
	 */
	public static final OrderTemplateRecord BASE_ORDER =
		OrderGroupTemplateUtil.getBaseTemplateRecord(null);

	public static final OrderTemplateRecord BASE_STOP =
		OrderGroupTemplateUtil.getBaseTemplateRecord(OrderType.STOP);

	public static final OrderTemplateRecord BASE_LIMIT =
		OrderGroupTemplateUtil.getBaseTemplateRecord(OrderType.LIMIT);

	/**
	 * The second record uses PRICE_INCREMENTS offsets and the SAME template type, as do the child
	 * records in STOP and OCO.
	 */
	public static final ComplexOrderGroupTemplate STOPLIMIT = new BuiltInComplexOrderGroupTemplateForOptions(OrderGroupMarker.FIRST_TRIGGERS_ALL, Arrays.asList(
		BASE_ORDER,
		new OrderTemplateRecord(null,
			OrderType.STOPLIMIT, -1, PriceLink.BASE_ORDER_PRICE, -1, PriceLink.BASE_ORDER_PRICE,
			-1, StopType.STD,
			null, null, null,
			OrderTTL.DAY, 0, 0, Exchange.BEST, null, Double.NaN, 0, 0, OrderTemplateLeg.TemplateType.SAME, OrderTemplateRecord.PriceOffsetType.PRICE_INCREMENTS)));

	public static final ComplexOrderGroupTemplate STOP = new BuiltInComplexOrderGroupTemplateForOptions(OrderGroupMarker.FIRST_TRIGGERS_ALL, Arrays.asList(
		BASE_ORDER,
		new OrderTemplateRecord(null,
			OrderType.STOP, -1, PriceLink.BASE_ORDER_PRICE, Double.NaN, PriceLink.BASE_ORDER_PRICE,
			-1, StopType.STD,
			null, null, null,
			OrderTTL.DAY, 0, 0, Exchange.BEST, null, Double.NaN, 0, 0, OrderTemplateLeg.TemplateType.SAME, OrderTemplateRecord.PriceOffsetType.PRICE_INCREMENTS)));

	/**
	 * The base order is followed by two linked children, a limit record and a stop record, both
	 * priced from the base order price.
	 */
	public static final ComplexOrderGroupTemplate OCO = new BuiltInComplexOrderGroupTemplateForOptions(OrderGroupMarker.FIRST_TRIGGERS_OCO, Arrays.asList(
		BASE_ORDER,
		new OrderTemplateRecord(null,
			OrderType.LIMIT, -1, PriceLink.BASE_ORDER_PRICE, 1, PriceLink.BASE_ORDER_PRICE,
			Double.NaN, StopType.STD,
			null, null, null,
			OrderTTL.DAY, 0, 0, Exchange.BEST, null, Double.NaN, 0, 0, OrderTemplateLeg.TemplateType.SAME, OrderTemplateRecord.PriceOffsetType.PRICE_INCREMENTS),
		new OrderTemplateRecord(null,
			OrderType.STOP, -1, PriceLink.BASE_ORDER_PRICE, Double.NaN, PriceLink.BASE_ORDER_PRICE,
			-1, StopType.STD,
			null, null, null,
			OrderTTL.DAY, 0, 0, Exchange.BEST, null, Double.NaN, 0, 0, OrderTemplateLeg.TemplateType.SAME, OrderTemplateRecord.PriceOffsetType.PRICE_INCREMENTS)));

	/**
	 * Private so that only the constants are used.
	 */
	private PredefinedOrderGroupTemplates() {}
}
