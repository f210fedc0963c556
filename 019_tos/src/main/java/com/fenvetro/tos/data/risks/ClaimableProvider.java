/*
 * Gives access to an object's ClaimableAccount; AccountRiskResult implements it.
 */
package com.fenvetro.tos.data.risks;

public interface ClaimableProvider {
	ClaimableAccount getClaimableAccount();
}
