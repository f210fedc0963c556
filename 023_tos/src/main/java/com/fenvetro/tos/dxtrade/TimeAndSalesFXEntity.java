/*
 * Serializable record of one fill: execution time, price, quantity, the bid and ask at the time of
 * the fill, and the order id, each read and set through plain accessors with no checks.
 */
package com.fenvetro.tos.dxtrade;

import java.io.Serializable;

public class TimeAndSalesFXEntity  implements Serializable {

	private static final long serialVersionUID = -3900127640710006726L;
	private long executionTime;
	/**
	 * The three price fields start as NaN rather than 0, so a price that was never set can be told
	 * apart from a real zero price; test them with Double.isNaN.
	 */
	private double price = Double.NaN;
	private long quantity;
	private double bidPriceOnFill = Double.NaN;
    private double askPriceOnFill = Double.NaN;
    private long orderId;

    public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public double getBidPriceOnFill() {
		return bidPriceOnFill;
	}

	public void setBidPriceOnFill(double bidPriceOnFill) {
		this.bidPriceOnFill = bidPriceOnFill;
	}

	public double getAskPriceOnFill() {
		return askPriceOnFill;
	}

	public void setAskPriceOnFill(double askPriceOnFill) {
		this.askPriceOnFill = askPriceOnFill;
	}


	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

}
