/*
 * A user key that also records which user management system owns the user, together with that
 * system's own identifier. Instances come only from the nested Builder. Its build method defaults
 * to TOS when no system is given and rejects ECA without a principal or NGOMS without a user id.
 * The TOS user id and user code are passed on to the UserKey superclass.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.UserManagementSystem;

public class OmsAssociatedUserKey extends UserKey implements IOmsAssociatedUserKey {
	private static final long serialVersionUID = -3472613757214214534L;
	private final UserManagementSystem userManagementSystem;
	private final String ecaPrincipal;
	private final long ngOmsUserId;

	private OmsAssociatedUserKey(Builder builder) {
		super(builder.tosUserId, builder.userCode);
		this.ecaPrincipal = builder.ecaPrincipal;
		this.ngOmsUserId = builder.ngOmsUserId;
		this.userManagementSystem = builder.userManagementSystem;
	}

	@Override
	public UserManagementSystem getUserManagementSystem() {
		return userManagementSystem;
	}

	@Override
	public String getEcaPrincipal() {
		return ecaPrincipal;
	}

	@Override
	public long getNgOmsUserId() {
		return ngOmsUserId;
	}

	/**
	 * Setters only store values and may be called in any order; all checks are deferred to build.
	 */
	public static class Builder {
		private UserManagementSystem userManagementSystem;
		private String userCode;
		private int tosUserId;
		private String ecaPrincipal;
		private long ngOmsUserId;

		/**
		 * The default is written back into the builder, so later builds from the same builder also
		 * see TOS.
		 */
		public OmsAssociatedUserKey build() {
			if (this.userManagementSystem == null) {
				this.userManagementSystem = UserManagementSystem.TOS;
			}

			// For ECA, only a null principal is rejected; an empty string passes.
			if (this.userManagementSystem == UserManagementSystem.ECA && this.ecaPrincipal == null) {
				throw new IllegalStateException("Can't create UserRecord with ECA UserManagementSystem and without ecaPrincipal.");
			}

			// Zero is the unset value of the long field, so an id of exactly zero counts as
			// missing for NGOMS.
			if (this.userManagementSystem == UserManagementSystem.NGOMS && this.ngOmsUserId == 0) {
				throw new IllegalStateException("Can't create UserRecord with NGOMS UserManagementSystem and without ngOmsUserId.");
			}

			return new OmsAssociatedUserKey(this);
		}

		public Builder setUserManagementSystem(UserManagementSystem userManagementSystem) {
			this.userManagementSystem = userManagementSystem;
			return this;
		}

		public Builder setUserCode(String userCode) {
			this.userCode = userCode;
			return this;
		}

		public Builder setTosUserId(int tosUserId) {
			this.tosUserId = tosUserId;
			return this;
		}

		public Builder setEcaPrincipal(String ecaPrincipal) {
			this.ecaPrincipal = ecaPrincipal;
			return this;
		}

		public Builder setNgOmsUserId(long ngOmsUserId) {
			this.ngOmsUserId = ngOmsUserId;
			return this;
		}

	}
}
