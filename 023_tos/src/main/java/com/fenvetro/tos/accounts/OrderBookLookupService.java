package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.OrderBook;

import java.rmi.RemoteException;

/**
 * Provides historic {@link OrderBook} for an account
 */
@RMIServiceInterface
public interface OrderBookLookupService {

    /**
     * Returns order book for given calendar day. If given calendar
     * corresponds to today's date, returns live account order book with
     * intraday information, otherwise returns end-of-day account order book
     * state.
     *
     * @param accountIdentity account identity to get order history for
     * @param from A beginning of period, inclusively
     * @param to An end of period, inclusively
     *
     * @throws AccountNotFoundException in case of invalid accountIdentity is provided
     * @throws RemoteException in case of connection failure
     * @return all orders for specified account that belong to the given date. Note: Fpl orders are grouped by strategies
     */
    public OrderBook getOrderBookHistoric(AccountVersion accountIdentity, int from, int to)
        throws RemoteException, AccountNotFoundException;
}
