package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderStatus;

/**
 * Trading entity that can be cancelled or replaced.
 *
 * @see OrderData
 */
public interface TradingEntity {

	long getOrderId();

	int getVersion();

	void setVersion(int newVersion);

	int getAccountId();

	String getAccountCode();

	long getTime();

	long getCloseTime();

	AccountKey getAccountKey();

	void setAccountKey(AccountKey accountKey);

	UserKey getSenderUserKey();

	void setSenderUserKey(UserKey senderUserKey);

	void setStatus(OrderStatus status);

	OrderStatus getStatus();

	void setComments(String comments);

	TradingEntity copy();

	/**
	 * These report whether the entity's current state allows a cancel or a replace. The rule
	 * itself is left to the implementations.
	 */
	boolean canBeCancelled();

	boolean canBeReplaced();

	/**
	 * Returns comments for display in the GUI.
	 */
	String getGUIComments();
}
