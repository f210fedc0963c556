/*
 * Remote interface, marked for RMI, for configuring the news feed on the home tab. It groups
 * operations into regions: news feed sources and hidden posts, header images, featured slides,
 * home screen widgets with activity counters, and market events and exchanges. Every call may
 * throw RemoteException.
 */
package com.fenvetro.tos.newsfeed;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.homescreentab.HeaderImages;
import com.fenvetro.tos.homescreentab.ImageType;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideChanges;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideContent;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideEntry;
import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Service API used for configuration of services that involve displaying News Feed on Home Tab.
 */
@RMIServiceInterface
public interface HomeTabConfigurationService {

	//region NFs configuration loading/changing

	Set<Integer> getSourcesForCurrentUser() throws RemoteException;

	/**
	 * Returns source configurations. The parameterless form takes no filter, while getSources
	 * takes a collection of integer ids.
	 */
	List<NewsFeedSourceConfiguration> getAllSources() throws RemoteException;

	List<NewsFeedSourceConfiguration> getSources(Collection<Integer> sourceIds) throws RemoteException;

	void hideSinglePost(NewsFeedItem.Key key, boolean hidden) throws RemoteException;

	Set<NewsFeedItem.Key> getAllHiddenPosts() throws RemoteException;

	/**
	 * Removes obsolete hidden posts and returns the remaining ones.
	 */
	Set<NewsFeedItem.Key> removeObsoleteHiddenPostsAndGet() throws RemoteException;

	void updateFeedsNow(Collection<Integer> sourceIds) throws RemoteException;

	/**
	 * Both this call and previewChanges take the same NewsFeedConfigurationDelta and return a
	 * NewsFeedConfigurationUpdateResult. That result carries a configuration list and a success
	 * flag, and the two calls can be compared on it.
	 */
	NewsFeedConfigurationUpdateResult updateSources(NewsFeedConfigurationDelta updates) throws RemoteException;

	NewsFeedConfigurationUpdateResult previewChanges(NewsFeedConfigurationDelta updates) throws RemoteException;

	/**
	 * The two methods below are counterparts. This one reports a map from integer keys to long
	 * values, and getNewsFeedUpdateTimes returns a map of the same shape.
	 */
	void reportNewsFeedUpdate(Map<Integer, Long> sourceTimestamps) throws RemoteException;

	Map<Integer, Long> getNewsFeedUpdateTimes() throws RemoteException;

	//endregion


	//region Header Image Management

	int uploadThumbnailImage(byte[] contents, ImageType type) throws RemoteException;

	/**
	 * Takes raw image bytes together with sets of Segment and IRoleInfo, the same types that
	 * AffectedAudienceData tests membership against. It returns an int.
	 */
	int updateHeaderImage(int id, byte[] contents, Set<Segment> updatedDomainSegments,
			Set<IRoleInfo> updatedUserRoles) throws RemoteException;

	void updateSegmentsAndRoles(int imageId, Set<Segment> updatedDomainSegments, Set<IRoleInfo> updatedUserRoles)
			throws RemoteException;

	/**
	 * Each integer key maps to a set of integer values.
	 */
	Map<Integer, Set<Integer>> getOverlappingHeaderImages() throws RemoteException;

	/**
	 * The ids are passed as an ordered List, so the position of each id in the list carries the
	 * meaning, unlike the sets used elsewhere in this interface.
	 */
	void updateHeaderImagePriorities(List<Integer> imageIds) throws RemoteException;

	Map<Integer, byte[]> getThumbnailImages(List<Integer> imageId) throws RemoteException;

	String getMyHeaderImageUrl() throws RemoteException;

	HeaderImages getHeaderImages() throws RemoteException;

	void deleteImage(int imageId) throws RemoteException;

	/**
	 * The byte array parameter is annotated NotNull, so callers must not pass null.
	 */
	void uploadDefaultSourceImage(NewsFeedType newsFeedType, @NotNull byte[] byteArray) throws RemoteException;

	//endregion


	String getTomcatAddress() throws RemoteException;

	//region Featured Slides

	List<FeaturedSlideEntry> getAllFeaturedSlideEntries() throws RemoteException;

	/**
	 * Deletions come as a set of long ids, while other changes come as FeaturedSlideChanges
	 * objects; the two kinds are applied in a single call.
	 */
	void applyFeaturedSlideChanges(Set<Long> deletedEntriesIds, Collection<FeaturedSlideChanges> changes)
			throws RemoteException;

	List<FeaturedSlideContent> getFeaturedSlides() throws RemoteException;

	//endregion

	//region Home Screen widgets

	void updateWidgetsConfiguration(WidgetsConfiguration configuration) throws RemoteException;

	/**
	 * The admin and user getters below both return a WidgetsConfiguration, and
	 * updateWidgetsConfiguration takes the same type.
	 */
	WidgetsConfiguration getWidgetsConfigurationAdmin() throws RemoteException;

	WidgetsConfiguration getWidgetsConfigurationUser() throws RemoteException;

	void updateRequestInterval(long interval) throws RemoteException;

	/**
	 * The three counter methods below each take a long timestamp and return an int count.
	 */
	int getChatMessagesCount(long timestamp) throws RemoteException;

	int getTriggeredAlertsCount(long timestamp) throws RemoteException;

	int getSharedTradesCount(long timestamp) throws RemoteException;

	//endregion

	//region Global events and exchanges

	/**
	 * Gets all market events for the given domain segment and user roles.
	 */
	List<EventSummary> loadAllEvents(Segment userDomainSegmentPair, Set<IRoleInfo> userRoles) throws RemoteException;

	List<EventSummary> reloadEventsFromDB() throws RemoteException;

	/**
	 * @return the next NYSE holiday {@link EventSummary} relative to <code>startTime</code>
	 */
	EventSummary getNextNYSEHolidayFromDB(long startTime) throws RemoteException;


	/**
	 * The event and exchange mutators below each report their outcome as a boolean.
	 */
	boolean deleteEvent(int eventId) throws RemoteException;

	boolean updateEvent(EventSummary event) throws RemoteException;

	boolean insertEvent(EventSummary event) throws RemoteException;

	List<ExchangeSummary> reloadExchangesFromDB() throws RemoteException;

	/**
	 * Unlike reloadExchangesFromDB, this loader takes a String argument.
	 */
	List<ExchangeSummary> loadAllExchanges(String url) throws RemoteException;

	boolean saveExchange(ExchangeSummary exchange) throws RemoteException;

	boolean deleteExchange(ExchangeSummary exchange) throws RemoteException;

	//endregion
}
