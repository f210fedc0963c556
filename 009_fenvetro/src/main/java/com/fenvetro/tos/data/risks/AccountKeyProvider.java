/*
 * Lets an object expose the AccountKey it belongs to.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.AccountKey;

public interface AccountKeyProvider {
    AccountKey getAccountKey();

}
