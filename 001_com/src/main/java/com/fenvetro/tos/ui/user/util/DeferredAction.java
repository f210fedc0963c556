package com.fenvetro.tos.ui.user.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Class that allows to run some action only when it is explicitly signaled that async events have been taken into
 * account.
 * <p>
 *     Basic usage is:
 * </p>
 * <code>
 *     public void doAsyncAction() {
 *         DeferredAction deferred = new DeferredAction(someLogic, someEventsIDs);
 *         someComponent.doSomething(new ActionListener(){
 *             public void actionPerformed(ActionEvent e) {
 *                 . . . some logic
 *                 deferred.signal(EVENT_ID_1);
 *             }
 *         });
 *         ...
 *         deferred.signal(EVENT_ID_2);
 *     }
 * </code>
 * <p>
 *     It is usually used for changing components states when they are asynchronously updated or activated when their
 *     data are updated.
 * </p>
 */
public class DeferredAction {

    /**
     * A private sentinel, so signal() with no argument can never collide with a caller's event id.
     */
    private static final Object DEFAULT_EVENT_ID = new Object();
    /**
     * Duplicate ids collapse into one entry. Signals for ids not in the set are ignored.
     */
    private final Set<Object> expectedEvents = new HashSet<>();

    private final Runnable action;
    private boolean actionRun;

    public DeferredAction(Runnable action, @NonNls Object eventId, @NonNls Object... moreEventIds) {
        this.action = action;
        expectedEvents.add(eventId);
        expectedEvents.addAll(Arrays.asList(moreEventIds));
    }

    public DeferredAction(Runnable action) {
        this(action, DEFAULT_EVENT_ID);
    }

    /**
     * The action runs at most once, on the signal that empties the set; later signals do nothing.
     */
    public void signal(Object eventId) {
        expectedEvents.remove(eventId);
        if (!actionRun && expectedEvents.isEmpty()) {
            action.run();
            // The flag is set only after run returns. If the action throws, the next signal that
            // finds the set empty runs it again.
            actionRun = true;
        }
    }

    public void signal() {
        signal(DEFAULT_EVENT_ID);
    }
}
