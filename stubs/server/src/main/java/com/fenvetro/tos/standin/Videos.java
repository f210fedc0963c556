/*
 * Part of the trading server stand-in (stubs/server): the video clips and TV channels it serves.
 */
package com.fenvetro.tos.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The video clips of the news (the stories of the data file with a {@code link}) and the TV
 * channels of the data file's {@code tvChannels}, served by the stand-in's web server:
 * <ul>
 * <li>{@code /video/CODE.png}: the clip's thumbnail, a plain picture of the player's size;</li>
 * <li>{@code /video/CODE.xml}: the clip's description, its stream address between {@code url} tags (the
 * connection before '?', the clip after the escaped break mark);</li>
 * <li>{@code /tv/futuresnow.rss}: the archive of clips of the channel feed, newest first;</li>
 * <li>{@code /tv/cnbc?stream=NAME}: the stream asset of a channel by name;</li>
 * <li>{@code /tv/search}: the streams of the channels as JSON;</li>
 * <li>{@code /tv/live/NAME.m3u8}: a channel's live playlist.</li>
 * </ul>
 * The server holds no video itself: a clip's or channel's stream is a playlist with no segments, and
 * the client's player (a native library it does not ship here) is what would play it.
 */
public class Videos {
    /** The size of a clip's thumbnail. */
    static final int THUMBNAIL_WIDTH = 800;
    static final int THUMBNAIL_HEIGHT = 600;

    private final StandInData data;
    private final WebServer web;

    public Videos(StandInData data, WebServer web) {
        this.data = data;
        this.web = web;
        web.serve("/video/", query -> clip(query.get("path")));
        web.serve("/tv/futuresnow.rss", query -> WebServer.Response.text("application/rss+xml", rss()));
        web.serve("/tv/cnbc", query -> streamAsset(query.get("stream")));
        web.serve("/tv/search", query -> WebServer.Response.text("application/json", search()));
        web.serve("/tv/live/", query -> channel(query.get("path").replaceFirst("\\.m3u8$", "")) == null ? null :
            WebServer.Response.text("application/vnd.apple.mpegurl", playlist()));
    }

    /** The address of the live playlist of the channel. */
    public URL liveUrl(String stream) throws MalformedURLException {
        return new URL(web.url("/tv/live/" + stream + ".m3u8"));
    }

    /** The address a channel's stream asset is asked for at (the request after the '?'). */
    public URL cnbcUrl(String stream) throws MalformedURLException {
        return new URL(web.url("/tv/cnbc?stream=" + stream));
    }

    public URL searchUrl() throws MalformedURLException {
        return new URL(web.url("/tv/search?streams=all"));
    }

    public URL rssUrl() throws MalformedURLException {
        return new URL(web.url("/tv/futuresnow.rss"));
    }

    /** The channel of the data file by its stream name, or null. */
    StandInData.Channel channel(String stream) {
        for (StandInData.Channel channel : data.tvChannels)
            if (channel.stream.equals(stream))
                return channel;
        return null;
    }

    private StandInData.Story story(String code) {
        for (StandInData.Story story : data.news)
            if (story.code.equals(code) && story.link != null)
                return story;
        return null;
    }

    private WebServer.Response clip(String file) throws IOException {
        int dot = file.lastIndexOf('.');
        StandInData.Story story = dot < 0 ? null : story(file.substring(0, dot));
        if (story == null)
            return null;
        switch (file.substring(dot + 1)) {
            case "png":
                return new WebServer.Response("image/png", thumbnail());
            case "xml":
                // The stream: the connection's address before '?', the clip after the break mark.
                return WebServer.Response.text("text/xml", "<video><title>" + xml(story.title) + "</title><url>" +
                    web.url("/video").replaceFirst("^http", "rtmp") + "?clip=" + story.code + "&lt;break&gt;/" +
                    story.code + ".m3u8</url></video>");
            case "m3u8":
                return WebServer.Response.text("application/vnd.apple.mpegurl", playlist());
            default:
                return null;
        }
    }

    private String rss() {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" " +
            "xmlns:metadata=\"http://localhost/metadata\"><channel><title>Clips</title>\n");
        int id = 0;
        for (StandInData.Story story : data.news) {
            id++;
            if (story.link == null)
                continue;
            rss.append("<item><title>").append(xml(story.title)).append("</title>")
                .append("<metadata:id>").append(id).append("</metadata:id>")
                .append("<metadata:duration>").append(story.duration).append("</metadata:duration>")
                .append("<metadata:formatLink>mpeg4_500000_Streaming|").append(xml(web.url("/video/" + story.code + ".xml")))
                .append("</metadata:formatLink></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    private WebServer.Response streamAsset(String stream) throws MalformedURLException {
        StandInData.Channel channel = stream == null ? null : channel(stream);
        if (channel == null)
            return null;
        return WebServer.Response.text("text/xml", "<stream-assets><stream-asset><Name>" + xml(channel.stream) +
            "</Name><protectedURL>" + xml(liveUrl(channel.stream).toString()) + "</protectedURL></stream-asset></stream-assets>");
    }

    /**
     * The streams of the channels: each a protocol, server, port, application and stream name.
     */
    private String search() throws MalformedURLException {
        StringBuilder json = new StringBuilder("{\"streams\":[");
        List<StandInData.Channel> channels = data.tvChannels;
        for (int i = 0; i < channels.size(); i++) {
            URL live = liveUrl(channels.get(i).stream);
            if (i > 0)
                json.append(',');
            json.append("{\"name\":\"").append(channels.get(i).title).append("\",\"protocol\":\"").append(live.getProtocol())
                .append("\",\"server\":\"").append(live.getHost()).append("\",\"port\":\"").append(live.getPort())
                .append("\",\"application\":\"tv/live\",\"stream\":\"").append(channels.get(i).stream).append(".m3u8\"}");
        }
        return json.append("]}").toString();
    }

    /** A playlist without segments: the stand-in holds no video. */
    private static String playlist() {
        return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n";
    }

    private static byte[] thumbnail() throws IOException {
        BufferedImage image = new BufferedImage(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
