/*
 * Immutable record of an account adjustment and its transfers, made through the nested Builder and
 * indexed by adjustment ID through a shared NumberKeyIndexer. Builder collects values with chained
 * setters, or starts from an existing adjustment to derive a changed copy. Its build method hands
 * the builder to the private constructor, which takes each field and wraps a copy of the transfer
 * list as unmodifiable. Status treats PENDING as the only non-final state. UpdateRequest is a
 * mutable message carrying an adjustment's ID, account ID, current and requested status,
 * completion time and comments.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Immutable representation of Account Adjustment data transfer object.
 */
public class AccountAdjustment implements Serializable {

	private static final long serialVersionUID = 425027813032167650L;

	/**
	 * Shared indexer keyed by getAdjustmentId widened to long; deserialized copies resolve back to
	 * this instance.
	 */
	public static final Indexer<Long, AccountAdjustment> ADJUSTMENT_ID_INDEXER = new AdjustmentIdIndexer();

	/**
	 * Equals the int default, so a Builder whose setAdjustmentId is never called builds an
	 * adjustment with this ID.
	 */
	public static final int ID_UNDEFINED = 0;

	/**
	 * Unique ID of adjustment
	 */
	private final int adjustmentId;
	/**
	 * Corresponding account key
	 */
	private final AccountKey accountKey;
	/**
	 * ID of the related ticket
	 */
	private final long ticketId;
	/**
	 * Creation time in milliseconds.
	 */
	private final long createTime;
	/**
	 * Complete time in milliseconds.
	 */
	private final long completeTime;
	/**
	 * Adjustment status.
	 */
	private final Status status;
	/**
	 * Comments
	 */
	private final String comments;
	/**
	 * List of related transfers
	 */
	private final List<AccountAdjustmentTransfer> transfers;

	private AccountAdjustment(Builder builder) {
		this.adjustmentId = builder.adjustmentId;
		this.accountKey = builder.accountKey;
		this.ticketId = builder.ticketId;
		this.createTime = builder.createTime;
		this.completeTime = builder.completeTime;
		this.status = builder.status;
		this.comments = builder.comments;
		// Copying before wrapping keeps later changes to the builder's list out of this object. A
		// null list throws NullPointerException here, so setTransfers must be called before build;
		// an empty list is accepted.
		this.transfers = Collections.unmodifiableList(new ArrayList<AccountAdjustmentTransfer>(builder.transfers));
	}

	public int getAdjustmentId() {
		return adjustmentId;
	}

	public AccountKey getAccountKey() {
		return accountKey;
	}

	public int getAccountId() {
		// Throws NullPointerException when the adjustment was built without an account key.
		return accountKey.getAccountId();
	}

	public long getTicketId() {
		return ticketId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCompleteTime() {
		return completeTime;
	}

	public Status getStatus() {
		return status;
	}

	public String getComments() {
		return comments;
	}

	/**
	 * The list is unmodifiable; changing it throws UnsupportedOperationException.
	 */
	public List<AccountAdjustmentTransfer> getTransfers() {
		return transfers;
	}

	@Override
	public String toString() {
		// Times print through Date, so a zero time shows as the epoch; transfers are given as a
		// count, not listed.
		return "AccountAdjustment{" +
				"adjustmentId=" + adjustmentId +
				", accountKey=" + accountKey +
				", ticketId=" + ticketId +
				", createTime=" + new Date(createTime) +
				", completeTime=" + new Date(completeTime) +
				", status=" + status +
				", comments='" + comments + '\'' +
				", transfers=" + transfers.size() +
				'}';
	}

	/**
	 * Each build call creates a new adjustment from the builder's current values, so one builder
	 * can produce several variants.
	 */
	public static class Builder {
		private int adjustmentId;
		private AccountKey accountKey;
		private long ticketId;
		private long createTime;
		private long completeTime;
		private Status status;
		private String comments;
		private List<AccountAdjustmentTransfer> transfers;

		public Builder() {
		}

		/**
		 * Shares the adjustment's unmodifiable transfer list; build copies it, and a different
		 * list must be supplied through setTransfers.
		 */
		public Builder(AccountAdjustment adj) {
			this.adjustmentId = adj.adjustmentId;
			this.accountKey = adj.accountKey;
			this.ticketId = adj.ticketId;
			this.createTime = adj.createTime;
			this.completeTime = adj.completeTime;
			this.status = adj.status;
			this.comments = adj.comments;
			this.transfers = adj.transfers;
		}

		public Builder setAdjustmentId(int adjustmentId) {
			this.adjustmentId = adjustmentId;
			return this;
		}


		public Builder setAccountKey(AccountKey accountKey) {
			this.accountKey = accountKey;
			return this;
		}

		public Builder setTicketId(long ticketId) {
			this.ticketId = ticketId;
			return this;
		}

		public Builder setCreateTime(long createTime) {
			this.createTime = createTime;
			return this;
		}

		public Builder setCompleteTime(long completeTime) {
			this.completeTime = completeTime;
			return this;
		}

		public Builder setStatus(Status status) {
			this.status = status;
			return this;
		}

		public Builder setComments(String comments) {
			this.comments = comments;
			return this;
		}

		/**
		 * The list is copied at build time, not here, so changes made to it before build are
		 * included.
		 */
		public Builder setTransfers(List<AccountAdjustmentTransfer> transfers) {
			this.transfers = transfers;
			return this;
		}

		public AccountAdjustment build() {
			return new AccountAdjustment(this);
		}

	}

	/**
	 * Codes are the constant names; for example, COMPLETE gives "COMPLETE".
	 */
	public enum Status {
		PENDING, COMPLETE, CANCELED;

		public String getCode() {
			return name();
		}

		/**
		 * COMPLETE and CANCELED are final; only PENDING is not.
		 */
		public boolean isFinal() {
			return this != PENDING;
		}
	}

	/**
	 * Fields keep their defaults (0 or null) unless set.
	 */
	public static class UpdateRequest implements Serializable {

		private static final long serialVersionUID = 7923124670271492106L;

		private int adjustmentId;
		private Status status;
		private Status newStatus;
		private long completeTime;
		private String comments;
        private int accountId;


		public UpdateRequest() {
		}

		/**
		 * Takes the current status from the adjustment, so status and newStatus describe a
		 * transition. completeTime and comments stay unset. Throws NullPointerException if the
		 * adjustment has no account key.
		 */
		public UpdateRequest(AccountAdjustment adj, Status newStatus) {
			this.adjustmentId = adj.getAdjustmentId();
			this.status = adj.getStatus();
			this.newStatus = newStatus;
            this.accountId = adj.getAccountId();
		}

        public int getAccountId() {
            return accountId;
        }

        public int getAdjustmentId() {
			return adjustmentId;
		}

		public UpdateRequest setAdjustmentId(int adjustmentId) {
			this.adjustmentId = adjustmentId;
			return this;
		}

		public Status getStatus() {
			return status;
		}

		public UpdateRequest setStatus(Status status) {
			this.status = status;
			return this;
		}

		public Status getNewStatus() {
			return newStatus;
		}

		public UpdateRequest setNewStatus(Status newStatus) {
			this.newStatus = newStatus;
			return this;
		}

		public long getCompleteTime() {
			return completeTime;
		}

		public UpdateRequest setCompleteTime(long completeTime) {
			this.completeTime = completeTime;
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
			// accountId is not included in this text.
			return "UpdateRequest{" +
					"adjustmentId=" + adjustmentId +
			        ", status=" + status +
			        ", newStatus=" + newStatus +
					", completeTime=" + completeTime +
					", comments=" + comments +
					'}';
		}

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }
	}

	/**
	 * Uses the adjustment ID, widened from int to long, as the index key.
	 */
	private static class AdjustmentIdIndexer extends NumberKeyIndexer<AccountAdjustment> implements Serializable {
		private static final long serialVersionUID = -7034358337846494742L;

		@Override
		public long getNumberKey(AccountAdjustment value) {
			return value.getAdjustmentId();
		}

		// keeps the shared indexer instance after deserialization
		protected Object readResolve() {
			return ADJUSTMENT_ID_INDEXER;
		}
	}
}
