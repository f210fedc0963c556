/*
 * Keeps the featured slides loaded from the server and exposes the subset whose day range covers
 * the current trading day. Each response replaces the full slide list. It then restarts a timer
 * for the next day on which some slide starts or stops being shown, recomputes the visible subset
 * and notifies change listeners. When that timer fires it runs the same reschedule-and-filter
 * steps again. The visible list therefore changes at day boundaries without a new request.
 */
package com.fenvetro.tos.ui.user.homescreentab.feature;

import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideContent;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestWithRandDelay;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Contains the list of loaded slides.
 */
public class FeatureContentModel {

    private final EventListenerList listenerList = new EventListenerList();
    private final ChangeEvent changeEvent = new ChangeEvent(this);

    /**
     * Full list from the last successful response, unfiltered; empty until the first response
     * arrives.
     */
    private List<FeaturedSlideContent> slides = Collections.emptyList();
    /**
     * Subset of slides valid on the current day id; the field is replaced with a new list on every
     * update, never changed in place.
     */
    private List<FeaturedSlideContent> visibleSlides = Collections.emptyList();
    /**
     * At most one pending day-boundary timer; rescheduleSlides stops and drops it before it plans
     * a new one.
     */
    private Timer timer;

    /**
     * Sends a request to the server to get content.
     * If <code>randomize</code> is <code>true</code> the request will be send after a random time interval.
     *
     * @param cd context descriptor
     * @param randomize should the request be randomized
     */
    public void requestFeaturedSlides(ContextDescriptor cd, boolean randomize) {
        if (randomize) {
            // The delayed request is handled by processFeaturedSlidesRequest, which ignores error
            // responses and leaves the current slides and timer as they are.
            new RequestWithRandDelay(
                    this, cd, HomeTabConfigurationDescriptor.GET_FEATURED_SLIDES
            ).setMaxDelay(300000)
                    .setListener(this::processFeaturedSlidesRequest)
                    .send();
        } else {
            // The result goes straight to processFeaturedSlides, with no separate error check on
            // this path.
            Request.<List<FeaturedSlideContent>>send(cd, HomeTabConfigurationDescriptor.GET_FEATURED_SLIDES).thenAccept(this::processFeaturedSlides);
        }
    }

    /**
     * Returns visible content.
     *
     * @return list of content items filtered by time
     */
    public List<FeaturedSlideContent> getFeaturedSlides() {
        // The view wraps the list held at call time, so a caller holding it keeps seeing the old
        // contents after a later update swaps the field.
        return Collections.unmodifiableList(visibleSlides);
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    private void processFeaturedSlidesRequest(Request r) {
        if (r.checkError()) {
            return;
        }
        processFeaturedSlides(r.getResult());
    }

    private void processFeaturedSlides(List<FeaturedSlideContent> featuredSlides) {
        slides = featuredSlides;
        // The timer is planned from the new list first, then the visible subset is recomputed and
        // listeners fire.
        rescheduleSlides();
        updateFeaturedSlides();
    }

    /**
     * Based on the time limits of the loaded content,
     * it plans the moment when the specific content will be displayed for the user.
     */
    private void rescheduleSlides() {
        // Stopping the old timer keeps a stale boundary from firing after the slide list has
        // changed.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        int dayId = getDayId();
        // Candidate change days are each slide's from day and the day after its till day, because
        // till is inclusive; only days after today count, and the smallest gap wins. Example:
        // today 100, slide from 98 till 101 gives 98 and 102, so the gap is 2.
        OptionalInt diff = slides.stream()
                .flatMap(c -> Stream.of(
                        c.getFrom(),
                        c.getTill() == null ? null : c.getTill() + 1)
                )
                .filter(id -> id != null && id > dayId).mapToInt(id -> id - dayId)
                .min();
        diff.ifPresent(days -> {
            ZonedDateTime now =
                    ZonedDateTime.ofInstant(
                            Instant.ofEpochMilli(TradingTime.getMillis()), ZoneId.systemDefault()
                    );
            // Start of the local day that many days ahead. The delay is capped at
            // Integer.MAX_VALUE ms because the timer takes an int; a capped timer simply fires
            // early and plans again.
            ZonedDateTime tick = now.plusDays(days).truncatedTo(ChronoUnit.DAYS);
            int delay = (int) Math.min(Integer.MAX_VALUE, Duration.between(now, tick).toMillis());
            timer = Threads.createTimer(delay, ae -> {
                rescheduleSlides();
                updateFeaturedSlides();
            });
            timer.start();
        });
    }

    private void updateFeaturedSlides() {
        int dayId = getDayId();
        // Both steps use the same day id, read once, so one update never mixes two days.
        visibleSlides = slides.stream()
                .filter(s -> isTimedAt(dayId, s))
                .collect(Collectors.toList());
        fireStateChanged();
    }

    private void fireStateChanged() {
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(changeEvent);
        }
    }

    private static boolean isTimedAt(int dayId, FeaturedSlideContent slide) {
        Integer from = slide.getFrom();
        Integer till = slide.getTill();
        // Both bounds are inclusive and a null bound is open; from 98 till 101 is visible on days
        // 98 through 101.
        return (from == null || from <= dayId) && (till == null || dayId <= till);
    }

    private static int getDayId() {
        // Uses the same trading clock as the timer math in rescheduleSlides, so filtering and
        // scheduling agree on the current time.
        return Timing.LOCAL.getByTime(TradingTime.getMillis()).day_id;
    }

}
