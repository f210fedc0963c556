/*
 * News item with an optional thumbnail icon set after construction. It counts as complete only
 * when the body has been fetched and a thumbnail is present, so a missing image keeps it
 * incomplete.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.chartdata.NewsSummary;

import java.util.function.Function;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class VideoNewsEntity extends NewsNewsEntity {
    private Icon thumbnail;

    public VideoNewsEntity(NewsSummary ns, Function<String, String> nc) {
        super(ns, nc);
    }

    @Nullable
    public Icon getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Icon thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public boolean isComplete() {
        return super.isComplete() && thumbnail != null;
    }
}
