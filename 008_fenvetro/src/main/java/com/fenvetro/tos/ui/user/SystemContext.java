package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * System context property, set for every initialized context.
 *
 * <p> It is used to determine, whether particular context is connected, via
 * {@link #isConnected(ContextDescriptor)}.
 * @see #isConnected(ContextDescriptor)
 */
public final class SystemContext extends PropertyKey<SystemContext> {

    // Main and the only set-once root.
    static public final SystemContext ROOT = new SystemContext();

    // These are initialized along with ROOT by initAll.
    static public final SystemContext LIVE = new SystemContext();
    static public final SystemContext HISTORICAL = new SystemContext();
    static public final SystemContext PIVOT = new SystemContext();

    /**
     * Stored on the root context and holds the descendant cd this property was bound to. A
     * non-null value means init has already run for that root.
     */
    private final PropertyKey<ContextDescriptor> rootKey = new PropertyKey<>(false);

    private SystemContext() {
        super(false);
    }

    public static void initAll(ContextDescriptor cd) {
        ROOT.init(cd, cd);
        LIVE.init(cd, cd);
        HISTORICAL.init(cd, cd);
        PIVOT.init(cd, cd);
    }

    /**
     * Binds this property to the given root and descendant contexts. May be applied only once per root;
     * ROOT must be initialized with the root cd itself.
     */
    public void init(ContextDescriptor rootCD, ContextDescriptor cd) {
        // ROOT has to point at its own root, so initAll passes the same cd twice.
        if (this == ROOT && rootCD != cd)
            throw new IllegalArgumentException("ROOT context must be initialized to the root cd!");
        // Checked before any binding, so a second init throws and leaves both contexts unchanged.
        if (rootKey.getValue(rootCD) != null)
            throw new IllegalStateException("Already initialized!");
        // The root is marked first, then cd gets this property as its value.
        rootCD.bind(rootKey);
        rootKey.setValue(rootCD, cd);
        cd.bind(this);
        // Goes through super because the overridden setValue always throws.
        super.setValue(cd, this);
    }

    /**
     * Initialized property cannot be set normally.
     * @see #init(ContextDescriptor, ContextDescriptor)
     */
    @Override
    public void setValue(PropertyContext context, SystemContext value) {
        // Only init may store this property, which keeps one value per root.
        throw new UnsupportedOperationException();
    }

    /**
     * @param cd context to test. Must be able to contain this type of property.
     * @return {@code true}, if the given cd is connected, {@code false} otherwise.
     * For descriptor to be connected, it requires the cd created to be bound to a system chain root property.
     * @see ContextDescriptor
     */
    public boolean isConnected(@NotNull ContextDescriptor cd) {
        // A non-null value is present only where init stored it.
        return getValue(cd) != null;
    }

    /**
     * This method should not be invoked, unless <b>absolutely necessary</b>. Use hierarchical property reading instead.
     *
     * @param cd a leaf context in a chain.
     * @return context where this property is stored or null, if {@link #init(ContextDescriptor, ContextDescriptor)} was not applied
     */
    @Nullable
    public ContextDescriptor get(@NotNull ContextDescriptor cd) {
        // Reads the marker kept by init, not this property's own value.
        return rootKey.getValue(cd);
    }

}
