/*
 * Declares remote operations, marked with RMIServiceInterface, for trade control settings: routing
 * schemes per Routing, typed dictionaries, routing switch schedules, stock loan schedules per
 * ClearingFirm, force reasons, and lookups of recent audit records. Every method can throw
 * RemoteException. Several methods add checked exceptions, so callers must handle failures such as
 * refused removals or uniqueness conflicts for each operation separately.
 */
package com.fenvetro.tos.orders;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.DictionaryInvalidException;
import com.fenvetro.tos.api.DictionaryNotFoundException;
import com.fenvetro.tos.api.DictionaryRemoveException;
import com.fenvetro.tos.api.DictionaryUniquenessException;
import com.fenvetro.tos.api.RoutingSchemeRemoveException;
import com.fenvetro.tos.audit.AuditRecord;
import com.fenvetro.tos.data.ForceReason;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.dict.Dictionary;
import com.fenvetro.tos.data.dict.DictionaryKey;
import com.fenvetro.tos.data.routing.RoutingScheme;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.DictionaryType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.orders.stockloan.StockLoanBebSchedule;
import com.fenvetro.tos.routing.RoutingSwitchSchedule;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RMIServiceInterface
public interface TradeControlService {
    /**
     * Lists the schemes for one Routing; the Set-based overload below instead returns a map keyed
     * by Integer.
     */
    List<RoutingScheme> getRoutingSchemes(Routing routing) throws RemoteException;

    void setActiveRoutingScheme(int id) throws RemoteException;

    Map<Routing, RoutingScheme> getActiveRoutingSchemeProfiles () throws RemoteException;

    RoutingScheme addRoutingScheme(RoutingScheme routingScheme) throws RemoteException;

    /**
     * Identifies the user by a plain String here, whereas routingSchemeEditorHeartBeat takes a
     * UserKey.
     */
    void updateRoutingScheme(RoutingScheme routingScheme, String userKey) throws RemoteException;

    RoutingScheme getActiveRoutingScheme(Routing routing) throws RemoteException;

    Map<Integer, RoutingScheme> getRoutingSchemes(Set<Integer> ids) throws RemoteException;

    /**
     * Removal can be refused through the checked RoutingSchemeRemoveException in addition to a
     * RemoteException.
     */
    void removeRoutingScheme(int routingSchemeId) throws RemoteException, RoutingSchemeRemoveException;


    Collection<DictionaryKey> getDictionaryKeys(DictionaryType dictionaryType) throws RemoteException;

    Dictionary<?,?> getDictionary(DictionaryKey dictionaryKey) throws RemoteException, DictionaryNotFoundException;

    /**
     * Returns a Dictionary rather than void. Besides RemoteException, it can fail with a
     * uniqueness exception or an invalid-content exception.
     */
    Dictionary<?, ?> addDictionary(Dictionary<?, ?> dictionary) throws RemoteException, DictionaryUniquenessException, DictionaryInvalidException;

    void removeDictionary(DictionaryKey dictionaryKey) throws RemoteException, DictionaryRemoveException;

    /**
     * Can fail in the same ways as addDictionary, plus DictionaryNotFoundException when the
     * dictionary to update is not found.
     */
    Dictionary<?, ?> updateDictionary(Dictionary<?, ?> dictionary) throws RemoteException, DictionaryNotFoundException, DictionaryUniquenessException, DictionaryInvalidException;

    Map<DictionaryKey, Dictionary<?, ?>> getDictionaries(DictionaryType dictionaryType) throws RemoteException;

    RoutingSwitchSchedule getRoutingSwitchSchedule(Routing routing) throws RemoteException;

    void setRoutingSwitchSchedule(RoutingSwitchSchedule schedule) throws RemoteException;
    
    /**
     * Takes a long timestamp together with the Routing whose switch schedule it applies to.
     */
    void disableRoutingSwitchSchedule(Routing routing, long disablingTillTimestamp) throws RemoteException;
    
    List<AuditRecord> getLastAudits(List<String> audits) throws RemoteException;

    List<StockLoanBebSchedule> getStockLoanBebSchedules(ClearingFirm clearingFirm) throws RemoteException;

    /**
     * Replaces the list for one ClearingFirm as a whole, matching what getStockLoanBebSchedules
     * returns.
     */
    void setStockLoanBebSchedules(ClearingFirm clearingFirm, List<StockLoanBebSchedule> list) throws RemoteException;

    void routingSchemeEditorHeartBeat(int routingSchemeId, UserKey userKey) throws RemoteException;

    void updateForceReasons(Collection<ForceReason> forceReasons) throws RemoteException;

    /**
     * Returns a List, while updateForceReasons accepts any Collection.
     */
    List<ForceReason> loadForceReasons() throws RemoteException;
}
