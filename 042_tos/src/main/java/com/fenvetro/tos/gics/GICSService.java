package com.fenvetro.tos.gics;

import com.fenvetro.rmi.RMIServiceInterface;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * IPF GICS Classifications Service
 *
 * WARNING! Please, treat these methods with kid gloves, because some of them take time, and it is really heavy-weight.
 * Any call of these methods leads to overriding all watchlists, lock the database for that purpose.
 * It may take a couple of minutes.
 */
@RMIServiceInterface
public interface GICSService {

    /**
     * Gives a dictionary of GICS Watchlist data such as watchlist name and watchlist ID by symbol name.
     * 
     * Note: must be called every time since it is failing after any arrangement (amount of GICS lists has
     * been changed)
     */
    Map<String, Integer> getGICSWatchlistIdsBySymbol() throws RemoteException;

    /**
     * Gets "All Industry" list with all sub-lists built
     *
     * Note: must be called every time since it is failing after any arrangement (amount of GICS lists has
     * been changed)
     *
     * @param id wl id of "All Industry" list
     */
    GICSList getAllIndustry(Long id) throws RemoteException;

    /**
     * 1. Replaces GICS Watchlists data in database by new one
     * 2. Creates GICS lists, if there are none, or updates them according to classifications tree
     * 3. Saves new data to the database
     *
     * Note: locks the database, so is very heavy-weight.
     *
     * @param classifications GICS Watchlists names tree
     * @param mapping List of symbols data, cusips and their classifications
     * @param hasMasterProfile has this MasterProfile GICS watchlist
     */
    void saveClassifications(GICSNames classifications, List<GICSMapping> mapping, boolean hasMasterProfile)
        throws RemoteException;

    /**
     * Gives map of (gics list id, its industry)
     */
    Map<Integer, Integer> getGicsIdAndIndustryForAllClassifications() throws RemoteException;
}
