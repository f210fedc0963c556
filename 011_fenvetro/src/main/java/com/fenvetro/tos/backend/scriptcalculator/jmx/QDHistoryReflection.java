/*
 * Counts the agents held by a QD history by reading its private "agents" array through reflection.
 * A history whose class name contains "StripedHistory" is treated instead as a group of inner
 * histories, read from its "collectors" array. Each inner history is counted by the same method
 * and the counts are added up. A null history yields 0, and lookup or access failures yield
 * distinct negative numbers, so a caller can tell a count from a failure.
 */
package com.fenvetro.tos.backend.scriptcalculator.jmx;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.impl.AbstractCollector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QDHistoryReflection {

    private static final Logging log = Logging.getLogging(QDHistoryReflection.class);

    private QDHistoryReflection() {}

    public static int getAgentsArraySize(QDHistory history) {
        if (history == null)
            return 0;

        // Matches by class name rather than by type, so any class whose name contains this text
        // takes the striped path.
        if (history.getClass().getName().contains("StripedHistory"))
            return getStrippedAgentsArraySize(history);

        // Searches the runtime class and its superclasses but stops before AbstractCollector; -3
        // means no field of this name was found in that range.
        final Field agentsArrayField = getField(history, AbstractCollector.class, "agents");
        if (agentsArrayField == null)
            return -3;

        try {
            Object[] agents = (Object[])agentsArrayField.get(history);
            return agents.length;
        }
        catch (IllegalAccessException e) {
            log.error("getQd", e);
            return -4;
        }
    }

    /**
     * Calls getAgentsArraySize for each inner collector, so nested striped histories are expanded
     * and counted too.
     */
    private static int getStrippedAgentsArraySize(QDHistory history) {

        final Field collectors = getField(history, AbstractCollector.class, "collectors");
        try {
            QDHistory[] stripedCollectors = ((QDHistory[])collectors.get(history));
            int count = 0;
            for (QDHistory h : stripedCollectors) {
                count += getAgentsArraySize(h);
            }
            return count;

        }
        catch (IllegalAccessException e) {
            return -101;
        }
    }

    @Nullable
    private static Field getField(Object collector, Class<AbstractCollector> exclusiveParent, String name) {

        List<Field> fields = getFieldsUpTo(collector.getClass(), exclusiveParent);

        for (Field f : fields) {
            if (f.getName().equals(name)) {
                // Private fields cannot be read by Field.get until access is switched on, which
                // would otherwise end in IllegalAccessException.
                if (!f.isAccessible())
                    f.setAccessible(true);
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the fields declared on startClass followed by those of each superclass. The walk
     * stops when the next parent is exclusiveParent, which is itself left out, or when the chain
     * ends above Object.
     */
    private static List<Field> getFieldsUpTo(@NotNull Class<?> startClass,
                                             @Nullable Class<?> exclusiveParent)
    {

        List<Field> currentClassFields = new ArrayList<>(Arrays.asList(startClass.getDeclaredFields()));
        if (log.debugEnabled())
            log.trace("Class " + startClass + ": " + currentClassFields);
        Class<?> parentClass = startClass.getSuperclass();

        if (parentClass != null && (exclusiveParent == null || !(parentClass.equals(exclusiveParent)))) {
            List<Field> parentClassFields =
                getFieldsUpTo(parentClass, exclusiveParent);
            currentClassFields.addAll(parentClassFields);
        }

        return currentClassFields;
    }

}
