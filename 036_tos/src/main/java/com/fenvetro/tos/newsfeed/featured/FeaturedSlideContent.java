/*
 * Immutable holder for a slide's displayed content: title, body and url text, an optional image,
 * and optional from and till values. It carries no id, order, roles or segments.
 */
package com.fenvetro.tos.newsfeed.featured;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class FeaturedSlideContent implements Serializable {
    private static final long serialVersionUID = -3703605608925712212L;
    private final String title;
    private final String body;
    private final String url;
    @Nullable
    private final byte[] image;
    @Nullable
    private final Integer from;
    @Nullable
    private final Integer till;

    /**
     * Stores every argument as given, with no checks. The image array is kept by reference, so
     * getImage returns the caller's own array.
     */
    public FeaturedSlideContent(String title, String body, String url, @Nullable byte[] image, @Nullable Integer from, @Nullable Integer till) {
        this.title = title;
        this.body = body;
        this.url = url;
        this.image = image;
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

    @Nullable
    public Integer getFrom() {
        return from;
    }

    @Nullable
    public Integer getTill() {
        return till;
    }
}
