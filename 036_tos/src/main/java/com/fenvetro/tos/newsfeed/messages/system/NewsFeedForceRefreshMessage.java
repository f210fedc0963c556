/*
 * Requests a refresh of the news feed sources whose ids it carries, exposing them only through a
 * read-only view.
 */
package com.fenvetro.tos.newsfeed.messages.system;

import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;

/**
 * Message related to force refresh of news feed sources
 */
public class NewsFeedForceRefreshMessage extends NewsFeedSystemMessage {
    private static final long serialVersionUID = 2048560847152211054L;
    private final Collection<Integer> sourceIds;

    public NewsFeedForceRefreshMessage(Collection<Integer> sourceIds) {
        // Wraps the caller's collection in a read-only view rather than copying it, so later
        // changes to the original still show through. A null argument throws NullPointerException.
        this.sourceIds = Collections.unmodifiableCollection(sourceIds);
    }

    public Collection<Integer> getSourceIds() {
        return sourceIds;
    }

    @Override
    public String toString() {
        // Logs the full count but lets the helper cap the listed values at 10, so a message
        // covering 500 ids still stays short in logs.
        final int maxLoggedValues = 10;
        String sourceIdsString = CollectionUtils.getLimitedCollectionValuesString(sourceIds, maxLoggedValues);
        return "NewsFeedForceRefreshMessage{" +
                "sourceIds=" + sourceIds.size() +
                ", sourceIds values:" + sourceIdsString +
                '}';
    }
}
