/*
 * Bundles an order with its audit records, its external order id as text and, when a liquidation
 * triggered it, the liquidation audit record. The values are stored as given and exposed
 * unchanged.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.audit.AuditRecord;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderDetails implements Serializable {

	private static final long serialVersionUID = -28903452352345897L;

	/**
	 * Placeholder with order id -1, an empty audit set, an empty external id and no liquidation
	 * record.
	 */
	public static final OrderDetails UNDEFINED =
			new OrderDetails(new OrderData(-1L), Collections.<OrderAudit>emptySet(), "", null);

	private final @NotNull OrderData               order;
	private final @NotNull Collection<OrderAudit>  orderAudits;
	private final          String                  externalOrderId;
	private final @Nullable AuditRecord            liquidationAuditData;

	public OrderDetails(@NotNull OrderData order,
			@NotNull Collection<OrderAudit> orderAudits,
			String externalOrderId,
			@Nullable AuditRecord liquidationAuditData) {
		this.order = order;
		this.orderAudits = orderAudits;
		this.externalOrderId = externalOrderId;
		this.liquidationAuditData = liquidationAuditData;
	}

	public @NotNull OrderData getOrder() {
		return order;
	}

	public @NotNull Collection<OrderAudit> getOrderAudits() {
		return orderAudits;
	}

	public String getExternalOrderId() {
		return externalOrderId;
	}

	/**
	 * True exactly when a liquidation audit record was supplied.
	 */
	public boolean triggeredByLiquidation() {
		return liquidationAuditData != null;
	}

	public @Nullable AuditRecord getLiquidationAuditData() {
		return liquidationAuditData;
	}

}
