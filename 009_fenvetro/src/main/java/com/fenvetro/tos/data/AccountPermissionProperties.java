/*
 * Serializable snapshot of an account's permission-relevant identity: id, code, kind, type,
 * clearing firm, office code and rep code. The values are read once from an AccountIdentity when
 * the object is built and are then exposed through getters. Every field is final, so an instance
 * never changes after it is constructed.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;

public class AccountPermissionProperties implements Serializable {

	private static final long serialVersionUID = -6574692041265463587L;

	private final int accountId;

	private final String accountCode;

	private final AccountKind accountKind;

	private final AccountType accountType;

	private final ClearingFirm clearingFirm;

	private final String accountOfficeCode;

	private final String accountRepCode;

	/**
	 * The identity is not kept: only the values its getters return at this moment are stored, and
	 * a null identity throws NullPointerException on the first call.
	 */
	public AccountPermissionProperties(AccountIdentity identity) {
		this.accountId = identity.getAccountId();
		this.accountCode = identity.getAccountCode();
		this.accountKind = identity.getKind();
		this.accountType = identity.getType();
		this.clearingFirm = identity.getClearingFirm();
		this.accountOfficeCode = identity.getOfficeCode();
		this.accountRepCode = identity.getRepCode();
	}

	public int getAccountId() {
		return accountId;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public AccountKind getAccountKind() {
		return accountKind;
	}

	public AccountType getAccountType() {
		return accountType;
	}

	public ClearingFirm getClearingFirm() {
		return clearingFirm;
	}

	public String getAccountOfficeCode() {
		return accountOfficeCode;
	}

	public String getAccountRepCode() {
		return accountRepCode;
	}

}
