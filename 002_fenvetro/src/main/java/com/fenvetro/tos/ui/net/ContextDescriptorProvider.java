package com.fenvetro.tos.ui.net;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A provider for the {@code ContextDescriptor} instances. The
 * instances are stored in a {@code Collection} as weak references.
 * This allows us to return the information about created descriptors without
 * affecting the garbage collector.
 *
 * <p>When the {@code debug.cd} property is set, all of the instances of
 * {@code ContextDescriptor} are added here automatically after creation.
 * Code that wishes to use this class can retrieve the whole collection
 * of descriptors that currently present in the JVM.
 *
 */
public final class ContextDescriptorProvider {

    /**
     * Weak references only; cleared entries stay in the list until trim runs inside
     * getAllContextDescriptors.
     */
    private static final Collection<WeakReference<ContextDescriptor>> CONTEXT_DESCRIPTORS = new LinkedList<>();
    private static int counter;
    private static int removedContextDescriptorsCount;
    private static int addedContextDescriptorsCount;

    private ContextDescriptorProvider() { /* Empty constructor */ }

    public static void addContextDescriptor(ContextDescriptor newContextDescriptor) {
        CONTEXT_DESCRIPTORS.add(new WeakReference<>(newContextDescriptor));
        // Counts additions since the last getAllContextDescriptors call.
        counter++;
    }

    /**
     * Returns a collection that contains references to all the created {@code ContextDescriptor}
     * instances. Some of them (the older ones) could have been cleaned up
     * by the garbage collector so the client must check for nulls.
     *
     * @return an unmodifiable version of the collection
     */
    public static Collection<ContextDescriptor> getAllContextDescriptors() {
        // Size is read before trim, so the difference below is the number of entries trim dropped.
        // Example: 10 entries, 3 cleared gives 7 returned and 3 removed.
        int currentSize = CONTEXT_DESCRIPTORS.size();
        trim();
        Collection<ContextDescriptor> trimmedCollection = new LinkedList<>();
        for (WeakReference<ContextDescriptor> cdWeakReference : CONTEXT_DESCRIPTORS) {
            // A referent can be cleared between trim and get, so the result may still contain
            // null.
            trimmedCollection.add(cdWeakReference.get());
        }
        removedContextDescriptorsCount = currentSize - trimmedCollection.size();
        addedContextDescriptorsCount = counter;
        // Reset so the next call reports only descriptors added after this one.
        counter = 0;
        return Collections.unmodifiableCollection(trimmedCollection);
    }

    public static int getRemovedContextDescriptorsCount() {
        return removedContextDescriptorsCount;
    }

    public static int getAddedContextDescriptorsCount() {
        return addedContextDescriptorsCount;
    }

    private static void trim() {
        Iterator<WeakReference<ContextDescriptor>> i = CONTEXT_DESCRIPTORS.iterator();
        while (i.hasNext()) {
            WeakReference<ContextDescriptor> cdWeakReference = i.next();
            if (cdWeakReference.get() == null) {
                i.remove();
            }
        }
    }
}
