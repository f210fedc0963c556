package com.fenvetro.tos.ui.net;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Property context with additional functionality.
 * Supports debugging functionality for connections.
 * <p>
 * If {@code debug.cd} property is set to {@code true}, all of the created instances of this class
 * are stored in the {@code ContextDescriptorProvider}. Moreover, it stores information about listeners
 * that are subscribed for the  property and a stack trace of a subscription point. It is
 * necessary to specify {@code cd.stacktraces.supported} property to {@code true} to support this
 * functionality.
 * <p>
 * To print debug information for the {@code ContextDescriptor} {@code ContextDescriptor.getDebugString()}
 * method  should be used.
 */
public class ContextDescriptor extends PropertyContext {

    public static final PropertyKey<Integer> UNMUTE_KEY = new PropertyKey<>(Integer.class, false);

    /**
     * debug.cd=true
     */
    private static final boolean DEBUG_ENABLED = Boolean.getBoolean("debug.cd");

    /**
     * cd.stacktraces.supported=true
     */
    private static final boolean STACKTRACES_SUPPORTED = Boolean.getBoolean("cd.stacktraces.supported");

    /**
     * Stack traces are captured only when the max heap is at least 192,000,000 bytes (about 183
     * MiB), matching the "192 Mb" hint text.
     */
    private static final boolean ENOUGH_MEMORY =  Runtime.getRuntime().maxMemory() >= 192000000L;

    /**
     * Shared by all instances, so ids follow creation order starting at 0.
     */
    private static int counter;

    /**
     * Non-null only when debug.cd is set; collectDebugInfo relies on this to skip recording.
     */
    private final List<String> debugInfo = DEBUG_ENABLED ?  new ArrayList<>() : null;

    private final String name;
    private final int id = counter++;
    private final String birthStackTrace;
    /**
     * Per-key debug records, filled only when DEBUG_ENABLED.
     */
    private final Map<PropertyKey<?>, PropertyDescriptor> context = new HashMap<>();

    public ContextDescriptor() {
        this(null);
    }

    public ContextDescriptor(ContextDescriptor parent) {
        this(parent, null);
    }

    /**
     * Creates {@code ContextDescriptor} that stores information
     * about all of the listeners it contains. For each listener
     * it stores its class and a stack trace of the subscription point
     * of code.
     *
     * @param parent parent descriptor
     * @param name of the descriptor
     */
    public ContextDescriptor(ContextDescriptor parent, @NonNls String name) {
        super(parent);
        this.name = name;
        // Taken at construction so it shows who created the descriptor; without both flags it is
        // the fixed hint text instead.
        birthStackTrace = getStackTraceAsString();
        collectDebugInfo();
        if (DEBUG_ENABLED) {
            // Registered last, once all fields are set; the provider holds only a weak reference,
            // so this does not keep the descriptor alive.
            ContextDescriptorProvider.addContextDescriptor(this);
        }
    }

    /**
     * Only unmuting touches UNMUTE_KEY: it goes up by one each time, so its value counts unmutes.
     */
    public void setMuted(boolean isMuted) {
        super.setMuted(isMuted);
        if (!isMuted) {
            UNMUTE_KEY.setValue(this, UNMUTE_KEY.getValue(this) + 1);
        }
    }

    /**
     * Adds another trace on every reparenting, so debugInfo holds the creation trace followed by
     * one trace per setParent.
     */
    public void setParent(PropertyContext parent) {
        super.setParent(parent);
        collectDebugInfo();
    }

    public String getDebugString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Debug info for ").append(this.toString()).append(": ");
        for (String stacktrace : debugInfo) {
            sb.append("\n").append(stacktrace);
        }
        return sb.toString();
    }

    /**
     * Example: name "root", id 3, parent unnamed with id 1 and no parent gives "[root]#3->#1".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            sb.append("[").append(name).append("]");
        }
        sb.append("#").append(id);
        if (parent != null) {
            sb.append("->").append(parent.toString());
        }
        return sb.toString();
    }

    /**
     * Rebinding an existing key keeps its listener records and replaces only the bind-point trace.
     */
    @Override
    public void bind(PropertyKey<?> key) {
        super.bind(key);
        if (DEBUG_ENABLED) {
            PropertyDescriptor pd = context.get(key);
            if (pd == null) {
                pd = new PropertyDescriptor();
                context.put(key, pd);
            }
            pd.setBindPointStackTrace(getStackTraceAsString());
            pd.setBound(true);
        }
    }

    /**
     * A listener on a key never bound here still gets a record, marked by the placeholder message.
     */
    @Override
    public void addListener(PropertyKey<?> key, PropertyListener listener) {
        super.addListener(key, listener);
        if (DEBUG_ENABLED) {
            // Filter out internal PropertyContext's listener
            if (listener.getClass().getSimpleName().equals("Holder")) {
                return;
            }
            PropertyDescriptor pd = context.get(key);
            if (pd == null) {
                pd = new PropertyDescriptor("Property is not bound to this context");
                context.put(key, pd);
            }
            pd.addListener(listener, getStackTraceAsString());
        }
    }

    @Override
    public void unbind(PropertyKey<?> key) {
        super.unbind(key);
        if (DEBUG_ENABLED) {
            PropertyDescriptor pd = context.get(key);
            // We do not delete a record about property
            // that has listeners. Knowing this
            // may help to find a reason of memory
            // leak easier.
            if (pd != null && !pd.getListeners().isEmpty()) {
                pd.setBound(false);
            } else {
                context.remove(key);
            }
        }
    }

    /**
     * Removing the last listener leaves an empty record; it is dropped only by a later unbind.
     */
    @Override
    public void removeListener(PropertyKey<?> key, PropertyListener listener) {
        super.removeListener(key, listener);
            if (DEBUG_ENABLED) {
                PropertyDescriptor pd = context.get(key);
                if (pd != null) {
                    pd.removeListener(listener);
                }
            }
    }

    /**
     * Unnamed descriptors fall back to "id[N]", e.g. "id[7]".
     */
    public String getName() {
        return name != null ? name : "id[" + id + "]";
    }

    public int getId() {
        return id;
    }

    public String getBirthStackTrace() {
        return birthStackTrace;
    }

    public Map<PropertyKey<?>, PropertyDescriptor> getContext() {
        return context;
    }

    private void collectDebugInfo() {
        if (debugInfo == null) return;
        debugInfo.add(getStackTraceAsString());
    }

    /**
     * The trace comes from printing a throwaway Exception, so its top frames are this method and
     * its callers inside this class.
     */
    private static String getStackTraceAsString() {
        if (STACKTRACES_SUPPORTED && ENOUGH_MEMORY) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            new Exception().printStackTrace(new PrintStream(baos));
            return new String(baos.toByteArray());
        }
        return "To print stack trace restart the program with '-Xmx' attribute " +
                "set to 192 Mb or more and 'cd.stacktraces.supported' attribute set to 'true'.";
    }

    /**
     * Debug record for one key: the bind-point trace or a note, whether it is bound, and each
     * listener with its subscription trace. Re-adding an equal listener replaces its trace.
     */
    public static final class PropertyDescriptor {
        private final Map<PropertyListener, String> listeners = new HashMap<>();
        private String bindPointStackTrace;
        private boolean isBound;

        public PropertyDescriptor() {
            this("");
        }

        public PropertyDescriptor(String bindPointStackTrace) {
            this.bindPointStackTrace = bindPointStackTrace;
        }

        public boolean isBound() {
            return isBound;
        }

        public void setBound(boolean bound) {
            isBound = bound;
        }

        public void addListener(PropertyListener listener, String subscriptionPointStackTrace) {
            listeners.put(listener, subscriptionPointStackTrace);
        }

        public Map<PropertyListener, String> getListeners() {
            return listeners;
        }

        public void removeListener(PropertyListener listener) {
            listeners.remove(listener);
        }

        public String getBindPointStackTrace() {
            return bindPointStackTrace;
        }

        public void setBindPointStackTrace(String bindPointStackTrace) {
            this.bindPointStackTrace = bindPointStackTrace;
        }
    }
}
