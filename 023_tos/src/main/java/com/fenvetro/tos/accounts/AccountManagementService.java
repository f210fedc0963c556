package com.fenvetro.tos.accounts;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.api.AccountStaleException;
import com.fenvetro.tos.api.AccountUniquenessException;
import com.fenvetro.tos.api.BillingNotFoundException;
import com.fenvetro.tos.api.BillingRemoveException;
import com.fenvetro.tos.api.BillingUniquenessException;
import com.fenvetro.tos.api.InstrumentNotFoundException;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.api.PositionsSubgroupException;
import com.fenvetro.tos.api.TradeOfferNotFoundException;
import com.fenvetro.tos.api.TransferInvalidException;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountDiff;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountInitialValues;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountNote;
import com.fenvetro.tos.data.AccountOptions;
import com.fenvetro.tos.data.AccountPacked;
import com.fenvetro.tos.data.AccountRunningValues;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.AccountTransfersVersioned;
import com.fenvetro.tos.data.AccountUnderlyings;
import com.fenvetro.tos.data.AccountVersion;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.BalanceInitialValues;
import com.fenvetro.tos.data.BillingFilter;
import com.fenvetro.tos.data.ClosingPrice;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.DaytradingParameters;
import com.fenvetro.tos.data.EquitiesBilling;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.NgOmsExchangeMembershipData;
import com.fenvetro.tos.data.NgOmsGroup;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.TradeOffer;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.TransferFilter;
import com.fenvetro.tos.data.UpdateAccountRequest;
import com.fenvetro.tos.data.UpdateCashReceiptsRequest;
import com.fenvetro.tos.data.UpdateCashReceiptsResponse;
import com.fenvetro.tos.data.UserAccountSummary;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.balance.GainskeeperBalanceHistory;
import com.fenvetro.tos.data.balance.Portfolio;
import com.fenvetro.tos.data.filters.AccountNoteFilter;
import com.fenvetro.tos.data.filters.GroupFilter;
import com.fenvetro.tos.data.forex.FxAccountFilter;
import com.fenvetro.tos.data.forex.billing.ForexBilling;
import com.fenvetro.tos.data.forex.billing.NgOmsForexBilling;
import com.fenvetro.tos.data.forex.reports.ForexAccountExtract;
import com.fenvetro.tos.data.forex.reports.ForexAccountExtractFilter;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncData;
import com.fenvetro.tos.data.forex.synchronization.AccountSyncProfile;
import com.fenvetro.tos.data.forex.synchronization.TransferSyncCommand;
import com.fenvetro.tos.data.ngoms.NgOmsPositionDataContainer;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.restriction.CitiEtpTradeRestriction;
import com.fenvetro.tos.data.restriction.CitiTradeRestriction;
import com.fenvetro.tos.data.restriction.TradeRestrictionsChanges;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.enums.SyncStatus;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.util.IntMap;
import com.fenvetro.util.IntSet;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Account service interface for accessing account information
 * and performing account-specific operations.
 */
@RMIServiceInterface
public interface AccountManagementService {

	/**
	 * Return all historic closing prices for instruments which have
	 * closing price on a specified day.
	 */
	Collection<PriceItem> findPricesForDay(int day) throws RemoteException;

	/**
	 * Return most recent account's summary information.
	 * @param accountVersion ({@link AccountVersion#LATEST Latest} or {@link AccountVersion#buyingPower Buying Power} version)
	 */
	AccountSummary getAccountSummary(AccountVersion accountVersion) throws RemoteException,
			AccountNotFoundException;

	/**
	 * Return most recent account's information including cached data.
	 * @param accountVersion ({@link AccountVersion#LATEST Latest} or {@link AccountVersion#buyingPower Buying Power} version)
	 */
	Account getAccount(AccountVersion accountVersion) throws RemoteException, AccountNotFoundException;

	/**
	 * Return account information including cached data.
	 * @param accountVersion ({@link AccountVersion#LATEST Latest} or {@link AccountVersion#buyingPower Buying Power} version)
	 */
	AccountPacked getAccountPacked(AccountVersion accountVersion)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Checks whether an account key is valid and resolves an
	 * external account ID or an external account RN into an internal account ID.
	 */
	AccountKey resolveAccountKey(AccountKey accountKey)
			throws RemoteException, InvalidUsageException, AccountNotFoundException;

	/**
	 * Resolves an account ID in {@link AccountKey} into an internal account ID and returns resolved {@link AccountKey}.
	 * If there are no external accounts associated with the given {@link AccountKey}, then it returns the same {@link AccountKey}.
	 * Throws {@link InvalidUsageException} if the given {@link AccountKey} can’t be resolved.
	 *
	 * @param accountKey      an account key that needs to be resolved
	 * @param importIfMissing import associated external accounts if they don’t exist in TOS
	 * @return a resolved account key
	 * @throws InvalidUsageException if the given AccountKey can’t be resolved
	 */
	AccountKey resolveOrImportExternalAccount(AccountKey accountKey, boolean importIfMissing)
			throws RemoteException, InvalidUsageException, AccountNotFoundException;

	/**
	 * Return changes in account for diff period if any. The returned object
	 * depends on the old version date. If {@link AccountVersion#isComplete old version is complete}
	 * then it shall return latest version without any compacted records. If old version is not complete, then diff
	 * shall contain compacted records.
	 */
	AccountDiff getAccountDelta(AccountVersion oldVersion, AccountVersion newVersion)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Return account information for a current day and specified version.
	 * @param day trade date for historic account
	 */
	Account getAccountHistoric(AccountVersion accountVersion, int day)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Return account orders for a current day and specified version.
	 * @param day trade date for historic orders
	 *
	 * @deprecated Use the {@link #getOrderBookEntitiesForHistoricAllocation(OrderAllocationGroup)} method instead.
	 */
	@Deprecated
	OrderBook getOrderBookHistoric(AccountVersion accountVersion, int day, int line)
			throws RemoteException, AccountNotFoundException;


	/**
	 * Returns the orders that are required to perform the order allocation for a given allocation group.
	 * @param historicAllocationGroup allocation group to use
	 * @return list of order book entities required for the order allocation
	 * @throws AccountNotFoundException in case if an account in provided group is not found
	 */
	Collection<OrderBookEntity> getOrderBookEntitiesForHistoricAllocation(
		OrderAllocationGroup historicAllocationGroup
	) throws AccountNotFoundException;

	/**
	 * Return accounts plus permissions for a specified user and type.
	 * @param user the login of the user
	 * @param accountPermission the specified permission
	 * @see #findAccountSummariesByUserSimple(UserKey, AccountPermission)
	 */
	Collection<UserAccountSummary> findAccountSummariesByUser(UserKey user, AccountPermission accountPermission)
			throws RemoteException, UserNotFoundException;

	/**
	 * Return simple account information for a specified user and permission leve.
	 * @param userKey the login of the user.
	 * @param permissionLevel the specified permission
	 * @see #findAccountSummariesByUser(UserKey, AccountPermission)
	 */
	Collection<UserAccountSummary> findAccountSummariesByUserSimple(UserKey userKey, AccountPermission permissionLevel)
		throws RemoteException, UserNotFoundException;

	/**
	 * Return only those NGOMS accounts plus permissions for a specified user and permission level.
	 * @param userKey the login of the user.
	 * @param permissionLevel the specified permission
	 * @see #findAccountSummariesByUserSimple(UserKey, AccountPermission)
	 */
	Collection<UserAccountSummary> findNgOmsAccountSummariesByUserSimple(UserKey userKey, AccountPermission permissionLevel)
		throws RemoteException, UserNotFoundException;

	/**
	 * Return account identities for the specified user and permission.
	 * @param userKey the login of the user.
	 * @param permission the specified user's permission
	 */
	List<AccountIdentity> findAccountIdentitiesByUser(UserKey userKey, AccountPermission permission)
			throws UserNotFoundException, RemoteException;


	/**
	 * Return simple account identities for the specified user and permission.
	 * @param userKey the login of the user.
	 * @param permission the specified user's permission
	 */
	List<AccountIdentity> findAccountIdentitiesByUserSimple(UserKey userKey, AccountPermission permission)
			throws UserNotFoundException, RemoteException;


	/**
	 * Return account ids that have {@code marginProfileId} or no marginProfile Id assigned
	 * @param marginProfileId the identifier of the marginProfile
	 */
	List<Integer> findAccountIdentitiesByMarginProfileId(int marginProfileId)
			throws RemoteException;


	/**
	 * Return account ids that have {@code futuresMarginProfileId} or no futures marginProfile Id assigned
	 * @param futuresMarginProfileId the identifier of the futures marginProfile
	 */
	List<Integer> findAccountIdentitiesByFuturesMarginProfileId(int futuresMarginProfileId)
			throws RemoteException;

	/**
	 * Create a demo account pair CASH and MARGIN for specified user.
	 * @param userKey for account creation
	 */
	List<AccountKey> createDemoAccounts(UserKey userKey)
			throws RemoteException, UserNotFoundException;

	/**
	 * Adjust demo account. Change cash balance, id for new user, and/or account id.
	 */
	void adjustDemoAccount(AdjustDemoAccountInfo info) throws RemoteException,
			AccountNotFoundException, AccountUniquenessException;

	/**
	 * Creates an account.
	 * @param accountName may be null
	 * @deprecated use {@link AccountManagementService#createAccount(CreateAccountRequest)}
	 */
	@Deprecated
	AccountIdentity createAccount(String userKey, String accountName, AccountType type, AccountKind kind, ClearingFirm clearingFirm)
			throws RemoteException, AccountUniquenessException;

	/**
	 * Creates account according to provided parameters.
	 * NOTE: account key parameter must be set to ExternalType. Please set username and accountName properly,
	 * if needed they will be generated on the creation.
	 * @param request - request to create account, must have external account key and it's field must be certain.
	 */
	AccountIdentity createAccount(CreateAccountRequest request)
			throws RemoteException, AccountUniquenessException;

	/**
	 * Update account with given update request.
	 * NOTE: modification by internal ids is only supported. (comment should not be modified)
	 */
	AccountIdentity updateAccount(UpdateAccountRequest request)
			throws RemoteException, AccountUniquenessException, AccountNotFoundException;

	/**
	 * Update account with given update request.
	 * NOTE: modification by internal ids is only supported. (comment should not be modified)
	 * @param request account update request.
	 * @param expectedAccountVersion is used to check that account hasn't changed since issuing update request
	 */
	AccountIdentity updateAccountWithIdentity(UpdateAccountRequest request, AccountIdentity expectedAccountVersion)
		throws RemoteException, AccountUniquenessException, AccountNotFoundException, AccountStaleException;

	/**
	 * Method is used for futures, efs accounts only.
	 * @return List of AccountKeys which were not found
	 */
	List<AccountKey> updateAutoPositionEffect(Map<AccountKey, Boolean> accounts);

	/**
	 * Base DTBP setter, it will accept an Id.
	 * Returns the newly created identity which was created with {@code newDTBP} and {@code notificationMsg}.
	 *
	 * @param accountKey - account id
	 * @param newDTBP - new day trading buying power value
	 * @param expectedIdentityId - expected identity id for verification
	 * @param notificationMsg - notification message
	 * @deprecated use {@link AccountManagementService#updateAccountWithIdentity(UpdateAccountRequest, AccountIdentity)} instead
	 */
	@Deprecated
	AccountIdentity updateDTBP(AccountKey accountKey, double newDTBP, long expectedIdentityId, String notificationMsg)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Return account permission for specified user and account.
	 */
	AccountPermission getPermission(UserKey userKey, AccountKey accountKey)
			throws RemoteException, UserNotFoundException, AccountNotFoundException;

	/**
	 * Assign a permission for a specified user on a specified account.
	 */
	void assignPermission(UserKey userKey, AccountKey accountKey, AccountPermission permission)
			throws RemoteException, UserNotFoundException, AccountNotFoundException;

	/**
	 * Assign an external permission for a specified user on a specified account.
	 */
	void assignPermissionExternal(UserKey userKey, AccountKey accountKey, AccountPermission permission)
	throws RemoteException, UserNotFoundException, AccountNotFoundException;

	/**
	 * Assign a permission for a specified user on a specified account. If existed permission must be overridden then replace flag should be true.
	 */
	void assignPermission(UserKey userKey, AccountKey accountKey, AccountPermission permission, boolean replace)
			throws RemoteException, UserNotFoundException, AccountNotFoundException;

	/**
	 * Return current simple account information for the specified accounts.
	 */
	Collection<AccountSummary> findAccountSummariesByKeys(Collection<AccountKey> accountKeys)
			throws RemoteException;

	/**
	 * Return historic simple account information for the given account.
	 */
	AccountSummary lookupNgOmsHistoricAccountSummary(int accountId, int day)
			throws RemoteException, AccountNotFoundException;

	/**
	 * It is irrelevant what exchange is used to retrieve accounts for future code, since accounts are distinct
	 * But this method is used to find account key by account code directly with INET account codes
	 */
	AccountKey findAccountKeyByFuturesAccountCode(String futuresAccountCode) throws RemoteException;

	/**
	 * Return list of transfers for specified filter. Uses {@link TransferFilter#getDate} or {@link TransferFilter#getBeginDate} to
	 * filter on transfer date (preferred) or transaction date.
	 */
	Collection<Transfer> lookupTransfers(TransferFilter filter)
			throws RemoteException;

	/**
	 * Return list of transfers for specified filter filtered by specified date.
	 */
	Collection<Transfer> lookupNgOmsTransfers(TransferFilter transferFilter) throws RemoteException, AccountNotFoundException;

	/**
	 * Retrieves balance adjustments for a given account and collection of balances.
	 * Balance adjustments with balanceId equal to the input balance's id are mapped to the input balance object.
	 * Input and output won't necessarily contain equal number of balances, as some input balances may be missing in the output, if no corresponding adjustments were found in the storage.
	 *
	 * @param accountKey account to find balance adjustments for.
	 * @param balances collection of balance prototypes, the same balances that should be returned with corresponding adjustments. Only the id field of those balances is used to discover balance adjustments.
	 * @return resulting map with input balance as keys, and corresponding adjustments as values.
	 * @throws RemoteException
	 * @throws AccountNotFoundException
	 */
	Map<Balance, List<BalanceAdjustment>> lookupNgOmsBalanceAdjustments(AccountKey accountKey, Collection<Balance> balances)
		throws RemoteException, AccountNotFoundException;

	/**
	 * Returns transfers which have version higher than given `version`
	 *
	 * @param accountKey `version` is related to this account
	 * @param version the identifier of the version for which we should return versions greater than that
	 * @param transferFilter apply that filter to results of search
	 */
	AccountTransfersVersioned lookupNgOmsTransfersSinceVersion(AccountKey accountKey, long version, TransferFilter transferFilter) throws AccountNotFoundException, RemoteException;

	/**
	 * Return balance amapping for specified account over specified time
	 * range.
	 * @param startTime time for account history in millis
	 * @param localDaysToSearch how many days to look back from start time
	 */
	Portfolio loadBalancesHistory(AccountKey account, long startTime, int localDaysToSearch)
			throws RemoteException, AccountNotFoundException, InstrumentNotFoundException;

	/**
	 * Returns {@code Portfolio} object that represents balances history of the given account
	 * for the selected day, replaying all the transfers and their cancellations, till
	 * the {@code validTime} only. It doesn't take into account any rolling operations, that
	 * were done with the balances during the day.
     * @param accountKey   the account that balances history is requested for
     * @param validTime    time in milliseconds for what the balances history is requested
     * @param localDaysToSearch marker how many days to look back from start time ?
     * @return value object containing the balances history for the given account on the selected day
     */
	Portfolio loadNgOmsBalancesHistory(AccountKey accountKey, long validTime, long localDaysToSearch) throws RemoteException, AccountNotFoundException, InstrumentNotFoundException;


	/**
	 * Return mapping of symbol to {@link GainskeeperBalanceHistory acquired
	 * price(s) and quantity(s)} for the specified account at the specified
	 * time in milliseconds.
	 */
	Map<String, GainskeeperBalanceHistory> loadGainskeeperBalancesHistory(AccountKey accountKey, int day)
			throws RemoteException, AccountNotFoundException, InstrumentNotFoundException;

	/**
	 * Representation of {@link #loadGainskeeperBalancesHistory(AccountKey, int)} for NGOMS accounts
	 */
	Map<String, GainskeeperBalanceHistory> loadNgOmsGainskeeperBalancesHistory(AccountKey accountKey, int day)
		throws RemoteException, AccountNotFoundException, InstrumentNotFoundException;

	/**
	 * Return current list of balances for specified account.
	 * @throws RemoteException on RMI errors
	 * @throws AccountNotFoundException is such account doesn't exist
	 */
	@Deprecated
	List<Balance> loadBalances(AccountKey account, int day) throws RemoteException,
			AccountNotFoundException;

	/**
	 * Return list of transfers for specified filters.
	 * @param transactionBeginTime start time for transfers in millis
	 * @param transactionEndTime end time for transfers in millis
	 * @param symbol the symbol
	 * @throws RemoteException on RMI errors
	 * @throws AccountNotFoundException is such account doesn't exist
	 */
	@Deprecated
	List<Transfer> loadTransfers(AccountKey accountKey, long transactionBeginTime, long transactionEndTime,
								 String symbol) throws RemoteException, AccountNotFoundException,
			InstrumentNotFoundException;

	/**
	 * Performs account transfers (new transfers, removal of old transfers or both).
	 * Be aware not to disclose account keys to unauthorized user.
	 */
	void makeTransfers(Collection<Transfer> transfers) throws RemoteException, AccountNotFoundException,
			TransferInvalidException;

	/**
	 * Allows invalidation of a {@link Transfer} corresponding to a {@link Transfer} with the same {@link AccountKey}
	 * and {@link com.fenvetro.tos.enums.TransferType}
	 * @param transfer a {@link Transfer} for which the matching (with a truthy {@link Transfer} field in the database)
	 *                 transfer should be matched and invalidated
	 */
	boolean matchingTransferInvalidated(Transfer transfer)
			throws RemoteException, AccountNotFoundException, TransferInvalidException;

	/**
	 * Returns management system. If it is NG_OMS or CEI returns it along with order book table version I.e. V1 or
	 * V2 returns EXE
     */
	OrderManagementSystem getManagementSystem(AccountKey accountKey) throws RemoteException;

	/**
	 * Performs account transfers and returns a copy of combined original and resulting transfer list rebuilt by db to ensure consistency.
	 * Result contains added and original transfers including copy of modified originals (rely on VersionId).
	 * Be aware not to disclose account keys to unauthorized user.
	 * Note that transfer accounts are resolved similarly to lookupTransfers
	 */
	Collection<Transfer> makeTransfersWithResult(Collection<Transfer> transfers)
			throws RemoteException, AccountNotFoundException, TransferInvalidException;


	/**
	 * Performs account transfers (new transfers, removal of old transfers or both).
	 * Be aware not to disclose account keys to unauthorized user.
	 */
	void makeNgOmsTransfers(Collection<Transfer> transfers) throws RemoteException, TransferInvalidException, AccountNotFoundException;

	/**
	 * Performs account transfers replacement.
	 * Be aware not to disclose account keys to unauthorized user.
	 */
	void replaceTransfers(Collection<Transfer> transfers)
			throws RemoteException, AccountNotFoundException, TransferInvalidException;

	/**
	 * Performs account transfers replacement and returns a copy of combined original and resulting transfer list rebuilt by db to ensure consistency.
	 * Result contains added and original transfers including copy of modified originals (rely on VersionId).
	 * Be aware not to disclose account keys to unauthorized user.
	 * @return Returns transfer list replaced (Source -> Result)
	 */
	Collection<Transfer> replaceTransfersWithResult(Collection<Transfer> transfers)
			throws RemoteException, AccountNotFoundException, TransferInvalidException;

	/**
	 * Invalidate only.
	 */
	@Deprecated
	void invalidateTransfers(long[] ids) throws RemoteException, TransferInvalidException;

	/**
	 * Invalidate only.
	 *
	 * @deprecated Use {@link #invalidateTransfersAndGetCount(Collection)} instead.
	 */
	@Deprecated
	void invalidateTransfers(Collection<Transfer> transfers) throws RemoteException, TransferInvalidException;

	/**
	 * Invalidate specified transfers marking original as invalidated and inserting new one. Returns number of
	 * invalidated transfers.
	 */
	int invalidateTransfersAndGetCount(Collection<Transfer> transfers) throws RemoteException;

	/**
	 * This returns nothing, unlike invalidateTransfersAndGetCount, so callers get no count of the
	 * transfers it touched. It also declares TransferInvalidException, which that method does not.
	 * Unlike makeNgOmsTransfers, it does not declare AccountNotFoundException.
	 */
	void invalidateNgOmsTransfers(Collection<Transfer> transfers) throws RemoteException, TransferInvalidException;

	/**
	 * Returns all open instruments for specified day.
	 */
	Collection<Instrument> findInstrumentsForPricing(int day)
			throws RemoteException;

	/**
	 * Returns all open securities for an exchange specified by the passed RN on the date provided as {@code yyyyMMdd}
	 *
	 * @param day maturity for which we search the instruments
	 * @param exchangeRN exchange for which we search the instruments
	 */
	Collection<ClosingPrice> findNgOmsInstrumentsForPricing(int day, String exchangeRN) throws RemoteException, InstrumentNotFoundException;


	/**
	 * Discover open-interest instruments along with corresponding accounts that hold such positions,
	 * reached their maturity and expired on the selected day.
     * @param day maturity for which we search the instruments
     * @return map of instruments that expired on the maturity day and the corresponding open
     * positions for them
     */
	Map<Instrument, List<AccountKey>> findInstrumentsForExpiration(int day)
			throws RemoteException;

	/**
	 * Discover existing open-interest positions that reached their maturity and expired on the selected day.
	 * @param day maturity for which we search the instruments
	 * @return map of instruments that expired on the maturity day and the corresponding positions(which hold active quantity)
	 */
	Map<Instrument, List<NgOmsPositionDataContainer>> findNgOmsInstrumentsForExpiration(int day) throws RemoteException;

	/**
	 * Create transfers to exercise conditions for specified instruments.
	 */
	long createExpirationSuperTicket(Instrument instrument)
			throws RemoteException;

	/**
	 * Update settles based on provided information.
     */
	Map<String, Boolean> processSettledOptions(Set<NgOmsPositionDataContainer> positionsWithExpiredContracts, double settlementPrice) throws RemoteException;

	/**
	 * Update closing prices for specified instruments and day.
	 */
	void updateClosingPrices(int day, Collection<Instrument> instruments)
			throws RemoteException;

	/**
	 * Update closing prices for specified instruments and day.
	 *
	 * Method will throw an exception if the closing price for the
	 * security provided is already set for the current date
	 *
	 * @param day maturity for which we search the instrument
	 * @param closingPrices list of instrument's closing prices that should be updated
	 * @return list of closing prices that failed to be updated
	 */
	Collection<ClosingPrice> updateNgOmsClosingPrices(int day, Collection<ClosingPrice> closingPrices) throws RemoteException;

	/**
	 * Create exercise transfers to deliver/withdrawal options for specified accounts.
	 */
	long exerciseSymbol(int day, Instrument instrument, double settlementPrice,
						Collection<AccountKey> accountKeys, long exerciseTimeMillis)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Return all daytrading limits.
	 */
	Collection<DaytradingParameters> getDaytradingLimits()
			throws RemoteException;

	/**
	 * Method will update and create new DTBP entries if provided accountKey not found.
	 *
	 * Returns {@code null} if successful.
	 * Returns AccountKeys of the functionary accounts in the request if the DB command is successful.
	 * returns a {@code Collection} of {@link AccountNotFoundException} id in the event the DB commands fail.
	 *
	 * @param newDTBPs map with account key to update dtpb
	 * @param version of the map to apply
	 */
	Set updateDaytradingLimits(Map<AccountKey, Double> newDTBPs, long version)
			throws RemoteException;


	/**
	 * Returns a filtered list of account notes based on the provided filter criteria.
	 * @param filter Helper class holding generic criteria to filter through the account notes
	 * @return List of all account event logs based on the given criteria
	 * @throws RemoteException In case there is trouble with the remote call
	 * @throws AccountNotFoundException Thrown if the account specified by the id in the filter does not exist
	 */
	List<AccountNote> getFilteredAccountNotes(AccountNoteFilter filter)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Returns a list of all account notes of the provided account, irrespective if they are opened or closed.
	 * @param accountKey Helper class holding generic criteria to filter through the account notes
	 * @return List of all account notes of the given account
	 * @throws RemoteException In case there is trouble with the remote call
	 * @throws AccountNotFoundException Thrown when an account is provided in the filter
	 * but no such account can be found for the given return values.
	 * No account provided in the filter => no exception is thrown, regardless of whether accounts match the filter.
	 */
	List<AccountNote> getAccountNotes(AccountKey accountKey)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Returns a list of all account notes with aggregated system notes of the provided account,
	 * irrespective if they are opened or closed.
	 * @param accountKey Helper class holding generic criteria to filter through the account notes
	 * @return List of all account notes of the given account
	 * @throws RemoteException In case there is trouble with the DB query
	 * @throws AccountNotFoundException Thrown when no such account can be found
	 */
	List<AccountNote> getAccountNotesLight(AccountKey accountKey)
		throws RemoteException, AccountNotFoundException;

	/**
	 * Creates a new account note
	 * @param accountNote User who is "logging into" the "platform", could be actual user, or could be ETA/ETX
	 * @return Generated id of the new account note
	 * @throws RemoteException In case there is trouble with getting key from sequence
	 * @throws AccountNotFoundException In case no corresponding account for the provided account note can be found
	 */
	AccountNote createAccountNote(AccountNote accountNote)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Creates a new account note in NGOMS table
	 * @param accountNote User who is "logging into" the "platform", could be actual user, or could be ETA/ETX
	 * @return Generated id of the new account note or -1 if accountNote for given id already exists
	 * @throws RemoteException In case there is trouble with getting key from sequence
	 * @throws AccountNotFoundException In case no corresponding account for the provided account note can be found
	 */
	AccountNote createNgOmsAccountNote(AccountNote accountNote) throws RemoteException, AccountNotFoundException;

	/**
	 * Closes a given account note / marks it as closed.
	 * @param id closed note identifier
	 * @throws RemoteException In case there is trouble with the DB call
	 * @deprecated Use {@link #closeAccountNote(AccountNote)} instead.
	 */
	@Deprecated
	void closeAccountNote(long id) throws RemoteException;

	/**
	 * Closes account note providing its identifier and version
	 */
	void closeAccountNote(AccountNote note) throws RemoteException;

	/**
	 * Closes NGOMS account note providing its identifier and version
	 */
	void closeNgOmsAccountNote(AccountNote note) throws RemoteException;

	/**
	 * Association between accounts and billing profiles is supposed to be 1-1.
	 * First save another billing otherwise.
	 */
	void assignBilling(AccountKey accountKey, long billingId, String userKey)
			throws RemoteException, AccountNotFoundException, BillingNotFoundException;

	/**
	 * Return list of security billing profiles for specified filter.
	 */
	Collection<EquitiesBilling> lookupBillings(BillingFilter filter)
			throws RemoteException;

	/**
	 * Unlike lookupBillings, this declares no checked exception at all, not even RemoteException.
	 * An implementation therefore cannot throw RemoteException from it, and a caller cannot wrap
	 * this call alone in a catch for RemoteException without a compile error. It returns the same
	 * EquitiesBilling element type as lookupBillings and takes the same BillingFilter, so one
	 * filter object can be passed to both lookups.
	 */
	Collection<EquitiesBilling> lookupNgOmsBillings(BillingFilter filter);

	/**
	 * Like lookupNgOmsBillings, this declares no checked exception, so RemoteException can be
	 * neither thrown nor caught by that type around this call. The filter type is GroupFilter, not
	 * BillingFilter, and the result holds NgOmsGroup elements.
	 */
	Collection<NgOmsGroup> lookupNgOmsGroups(GroupFilter filter);

	/**
	 * Create a billing if its id is empty,
	 * or update an existing one if that id exists in the database.
	 */
	EquitiesBilling createOrUpdateBilling(EquitiesBilling billing) throws RemoteException,
			BillingUniquenessException;

	/**
	 * The parameter is named price but its type is EquitiesBilling, the same type that
	 * createOrUpdateBilling takes and returns. It declares BillingUniquenessException as that
	 * method does, so callers handle a uniqueness conflict the same way for both. The result is
	 * returned separately from the argument.
	 */
	EquitiesBilling createOrUpdateNgOmsSecuritiesBilling(EquitiesBilling price) throws RemoteException, BillingUniquenessException;

	/**
	 * Delete a billing.
	 */
	void deleteBilling(long billingId)
			throws RemoteException, BillingRemoveException;

	/**
	 * It declares the same exceptions as deleteBilling and deleteNgOmsFuturesBilling, including
	 * BillingRemoveException. Callers written for one delete method therefore need no other
	 * handling for this one. It returns nothing, so it gives no signal of whether a row existed.
	 */
	void deleteNgOmsSecuritiesBilling(long billingId)
			throws RemoteException, BillingRemoveException;

	/**
	 * This takes the same long billing id as assignBilling, loadBilling and deleteBilling, and
	 * returns account keys rather than account ids. RemoteException is the only checked exception,
	 * so an unknown billing id is not reported through BillingNotFoundException.
	 */
	Collection<AccountKey> findAccountKeysByBilling(long billingId) throws RemoteException;

	/**
	 * Return list of forex billing profiles for specified filter.
	 */
	Collection<ForexBilling> lookupForexBillings(BillingFilter filter)
			throws RemoteException;

	/**
	 * Return list of forex billing profiles for specified filter.
	 */
	Collection<NgOmsForexBilling> lookupNgOmsForexBillings(BillingFilter filter) throws RemoteException;

	/**
	 * Create a billing if its id is empty, or update an existing one.
	 */
	ForexBilling createOrUpdateForexBilling(ForexBilling billing)
			throws RemoteException, BillingUniquenessException;

	/**
	 * Create (or update) forex NgOmsForexBilling object in DB. If provided input billing data does not have id,
	 * then corresponding object will be inserted as a new record. In other case found record will be updated.
	 * In case if there exist billing with same code, exception will be thrown.
	 * @throws RemoteException in case of problems with calling method of outer interface
	 * @throws BillingUniquenessException when uniquenessExceptions/Billing with same parameters is already presented in database
	 */
	NgOmsForexBilling createOrUpdateNgOmsForexBilling(NgOmsForexBilling billing)
			throws RemoteException, BillingUniquenessException;

	/**
	 * Delete a billing.
	 */
	void deleteForexBilling(long billingId)
			throws RemoteException, BillingRemoveException;

	/**
	 * Delete a ngOmsForexBilling.
	 */
	void deleteNgOmsForexBilling(long billingId) throws RemoteException, BillingRemoveException;

	/**
	 * Return FuturesBilling profile for specified ID.
	 */
	FuturesBilling loadFuturesBilling(long billingId)
			throws RemoteException, BillingNotFoundException;

	/**
	 * Return list of futures billing profiles for specified filter.
	 */
	Collection<FuturesBilling> lookupFuturesBillings(BillingFilter filter)
			throws RemoteException;

	/**
	 * Create a billing if its id is empty, or update an existing one.
	 */
	FuturesBilling createOrUpdateFuturesBilling(FuturesBilling billing)
			throws RemoteException, BillingUniquenessException;

	/**
	 * Delete a billing.
	 */
	void deleteFuturesBilling(long billingId)
			throws RemoteException, BillingRemoveException;

	/**
	 * Return list of futures billing profiles for specified filter.
	 */
	Collection<FuturesBilling> lookupNgOmsFuturesBillings(BillingFilter filter) throws RemoteException;

	/**
	 * Create a billing if its id is empty, or update an existing one.
	 */
	FuturesBilling createOrUpdateNgOmsFuturesBilling(FuturesBilling billing) throws RemoteException, BillingUniquenessException;

	/**
	 * Delete a ngOmsFuturesBilling.
	 */
	void deleteNgOmsFuturesBilling(long billingId) throws RemoteException, BillingRemoveException;

	/**
	 * Implements currency conversion from one currency to another. It creates and persists 2 transfers. First one is negative amount
	 * of source currency. In order to calculate amount to add, conversion rates are used. After it transfers are added to DB and mapped to the forex balances.
	 * Forex currency is used to represent other real-word currency. As an example, let’s imagine we have 100 Dollars on the forex account.
	 * And we positive that on the rate of 30 Rubles per 1 Dollar, we would like to convert to Rubles all our Dollars. To do this we need to make 2 transfers.
	 * First one ia -100 Dollars transfer. It will zero all dollars we have on our forex account. As a second transfer we calculate amount of rubles by multiplying
	 * 30 Rubles (conversation rate) by 100 (dollars we wanted to convert).
	 * @param currencyFrom from based on which we are converting
	 * @param currencyTo to on which we converting
	 * @param day day for which it conversion will be valid
	 * @param amount The amount which need to be converted
	 * @return key of the account to which cash was converted
	 */
	long makeCashConversion(Currency currencyFrom, Currency currencyTo, int day, double amount) throws RemoteException;

	/**
	 * Return historic (by date) closing FX rates for the specified instrument and
	 * maturity.
	 */
	List<ConversionRate> findConversionRatesForDay(int day)
			throws RemoteException;

	/**
	 * Return historic (by date) closing FX rates for the specified instrument and
	 * maturity.
	 */
	Collection<ConversionRate> findNgOmsConversionRatesForDay(int day) throws RemoteException;

	/**
	 * Return historic (by date) forex closing FX rates for the specified
	 * maturity.
	 */
	List<ConversionRate> findForexConversionRatesForDay(int day)
			throws RemoteException;

	/**
	 * Update closing FX rates for the specified list and date.
	 */
	void updateClosingConversionRates(int day, Collection<ConversionRate> prices)
			throws RemoteException;

	/**
	 * Update closing FX rates for a given date.
	 */
	void updateNgOmsClosingConversionRates(int day, Collection<ConversionRate> ratesCons) throws RemoteException;

	/**
	 * Returns collection of current conversation rates with provided base currency
	 * @throws RemoteException
	 */
	Collection<ConversionRate> getConversionRates(int day, Currency currency) throws RemoteException;

	/**
	 * Inserts daily overnight rates for ngoms.
	 */
	void insertNgOmsOvernightRates(Collection<OvernightRate> rates) throws RemoteException;

	/**
	 * Updates daily overnight rates.
	 */
	void updateOvernightRates(Collection<OvernightRate> rates)
			throws RemoteException;

	/**
	 * Updates daily overnight rates for ngoms.
	 */
	void updateNgOmsOvernightRates(Collection<OvernightRate> rates) throws RemoteException;

	/**
	 * Return daily overnight rates.
	 */
	Collection<OvernightRate> findOvernightRatesForDay(int day)
			throws RemoteException;

	/**
	 * Returns daily overnight rates for ngoms.
	 */
	Collection<OvernightRate> findNgOmsOvernightRatesForDay(int day) throws RemoteException;

	/**
	 * Return existing accounts for specified date and opp.
	 * If account's not existed forecast balances are calculated ( 'BalanceFilter#getFutureDate()' ).
	 */
	List<UserAccountSummary> lookupAccounts(FxAccountFilter params)
			throws RemoteException;

	/**
	 * Return list of all accounts keys
	 */
	List<AccountKey> loadAllAccountKeys() throws RemoteException;

	/**
	 * Return actual accounts data for requested set of account keys
	 * @param keys set of account keys for which real account data should be returned
	 */
	Collection<Account> loadAccountsBy(List<AccountKey> keys) throws RemoteException;

	/**
	 * Create account extracts based on provided criteria
	 * @param filter criteria to create extracts
	 */
	Collection<ForexAccountExtract> getAccountExtracts(ForexAccountExtractFilter filter)
			throws RemoteException;

	/**
	 * Create NGOMS Account Extracts based on provided criteria
	 * @param filter criteria to create extracts
     */
	Collection<ForexAccountExtract> getNgOmsAccountExtracts(ForexAccountExtractFilter filter) throws RemoteException;

	/**
	 * Return list of TransferSyncCommand objects with given transferId
	 */
	Collection<TransferSyncCommand> findTransferSyncCommandsByTransferId(long transferId)
			throws RemoteException;

	/**
	 * Returns list of account identities satisfying the given filter.
	 * @see FxAccountFilter*/
	List<AccountIdentity> lookupAccountIdentities(FxAccountFilter filter) throws RemoteException;

	/**
	 * Returns {@code ForexAccountExtract} object for every {@code AccountKey}
	 * value of {@code accounts} argument. If specified account does not exist
	 * method will return {@code null} as a value.
	 */
	Collection<ForexAccountExtract> getAccountExtractsByAccounts(Collection<AccountKey> accounts,
			ForexAccountExtractFilter filter)
			throws RemoteException;

	/**
	 * Returns {@code ForexAccountExtract} object for given account or {@code null} if account does not exist.
	 * @param account the identifier of an account
	 * @param filter  the container with account id and the end-date
	 */
	ForexAccountExtract getAccountExtractByAccount(AccountKey account, ForexAccountExtractFilter filter) throws RemoteException;

	/**
	 * Returns account keys for accounts for specified date and clearing firm.
	 * @param clearingFirm specified clearing firm
	 * @param marketDate specified date
	 */
	Collection<AccountKey> getNotClearedAccounts(ClearingFirm clearingFirm, int marketDate) throws RemoteException;

	/**
	 * Returns trade offer for specified identifier.
	 * @throws TradeOfferNotFoundException
	 */
	TradeOffer getTradeOffer(int tradeOfferId) throws TradeOfferNotFoundException, RemoteException;

	/**
	 * Update trade offers.
	 * @param offers collection for trade offer - irrespective of trade offers type
	 * @return list of offers that are inserted or updated
	 * @throws AccountNotFoundException
	 * @throws RemoteException
	 */
	List<TradeOffer> updateTradeOffers(List<TradeOffer> offers) throws AccountNotFoundException,
			RemoteException;

	/**
	 * Update account running values.
	 * @deprecated use {@link #updateAccountInitialValues(AccountKey, AccountInitialValues)} instead
	 */
	@Deprecated
	void updateAccountRunningValues(AccountKey account, AccountRunningValues values)
			throws AccountNotFoundException, RemoteException;


	/**
	 * Update account initial values.
	 */
	void updateAccountInitialValues(AccountKey account, AccountInitialValues values)
			throws AccountNotFoundException, RemoteException;


	/**
	 * Returns account synchronization commands for specified platform and status.
	 * Some of fields of {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand} object
	 * are null or have default values:
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#maxAttempts} = 3
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#currentSoftAttempts} = 0
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#currentHardAttempts} = 0
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#nextAttemptDate} = null
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#comment} = null
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#status} = NEW
	 */
	Collection<AccountSyncCommand> findAccountSyncCommands(Platform platform, SyncStatus status)
			throws RemoteException;


	/**
	 * Creates account synchronization command for specified account and command type.
	 * Some of fields of account synchronization command object will be set to default values:
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#maxAttempts} = 3
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#currentSoftAttempts} = 0
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#currentHardAttempts} = 0
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#nextAttemptDate} = null
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#comment} = null
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#status} = NEW
	 */
	void createAccountSyncCommand(AccountKey account, AccountSyncCommand.CommandType commandType)
			throws RemoteException, AccountNotFoundException;

	/**
	 * Creates account synchronization command for specified account and command type.
	 * Some of fields of account synchronization command object will be set to default values:
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#maxAttempts} = 3
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#currentSoftAttempts} = 0
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#currentHardAttempts} = 0
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#nextAttemptDate} = null
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#comment} = null
	 * {@link com.fenvetro.tos.data.forex.synchronization.AccountSyncCommand#status} = NEW
	 */
	void createAccountSyncCommands(Collection<AccountKey> accounts, AccountSyncCommand.CommandType commandType)
			throws RemoteException, AccountNotFoundException;


	/**
	 * Returns account synchronization data object specified by its id.
	 */
	AccountSyncData getAccountSyncData(int accountSyncDataId)
			throws RemoteException;


	/**
	 * Creates or updates (if account synchronization data kit has Id) account
	 * synchronization data kit object.
	 */
	void createOrUpdateAccountSyncData(AccountSyncData.UpdateRequest dataKit)
			throws RemoteException, AccountNotFoundException;


	/**
	 * Returns account synchronization data objects for exporting.
	 */
	List<AccountSyncData> findAccountSyncDataForExport()
			throws RemoteException;


	/**
	 * Returns account synchronization data objects for importing.
	 */
	List<AccountSyncData> findAccountSyncDataForImport()
			throws RemoteException;


	/**
	 * Returns account synchronization profile object specified by account key.
	 */
	AccountSyncProfile getAccountSyncProfile(AccountKey account)
			throws RemoteException, AccountNotFoundException;


	/**
	 * Return General Billing profile for specified ID.
	 * @param billingId the identifier of the  billing  profile
	 */
	EquitiesBilling loadBilling(long billingId)
			throws RemoteException, BillingNotFoundException;

	/**
	 * Return FOREX Billing profile for specified ID.
	 * @param billingId the identifier of the Forex billing profile
	 */
	ForexBilling loadForexBilling(long billingId)
			throws RemoteException, BillingNotFoundException;


	/**
	 * Updates accounts {@link BalanceInitialValues initial values}. If such object doesn’t exists already and not all
	 * initial values are present it’ll be stored in the db. If after update all 4 initial values are present
	 * they will be removed from db and stored as {@link BalanceRunningValues running values}.
	 * @param accountKey - account to which the given balances are related. I.e. let’s imagine that we
	 * have USD balance and some amount of foreign currencies under it. This argument defines under which account we should stored
	 * mentioned foreign currencies
	 * @param balancesInitialValues - collection of Balances represented by value object ({@link BalanceInitialValues})
	 * @throws AccountNotFoundException - if such account can’t be find.
	 * @throws RemoteException - if retrieve operation will return an error
	 */
	void updateBalanceInitialValues(AccountKey accountKey, Map<Instrument, BalanceInitialValues> balancesInitialValues)
		throws AccountNotFoundException, TransferInvalidException, RemoteException;

	/**
	 * Loads order strategies timeline based on provided account identifier and timeframe, which starts from startTime.
	 * One strategy object can reflect only one change:
	 * - if order was placed for instrument and wasn't canceled until timeframe end - instrument will appears with value > 0
	 * - if order was partially executed - instrument will appears with value > 0 again until timeframe end
	 * - if order was fully executed or canceled while timeframe - instrument will appears with value = 0
	 * Strategy objects are consolidated - it means both strategies with sum of values = 0 or strategies with same created
	 * time, but different filled time are consolidated into one strategy.
	 * @param accountId account identifier
	 * @param startTime startTime of timeframe in millis
	 */
	List<OrderStrategy> loadOrderStrategiesTimeline(int accountId, long startTime) throws RemoteException, OrderNotFoundException;

	/**
	 * Loads orders of selected account, corresponding to strategyId and which was created
	 * in time interval from min created time of strategies to max filled time, which are specified by collection of
	 * strategyIds. If provided collection of order strategy ids is empty, empty list object will be returned.
	 * We didn't filter by symbol because it can be more then one strategy for same symbol.
	 * @param accountId account identifier
	 * @param strategyIds strategy identifiers to be filtered on
	 */
	List<OrderBookEntity> loadOrdersForStrategies(int accountId, Collection<Long> strategyIds) throws RemoteException;

	/**
	 * Returns positions subgroups grouped by account id.
	 *
	 * @param accountIds list of account ids
	 * @return positions subgroups grouped by account id.
	 * @throws RemoteException
	 */
	Map<Integer, List<PositionsSubgroup>> getPositionsSubgroups(List<Integer> accountIds) throws RemoteException;

	/**
	 * Returns validated by database filtered positions subgroups by ids grouped by account id.
	 * On success returned list must contain same elements which are presented in filter
	 * or return not contains if none of them or error occurs (not null verification failed).
	 *
	 * @param accountId accountId associated with position subgroup
	 * @param ids filter
	 * @return positions subgroups
	 * @throws RemoteException
	 */
	Map<Integer, List<PositionsSubgroup>> getPositionsSubgroupsByIds(int accountId, Set<Long> ids)
			throws RemoteException;

	/**
	 * Persists positions subgroups (insert, update, delete).
	 * @param diff diff for positions subgroups update
	 * @throws RemoteException
	 * @throws PositionsSubgroupException
	 */
	void updatePositionsSubgroups(PositionsSubgroupsDiff diff)
        throws RemoteException, PositionsSubgroupException;

    /**
     * Returns positions subgroups for each of specified accounts.
     * Grouped by account id.
     */
    Map<Integer, List<PositionsSubgroup>> getNgOmsPositionsSubgroups(List<Integer> accountIds);

	/**
	 * Persists positions subgroups (insert, update, delete).
     * XXX: This method distinct from {@link #updatePositionsSubgroups(PositionsSubgroupsDiff)} because it does not throw
     * an exception in case of em {@link javax.persistence.OptimisticLockException} which was specific for old legacy BDS implementation.
     *
	 * @param diff diff for positions subgroups update
	 * @throws PositionsSubgroupException in
	 * @throws RemoteException
	 */
    void updateNgOmsPositionsSubgroups(PositionsSubgroupsDiff diff) throws RemoteException, PositionsSubgroupException;

	/**
	 * Fetches list of position subgroups properties by their keys.
	 * @param keys contains position subgroup composite keys.
	 * @return Mapping of the position subgroups properties by their keys.
	 */
	Map<PositionsSubgroupKey, Map<String, String>> getPositionsSubgroupProperties(List<Integer> keys)
			throws RemoteException;

	/**
	 * Updates position subgroups properties (by replacing the existing entries with new ones).
	 *
	 * @param instances contains instances of the {@link PositionsSubgroup}.
	 */
	void updatePositionsSubgroupProperties(Map<PositionsSubgroupKey, Map<String, String>> instances)
			throws RemoteException;

	/**
	 * Returns all account groups.
	 * @return map of accountGroup id to account ids
	 * @throws RemoteException
	 */
	IntMap<IntSet> getAccountGroups() throws RemoteException;

	/**
	 * Saves account groups.
	 * If accountGroup id equals to -1 account group will be created new.
	 * If accountGroup id doesn't exist exception will be thrown.
	 * Otherwise - will be updated.
	 * On success returns an empty list.
	 *
	 * @return List contains accountGroupName on which exception occurred
	 *
	 * Note: it doesn't verify what account ids exists.
	 */
	List<String> saveAccountGroups(Map<String, Set<String>> accountGroups) throws RemoteException;

	/**
	 * Returns set of account ids which belong to account group.
	 * If such account group doesn't exist then an empty set will be returned.
	 *
	 * Note that account groups are cross platform.
	 */
	IntSet getAccountGroup(int accountGroupId) throws RemoteException;


	/**
	 * Returns account trade restrictions for specified account.
	 */
	Collection<AccountTradeRestriction> getAccountTradeRestrictions(AccountKey accountKey)
			throws RemoteException, AccountNotFoundException;


	/**
	 * Returns the mapping of Citi restriction (account, instrument, reason, blocked(yes/no)) to symbols and number of accounts with the corresponding restriction.
	 */
	Map<String, Set<CitiTradeRestriction>> getCitiTradeRestrictionsBySymbol()
			throws RemoteException;


	/**
	 * Updates account trade restrictions.
	 * Return results (insert, delete, excess commands).
	 */
	Map<String, Integer> updateAccountTradeRestrictions(TradeRestrictionsChanges<?> restrictions)
			throws RemoteException, AccountNotFoundException;


	/**
	 * Updates NGOMS account trade restrictions.
	 * A translation layer will be added to convert entities back into AccountTradeRestriction.
	 * @return 0 value means that operation was successful
	 */
	Map<String, Integer> updateNgOmsAccountTradeRestrictions(TradeRestrictionsChanges<?> restrictions) throws RemoteException, AccountNotFoundException;

	/**
	 * Updates Citi ETP restrictions.
	 */
	void updateCitiEtpRestrictions(Collection<CitiEtpTradeRestriction> citiEtpTradeRestrictions)
			throws RemoteException;


	/**
	 * Re-create Citi ETP restrictions
	 */
	void recreateCitiEtpRestrictions(Collection<CitiEtpTradeRestriction> citiEtpTradeRestrictions)
			throws RemoteException;


	/**
	 * A week-days based method to clone "today" balances - to "yesterday" for today's result computation.
	 * It is not aware of holidays.
	 */
	void cloneTodayBalancesOneDayBack(int day)
		throws RemoteException;


	/**
	 * Performs forex settlement on the last completed business day.
	 * If some false accounts need to be skipped during settlement,
	 * these accounts are specified as {@link AccountSettlementRule} objects
	 * and put into SETTLEMENT_DATA_EXTERNALS table. They may differ by
	 * payment currency and domestic/international flag. If such records
	 * exists, they are used for account skipping. Otherwise all accounts with
	 * false settlerSubAccountable field are used.
	 *
	 * @param accountKey if null - pick all forex-enabled accounts.
	 */
	void doForexSettlement(AccountKey accountKey) throws RemoteException;


	/**
	 * Performs forex financing for previous business day
	 */
	void doForexFinancing(AccountKey accountKey) throws RemoteException;


	/**
	 * Return account ids that have {@code forexFinancingProfileId} or no forex financing profile Id assigned
	 * @param forexFinancingProfileId the identifier of the profile
	 */
	List<Integer> findAccountIdentitiesByForexFinancingProfileId(int forexFinancingProfileId)
		throws RemoteException;


	/**
	 * Return list of account ids that don't have forex financing profile assigned
	 */
	List<Integer> findAccountIdentitiesWithoutAssignedForexFinancingProfile()
		throws RemoteException;


	/**
	 * Selects distinct EXTERNAL_ID of accounts where BILLING_ID or MARGIN_PROFILE_ID or FOREX_PROFILE_ID or FUTURES_PROFILE_ID
	 * equals to specified dictionary profile ID
	 * @return list of external account ids
	 */
	List<Integer> findAccountIdsByDictionary(int id)
		throws RemoteException;


    /**
     * Creates crypto account for providd account key and user with permissions of administrator for created account
     * @param accountKey Account to be created connected with admin
     * @return account key which was created for admin can be used as request param in matching
     * @throws RemoteException problems when calling method of outer bean
     * @throws AccountNotFoundException problems during creation of account keys
     * @throws AccountUniquenessException problems during creation if unique idnetity was not found
     * @throws UserNotFoundException problems wile assign admin user to account
     */
    AccountKey createCryptoAccount(AccountKey accountKey) throws RemoteException, AccountNotFoundException,
            AccountUniquenessException, UserNotFoundException;


	/**
	 * Returns account underlyings by instrument type.
	 */
	AccountUnderlyings getAccountUnderlyings(AccountKey accountKey, List<InstrumentType> types)
			throws AccountNotFoundException;

	/**
	 * AccountNotFoundException is declared but RemoteException is not, as with
	 * getAccountUnderlyings above. A caller cannot catch RemoteException by that type around this
	 * call alone.
	 */
	AccountOptions getAccountOptions(AccountKey accountKey) throws AccountNotFoundException;

	/**
	 * The count is an int number of days and nothing is returned, so callers cannot learn from
	 * this call how much history it touched. RemoteException is the only checked exception
	 * declared.
	 */
	void removeCashReceiptsUpdateHistory(int days) throws RemoteException;

	/**
	 * RemoteException is the only checked exception declared. Any per-request outcome must
	 * therefore travel in UpdateCashReceiptsResponse rather than in a typed exception.
	 */
	UpdateCashReceiptsResponse updateCashReceipts(UpdateCashReceiptsRequest updateCashReceiptsRequest) throws RemoteException;

	/**
	 * Only RemoteException is declared, not AccountNotFoundException, although an AccountKey is
	 * passed. Unlike most AccountKey-taking methods here, an unknown account cannot be reported
	 * through the checked AccountNotFoundException. Callers must handle that case through whatever
	 * the returned list holds.
	 */
	List<NgOmsExchangeMembershipData> getNgOmsExchangeMemberships(AccountKey accountKey) throws RemoteException;
}
