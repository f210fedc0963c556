/*
 * Per-context client of the shared news body central: it forwards body lookups to the central and
 * relays the central's update callbacks to its listener.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import org.jetbrains.annotations.Nullable;

public class NewsBodyAgent extends BaseAgent<NewsBodyCentral> {
    private final NewsBodyListener listener;

    public NewsBodyAgent(ContextDescriptor cd,
                         NewsBodyListener listener) {
        super(cd, NewsBodyCentral.KEY);
        this.listener = listener;
    }

    @Nullable
    public String getBody(String newsCode) {
        // Without a central no body is known, so null is returned.
        if (central != null) {
            return central.getBody(newsCode);
        }
        return null;
    }

    /* Modifying callbacks */

    public void bodyUpdated() {
        listener.newsBodyUpdated();
    }
}
