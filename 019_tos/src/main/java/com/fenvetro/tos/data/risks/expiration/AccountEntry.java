/*
 * Holds one account's row in the expiration risk report: the net liquidation value passed in and
 * the position entries, with the loss summed once from the positions' losses at construction. For
 * example, netLiq 10000 with position losses 1500 and 500 gives loss 2000 and resulting net liq
 * 8000. Later changes to a position's loss do not update this total. The claimable account is
 * attached afterwards through the setter.
 */
package com.fenvetro.tos.data.risks.expiration;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.risks.AccountKeyProvider;
import com.fenvetro.tos.data.risks.ClaimableAccount;
import com.fenvetro.tos.data.risks.ClaimableProvider;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ItemPresentInJavadoc")
/**
 * An entry of {@link ExpirationRiskReport}.
 * Represents a single account.
 * consists of
 *  <ul>
 *     <li> Account number</li>
 *     <li>Resulting net liquidation value</li>
 *     <li>Loss</li>
 *     <li>List of {@link PositionEntry} that are included into the report</li>*
 *  </ul>
 *
 */
public class AccountEntry implements ClaimableProvider, AccountKeyProvider, Serializable {

	private static final long serialVersionUID = 6892857844608745032L;

	private final AccountKey accountKey;
	private final double netLiq;
	private final double loss;

	private final List<PositionEntry> positions;

	@Nullable
	private ClaimableAccount claimableAccount;

	public AccountEntry(AccountKey accountKey, double netLiq, List<PositionEntry> positions) {
		this.accountKey = accountKey;
		this.netLiq = netLiq;

		double loss = 0.0;
		for (PositionEntry entry : positions) {
			loss += entry.getLoss();
		}
		this.loss = loss;
		// The caller's list is wrapped rather than copied, so positions cannot be changed through
		// this getter.
		this.positions = Collections.unmodifiableList(positions);
	}

	public AccountKey getAccountKey() {
		return accountKey;
	}

	public List<PositionEntry> getPositions() {
		return positions;
	}

	public double getNetLiq() {
		return netLiq;
	}

	public double getLoss() {
		return loss;
	}

	public double getResultingNetLiq() {
		return netLiq - loss;
	}

	/**
	 * Throws only when both the account id and the NG OMS id differ, compared with !=, so a match
	 * on either id is accepted.
	 */
	public void setClaimableAccount(@NotNull ClaimableAccount claimableAccount) {
		if (claimableAccount.getAccountKey().getAccountId() != accountKey.getAccountId()
			&& claimableAccount.getAccountKey().getNgOmsAccountId() != accountKey.getNgOmsAccountId()) {
			throw new InvalidUsageException(accountKey + " not equal to " + claimableAccount.getAccountKey());
		}
		this.claimableAccount = claimableAccount;
	}

	@Override
	@Nullable
	public ClaimableAccount getClaimableAccount() {
		return this.claimableAccount;
	}

	/**
	 * Sorts ascending by netLiq minus loss, so accounts left with the least value come first.
	 */
	@SuppressWarnings("Convert2MethodRef")
	public static final Comparator<AccountEntry> RESULT_NL_COMPARATOR = Comparator.comparing(e -> e.getResultingNetLiq());
}
