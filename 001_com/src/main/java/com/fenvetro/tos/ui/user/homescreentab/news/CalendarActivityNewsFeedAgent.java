/*
 * Turns calendar activities into market-event news feed items and adds them to, or removes them
 * from, the news feed central found for the context descriptor. Adding builds one item per
 * activity, with a feed timestamp moved back from the activity start by a given offset. Removing
 * scans the central's EVENT items and drops those whose stored activity reference is among the
 * removed activities. Both paths do nothing when no central is found for the context.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.newsfeed.items.MarketEventNewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.EconodayCalendarActivity;
import com.fenvetro.tos.ui.user.centrals.newsfeed.NewsFeedCentral;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class CalendarActivityNewsFeedAgent {

	@NonNls
	private static final String COMPANY_NAME_TEMPLATE = " (%s)";

	private final ContextDescriptor cd;

	public CalendarActivityNewsFeedAgent(ContextDescriptor cd) {
		this.cd = cd;
	}

	void addActivitiesToCentral(Collection<CalendarActivity> addedItems, long offsetTime) {
		// Each item's feed timestamp is start minus offsetTime. For example, a start of 10:00 with
		// an hour offset gives 09:00, while the real start is still passed to the item on its own.
		Collection<NewsFeedItem> newItemsList = addedItems.stream()
			.<NewsFeedItem>map(activity -> createMarketEventNewsFeedItem(activity, activity.getStart() - offsetTime))
			.collect(Collectors.toList());
		processNewsFeedItems(newItemsList);
	}

	void removeActivitiesFromCentral(Collection<CalendarActivity> removedActivities) {
		NewsFeedCentral newsFeedCentral = NewsFeedCentral.lookup(cd);
		if (newsFeedCentral != null) {
			List<NewsFeedItem> eventNewsItems = newsFeedCentral.getNews(NewsFeedType.EVENT);
			List<NewsFeedItem> newsItemsToRemove = eventNewsItems.stream()
				.filter((item) -> isItemOnRemovedActivity(item, removedActivities)).collect(Collectors.toList());
			newsFeedCentral.removeNewsFeedItems(newsItemsToRemove);
		}
	}

	/**
	 * Matches by the activity reference stored in the item through the collection's contains, so
	 * CalendarActivity equality decides. Items of any other type are kept.
	 */
	private static boolean isItemOnRemovedActivity(NewsFeedItem item, Collection<CalendarActivity> removedActivities) {
		if (item instanceof MarketEventNewsFeedItem) {
			CalendarActivity activity = (CalendarActivity) ((MarketEventNewsFeedItem)item).getCalendarActivityReference();
			if (removedActivities.contains(activity)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes the whole batch to the central in one call. The batch is dropped with no error when
	 * the context has no central.
	 */
	protected void processNewsFeedItems(Collection<NewsFeedItem> newItems) {
		NewsFeedCentral newsFeedCentral = NewsFeedCentral.lookup(cd);
		if (newsFeedCentral != null) {
			newsFeedCentral.processNewsFeedItems(newItems);
		}
	}

	private static MarketEventNewsFeedItem createMarketEventNewsFeedItem(
		CalendarActivity activity, long newsFeedTimestamp)
	{
		String symbol = activity.getSymbol();
		// The text starts as the symbol. For corporate activities with a company name, " (name)"
		// is appended, so symbol ABC with company Acme gives "ABC (Acme)".
		String text = activity.getSymbol();
		String location = activity.getLocation();
		String title = activity.getCategory().getGuiName();
		Object calCategoryExtKey = activity.getCategory().getExternalKey();
		if (activity instanceof CorporateCalendarActivity) {
			CorporateAction corporateAction = ((CorporateCalendarActivity) activity).getObject();
			String companyName = corporateAction.getCompanyName();
			if (companyName != null) {
				text += String.format(COMPANY_NAME_TEMPLATE, companyName);
			}
			return new MarketEventNewsFeedItem(
				activity, newsFeedTimestamp, title, calCategoryExtKey, symbol, activity.getStart(), text, location);
		}
		else if (activity instanceof EconodayCalendarActivity) {
			// Econoday items also carry the event id.
			return new MarketEventNewsFeedItem(
				activity, newsFeedTimestamp, title, calCategoryExtKey, symbol, activity.getStart(), text, location,
				((EconodayCalendarActivity)activity).getEventId());
		}
		// Only corporate and Econoday activities are handled. Any other subtype throws here, which
		// aborts the whole addActivitiesToCentral batch.
		throw new IllegalArgumentException("Unexpected CalendarActivity type: " + activity.getClass());
	}
}
