/*
 * Declares a remote service contract, marked with @RMIServiceInterface, that groups external
 * integrations: market data and security tokens, news, video and installer URLs, mail, persistence
 * of underlying snapshots, chart data, instrument icons, FX time and sales, and reports. Callers
 * work only through this interface. Most methods declare RemoteException, so a transport failure
 * reaches the caller as a checked exception. The interface fixes no order of calls; each method
 * stands alone.
 */
package com.fenvetro.tos.externalservices;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.AccountNotFoundException;
import com.fenvetro.tos.auth.utils.NewsProvidersAuthData;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.InvestoolsUrlData;
import com.fenvetro.tos.dxtrade.TimeAndSalesFXEntity;
import com.fenvetro.tos.enums.TimeAndSalesFxSource;
import com.fenvetro.tos.security.SecurityTokenFeature;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@RMIServiceInterface
public interface ExternalServicesService {
	/**
	 * The token is typed only as Serializable, so callers must know the concrete type and cast it.
	 */
	Serializable getOnDemandMarketDataToken() throws RemoteException;

	/**
	 * Besides transport errors, it can fail with the checked AccountNotFoundException, which
	 * callers must handle separately.
	 */
	String getOrCreateNgOmsForexAccount(AccountKey secondaryAccountId) throws RemoteException, AccountNotFoundException;

	/**
	 * Recipients is a raw Collection, so the compiler does not check what type its elements are.
	 */
	void sendMail(Collection recipients, String messageText) throws RemoteException;

	URL getTrefisTickersURL() throws RemoteException;

	String getTrefisTickerURLPattern() throws RemoteException;

	URL getFuturesNowRSSURL() throws RemoteException;

	URL getCNBCURL(String symbol) throws RemoteException;

	/**
	 * Deprecated no-argument form; the overload that takes a symbol is the one to use.
	 */
	@Deprecated
	URL getCNBCURL() throws RemoteException;

	/**
	 * The product symbol is a single char, and timeFrom is a long.
	 */
	URL getCnbcVideoSearchUrl(long timeFrom, char productSymbol) throws RemoteException;

	URL getTTVideoSearchUrl() throws RemoteException;

	/**
	 * Unlike most methods here, it declares no RemoteException.
	 */
	InvestoolsUrlData getInvestoolsUrl();

	/**
	 * Three snapshot writes: save takes a List, while update and saveOrUpdate accept any
	 * Collection.
	 */
	void saveSnapshots(List<UnderlyingSnapshot> snapshots) throws RemoteException;

	void updateSnapshots(Collection<UnderlyingSnapshot> snapshots) throws RemoteException;

	void saveOrUpdateSnapshots(Collection<UnderlyingSnapshot> snapshots) throws RemoteException;

	/**
	 * Looks up a single snapshot by symbol and a long date value.
	 */
	UnderlyingSnapshot findSnapshotBySymbolAndDate(String symbol, long dateITime) throws RemoteException;

	String createTempEncryptedToken(String transactionNumber) throws RemoteException;

	String decryptTempToken(String token) throws RemoteException;

	String getSecurityToken(Map<SecurityTokenFeature, Object> features) throws RemoteException;

	/**
	 * Declares IOException, which is a supertype of RemoteException, so callers must catch the
	 * broader type.
	 */
	Serializable requestChartData(Serializable request) throws IOException;

	byte[] getInstrumentIconBySymbol(String symbol) throws RemoteException;

	String getTSSecurityToken(String featureList) throws RemoteException;

	String getTSEndpointUrl() throws RemoteException;

	String getX64InstallerUrl() throws RemoteException;

	/**
	 * Gives time and sales FX quotes.
	 *
	 * @param symbol instrument symbol
	 * @param from   start time of the time and sales history
	 * @param to     end time of the time and sales history
	 * @param source time and sales FX source
	 * @return time and sales FX quotes
	 */
	List<TimeAndSalesFXEntity> getTimeAndSalesFX(String symbol, long from, long to, TimeAndSalesFxSource source) throws RemoteException;

	/**
	 * Takes two separate dates: the report date and the date for which accounts are taken.
	 */
	Collection<String> getAWReport(Date date, Date accountsOnDate) throws RemoteException;

	/**
	 * Retrieve news providers auth data
	 */
	@NotNull
	NewsProvidersAuthData getNewsProvidersAuthData();
}
