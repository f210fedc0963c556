/*
 * Remote service contract, marked with RMIServiceInterface, that builds a ForexReportResponse from
 * an AccountKey and a ReportCall. It also keeps a deprecated copy of the String lookup declared by
 * ForexAccountService.
 */
package com.fenvetro.tos.fx;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.forex.htmlreports.ForexReportResponse;
import com.fenvetro.tos.forex.htmlreports.ReportCall;

@RMIServiceInterface
public interface ForexReportService {
  @Deprecated
  String getOrCreateForexAccount(AccountKey accountKey) throws AccountNotFoundException;

  ForexReportResponse getForexReportData(AccountKey accountKey, ReportCall forexReportCall)
  throws AccountNotFoundException, OrderNotFoundException;
}
