package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.FuturesSpreadData;

import java.rmi.RemoteException;
import java.util.List;

/**
 * RMI service interface. Each operation comes in a plain and an NgOms form with the same arguments
 * and documented contract, so a change to one form normally needs the same change in the other.
 */
@RMIServiceInterface
public interface FuturesInstrumentsService {

    /**
     * List of the {@link FuturesSpreadData} that have given product as a short or long side product.
     *
     * @param forProduct product which is looked into spread product
     * @return list of futures spreads
     * @throws RemoteException remote exception
     */
    List<FuturesSpreadData> getFuturesSpreadsForProduct(String forProduct) throws RemoteException;

    /**
     * List of the {@link FuturesSpreadData} that have given product as a short or long side product.
     *
     * @param forProduct product which is looked into spread product
     * @return list of futures spreads
     * @throws RemoteException remote exception
     */
    List<FuturesSpreadData> getNgOmsFuturesSpreadsForProduct(String forProduct) throws RemoteException;

    /**
     * Creates list of the {@link FuturesSpreadData} as a spread from the initProduct to each product from the list.
     *
     * @param initProduct product code to create spread from
     * @param spreadProductCodeList list of the product codes to create spread to
     * @throws RemoteException remote exception
     */
    void updateFuturesSpreadsForProduct(String initProduct, List<String> spreadProductCodeList) throws RemoteException;

    /**
     * Creates list of the {@link FuturesSpreadData} as a spread from the initProduct to each product from the list.
     *
     * @param initProduct product code to create spread from
     * @param spreadProductCodeList list of the product codes to create spread to
     * @throws RemoteException remote exception
     */
    void updateNgOmsFuturesSpreadsForProduct(String initProduct, List<String> spreadProductCodeList)
        throws RemoteException;
}
