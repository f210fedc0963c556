package com.fenvetro.pcontext;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The {@code PropertyContext} is a context that associates property values with {@link PropertyKey}
 * objects. When property value is changed for any registered {@link PropertyKey} object,
 * all registered {@link PropertyListener}s are notified via their
 * {@link PropertyListener#propertyFired(PropertyKey)} methods.
 * This allows applications to implement various properties without limiting their implementation to a single predefined
 * application or API interface.
 * 
 * <p>When there is a need for {@code PropertyContext} that is initially attached to a specified parent
 * see {@link #PropertyContext(PropertyContext)}
 * 
 * <p>When a {@code PropertyContext} has to be disconnected from its parent, you shall call {@link #detachFromParent()}
 * The {@code PropertyContext} implies that there is a tree of {@code PropertyContext} objects linked by child-parent
 * relationships. Unbound properties of a child context inherit their values from its ancestors.
 * 
 * <p>The following is an example that shows a new {@code PropertyContext}
 * derived from an existing one using child-parent relationship.
 * 
 * <pre>
 * PropertyContext parent = new PropertyContext(null);
 * PropertyContext child = new PropertyContext(parent);
 * </pre>
 *
 * @see PropertyKey
 */
public class PropertyContext {
    private static final Logging log = Logging.getLogging(PropertyContext.class);

    /**
     * The text used in the {@link PropertyNotBoundException} thrown on a {@link #setValue(PropertyKey, Object)}
     * or {@link #unbind(PropertyKey)} attempt for the unbound (and not inherited) property.
     */
    public static final String PROPERTY_IS_NOT_BOUND = "Property is not bound.";


    static {
        // Debug is off by default, so the slow-listener reports in fire(Holder) stay silent unless
        // it is enabled again.
        log.configureDebugEnabled(false);
    }

    // ==================== private classes ====================

    /**
     * This class keeps property listeners and bound value for a property key in current context.
     */
    private final class Holder implements PropertyListener {
        /**
         * An unbound holder listens on the holder for the same key in the parent context. Holders
         * thus form a chain ending at the nearest bound ancestor holder, or at the topmost one if
         * none is bound. Only that root's value counts.
         */
        final PropertyKey <?> key;
        boolean bound;
        Holder parent;
        Object value;

        private final ArrayList<PropertyListener> listeners = new ArrayList<PropertyListener>();

        Holder(PropertyKey<?> key) {
            this.key = key;
        }

        Object getRootValue() {
            return getRootHolder().value;
        }

        /**
         * Follows parent links to the end of the chain; an unlinked holder is its own root.
         */
        Holder getRootHolder() {
            Holder holder = this;

            while (holder.parent != null) {
                holder = holder.parent;
            }
            return holder;
        }

        boolean hasListeners() {
            return !listeners.isEmpty();
        }

        void addListener(PropertyListener listener) {
            listeners.add(listener);
        }

        void removeListener(PropertyListener listener) {
            listeners.remove(listener);
        }

        void getListeners(List<? super PropertyListener> result) {
            // isMuted() checks this holder's own context. When muted, the holder itself is queued
            // and nothing is added, so its child holders and listeners wait for the flush.
            if (isMuted() && key.canBeMuted()) {
                postponeFire(this);
            } else { // flatten all listeners and add them to result list
                final int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    PropertyListener listener = listeners.get(i);
                    // Child-context holders are expanded in place, so result receives only real
                    // listeners.
                    if (listener instanceof Holder) {
                        ((Holder)listener).getListeners(result);
                    } else {
                        result.add(listener);
                    }
                }
            }
        }

        @Override
        public String toString() {
            if (value == null) {
                return super.toString() + " [null]";
            } else {
                return key + ", listeners=" + listeners.size() + ", " + super.toString();
            }
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            // Not reached through fire(Holder), since getListeners expands holders instead of
            // calling them.
            throw new IllegalStateException("Holder object is fired.");
        }
    }

    /**
     * PropertyNotBoundException is an IllegalStateException thrown on a {@link #setValue(PropertyKey, Object)}
     * or {@link #unbind(PropertyKey)} attempt for the unbound (and not inherited) property.
     */
    public static final class PropertyNotBoundException extends IllegalStateException {
        private static final long serialVersionUID = 1427762863255492433L;

        public PropertyNotBoundException(PropertyKey <?> key) {
            super(PROPERTY_IS_NOT_BOUND + ": " + key);
        }
    }

    // ==================== private instance fields ====================

    private final Map<PropertyKey <?>, Holder> holders = new HashMap<PropertyKey <?>, Holder>();

    /**
     * Inheritance is implemented via hierarchy of PropertyContext. A PropertyContext has a
     * parent with defined value if current Property are not defined.
     */
    protected PropertyContext parent;

    /**
     * True if fires on this context are postponed.
     */
    private boolean muted;

    /**
     * Collection of holders that are postponed for firing.
     */
    private final AtomicReference<LinkedHashSet <Holder>> postponedHolders =
        new AtomicReference<LinkedHashSet<Holder>>();

    private synchronized Set <Holder> getPostponedHolders() {
        // Created on first use; firePostponedHolders swaps in a fresh set.
        if (postponedHolders.get() == null) {
            postponedHolders.set(new LinkedHashSet<Holder>());
        }
        return postponedHolders.get();
    }

    /**
     * Pooled list of listeners reused between fires to avoid allocating a new list every fire.
     */
    private static final AtomicReference<ArrayList <PropertyListener>> POOLED_LISTENERS =
        new AtomicReference<ArrayList<PropertyListener>>();

    // ==================== private methods ====================

    private Holder getHolder(PropertyKey <?> key) {
        return holders.get(key);
    }

    private Holder createHolder(PropertyKey <?> key) {
        Holder holder = holders.get(key);
        if (holder == null) {
            holders.put(key, holder = new Holder(key));
        }
        return holder;
    }

    private void removeHolder(PropertyKey <?> key) {
        Holder removed = holders.remove(key);
        // Also drops the holder from muted ancestors' queues, so a removed holder is not fired
        // later.
        removePostponedRecursively(removed);
    }

    private static void linkHolder(PropertyContext parent, Holder holder) {
        // Order matters: addListener creates and links the parent's holder when absent, so
        // getHolder afterwards finds it.
        parent.addListener(holder.key, holder);
        holder.parent = parent.getHolder(holder.key);
    }

    private static void unlinkHolder(PropertyContext parent, Holder holder) {
        parent.removeListener(holder.key, holder);
        holder.parent = null;
    }

    private static boolean shallFire(PropertyKey key, Object oldValue, Object newValue) {
        try {
           // Any throwable from a key is reported and counted as a change, so listeners still
           // fire. A failing handler falls back to stdout, and nothing propagates.
           return key.shallFire(oldValue, newValue);
        } catch (Throwable t) {
            try {
                PropertyErrorHandler.getInstance().handleKeyError(key, oldValue, newValue, t);
            } catch (Throwable tt) {
                try {
                    System.out.println("Error during handling of PropertyKey " +
                        "error: " + tt.getMessage());
                    tt.printStackTrace(System.out);
                } catch (Throwable ignored) {}
            }
            return true;
        }
    }

    private static void fire(PropertyKey <?> key, PropertyListener listener) {
        try {
            // Errors are reported per listener and never stop the remaining ones.
            listener.propertyFired(key);
        } catch (Throwable t) {
            try {
                PropertyErrorHandler.getInstance().handleListenerError(key, listener, t);
            } catch (Throwable tt) {
                try {
                    System.out.println("Error during handling of PropertyListener " +
                        "error: " + tt.getMessage());
                    tt.printStackTrace(System.out);
                } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Returns the parent PropertyContext of this PropertyContext.
     * @return the parent PropertyContext of this PropertyContext.
     */
    public final PropertyContext getParent() {
        return parent;
    }

    private static void fire(Holder holder) {
        // Taking the shared list leaves null behind, so a fire started inside a listener builds
        // its own list instead of disturbing this one.
        ArrayList<PropertyListener> listeners = POOLED_LISTENERS.getAndSet(null);
        if (listeners == null) {
            listeners = new ArrayList<PropertyListener>();
        }
        holder.getListeners(listeners);
        long totalNow = System.currentTimeMillis();
        for (int i = 0; i < listeners.size(); i++) {
            long now = System.currentTimeMillis();
            PropertyListener listener = listeners.get(i);
            fire(holder.key, listener);
            long time = System.currentTimeMillis() - now;
            // Listeners or whole fires over 100 ms are reported only when debug logging is on.
            if (time > 100 && log.debugEnabled()) {
                log.debug("W: " + time + " for " + listener);
            }
        }
        long time = System.currentTimeMillis() - totalNow;
        if (time > 100 && log.debugEnabled()) {
            log.debug("W: " + time + " for " + holder);
        }
        // Lists of 1000 entries or more are dropped rather than pooled, so one large fire does not
        // keep a large array alive.
        if (listeners.size() < 1000) {
            listeners.clear();
            POOLED_LISTENERS.set(listeners);
        }
    }

    private void firePostponedHolders() {
        // Swapped before firing: holders queued again during the loop land in the new set, not the
        // one being iterated. Null means nothing was ever queued.
        Iterable <Holder> firing = postponedHolders.getAndSet(new LinkedHashSet<Holder>());
        if (firing != null)
            firing.forEach(PropertyContext::fire);
    }

    private void postponeFire(Holder holder) {
        PropertyContext context = this;
        // Queues into the nearest muted context at or above this one; callers must already have
        // seen isMuted() return true.
        while (context != null && !context.muted) {
            context = context.parent;
        }
        if (context == null)
            throw new IllegalStateException("Called with isMuted() == false");
        context.getPostponedHolders().add(holder);
    }

    private boolean removePostponedRecursively(Holder holder) {
        boolean removed = false;
        PropertyContext context = this;
        do {
            // Only muted contexts are checked for queued entries.
            if (context.muted)
                removed |= context.getPostponedHolders().remove(holder);
        } while ((context = context.parent) != null);
        return removed;
    }

    /**
     * Flushes the queue of every muted context up the chain, whichever holder is passed; holders
     * whose context is still muted are queued again by getListeners.
     */
    private void firePostponedRecursively(Holder holder) {
        PropertyContext context = this;
        do {
            if (context.muted)
                context.firePostponedHolders();
        } while ((context = context.parent) != null);
    }

    private boolean isPostponedInAncestors(Holder holder) {
        PropertyContext parent = this.parent;
        // Fast exit: without a muted ancestor no queue above can contain the holder.
        if (parent == null || !parent.isMuted()) return false;
        do {
            if (parent.muted && parent.getPostponedHolders().contains(holder)) {
                return true;
            }
        }
        while ((parent = parent.parent) != null);

        return false;
    }

    // ==================== protected instance methods ====================

    /**
     * Creates context that can have a parent
     */
    public PropertyContext(PropertyContext parent) {
        setParent(parent);
    }

    /**
     * Disconnects this {@code PropertyContext} from its parent.
     *
     * <p>This method does nothing when this {@code PropertyContext} has no parent.
     */
    public void detachFromParent() {
        setParent(null);
    }
    
    /**
     * Sets the parent context.
     * @param parent the parent property context to be set
     */
    protected void setParent(PropertyContext parent) {
        // Also turns the constructor call with a null parent into a no-op.
        if (parent == this.parent)
            return;

        // Check that property context is not cyclically linked.
        for (PropertyContext pcx = parent; pcx != null; pcx = pcx.parent) {
            // Linking to a descendant would make the parent walks loop forever.
            if (pcx == this) {
                throw new IllegalArgumentException("Specified context is a descendant of this context.");
            }
        }

        // List of holders to fire but with conditions.
        List<Object> pending_fire = new ArrayList<Object>();

        // Setup new parent for each of the holders.
        for (Holder holder : holders.values()) {
            // Bound holders keep their own value and never link to the parent.
            if (holder.bound) continue;

            Holder root_holder = holder.getRootHolder();
            // Old value is read before relinking and new value after, both from the chain root.
            Object old_value = root_holder.value;

            if (holder.parent != null)
                unlinkHolder(this.parent, holder);
            if (parent != null)
                linkHolder(parent, holder);

            // A change already queued in a muted ancestor fires even when shallFire finds the
            // values equal.
            Object new_value = holder.getRootValue();

            // Fire only then condition satisfied.
            if (shallFire(holder.key, old_value, new_value) || isPostponedInAncestors(root_holder)) {
                // Flat list: each holder is followed by its listeners, so it marks which key they
                // fire for. A muted holder adds nothing after itself.
                pending_fire.add(holder);
                holder.getListeners(pending_fire);
            }
        }

        // Listeners were gathered against the old tree but run only after the parent field is set,
        // so they read values through the new parent.
        PropertyContext old_parent = this.parent;
        this.parent = parent;

        // Fire all items from pending_fire list.
        for (int i = 0; i < pending_fire.size(); ) {
            Holder holder = (Holder)pending_fire.get(i++);
            while (i < pending_fire.size() && !(pending_fire.get(i) instanceof Holder))
                fire(holder.key, (PropertyListener)pending_fire.get(i++));
        }

        // Holders may still sit in the old parent's queues; flushing now fires them or queues them
        // again. The copy keeps the loop stable if listeners add or remove holders.
        if (old_parent != null && old_parent.isMuted()) {
            // in most cases there are no muted parents
            // fire every postponed because old parent muted and any holder could be postponed
            new ArrayList<>(holders.values()).forEach(old_parent::firePostponedRecursively);
        }
    }

    // ==================== public instance methods ====================
    
    /**
     * Binds property for child context.
     * 
     * @param key property key that is being bound.
     * @throws IllegalStateException if the property being binded is binded already or if it binded and non-null value set at the same time.
     */
    public void bind(PropertyKey <?> key) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }
        Holder holder = createHolder(key);
        if (holder.bound)
            throw new IllegalStateException("Property is already bound: " + key);
        // Unbound holders always keep null: unbind clears the value and setValue only writes to
        // bound roots.
        if (holder.value != null) {
            throw new IllegalStateException("Unbound holder has non-null value.");
        }

        // Bound is set first; after unlinking, this holder is its own root with value null, so
        // listeners see the inherited value replaced by null.
        holder.bound = true;
        if (holder.parent != null) {
            // Root is taken before unlinking so its queued state can be checked.
            Holder root_holder = holder.parent.getRootHolder();
            Object old_value = holder.getRootValue();
            unlinkHolder(parent, holder);

            // Fire only then condition satisfied.
            if (shallFire(key, old_value, null) || isPostponedInAncestors(root_holder))
                fire(holder);
        }
    }

    /**
     * Unbinds property from child context.
     * 
     * @param key the key of property, that is being unbinded.
     * @throws PropertyNotBoundException if the property being unbinded is not binded.
     */
    public void unbind(PropertyKey <?> key) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }

        Holder holder = getHolder(key);
        if (holder == null || !holder.bound) {
            throw new PropertyNotBoundException(key);
        }

        // Cleared to keep the null rule for unbound holders that bind relies on.
        holder.bound = false;
        Object old_value = holder.value;
        holder.value = null;

        // Child holders count as listeners, so a holder still linked from below is kept and
        // relinked.
        if (!holder.hasListeners()) {
            removeHolder(key);
        } else {
            if (parent != null)
                linkHolder(parent, holder);

            // Fire only then condition satisfied.
            if (shallFire(key, old_value, holder.getRootValue())) {
                // Unlike bind and setParent, a change queued in a muted ancestor is not checked
                // here.
                fire(holder);
            }
        }
    }

    /**
     * Adds listener for property key in this context.
     * 
     * @param key property key to use.
     * @param listener listener to add.
     */
    public void addListener(PropertyKey <?> key, PropertyListener listener) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }
        if (listener == null) {
            throw new NullPointerException("Listener is null.");
        }
        Holder holder = createHolder(key);
        holder.addListener(listener);
        // Linking creates holders up the tree until a bound holder or the root context is reached.
        if (!holder.bound && holder.parent == null && parent != null) {
            linkHolder(parent, holder);
        }
    }

    /**
     * Removes listener for property key in this context.
     * 
     * @param key property key to use.
     * @param listener {@code PropertyListener} to remove.
     */
    public void removeListener(PropertyKey <?> key, PropertyListener listener) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }
        if (listener == null) {
            throw new NullPointerException("Listener is null.");
        }
        Holder holder = getHolder(key);
        if (holder == null) {
            return;
        }
        holder.removeListener(listener);
        // Removing the last listener unlinks from the parent, which may cascade removals upward;
        // bound holders stay to keep their value.
        if (!holder.hasListeners()) {
            if (holder.parent != null)
                unlinkHolder(parent, holder);
            if (!holder.bound)
                removeHolder(key);
        }
    }

    /**
     * Shortcut method that adds and fires listener.
     * 
     * @param key {@code PropertyKey} to use to register listener.
     * @param listener {@code PropertyListener} to be registered.
     */
    public void addAndFireListener(PropertyKey <?> key, PropertyListener listener) {
        addListener(key, listener);
        // Fires directly, bypassing shallFire and muting.
        fire(key, listener);
    }

    /**
    * Sets muted flag for current context. Either this context or one of its parents
    * muted fires on all holders with flag {@code key.canBeMuted()} will be postponed.
    * These firings will be satisfied after muted flag removed.
    */
    public void setMuted(boolean isMuted) {
        // Unmuting flushes only this context's queue; holders still muted through an ancestor are
        // queued there again. Muting takes effect on the next fire.
        muted = isMuted;
        if (!isMuted)
            firePostponedHolders();
    }

    /**
     * Returns true if fires on this context postponed.
     */
    public boolean isMuted() {
       // Muted when this context or any ancestor is muted.
       return muted || (parent != null && parent.isMuted());
    }

    /**
     * Gets local value (binded value or inherited value of current context) for specified property key.
     * If property is not found, {@code null} value is returned.
     *
     * @param key {@code PropertyKey} of property to get local value of
     * @return local property value of the specified {@code PropertyKey}
     */
    Object getLocalValue(PropertyKey<?> key) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }
        // Holders exist only for bound keys or keys with listeners, so without one here this
        // returns null even when an ancestor has a value.
        Holder holder = getHolder(key);
        if (holder != null) {
            return holder.getRootValue();
        }
        return null;
    }

    /**
     * Returns a value associated with specified key.
     * It looks up the hierarchy of {@code PropertyContexts}, therefore a key not bound in sub-context
     * gets the value defined in super-context.
     *
     * @param key {@code PropertyKey} of property to get value of
     * @return the value associated with specified key
     */
    Object getValue(PropertyKey<?> key) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }

        Holder holder = getHolder(key);
        if (holder != null) {
            return holder.getRootValue();
        }
        // No holder here: the lookup moves up the tree.
        if (parent != null) {
            return parent.getValue(key);
        }
        return null;
    }

    /**
     * Sets a value for specified property key in this context.
     * 
     * @param key {@code PropertyKey} which property value to set
     * @param value value to set
     * @throws PropertyNotBoundException if the specified property key is not bounded and has no parent.
     */
    void setValue(PropertyKey<?> key, Object value) {
        if (key == null) {
            throw new NullPointerException("Property key is null.");
        }
        Holder holder = getHolder(key);
        // No holder here delegates upward; a root context without one throws.
        if (holder == null) {
            if (parent != null) {
                parent.setValue(key, value);
            } else {
                throw new PropertyNotBoundException(key);
            }
        } else {
            // Writes go to the chain root, which must be bound; an unbound root means no ancestor
            // bound the key.
            while (holder.parent != null) {
                holder = holder.parent;
            }
            if (!holder.bound) {
                throw new PropertyNotBoundException(key);
            }

            Object old_value = holder.value;

            // Stored unconditionally; without listeners, linked child holders included, shallFire
            // is not even called.
            holder.value = value;

            // Fire only then condition satisfied.
            if (holder.hasListeners() && shallFire(key, old_value, value)) {
                fire(holder);
            }
        }
    }

    private String superToString() {
        return super.toString();
    }

    /**
     * Creates a {@code String} representation of property values binded with this context.
     *
     * @return a {@code String} representation of binded property values
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(superToString()).append("{");
        String separator = "";
        for (Holder holder : holders.values()) {
            if (holder.bound) {
                // Context values are shown by identity only, so contexts holding each other do not
                // recurse.
                String v = holder.value instanceof PropertyContext ? ((PropertyContext)holder.value).superToString() : String.valueOf(holder.value);
                sb.append(separator).append(holder.key).append("=").append(v);
                separator = ", ";
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
