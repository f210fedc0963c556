/*
 * Per-view client of SocialMetricsCentral. It stores the symbols one view wants and asks the
 * central to rebuild the shared subscription when that set changes. It reads cached metrics back
 * through the central and relays the central's update signal to an optional listener.
 */
package com.fenvetro.tos.ui.user.centrals.socialmetrics;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.clientbase.util.Utils.checkEventDispatchThread;
import static java.util.Collections.emptySet;
import static java.util.Collections.unmodifiableCollection;

public class SocialMetricsAgent extends BaseAgent<SocialMetricsCentral> {

    public interface Listener {

        void dataUpdated();

    }

    private final Listener listener;
    private Collection<String> subscription = emptySet();

    public SocialMetricsAgent(@NotNull ContextDescriptor cd, @Nullable Listener listener) {
        super(cd, SocialMetricsCentral.KEY);
        this.listener = listener;
        checkEventDispatchThread();
    }

    /**
     * Copies the symbols into a HashSet, so later changes to the caller's collection go unseen and
     * duplicates collapse. A null argument fails in the HashSet constructor. Without a central,
     * only the stored set changes.
     */
    public void setSubscription(Collection<String> symbols) {
        if (Objects.equals(subscription, symbols))
            return;
        subscription = new HashSet<>(symbols);
        if (central != null)
            central.resubscribeLater();
    }

    public SocialMetricsEntity getMetricsEntity(String symbol) {
        // Returns SocialMetricsEntity.NULL while no central is present.
        return central != null ? central.getMetricsEntity(symbol) : SocialMetricsEntity.NULL;
    }

    Collection<String> getSubscription() {
        return unmodifiableCollection(subscription);
    }

    void dataUpdated() {
        if (listener != null)
            listener.dataUpdated();
    }

    @NotNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
