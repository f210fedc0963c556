/*
 * Part of the trading server stand-in (stubs/server): HomeTabConfigurationService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.enums.Segment;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.homescreentab.HeaderImages;
import com.fenvetro.tos.homescreentab.HeaderImagesMapping;
import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;
import com.fenvetro.tos.newsfeed.featured.FeaturedSlideContent;
import com.fenvetro.tos.newsfeed.messages.WidgetConfigurationMessage;
import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Answers the home screen tab: the widgets enabled (the data file's {@code homeWidgets} until the
 * configuration is changed, which then goes to every client), the featured slides of the data file
 * (their pages on the web server), the header image its web server draws, the posts each user hid,
 * and the exchanges and market events of the data file (an event's day counts from the day the server
 * starts; each is for every segment and role). The data file holds no news feed sources or header
 * images to manage, so those answers are empty.
 */
public class HomeTabConfigurationAnswers {
    /** The size of the header image. */
    static final int HEADER_WIDTH = 1600;
    static final int HEADER_HEIGHT = 100;

    private final TradingServerStandIn server;
    private volatile WidgetsConfiguration widgets;
    /** The posts each user (by id) hid. */
    private final Map<Integer, Set<NewsFeedItem.Key>> hiddenPosts = new ConcurrentHashMap<>();
    private final List<ExchangeSummary> exchanges = new ArrayList<>();
    private final List<EventSummary> events = new ArrayList<>();

    /**
     * @param start the time the server starts, which the events' days count from
     */
    public HomeTabConfigurationAnswers(TradingServerStandIn server, long start) {
        this.server = server;
        for (StandInData.Exchange e : server.getData().exchanges) {
            ExchangeSummary exchange = new ExchangeSummary(e.id, e.name, e.location);
            exchange.setTimeZone(e.timeZone);
            exchange.setWorkDays(e.workDays);
            exchange.setWorkHourStart(e.open);
            exchange.setWorkHourEnd(e.close);
            exchange.setLunchHourStart(e.lunchStart);
            exchange.setLunchHourEnd(e.lunchEnd);
            exchanges.add(exchange);
        }
        ZoneId zone = ZoneId.of(server.getData().server.timeZone);
        LocalDate startDay = Instant.ofEpochMilli(start).atZone(zone).toLocalDate();
        for (StandInData.MarketEvent e : server.getData().marketEvents) {
            long time = startDay.plusDays(e.day).atTime(LocalTime.parse(e.time)).atZone(zone).toInstant().toEpochMilli();
            events.add(new EventSummary(e.id, e.name, time, false, 0, 0, EnumSet.allOf(Segment.class), new HashSet<>(),
                server.getWeb().resolve(e.url), e.nyseHoliday));
        }
        Map<WidgetKey, Boolean> enabled = new EnumMap<>(WidgetKey.class);
        for (String widget : server.getData().homeWidgets)
            enabled.put(WidgetKey.valueOf(widget), true);
        widgets = new WidgetsConfiguration(enabled);
        server.getWeb().serve("/home/header.png", query -> new WebServer.Response("image/png", headerImage()));
        server.getWeb().serve("/home/slides/", query -> slidePage(query.get("path")));
    }

    public WidgetsConfiguration getWidgetsConfigurationUser() {
        return widgets;
    }

    public WidgetsConfiguration getWidgetsConfigurationAdmin() {
        return widgets;
    }

    /**
     * Changes the widgets enabled for every user, and tells the clients.
     */
    public void updateWidgetsConfiguration(WidgetsConfiguration configuration) {
        widgets = configuration;
        server.getMessages().publish(new WidgetConfigurationMessage(configuration));
    }

    public String getTomcatAddress() {
        return server.getData().urls.get("TomcatAddress");
    }

    /**
     * The data file's address, or else the header image of this server's web server.
     */
    public String getMyHeaderImageUrl() {
        String url = server.getData().urls.get("MyHeaderImageUrl");
        return url != null ? url : server.getWeb().url("/home/header.png");
    }

    public HeaderImages getHeaderImages() {
        return new HeaderImages(new HashMap<>(), new ArrayList<>(),
            new HeaderImagesMapping(null, new HashMap<Segment, Integer>(), new HashMap<IRoleInfo, Integer>()));
    }

    public Map<Integer, byte[]> getThumbnailImages(List<Integer> imageIds) {
        return new HashMap<>();
    }

    public Set<Integer> getSourcesForCurrentUser() {
        return new HashSet<>();
    }

    public List<NewsFeedSourceConfiguration> getAllSources() {
        return new ArrayList<>();
    }

    public Map<Integer, Long> getNewsFeedUpdateTimes() {
        return new HashMap<>();
    }

    public void hideSinglePost(NewsFeedItem.Key key, boolean hidden) {
        Set<NewsFeedItem.Key> keys = hiddenPosts.computeIfAbsent(server.getSessions().current().user.id,
            id -> ConcurrentHashMap.newKeySet());
        if (hidden)
            keys.add(key);
        else
            keys.remove(key);
    }

    public Set<NewsFeedItem.Key> getAllHiddenPosts() {
        return new HashSet<>(hiddenPosts.getOrDefault(server.getSessions().current().user.id, Set.of()));
    }

    public List<FeaturedSlideContent> getFeaturedSlides() {
        List<FeaturedSlideContent> slides = new ArrayList<>();
        for (StandInData.Slide slide : server.getData().featuredSlides)
            slides.add(new FeaturedSlideContent(slide.title, slide.body, server.getWeb().resolve(slide.url), null,
                null, null));
        return slides;
    }

    /**
     * The events, each for every segment and role.
     */
    public List<EventSummary> loadAllEvents(Segment segment, Set<IRoleInfo> roles) {
        return new ArrayList<>(events);
    }

    /**
     * The exchanges, whichever client (user's or administrator's) asks.
     */
    public List<ExchangeSummary> loadAllExchanges(String url) {
        return new ArrayList<>(exchanges);
    }

    /**
     * The page of the slide by its number (from 1): its title and text.
     */
    private WebServer.Response slidePage(String number) {
        List<StandInData.Slide> slides = server.getData().featuredSlides;
        int i = number.matches("\\d+") ? Integer.parseInt(number) - 1 : -1;
        if (i < 0 || i >= slides.size())
            return null;
        return WebServer.Response.text("text/html", "<html><body><h2>" + slides.get(i).title + "</h2><p>" +
            slides.get(i).body + "</p></body></html>");
    }

    /**
     * A plain banner: a dark gradient, the home screen's header behind its greeting.
     */
    private static byte[] headerImage() {
        BufferedImage image = new BufferedImage(HEADER_WIDTH, HEADER_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x1b3a4b), HEADER_WIDTH, HEADER_HEIGHT, new Color(0x0b1a24)));
        g.fillRect(0, 0, HEADER_WIDTH, HEADER_HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
