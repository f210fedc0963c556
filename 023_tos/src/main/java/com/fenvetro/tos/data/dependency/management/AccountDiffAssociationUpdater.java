package com.fenvetro.tos.data.dependency.management;

import com.fenvetro.tos.data.AccountDiff;

import java.util.function.Consumer;

/**
 * Consumer of an account diff; the result is read back through getUpdatedAccountDiff.
 */
public interface AccountDiffAssociationUpdater extends Consumer<AccountDiff> {

  /**
   * @return account diff updated by this updater
   */
  AccountDiff getUpdatedAccountDiff();
}
