package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.io.Serializable;

/**
 * This class describes the single-option order.
 */
public class SingleOptionOrderData implements Serializable, Cloneable{
	private static final long serialVersionUID = -516672868505473243L;
	
	public static final String BUY_STRING = "BUY";
	public static final String SELL_STRING = "SELL";
	public static final String SINGLE_STRING = "SINGLE";
	public static final String OPTION_STRING = "OPTION";
	public static final String[] TYPE_NAMES = {"MARKET", "LIMIT"};

	/**
	 * Order quantity
	 */
	public double quantity;
	/**
	 * Option symbol
	 */
	public String opra_code;
	/**
	 * Order type
	 */
	public OrderType order_type = OrderType.MARKET;
	/**
	 * Order price
	 */
	private double price;
	/**
	 * Order exchange
	 */
	public Exchange exchange = Exchange.BEST;

	/**
	 * Returns the order price
	 * @return the order price
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * Sets the order price
	 * @param price new price
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Forms the string, containing the order data
	 * @return the string, containing the order data
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// The sign of quantity carries the side: zero or positive prints BUY, negative prints
		// SELL. Only the magnitude is printed afterwards.
		sb.append(quantity >= 0 ? BUY_STRING : SELL_STRING);
		sb.append(" ");
		sb.append(SINGLE_STRING);
		sb.append(" ");
		sb.append(OPTION_STRING);
		sb.append(" ");
		sb.append(Math.abs(quantity));
		sb.append(" ");
		sb.append(opra_code);
		sb.append(" ");
		sb.append(order_type.name());
		// Price is added only for LIMIT orders, and the exchange only when it is not BEST.
		// Example: quantity -2, LIMIT prints "SELL SINGLE OPTION 2.0 <code> LIMIT <price>".
		sb.append(order_type == OrderType.LIMIT ? " " + InstrumentFormatters.formatPrice(getPrice()) : "");
		sb.append(exchange != Exchange.BEST ? " " + exchange.charCode() : "");
		return sb.toString();
	}
}
