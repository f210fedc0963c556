/*
 * Names a Consumer of Account; it adds no methods beyond accept.
 */
package com.fenvetro.tos.data.dependency.management;

import com.fenvetro.tos.data.Account;

import java.util.function.Consumer;

public interface AccountAssociationUpdater extends Consumer<Account> {
}
