/*
 * A mutable pair of a news entity and the list type it was picked from. A list panel's selection
 * listener passes it to the owner, so the selection can later be restored in the right list.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

public class PNewsListItemSelection {
    private PersonalizedNewsEntity newsEntity;
    private PersonalizedNewsType newsType;

    public PNewsListItemSelection(PersonalizedNewsEntity newsEntity, PersonalizedNewsType newsType) {
        this.newsEntity = newsEntity;
        this.newsType = newsType;
    }

    public PersonalizedNewsEntity getNewsEntity() {
        return newsEntity;
    }

    public void setNewsEntity(PersonalizedNewsEntity newsEntity) {
        this.newsEntity = newsEntity;
    }

    public PersonalizedNewsType getNewsType() {
        return newsType;
    }

    public void setNewsType(PersonalizedNewsType newsType) {
        this.newsType = newsType;
    }
}
