/*
 * Gives a UI listener a sorted, size-limited view over a PersonalizedNewsAgent. It creates the
 * agent with itself as the agent's listener and forwards both change callbacks outward. The chosen
 * sort order and limit are applied each time a list is read, and changing the sort mode fires a
 * list update.
 */
package com.fenvetro.tos.ui.user.centrals.personalizednews;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * public api {@link PersonalizedNewsModel} for {@link PersonalizedNewsCentral}
 */
public class PersonalizedNewsModel implements PersonalizedNewsListener {
    private static final int NEWS_LIMIT = 20;
    private static final int SIMILAR_NEWS_LIMIT = 10;
    public enum SortMode {
        /**
         * Highest relevance comes first, with ties ordered by title ascending; BY_TIME puts the
         * newest first, also breaking ties by title.
         */
        BY_RELEVANCE(
            Comparator.comparing(PersonalizedNewsEntity::getRelevance).reversed()
                .thenComparing(PersonalizedNewsEntity::getTitle)
        ),
        BY_TIME(Comparator.comparing(PersonalizedNewsEntity::getTime).reversed()
            .thenComparing(PersonalizedNewsEntity::getTitle));

        private final Comparator<PersonalizedNewsEntity> comparator;

        SortMode(Comparator<PersonalizedNewsEntity> comparator) {
            this.comparator = comparator;
        }

        private Comparator<PersonalizedNewsEntity> getComparator() {
            return comparator;
        }
    }

    private final PersonalizedNewsAgent newsAgent;
    private final PersonalizedNewsListener listener;
    private SortMode sortMode = SortMode.BY_RELEVANCE;

    public PersonalizedNewsModel(ContextDescriptor cd, PersonalizedNewsListener listener) {
        this.listener = listener;
        this.newsAgent = new PersonalizedNewsAgent(cd, this);
    }

    public int getAccountId() {
        return newsAgent.getAccountId();
    }

    public void setAccountId(int accountId) {
        // Compares against the effective id, so setting the current account's own id while
        // following it returns early and the agent keeps following the current account.
        if (getAccountId() == accountId) {
            return;
        }
        newsAgent.setAccountId(accountId);
    }

    public List<PersonalizedNewsEntity> getSymbolNewsList() {
        // Each read re-sorts the full collection from the central and keeps the first 20 entries.
        return newsAgent.getSymbolNewsList().stream()
            .sorted(sortMode.getComparator())
            .limit(NEWS_LIMIT)
            .collect(Collectors.toList());
    }

    public List<PersonalizedNewsEntity> getIndustryNewsList() {
        return newsAgent.getIndustryNewsList().stream()
            .sorted(sortMode.getComparator())
            .limit(NEWS_LIMIT)
            .collect(Collectors.toList());
    }

    public List<PersonalizedNewsEntity> getRelatedNews(PersonalizedNewsEntity entity) {
        // The related list includes the entity itself, so it is removed by code before sorting and
        // keeping 10.
        return newsAgent.getRelatedNews(entity).stream()
            .filter(e -> !e.getCode().equals(entity.getCode()))
            .sorted(sortMode.getComparator())
            .limit(SIMILAR_NEWS_LIMIT)
            .collect(Collectors.toList());
    }

    public Long getNewsListTimestamp() {
        return newsAgent.getNewsListTimestamp();
    }

    @Override
    public void newsListUpdated() {
        listener.newsListUpdated();
    }

    @Override
    public void newsBodiesUpdated() {
        listener.newsBodiesUpdated();
    }

    public SortMode getSortMode() {
        return sortMode;
    }

    public void setSortMode(SortMode sortMode) {
        if (this.sortMode == sortMode) {
            return;
        }
        this.sortMode = sortMode;
        // No data changed, but the update makes the listener fetch the lists again in the new
        // order.
        newsListUpdated();
    }
}
