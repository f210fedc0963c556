package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptorProvider;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Property key value for a source context that participates in symbol coordination.
 * It has two parts: the group and the symbol.
 * Source context belongs to a group.
 */
public final class TheLink implements PropertyListener {

    public final ContextDescriptor cd;
    public final SymbolProperty groupKey;

    /**
     * A stored group symbol overrides the context's own symbol. If there is none and the sync
     * properties are loaded, the context's symbol seeds the group. Listeners are added only after
     * this, so the initial setValue does not call back into this link.
     */
    TheLink(ContextDescriptor cd, SymbolProperty groupKey) {
        this.cd = cd;
        this.groupKey = groupKey;
        String symbol = SyncUserProperties.getColorGroupSymbol(cd, groupKey.getGroup());
        if (symbol != null) {
            // Take symbol value from the sync properties if there is one already
            SymbolProperty.KEY.setValue(cd, symbol);
        } else {
            // No stored group symbol, but the sync properties are loaded:
            // initialize the group symbol from the current symbol of the context
            if (SyncUserProperties.LOADING_KEY.isLoaded(cd))
                SyncUserProperties.setColorGroupSymbol(cd, groupKey.getGroup(), SymbolProperty.KEY.getValue(cd));
        }
        cd.addListener(groupKey, this);
        cd.addListener(SymbolProperty.KEY, this);
        cd.addListener(SyncUserProperties.KEY, this);
    }

    /**
     * Removes all three listeners. The owner must call this before dropping the link, or the old
     * group keeps syncing this context.
     */
    public void shutdown() {
        cd.removeListener(groupKey, this);
        cd.removeListener(SymbolProperty.KEY, this);
        cd.removeListener(SyncUserProperties.KEY, this);
    }

    /**
     * Allows aggregating color group changes and linking them with symbol keys
     * {@link SymbolProperty#KEY} <--> {@link #groupKey}
     *
     * @param key key to be processed.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (SyncUserProperties.KEY.getValue(cd) == null) // If there is no stored sync state, then we cannot synchronize
            return;
        if (key == groupKey) {
            // Synchronize color group symbol with SymbolProperty#KEY
            String groupValue = groupKey.getValue(cd);
            if (groupValue != null && !groupValue.equals(SymbolProperty.KEY.getValue(cd)))
                SymbolProperty.KEY.setValue(cd, groupValue); // do not perform querying, if symbol doesn't change
        }
        // The group value is written to the sync properties only when it differs, which keeps the
        // mutual updates from looping.
        if (key == groupKey && groupSymbolChanged())
            SyncUserProperties.setColorGroupSymbol(cd, groupKey.getGroup(), groupKey.getValue(cd));
        // A symbol change is copied into the group key only when the two differ. That fires
        // groupKey, and the branch above then stores the symbol in the sync properties.
        if (key == SymbolProperty.KEY && !TosMath.equals(SymbolProperty.KEY.getValue(cd), groupKey.getValue(cd)))
            groupKey.setValue(cd, SymbolProperty.KEY.getValue(cd)); // do not perform querying, if field is up-to-date
        // Reloaded sync properties push the stored group symbol into the group key, which in turn
        // updates SymbolProperty.KEY.
        if (key == SyncUserProperties.KEY && groupSymbolChanged()) {
            groupKey.setValue(cd, SyncUserProperties.getColorGroupSymbol(cd, groupKey.getGroup())); // do not perform querying, if field is up-to-date
        }
    }

    /**
     * Compares the live group value with the stored one using null-tolerant equality.
     */
    private boolean groupSymbolChanged() {
        return !Objects.equals(groupKey.getValue(cd), SyncUserProperties.getColorGroupSymbol(cd, groupKey.getGroup()));
    }

    /**
     * Returns {@code True} if exactly one bound source context is linked to the particular symbol color.
     */
    public static boolean thereIsOnlyOneLink(SymbolProperty color) {
        // Stops at the second match. Contexts whose SymbolGroupProperty is not bound are skipped.
        // No match gives false.
        boolean found = false;
        Collection<ContextDescriptor> contextDescriptors = ContextDescriptorProvider.getAllContextDescriptors();
        for (ContextDescriptor cd : contextDescriptors) {
            Map<PropertyKey<?>, ContextDescriptor.PropertyDescriptor> context = cd.getContext();
            ContextDescriptor.PropertyDescriptor pd = context.get(SymbolGroupProperty.KEY);
            if (pd != null && pd.isBound()) {
                TheLink theLink = SymbolGroupProperty.KEY.getValue(cd);
                if (theLink!= null && theLink.groupKey == color) {
                    if (found)
                        return false;
                    else
                        found = true;
                }
            }
        }
        return found;
    }

}
