package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RAM consumed by an object (memory leak detection):
 *
 * <ul>
 *     <li>{@link ObjectSizeUtil#getObjectReferencedSize(Object...)} returns the size of object(s) with all included objects</li>
 * </ul>
 *
 */
@SuppressWarnings("ForLoopReplaceableByForEach")
public class ObjectSizeUtil {

    static final Logging log = Logging.getLogging(ObjectSizeUtil.class);
    static final boolean DEBUG_ENABLED = false; // constant to allow compile-time elimination

    /**
     * Assumed header size used by every estimate; changing it shifts all results, and
     * getReferencedSize subtracts it for the root array.
     */
    static final long OBJECT_SIZE = 4; /*object header*/

    static final long REFERENCE_SIZE = 4; // reference is 4-bytes, even on 64-bit JVM.

    private ObjectSizeUtil() { /* no instances */ }

    /**
     * Sorting by class name keeps the report order stable from run to run.
     */
    private static final Comparator<Class> COMPARATOR = new Comparator<Class>() {
        @Override
        public int compare(Class o1, Class o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * This method is for OBJECT_SIZE and REFERENCE_SIZE validation.
     * @param o source object for size calculation
     * @see ObjectSizeUtil#OBJECT_SIZE
     * @see ObjectSizeUtil#REFERENCE_SIZE
     * @return mock size calculation result
     */
    public static long getObjectSizeForUnitTest(Object o) {
        List<Field> fields = new ObjectSizeUtilHelper.FieldsByClassCache().getAllDeclaredFields(o.getClass());
        return getObjectFieldsSize(null, fields);
    }

    /**
     * Returns the approximate size in bytes of object(s) together with all objects reachable through
     * their instance fields and array elements. Static fields and fields annotated with
     * {@link ObjectSizeSkip} are not followed.
     *
     * <p>The calculation does not provide high precision and should be used
     * only for rough estimation.
     *
     * @param objects object(s) to start from
     * @return Returns the retained heap size in bytes of the object(s).
     *
     * @throws NullPointerException if objects is {@code null}.
     */
    public static long getObjectReferencedSize(Object... objects) {
        // A null varargs array fails here with a NullPointerException; an empty one returns 0
        // without logging.
        if (objects.length == 0)
            return 0;

        try {
            // The varargs array itself becomes the root, and its own cost is subtracted inside
            // getReferencedSize. Null elements still count as one reference each before that
            // subtraction.
            long result = new ObjectSizeContext(objects).getReferencedSize();

            // only the class of the first object is logged
            Object firstParameter = objects[0];
            if (firstParameter != null) {
                log.info("getObjectReferencedSize of " + firstParameter.getClass() + " etc: " + result);
            }
            return result;
        } catch (RuntimeException e) {
            log.error("Unexpected", e);
            throw e;
        }

    }

    /**
     * Any Throwable, including Errors, is logged and rethrown as a RuntimeException.
     */
    public static String getObjectReferencedSizeFullReport(Object o) {
        try {
            return doGetObjectReferencedSizeFullReport(o);
        } catch (Throwable e) {
            log.error("Error while", e);
            throw new RuntimeException(e);
        }
    }

    private static String doGetObjectReferencedSizeFullReport(Object o) {
        if (null == o) {
            return "[null]";
        }

        // The shortened toString is used so both log lines stay short.
        String toString = TosStringUtil.limitedString(o.toString(), 80);
        log.info("Starting getObjectReferencedSizeFullReport " + toString);
        String result = new ObjectSizeContext(o).getObjectReferencedSizeFullReport();
        log.info(result);

        log.info("getObjectReferencedSizeFullReport done! " + toString);
        return result;
    }

    /**
     * object header plus the sizes of all primitive instance fields in the given list
     * @return calculated objects size
     */
    static long getObjectFieldsSize(@Nullable ReportNode parent, List<Field> fields) {

        long result = OBJECT_SIZE/* object header */;

        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);

            //ignore statics
            if (Modifier.isStatic(field.getModifiers()))
                continue;

            Class<?> type = field.getType();

            //process only primitives here
            if (type.isPrimitive()) {
                int size = ObjectSizeUtilHelper.getPrimitiveSize(type);
                // With a null parent no report tree is built and only the number is returned.
                ReportNode fieldNode = getChild(parent, field.getName());
                assert size > 0;
                if (fieldNode != null) {
                    fieldNode.registerAmount(type, size);
                }
                result += size;
            }
        }

        return result;
    }

    @Nullable
    static ReportNode getChild(ReportNode parent, String name) {
        // Letting the parent be null lets size-only runs share the code with report runs.
        if (parent == null) {
            return null;
        }
        return parent.getChild(name);
    }

    static class ReportNode {
        private final Map<String, ReportNode> children = new LinkedHashMap<>();
        /**
         * Sizes are summed per declared type; a name-sorted TreeMap is used because Class has no
         * natural ordering.
         */
        private final Map<Class, Long> sizes = new TreeMap<>(COMPARATOR);
        private final String name;

        ReportNode(String name) {
            this.name = name;
        }

        void registerAmount(Class type, long size) {
            Long currentObject = sizes.get(type);
            long current = (currentObject == null) ? 0 : currentObject;
            sizes.put(type, current + size);
        }

        public void append(StringBuilder sb, String prefix) {

            for(Map.Entry<Class, Long> e : sizes.entrySet()) {
                sb.append(prefix).append("field=").append(name).append(" type ").append(e.getKey()).append(": ").append(e.getValue()).append("\n");
            }

            // Each nesting level indents by one more space.
            String nextPrefix = prefix + " ";
            for(ReportNode child : children.values()) {
                child.append(sb, nextPrefix);
            }
        }

        @NotNull
        public ReportNode getChild(String name) {
            ReportNode child = children.get(name);
            if (child == null) {
                child = new ReportNode(name);
                children.put(name, child);
            }
            return child;
        }

        @Override
        public String toString() {
            return "ReportNode{" +
                "name='" + name + '\'' +
                ", sizes=" + sizes +
                '}';
        }
    }
}
