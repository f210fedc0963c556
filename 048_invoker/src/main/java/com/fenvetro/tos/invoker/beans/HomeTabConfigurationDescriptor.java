/*
 * Describes the remote-callable methods of HomeTabConfigurationService as one BeanDescriptor plus
 * a public BeanMethod constant for each service method, covering feed sources, hidden posts,
 * widgets, featured slides, header images, events and exchanges. Each constant comes from calling
 * addMethod on the shared INSTANCE with the service method's name and parameter types, all during
 * static initialization in the order the fields are written.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.homescreentab.ImageType;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.newsfeed.HomeTabConfigurationService;
import com.fenvetro.tos.newsfeed.NewsFeedConfigurationDelta;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;

import java.util.Collection;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "unused"})
public class HomeTabConfigurationDescriptor extends BeanDescriptor {

	// Java runs static initializers in textual order, so INSTANCE must stay above every addMethod
	// call below; if it were moved after them, INSTANCE would still be null when they run and
	// class initialization would fail.
	public static final HomeTabConfigurationDescriptor INSTANCE = new HomeTabConfigurationDescriptor();

	public HomeTabConfigurationDescriptor() {
		// The service name is a string literal equal to the interface's fully qualified name;
		// unlike getName(), it will not follow a rename or package move of
		// HomeTabConfigurationService, so both arguments must be kept in step by hand.
		super(33, "com.fenvetro.tos.newsfeed.HomeTabConfigurationService", HomeTabConfigurationService.class);
	}

	public static final BeanMethod GET_SOURCES_FOR_CURRENT_USER = INSTANCE.addMethod("getSourcesForCurrentUser");

	public static final BeanMethod GET_ALL_SOURCES = INSTANCE.addMethod("getAllSources");

	// The string, not the constant name, names the service method: GET_HIDDEN_ITEMS maps to
	// getAllHiddenPosts.
	public static final BeanMethod GET_HIDDEN_ITEMS = INSTANCE.addMethod("getAllHiddenPosts");

	public static final BeanMethod GET_LAST_UPDATE_TIMES = INSTANCE.addMethod("getNewsFeedUpdateTimes");

	// GET_ICONS maps to getThumbnailImages, which takes a single List argument.
	public static final BeanMethod GET_ICONS = INSTANCE.addMethod("getThumbnailImages", List.class);

	public static final BeanMethod GET_ALL_FEATURED_SLIDE_ENTRIES = INSTANCE.addMethod("getAllFeaturedSlideEntries");

	public static final BeanMethod GET_FEATURED_SLIDES = INSTANCE.addMethod("getFeaturedSlides");

	public static final BeanMethod GET_WIDGETS_CONFIGURATION_ADMIN = INSTANCE.addMethod("getWidgetsConfigurationAdmin");

	public static final BeanMethod GET_WIDGETS_CONFIGURATION_USER = INSTANCE.addMethod("getWidgetsConfigurationUser");

	public static final BeanMethod GET_HEADER_IMAGE_FOR_CURRENT_USER = INSTANCE.addMethod("getMyHeaderImageUrl");

	public static final BeanMethod GET_HEADER_IMAGES = INSTANCE.addMethod("getHeaderImages");

	public static final BeanMethod GET_TOMCAT_ADDRESS = INSTANCE.addMethod("getTomcatAddress");

	// Setters
	public static final BeanMethod UPDATE_FEEDS_NOW = INSTANCE.addMethod("updateFeedsNow", Collection.class);

	public static final BeanMethod UPDATE_FEED_SOURCES = INSTANCE.addMethod("updateSources",
		NewsFeedConfigurationDelta.class);

	public static final BeanMethod PREVIEW_FEED_SOURCES = INSTANCE.addMethod("previewChanges",
		NewsFeedConfigurationDelta.class);

	public static final BeanMethod HIDE_SINGLE_POST = INSTANCE.addMethod("hideSinglePost", NewsFeedItem.Key.class,
		boolean.class);

	// long.class is the primitive type, which Java treats as distinct from Long.class, so the
	// parameter is given as a primitive long, not the wrapper.
	public static final BeanMethod UPDATE_REQUEST_INTERVAL = INSTANCE.addMethod("updateRequestInterval", long.class);

	public static final BeanMethod UPDATE_WIDGETS_CONFIGURATION = INSTANCE.addMethod("updateWidgetsConfiguration",
		WidgetsConfiguration.class);

	// Parameter types are given in declaration order: a Set first, then a Collection.
	public static final BeanMethod APPLY_FEATURED_SLIDE_CHANGES = INSTANCE.addMethod("applyFeaturedSlideChanges",
		Set.class, Collection.class);

	// Despite the constant's name, the method string is uploadThumbnailImage, taking a byte array
	// and an ImageType.
	public static final BeanMethod UPLOAD_HEADER_IMAGE = INSTANCE.addMethod("uploadThumbnailImage", byte[].class,
		ImageType.class);

	public static final BeanMethod UPDATE_HEADER_IMAGE = INSTANCE.addMethod("updateHeaderImage", int.class,
		byte[].class, Set.class, Set.class);

	public static final BeanMethod UPDATE_SEGMENTS_AND_ROLES = INSTANCE.addMethod("updateSegmentsAndRoles", int.class,
		Set.class, Set.class);

	public static final BeanMethod GET_OVERLAPPING_HEADER_IMAGES = INSTANCE.addMethod("getOverlappingHeaderImages");

	public static final BeanMethod UPDATE_HEADER_IMAGE_PRIORITIES = INSTANCE.addMethod("updateHeaderImagePriorities",
		List.class);

	// DELETE_HEADER_IMAGE maps to deleteImage, keyed by an int.
	public static final BeanMethod DELETE_HEADER_IMAGE = INSTANCE.addMethod("deleteImage", int.class);

	public static final BeanMethod LOAD_ALL_EVENTS = INSTANCE.addMethod("loadAllEvents", Segment.class, Set.class);

	public static final BeanMethod DELETE_EVENT = INSTANCE.addMethod("deleteEvent", int.class);

	public static final BeanMethod UPDATE_EVENT = INSTANCE.addMethod("updateEvent", EventSummary.class);

	public static final BeanMethod INSERT_EVENT = INSTANCE.addMethod("insertEvent", EventSummary.class);

	public static final BeanMethod LOAD_ALL_EXCHANGES = INSTANCE.addMethod("loadAllExchanges", String.class);

	public static final BeanMethod SAVE_EXCHANGE = INSTANCE.addMethod("saveExchange", ExchangeSummary.class);

	public static final BeanMethod DELETE_EXCHANGE = INSTANCE.addMethod("deleteExchange", ExchangeSummary.class);
}
