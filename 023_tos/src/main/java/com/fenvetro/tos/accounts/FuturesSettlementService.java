package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.ExpireFuturesOptionsRequest;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

/**
 * Service to resolve expired futures and futures options according to the settlement price, provided per every underlying code
 */
@RMIServiceInterface
public interface FuturesSettlementService {
    /**
     * Closes out all the positions that become expired futures, according to the provided underlying futures code and settlementPrice
     * Instead of generating trades, this method will only directly update the expired positions in the PMs, effectively closing them
     * Examples of expiration process with phone orders:
     * /GC:XCEC closes all the expired /GC positions
     * 042!:XXXX closes all the expired /ES positions for /ES underlying code
     * 042<2:XXXX closes all the expired /ES positions for /ES,/SP,/EW,/EW2,/EM,/EW3,/EW4 (all the underlying codes starting with 042) positions
     * @param underlyingFuturesCode code to identify the underlying futures, e.g. /GC, /ES or 042
     * @param settlementPrice a price to resolve the final PnL
     * @return invalidSymbol error if no settlement price/underlying code was found, desk id  if a lock is obtained, null when everything is fine
     */
    String expireNgOmsFutures(String underlyingFuturesCode, double settlementPrice);

    /**
     * Closes out all the positions that become expired futures options, according to the provided underlying futures code and settlement price
     * Instead of generating trades, this method will only directly update the expired positions in the PMs, effectively closing them
     * Examples of expiration process with phone orders:
     * /GC:XCEC closes all the expired options on /GC futures (underlying code identified by /GC with any options class starting with /OGC)
     * 042!:XXXX closes all the expired options on /ES futures (underlying code identified by /ES with any option class starting with /OES)
     * 042<2:XXXX closes all the expired options on /ES, /SP, /EW, /EW2, /EM, /EW3, /EW4 (all the underlying codes starting with 042 with any option classes starting with /E) positions
     * @param request expiration futures options request with all the params
     * @return invalidSymbol error if no settlement price/underlying code was found, desk id  if a lock is obtained, null when everything is fine
     */
    String expireNgOmsFuturesOptions(ExpireFuturesOptionsRequest request);

    /**
     * Closes out all the positions that become expired futures, according to the provided underlying futures code and settlementPrice
     * The result is returned as a batch of orders that are not routed directly to exchanges but, rather, only update the positions in the PMs
     * Examples of expiration process with phone orders:
     * /GC:XCEC closes all the expired /GC positions
     * 042!:XXXX closes all the expired /ES positions for /ES underlying code
     * 042<2:XXXX closes all the expired /ES positions for /ES,/SP,/EW,/EW2,/EM,/EW3,/EW4 (all the underlying codes starting with 042) positions
     * @param underlyingFuturesCode code to identify the underlying futures, e.g. /GC, /ES or 042
     * @param settlementPrice a price to resolve the final PnL
     * @param exchangeCode exchange code to identify a correct symbol according to the specified futures code (e.g. /GC:COMEX)
     * @param expirationDate expiration date for futures (month for futures)
     * @return a messaged reporting any errors resolving the expired futures, a map of { symbol: errorMessage } if everything is fine.
     * @throws RemoteException on connection failures. WARNING: will throw an exception even in case of orders routing errors, this
     * is done to block the process overall since we'll need to run this activity alone, not in parallel with anything else.
     */
    Map<String, String> expireFutures(String underlyingFuturesCode, double settlementPrice, String exchangeCode, Date expirationDate) throws RemoteException;

    /**
     * Closes out all the positions that become expired futures options, according to the provided underlying futures code and settlement price
     * The result is returned as a batch of orders that are not routed directly to exchanges but, rather, only update the positions in the PMs
     * Examples of expiration process with phone orders:
     * /GC:XCEC closes all the expired options on /GC futures (underlying code identified by /GC with any options class starting with /OGC)
     * 042!:XXXX closes all the expired options on /ES futures (underlying code identified by /ES with any option class starting with /OES)
     * 042<2:XXXX closes all the expired options on /ES, /SP, /EW, /EW2, /EM, /EW3, /EW4 (all the underlying codes starting with 042 with any option classes starting with /E) positions
     * @param request expiration futures options request with all the params
     * @return a messaged reporting any errors resolving the expired futures, a map of { symbol: errorMessage } if everything is fine.
     * @throws RemoteException on connection failures. WARNING: will throw an exception even in case of orders routing errors, this
     * is done to block the process overall since we'll need to run this activity alone, not in parallel with anything else.
     */
    Map<String, String> expireFuturesOptions(ExpireFuturesOptionsRequest request) throws RemoteException;
}
