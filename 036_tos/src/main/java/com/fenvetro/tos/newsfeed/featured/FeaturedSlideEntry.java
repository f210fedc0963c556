/*
 * Immutable, serializable record of one featured slide: its id and order, the displayed text and
 * optional image, the optional role and segment sets, and optional from and till values. Every
 * field is set once in the constructor and exposed unchanged through a getter.
 */
package com.fenvetro.tos.newsfeed.featured;

import com.fenvetro.tos.data.IRoleInfo;
import com.fenvetro.tos.enums.Segment;

import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class FeaturedSlideEntry implements Serializable {
    /**
     * Sentinel id of -1. The constructor accepts it like any other id and performs no check
     * against it.
     */
    public static final int ID_UNDEFINED = -1;

    private static final long serialVersionUID = 5222128492597420433L;

    private final String title;
    private final String body;
    private final String url;
    @Nullable
    private final byte[] image;

    private final long id;

    private final int order;

    @Nullable
    private final Set<IRoleInfo> roles;

    @Nullable
    private final Set<Segment> segments;

    @Nullable
    private final Integer from;
    @Nullable
    private final Integer till;

    /**
     * Assigns arguments without validation or copying, so the sets and the image array stay shared
     * with the caller. Null is allowed for image, roles, segments, from and till.
     */
    public FeaturedSlideEntry(long id, int order, String title, String body, String url, @Nullable byte[] image, @Nullable Set<IRoleInfo> roles, @Nullable Set<Segment> segments, @Nullable Integer from, @Nullable Integer till) {
        this.title = title;
        this.body = body;
        this.url = url;
        this.image = image;

        this.id = id;

        this.order = order;

        this.roles = roles;

        this.segments = segments;

        this.from = from;
        this.till = till;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public byte[] getImage() {
        return image;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    @Nullable
    public Set<IRoleInfo> getRoles() {
        return roles;
    }

    @Nullable
    public Set<Segment> getSegments() {
        return segments;
    }

    @Nullable
    public Integer getFrom() {
        return from;
    }

    @Nullable
    public Integer getTill() {
        return till;
    }
}
