package com.fenvetro.tos.statestreet;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.data.statestreet.EtfEntity;
import com.fenvetro.tos.data.statestreet.EtfHoldingEntity;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote service for fund and holdings data; every method declares RemoteException because calls
 * travel over RMI.
 */
@RMIServiceInterface
public interface StateStreetService {

    /**
     * Update StateStreet fund's holdings. If any security for holdings does not exist it will be created with security
     * type EQ
     *
     * @see com.fenvetro.tos.enums.SecurityType
     * @return count of new holdings
     */
    int updateHoldings(String fundSymbol, String version, List<EtfHoldingEntity> holdings)
        throws RemoteException, InstrumentNotFoundException;
    /**
     * Same parameters and checked exceptions as updateHoldings, so callers can switch between the
     * two without other changes.
     */
    int updateHoldingsAndNotify(String fundSymbol, String version, List<EtfHoldingEntity> holdings)
        throws RemoteException, InstrumentNotFoundException;

    List<EtfHoldingEntity> getHoldingsBySymbol(String symbol) throws RemoteException;

    /**
     * Update etf's
     *
     * @param etfs funds to update
     * @return list of new symbols
     */
    List<String> updateFunds(List<EtfEntity> etfs) throws RemoteException;

    /**
     * The parameter is named etfCode, while the other lookups here take a symbol.
     */
    EtfEntity getLatestFundBySymbol(String etfCode) throws RemoteException;

    /**
     * Get state street etf symbols list
     *
     * @return symbols
     */
    List<String> getStateStreetEtfSymbols() throws RemoteException;
}
