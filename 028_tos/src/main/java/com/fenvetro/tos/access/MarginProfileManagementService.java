package com.fenvetro.tos.access;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.ApplicationException;
import com.fenvetro.tos.api.MarginProfileNotFoundException;
import com.fenvetro.tos.api.MarginProfileRemoveException;
import com.fenvetro.tos.api.MarginProfileUniquenessException;
import com.fenvetro.tos.api.NgOmsMarginProfileException;
import com.fenvetro.tos.api.SpecialRuleUniquenessException;
import com.fenvetro.tos.data.cfg.MarginProfileConfiguration;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileFilter;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.enums.ClearingFirm;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote service interface. It also inherits getNgOmsMarginProfile from NgOmsMarginProfileSource,
 * so every implementation must serve that cached lookup too.
 */
@RMIServiceInterface
public interface MarginProfileManagementService extends NgOmsMarginProfileSource {

    // ------------------------ General methods by profile ------------------------

    MarginProfile loadMarginProfile(int marginProfileId) throws MarginProfileNotFoundException;

    /**
     * Saves a new profile or overwrites an existing one. A duplicate profile or duplicate special
     * rule is reported through its own uniqueness exception, not merged.
     */
    MarginProfile createOrUpdateMarginProfile(MarginProfile profile) throws RemoteException, MarginProfileUniquenessException, SpecialRuleUniquenessException;

    /**
     * A refused removal is reported as MarginProfileRemoveException, which always carries the
     * underlying cause.
     */
    void deleteMarginProfile(MarginProfile profile) throws RemoteException, MarginProfileRemoveException;

    List<MarginProfile> findMarginProfiles(MarginProfileFilter filter) throws RemoteException;


    /**
     * As with loadMarginProfile, the only declared failure is a missing id; the exception message
     * is "id #" plus that id.
     */
    FuturesMarginProfile loadFuturesMarginProfile(int marginProfileId) throws MarginProfileNotFoundException;

    /**
     * Declares the broad ApplicationException, so callers cannot tell a uniqueness clash from
     * other failures by the declared type.
     */
    FuturesMarginProfile createOrUpdateFuturesMarginProfile(FuturesMarginProfile profile) throws RemoteException, ApplicationException;

    /**
     * Creates or updates a {@link FuturesMarginProfile} from NGOMS data.
     * @param profile an actual {@link FuturesMarginProfile}.
     * @return an updated {@link FuturesMarginProfile}.
     * @throws RemoteException if the remote procedure could not be called.
     * @throws MarginProfileUniquenessException if a {@link MarginProfile} with same index and type already exists, but with a different id.
     * @throws NgOmsMarginProfileException if could not save a margin profile on NGOMS.
     */
    FuturesMarginProfile createOrUpdateNgOmsFuturesMarginProfile(FuturesMarginProfile profile)
            throws RemoteException, MarginProfileUniquenessException, NgOmsMarginProfileException;

    /**
     * This is the non-NGOMS delete. Unlike deleteNgOmsFuturesMarginProfile, it declares no NGOMS
     * exception and returns nothing.
     */
    void deleteFuturesMarginProfile(FuturesMarginProfile profile) throws RemoteException, MarginProfileRemoveException;

    /**
     * Deletes the specified {@link FuturesMarginProfile}.
     * @param profile a {@link FuturesMarginProfile} to be removed.
     * @return <code>true</code> if margin profile was deleted successfully from NGOMS, <code>false</code> otherwise.
     * @throws RemoteException if the remote procedure can not be called.
     * @throws MarginProfileRemoveException if couldn't delete a margin profile from TOSML.
     * @throws NgOmsMarginProfileException if couldn't delete a margin profile from NGOMS.
     */
    boolean deleteNgOmsFuturesMarginProfile(FuturesMarginProfile profile) throws RemoteException, MarginProfileRemoveException, NgOmsMarginProfileException;

    /**
     * The force flag is passed as given. This search declares NgOmsMarginProfileException, so it
     * can fail on the NGOMS side.
     */
    List<FuturesMarginProfile> findFuturesMarginProfiles(MarginProfileFilter filter, boolean force) throws RemoteException, NgOmsMarginProfileException;

    /**
     * Saves data from NGOMS and use-case to Ngoms-database. If we can not to replicate one of margin profile to all that related
     * we just skipped broken one. So save all that we can and return that we couldn't.
     *
     * @param marginProfile a {@link MarginProfile} to be saved.
     * @return a MarginProfile after save.
     * @throws RemoteException                   if the remote procedure could not be called.
     * @throws MarginProfileUniquenessException  if a {@link MarginProfile} with same index and type already exists, but with a different id.
     * @throws NgOmsMarginProfileException
     * @throws SpecialRuleUniquenessException    if a {@link com.fenvetro.tos.data.mrp.MarginRule} with same symbolic codes already exists.
     */
    MarginProfile createOrUpdateNgomsMarginProfile(MarginProfile marginProfile) throws RemoteException, MarginProfileUniquenessException,
            SpecialRuleUniquenessException, NgOmsMarginProfileException;

    /**
     * Deletes the specified {@link MarginProfile} together with its NGOMS data.
     *
     * @param marginProfile a {@link MarginProfile} to be removed.
     * @throws RemoteException                    if the remote procedure can not be called.
     * @throws NgOmsMarginProfileException
     */
    void deleteNgomsMarginProfile(MarginProfile marginProfile) throws RemoteException, NgOmsMarginProfileException;

    /**
     * This is the NGOMS counterpart of findMarginProfiles; NGOMS-side failures surface as
     * NgOmsMarginProfileException.
     */
    List<MarginProfile> findNgOmsMarginProfiles(MarginProfileFilter filter) throws RemoteException, NgOmsMarginProfileException;

    /**
     * This is the NGOMS counterpart of findFuturesMarginProfiles, with the same NGOMS failure
     * type.
     */
    List<FuturesMarginProfile> findNgOmsFuturesMarginProfiles(MarginProfileFilter filter) throws RemoteException, NgOmsMarginProfileException;

    // ------------------------ General methods by clearing firm ------------------------

    MarginProfileParameters getDefaultMarginProfileParameters(ClearingFirm clearingFirm) throws RemoteException;

    /**
     * The default depends on the clearing firm; the global futures profile below takes no firm.
     */
    FuturesMarginProfile getDefaultFuturesMarginProfile(ClearingFirm clearingFirm) throws RemoteException;

    // ------------------------ Global methods (for HQ) ------------------------

    MarginProfile getDefaultForexMarginProfile() throws RemoteException;

    FuturesMarginProfile getGlobalFuturesMarginProfile() throws RemoteException;

    MarginProfileConfiguration getMarginProfileConfiguration() throws RemoteException;

    /**
     * Takes no input, unlike a typical update; it returns the configuration as it stands after the
     * call.
     */
    MarginProfileConfiguration updateMarginProfileConfiguration() throws RemoteException;

    // ------------------------ AS-specific methods ---------------------------
    FuturesMarginProfile getFuturesMarginProfile(int id) throws MarginProfileNotFoundException, RemoteException;

    /**
     * Same lookup shape as loadMarginProfile, but this one also declares RemoteException.
     */
    MarginProfile getMarginProfile(int id) throws MarginProfileNotFoundException, RemoteException;

    List<MarginProfile> getForexMarginProfiles() throws RemoteException;

    /**
     * This is the NGOMS variant of getForexMarginProfiles; it may also fail with
     * NgOmsMarginProfileException.
     */
    List<MarginProfile> getNgOmsForexMarginProfiles() throws NgOmsMarginProfileException, RemoteException;

    /**
     * The method return margin profile from TDA ML. Every call of this method calls the request to the TDA ML.
     * If method return null, then the margin profile isn't present in TDA ML.
     * If the profile was found on TDA ML, then it is returned.
     * The merge checks that margin profile from NGOMS has exactly one rule for the pair, of either equals RuleType.HEDGA or RuleType.SPAN.
     * The margin profile doesn't persist, and this operation does not affect the database.
     *
     * @param marginProfile id and currencies are required.
     * @return {@link MarginProfile} with type={@link MarginProfileType#TDAML}
     * @throws RemoteException                if the remote procedure could not be called.
     * @throws NgOmsMarginProfileException    if had been any problems with NGOMS side.
     * @throws SpecialRuleUniquenessException if the margin profile from NGOMS had more than one rule for currency pair.
     */
    MarginProfile updateForexMarginProfileTdaml(MarginProfile marginProfile)
            throws SpecialRuleUniquenessException, NgOmsMarginProfileException, RemoteException;

    /**
     * The method add TOS ML (Tier 1) rules to TDA ML margin profile. This operation does not affect the database.
     *
     * @param marginProfile profile with type {@link MarginProfileType#TDAML}
     * @return marginProfile with TOS ML (Tier 1) rules.
     * @throws RemoteException                   if the remote procedure could not be called.
     * @throws MarginProfileUniquenessException
     */
    MarginProfile updateForexMarginProfileTosml(MarginProfile marginProfile) throws MarginProfileUniquenessException, RemoteException;

}
