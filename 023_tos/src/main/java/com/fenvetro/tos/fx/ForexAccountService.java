/*
 * Remote service contract, marked with RMIServiceInterface, that maps an AccountKey to a String
 * and throws AccountNotFoundException for an unknown account.
 */
package com.fenvetro.tos.fx;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountKey;

@RMIServiceInterface
public interface ForexAccountService {
  String getOrCreateForexAccount(AccountKey accountKey) throws AccountNotFoundException;
}
