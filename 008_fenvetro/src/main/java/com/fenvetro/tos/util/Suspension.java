package com.fenvetro.tos.util;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.locking.Lockable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is designed to control suspension tags in a given context.
 */
public class Suspension {

    /**
     * Suspension reason determines why the subscription is suspended.
     */
    public enum Reason {
        LOCKED,
        COLLAPSED
    }

    /**
     * The tags which address the reason of suspension (see {@link Reason}).
     */
    public static final PropertyKey<EnumSet<Reason>> SUSPENDED = new AlwaysFirePropertyKey<>();

    /**
     * Maps each {@link ContextDescriptor} identifier to the EnumMap of {@link DelayedRunner}
     * which maps suspension reason to the {@link DelayedRunner} used to suspend given reason
     * of subscription.
     */
    private static final Map<Integer, Map<Reason, DelayedRunner>> RUNNERS = new HashMap<>();

    private Suspension() {
    }

    /**
     * Suspends subscription after a delay, tagging it by tag.
     *
     * @param cd being suspended
     * @param tag indicate the source of desired suspension
     */
    public static void delayedSuspendSubscription(ContextDescriptor cd, Reason tag) {
        // RUNNERS is a HashMap with no locking, so all calls must come from one thread.
        DelayedRunner runner = getRunner(cd.getId(), tag);
        // Scheduling again cancels any pending suspension for this reason, so repeated calls
        // restart the delay.
        runner.schedule(() -> addTag(cd, tag));
        //ensure any further running delayed tasks are cancelled if the context is disconnected
        cd.addListener(SystemContext.ROOT, propertyKey -> {
            // Each call registers another listener. On disconnect the first one removes the
            // runners, and the others then find null.
            if (!SystemContext.ROOT.isConnected(cd)) {
                // Dropping the map means the next getRunner for this id creates new runners.
                final Map<Reason, DelayedRunner> runners = RUNNERS.remove(cd.getId());
                if (runners != null) {
                    runners.values().forEach(DelayedRunner::cancelTask);
                }
            }
        });
    }

    /**
     * Instantly suspend subscription tagging it by tag.
     *
     * @param cd being suspended
     * @param tag indicate the source of desired suspension
     */
    public static void suspendSubscription(ContextDescriptor cd, Reason tag) {
        // A delayed suspension already pending for this reason stays scheduled. When it fires, the
        // tag is already present, so nothing is stored.
        addTag(cd, tag);
    }

    /**
     * Cancels delayed suspension if it is scheduled, removes the given tag.
     *
     * @param cd being resumed
     * @param tag indicate the source of desired resumption
     */
    public static void resumeSubscription(ContextDescriptor cd, Reason tag) {
        final DelayedRunner runner = getRunner(cd.getId(), tag);
        if (runner != null) {
            // Cancelling before removing the tag keeps a pending task from adding it back later.
            runner.cancelTask();
        }
        removeTag(cd, tag);
    }

    /**
     * Indicates whether subscription is suspended in the given context.
     *
     * @param cd to be checked
     * @return whether there is any suspension reason
     */
    public static boolean isSuspended(ContextDescriptor cd) {
        // Null (never set) and empty both mean not suspended.
        return SUSPENDED.getValue(cd) != null && !SUSPENDED.getValue(cd).isEmpty();
    }

    /**
     * Returns reasons of suspension of subscription.
     *
     * @param cd to be checked
     * @return an EnumSet of suspension reasons
     */
    public static EnumSet<Reason> getReasons(ContextDescriptor cd) {
        // Returns a new empty set when nothing was ever stored.
        return SUSPENDED.getValue(cd) != null ? SUSPENDED.getValue(cd) : EnumSet.noneOf(Reason.class);
    }

    private static DelayedRunner getRunner(int cdId, Reason tag) {
        final Map<Reason, DelayedRunner> runners = RUNNERS.computeIfAbsent(cdId, id -> new EnumMap<>(Reason.class));
        return runners.computeIfAbsent(tag, t -> new DelayedRunner());
    }

    /** Method for adding tag to context descriptor */
    private static void addTag(ContextDescriptor cd, Reason tag) {
        EnumSet<Reason> tags = SUSPENDED.getValue(cd);
        if (tags == null) {
            tags = EnumSet.noneOf(Reason.class);
        }
        // The stored set is changed in place, and setValue runs only when the tag is new, so
        // repeating a reason stores nothing.
        final boolean changed = tags.add(tag);
        if (changed) {
            SUSPENDED.setValue(cd, tags);
        }
    }

    /** Method for removing tag from context descriptor */
    private static void removeTag(ContextDescriptor cd, Reason tag) {
        final EnumSet<Reason> tags = SUSPENDED.getValue(cd);
        if (tags != null) {
            // When the tag is absent or no set exists, nothing is stored.
            final boolean changed = tags.remove(tag);
            if (changed) {
                SUSPENDED.setValue(cd, tags);
            }
        }
    }

    /**
     * Adds locker listener that delayedly suspends subscription if {@link Lockable#UI_LOCKED} is set to true and
     * resumes subscription if it is otherwise.
     */
    public static void addLockerListener(ContextDescriptor cd) {
        cd.addListener(Lockable.UI_LOCKED, k -> {
            // A null lock state is ignored and neither suspends nor resumes.
            if (Lockable.UI_LOCKED.getValue(cd) != null) {
                if (Lockable.UI_LOCKED.getValue(cd)) {
                    delayedSuspendSubscription(cd, Reason.LOCKED);
                } else {
                    resumeSubscription(cd, Reason.LOCKED);
                }
            }
        });
    }

    /**
     * This listener is to be added to the panel which collapsing should cause the suspension of subscription.
     */
    public static void addPanelCollapseListener(ContextDescriptor cd, DropDownPanel panel) {
        // Bound before the initial suspend below, which writes SUSPENDED.
        cd.bind(Suspension.SUSPENDED);
        if (!panel.isExpanded()) {
            // A panel that starts collapsed is suspended at once, without the delay used for later
            // collapses.
            suspendSubscription(cd, Suspension.Reason.COLLAPSED);
        }

        // Expanding resumes at once, while collapsing waits out the DelayedRunner delay, so a
        // quick collapse and expand never suspends.
        panel.addPropertyChangeListener("DropDownPanel.expanded.property", e -> {
            if (panel.isExpanded()) {
                resumeSubscription(cd, Suspension.Reason.COLLAPSED);
            } else {
                delayedSuspendSubscription(cd, Suspension.Reason.COLLAPSED);
            }
        });
    }
}
