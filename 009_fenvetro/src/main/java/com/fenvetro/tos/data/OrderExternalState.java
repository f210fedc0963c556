/*
 * Holds the external routing state of one order as a mutable bean: its order id, routing, request
 * status, update time, execution id, internal and external order status, and comments.
 * Constructors build it empty, from explicit values, as a copy, from an order (request ACCEPTED)
 * or from an execution (request COMPLETE, with the external status taken from the execution).
 * isConsistent compares the two statuses, and isNewer orders two states by update time.
 * UpdateRequest carries an expected old and a new request status for one order and routing.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;

/**
 * This is a data object that keep track of external routing state of an order.
 */
public class OrderExternalState
	implements OrderReference, Serializable
{
	private static final long serialVersionUID = -7522839019278577515L;

	/**
	 * Shared indexer that keys each state by its order id; its readResolve hands back this same
	 * instance after deserialization.
	 */
	public static final Indexer<Long,OrderExternalState> ORDER_ID_INDEXER = new OrderIdIndexer();

	/**
	 * Leaves every field at its default: zero ids and time, null enums and null comments.
	 */
	public OrderExternalState() {
	}

	public OrderExternalState(long orderId, Routing routing, RequestStatus requestStatus,
		long updateTime, long executionId, OrderStatus internalStatus, OrderStatus externalStatus,
		String comments)
	{
		this.orderId = orderId;
		this.routing = routing;
		this.requestStatus = requestStatus;
		this.updateTime = updateTime;
		this.executionId = executionId;
		this.internalStatus = internalStatus;
		this.externalStatus = externalStatus;
		this.comments = comments;
	}

	/**
	 * Copies every field one by one; the routing, status and comments references are shared with
	 * the source, not duplicated.
	 */
	public OrderExternalState(OrderExternalState es) {
		this.orderId = es.orderId;
		this.routing = es.routing;
		this.requestStatus = es.requestStatus;
		this.updateTime = es.updateTime;
		this.executionId = es.executionId;
		this.internalStatus = es.internalStatus;
		this.externalStatus = es.externalStatus;
		this.comments = es.comments;
	}

	/**
	 * Sets only the id, the routing and the ACCEPTED status; update time and execution id stay 0,
	 * and both order statuses and comments stay null.
	 */
	public OrderExternalState(OrderData order) {
		this.orderId = order.getOrderId();
		this.routing = order.getRouting();
		this.requestStatus = RequestStatus.ACCEPTED;
	}

	/**
	 * Internal status is null here, so isConsistent on the result is true only when the
	 * execution's order status is also null; update time stays 0.
	 */
	public OrderExternalState(ExecutionData exec) {
		this.orderId = exec.getOrderId();
		this.routing = exec.getRouting();
		this.requestStatus = RequestStatus.COMPLETE;
		this.executionId = exec.getExecutionId();
		this.internalStatus = null;
		this.externalStatus = exec.getOrderStatus();
		this.comments = exec.getComments();
	}

	public enum RequestStatus {
		ACCEPTED, PENDING, COMPLETE, REJECETED;

		/**
		 * COMPLETE and REJECETED are final; ACCEPTED and PENDING are not.
		 */
		public boolean isFinal() {
			return this != ACCEPTED && this != PENDING;
		}
	}

	/**
	 * Tells whether internal and external order status are the same.
	 */
	public boolean isConsistent() {
		// Uses reference equality, so two nulls count as consistent while null against any set
		// status does not.
		return internalStatus == externalStatus;
	}

	/**
	 * Checks whether this entity is not older than the given one.
	 * @param entity Order external state
	 * @return Return <code>true</code> if {@code entity} is null or this <code>OrderExternalState</code> updateTime is not older than {@code entity} updateTime.
	 */
	public boolean isNewer(OrderExternalState entity) {
		if (entity == null)
			return true;
		// Equal times count as newer: with times 1000 and 1000 the result is true, with 999
		// against 1000 it is false.
		return this.getUpdateTime() >= entity.getUpdateTime();
	}

	/**
	 * Class for Order External state update Request. Holds order id, routing old and new request status, update time and comments.
	 */
	public static class UpdateRequest implements Serializable {

		private static final long serialVersionUID = -251966336964040509L;

		private long orderId;
		private Routing routing;
		private RequestStatus oldReqStatus;
		private RequestStatus newReqStatus;
		private long updateTime;
		private String comments;

		public UpdateRequest() {
		}

		/**
		 * Update time and comments stay 0 and null until they are set through the chained setters.
		 */
		public UpdateRequest(long orderId, Routing routing, RequestStatus oldReqStatus,
			RequestStatus newReqStatus)
		{
			this.orderId = orderId;
			this.routing = routing;
			this.oldReqStatus = oldReqStatus;
			this.newReqStatus = newReqStatus;
		}

		/**
		 * The state's current request status becomes the old status, and the caller supplies the
		 * target one.
		 */
		public UpdateRequest(OrderExternalState oes, RequestStatus newReqStatus) {
			this(oes.getOrderId(), oes.getRouting(), oes.getRequestStatus(), newReqStatus);
		}

		public long getOrderId() {
			return orderId;
		}

		/**
		 * Each setter returns this so calls chain, e.g. new UpdateRequest(oes,
		 * COMPLETE).setUpdateTime(t).setComments(c).
		 */
		public UpdateRequest setOrderId(long orderId) {
			this.orderId = orderId;
			return this;
		}

		public Routing getRouting() {
			return routing;
		}

		public UpdateRequest setRouting(Routing routing) {
			this.routing = routing;
			return this;
		}

		public RequestStatus getOldReqStatus() {
			return oldReqStatus;
		}

		public UpdateRequest setOldStatus(RequestStatus oldStatus) {
			this.oldReqStatus = oldStatus;
			return this;
		}

		public RequestStatus getNewReqStatus() {
			return newReqStatus;
		}

		public UpdateRequest setNewStatus(RequestStatus newStatus) {
			this.newReqStatus = newStatus;
			return this;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public UpdateRequest setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
			return this;
		}

		public String getComments() {
			return comments;
		}

		public UpdateRequest setComments(String comments) {
			this.comments = comments;
			return this;
		}

		@Override
		public String toString() {
			return "UpdateRequestStatus{" +
				"orderId=" + orderId +
				", routing=" + routing +
				", oldStatus=" + oldReqStatus +
				", newStatus=" + newReqStatus +
				", updateTime=" + updateTime +
				", comments=" + comments +
				'}';
		}
	}

	//<editor-fold desc="Get/Set">
	@Override
	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public Routing getRouting() {
		return routing;
	}

	public void setRouting(Routing routing) {
		this.routing = routing;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getExecutionId() {
		return executionId;
	}

	public void setExecutionId(long executionId) {
		this.executionId = executionId;
	}

	public OrderStatus getInternalStatus() {
		return internalStatus;
	}

	public void setInternalStatus(OrderStatus internalStatus) {
		this.internalStatus = internalStatus;
	}

	public OrderStatus getExternalStatus() {
		return externalStatus;
	}

	public void setExternalStatus(OrderStatus externalStatus) {
		this.externalStatus = externalStatus;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	//</editor-fold>

	private long orderId;
	private Routing routing;
	private RequestStatus requestStatus;
	private long updateTime;
	/**
	 * Stays 0 unless set explicitly or taken from an execution.
	 */
	private long executionId;
	private OrderStatus internalStatus;
	private OrderStatus externalStatus;
	private String comments;

	@Override
	public String toString() {
		// Comments are left out of this text.
		return "OrderExternalState{" +
			"orderId=" + orderId +
			", routing=" + routing +
			", requestStatus=" + requestStatus +
			", updateTime=" + updateTime +
			", executionId=" + executionId +
			", internalStatus=" + internalStatus +
			", externalStatus=" + externalStatus +
			'}';
	}

	private static class OrderIdIndexer extends NumberKeyIndexer<OrderExternalState> implements Serializable {
		private static final long serialVersionUID = 4214067760860302274L;

		@Override
		public long getNumberKey(OrderExternalState os) {
			return os.getOrderId();
		}

		/**
		 * Replaces the deserialized copy with the shared ORDER_ID_INDEXER constant.
		 */
		protected Object readResolve() {
			return OrderExternalState.ORDER_ID_INDEXER;
		}
	}
}
