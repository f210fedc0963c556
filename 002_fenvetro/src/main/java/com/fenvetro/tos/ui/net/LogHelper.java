package com.fenvetro.tos.ui.net;

import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.util.BaseValidationUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Helper for formatting methods, parameters and results for logging
 */
public class LogHelper {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

    /**
     * Opening and closing pairs; trim keeps the closing character when a string is wrapped by one
     * of them.
     */
    private static final char[][] BRACERS = {
        {'(', ')'}, {'{', '}'}, {'[', ']'}, {'<', '>'}, {'\'', '\''}, {'"', '"'}
    };

    public static String trim(Object o, int max) {
        return trim(o, max, "");
    }

    /**
     * Serialize an object to string and in case the length of the string obtained exceeds maximum length
     * trim the serialized string to max symbols and append ellipsis.
     * If the string obtained starts from one of the symbols: '(', '{', '[', '<', '\'', '"' then cuts the string
     * to the 'max' symbol and append ellipses and the tailing symbol depending on which symbol the string starts with
     *
     * @param o   Parameter to serialize to string
     * @param max Maximum length of the obtained string
     * @param methodName name of the method used to look up the collection size threshold
     * @return String as serialized object
     */

    public static String trim(Object o, int max, @Nullable String methodName) {
        String s;
        if (o == null) s = "null";
        else if (o.getClass().isArray()) {
            int j = 0;
            // Lengths are kept for at most 16 dimensions; deeper levels print as "[]".
            int[] dims = new int[16];
            Object p = o;
            Class c = p.getClass();
            while (c.isArray()) {
                if (j < dims.length) {
                    dims[j] = p == null ? -1 : Array.getLength(p);
                }
                // Descends through element 0 only. Example: int[0][] prints "int[0][]", because an
                // empty level leaves nothing to measure below it.
                p = p != null && Array.getLength(p) != 0 ? Array.get(p, 0) : null;
                c = c.getComponentType();
                j++;
            }
            // Arrays are printed as element type and lengths, never as contents.
            StringBuilder sb = new StringBuilder(tail(c.getName()));
            for (int k = 0; k < j; k++) {
                if (k < dims.length && dims[k] >= 0) {
                    sb.append('[').append(dims[k]).append(']');
                } else {
                    sb.append("[]");
                }
            }
            s = sb.toString();
        } else if (Collection.class.isAssignableFrom(o.getClass()) && ((Collection) o).size() > calcMaxThreshold(methodName)) {
            Iterator iter = ((Collection) o).iterator();
            s = o.getClass().getCanonicalName() + "[" + (iter.hasNext() ? String.valueOf(iter.next()) : "") + ", " + (iter.hasNext() ? String.valueOf(iter.next()) : "") + "...](" + ((Collection) o).size() + ")";
        } else {
            s = o.toString();
        }

        // The result is exactly max characters. With max 10, "(abcdefghij)" becomes "(abcde...)"
        // and "abcdefghijkl" becomes "abcdefg...".
        if (s.length() > max) {
            char c0 = s.charAt(0);
            char c1 = s.charAt(s.length() - 1);
            // Scans the pairs backwards; i ends at -1 when no pair matches both ends.
            int i = BRACERS.length;
            while (--i >= 0)
                if (c0 == BRACERS[i][0] && c1 == BRACERS[i][1]) break;
            if (i >= 0)
                s = s.substring(0, max - 4) + "..." + c1;
            else
                s = s.substring(0, max - 3) + "...";
        }
        return s;
    }

    public static Object trimResponse(RequestEssence o) {
        // Results of methods registered through addMaskedResponse are force-masked.
        boolean forceMask = o.getMethod()!=null && MASKED_RESPONSE.contains(o.getMethod().getMethodKey());
        return trimWithMask(o.getResult(), forceMask);
    }

    public static Object trimWithMask(Object o) {
        return trimWithMask(o, false);
    }

    /**
     * Every branch ends in a trim to 50 characters. Arrays become lists so each element is masked
     * instead of being summarised by type.
     */
    public static Object trimWithMask(Object o, boolean forceMask) {
        if (o != null) {
            if (o instanceof Collection)
                return trim(maskCollection((Collection<?>) o, forceMask), 50);
            else if (o.getClass().isArray()) {
                List<Object> maskedData = arrayToList(o);

                return trim(maskCollection(maskedData, forceMask), 50);
            } else return trim(processParameter(o, new StringBuilder(), forceMask).toString(), 50);
        }
        return trim(null, 50);
    }

    private static List<Object> arrayToList(Object array) {
        int length = Array.getLength(array);
        List<Object> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }

    private static Collection<String> maskCollection(Collection<?> source, boolean forceMask) {
        List<String> result = new ArrayList<>(source.size());

        for (Object item : source) {
            result.add(processParameter(item, new StringBuilder(), forceMask).toString());
        }

        return result;
    }

    /**
     * Keeps the last two dot-separated segments: "java.lang.String" gives "lang.String", and a
     * name without dots such as "int" is unchanged.
     */
    public static String tail(String s) {
        return s.substring(s.lastIndexOf('.', s.lastIndexOf('.') - 1) + 1);
    }

    /**
     * Array types print as their element type plus one "[]" per dimension, e.g. String[][] gives
     * "lang.String[][]".
     */
    public static String args(Class[] args) {
        if (args == null || args.length == 0) return "()";
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                sb.append(", ");
            Class c = args[i];
            int j = 0;
            while (c.isArray()) {
                c = c.getComponentType();
                j++;
            }
            sb.append(tail(c.getName()));
            while (--j >= 0) {
                sb.append("[]");
            }
        }
        sb.append(')');
        return sb.toString();
    }

    public static String params(Object[] params) {
        return params(params, null);
    }

    /**
     * Creates String for logging the given params, masking those registered for the given method
     *
     * @param params params
     * @param method the invoked method, may be null
     * @return String represented params
     */

    public static String params(Object[] params, BeanMethod method) {
        String methodName = null;
        if (method != null) {
            // tail keeps "Bean.method", e.g. "a.b.Orders.place" gives "Orders.place"; this name
            // selects the threshold property.
            methodName = tail(method.getBeanDescriptor().getBeanName() + "." + method.getMethodName());
        }
        if (params == null || params.length == 0)
            return "()";
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0)
                sb.append(", ");
            Object p = params[i];
            // Null parameters print "null" and skip both masking rules.
            if (p == null) sb.append("null");
            else {
                boolean forceMask = false;
                if (method != null && MASKED.containsKey(method.getMethodKey()))
                    forceMask = MASKED.get(method.getMethodKey()).contains(i);
                // FULL_MASK replaces the value with "*****" before formatting, so the value itself
                // never reaches the strategy.
                if (method != null && FULL_MASK.containsKey(method.getMethodKey()) && FULL_MASK.get(method.getMethodKey()).contains(i)) {
                    p = "*****";
                }
                processParameter(p, sb, forceMask, methodName);
            }
        }
        sb.append(')');
        return sb.toString();
    }

    private static final String PARAM_LENGTH_KEY_PATTERN = "connectivity.log.%s.params.threshold";
    private static final int DEFAULT_PARAMS_THRESHOLD = 1000;

    /**
     * Reads the system property "connectivity.log.<method>.params.threshold", e.g. for
     * "Orders.place"; a missing or non-integer value yields 1000.
     */
    private static int calcMaxThreshold(String methodName) {
        String key = "";
        if (methodName != null) {
            key = methodName;
        }

        return Integer.getInteger(String.format(PARAM_LENGTH_KEY_PATTERN, key), DEFAULT_PARAMS_THRESHOLD);
    }

    private static StringBuilder processParameter(Object p, StringBuilder sb, boolean forceMask) {
        return processParameter(p, sb, forceMask, null);
    }

    /**
     * The default throws on first use, so a real strategy must be assigned before any parameter
     * that is not an array or a Date is logged.
     */
    public static ParameterAppendStrategy parameterAppendStrategy = new ParameterAppendStrategy() {
        public String maskParameter(Object parameter) {
            throw new UnsupportedOperationException("parameterAppendStrategy not set");
        }
    };

    private static StringBuilder processParameter(Object p, StringBuilder sb, boolean forceMask, String methodName) {
        if (p == null) return sb.append("null");
        Class c = p.getClass();
        if (c.isArray()) {
            int j = 0;
            int[] dims = new int[16];
            while (c.isArray()) {
                if (j < dims.length)
                    dims[j] = p == null ? -1 : Array.getLength(p);
                p = p != null && Array.getLength(p) != 0 ? Array.get(p, 0) : null;
                c = c.getComponentType();
                j++;
            }
            sb.append(tail(c.getName()));
            for (int k = 0; k < j; k++) {
                if (k < dims.length && dims[k] >= 0) {
                    sb.append('[').append(dims[k]).append(']');
                } else {
                    sb.append("[]");
                }
            }
        } else {
            // Dates are formatted day first with a two-digit year and are never masked or passed
            // to the strategy.
            if (p instanceof Date) return sb.append(sdf.format((Date) p));
            else {
                String maskedParameter = parameterAppendStrategy.maskParameter(p);
                // A non-null result from the strategy wins over forceMask.
                if (maskedParameter != null) return sb.append(maskedParameter);
                else if (forceMask) {
                    if (p instanceof Collection)
                        sb.append(trim(maskCollection((Collection<?>) p, true), DEFAULT_PARAMS_THRESHOLD, methodName));
                    else
                        sb.append(BaseValidationUtils.mask(p.toString()));
                } else sb.append(trim(p, 50, methodName));
            }
        }
        return sb;
    }

    public static String method(Method method) {
        return tail(method.getDeclaringClass().getName()) + "." + method.getName() + args(method.getParameterTypes());
    }

    public static String method(Method method, Object[] params) {
        return tail(method.getDeclaringClass().getName()) + "." + method.getName() + params(params);
    }

    public static String streamStats(long delta_time, int sent_serial_size, int received_serial_size) {
        // Truncates rather than rounds: 12345 ms, 100 and 200 give "[12.3s 100b 200b]".
        return "[" + (delta_time / 1000) + "." + ((delta_time / 100) % 10) + "s " + sent_serial_size + "b " + received_serial_size + "b]";
    }

    /**
     * Keyed by getMethodKey(); each set holds zero-based parameter indexes. Registering the same
     * method again replaces its set.
     */
    private final static Map<Integer, Set<Integer>> MASKED = new HashMap<>();
    private final static Map<Integer, Set<Integer>> FULL_MASK = new HashMap<>();
    private final static Set<Integer> MASKED_RESPONSE = new HashSet<>();


    /**
     * Add a method to the internal registry that will be masked when being logged
     *
     * @param method              the method to be masked (will be statically verified by compiler)
     * @param maskedMethodNumbers the parameters to be masked for this method
     */
    protected static void addMaskedMethods(BeanMethod method, int... maskedMethodNumbers) {
        MASKED.put(method.getMethodKey(), methodList(maskedMethodNumbers));
    }

    /**
     * Add a method to the internal registry whose parameters will be fully hidden when being logged
     *
     * @param method              the method to be masked (will be statically verified by compiler)
     * @param maskedMethodNumbers the parameters to be hidden for this method
     */
    protected static void addFullMask(BeanMethod method, int... maskedMethodNumbers) {
        FULL_MASK.put(method.getMethodKey(), methodList(maskedMethodNumbers));
    }

    /**
     * Add a method to the internal registry whose result will be masked when being logged
     *
     * @param method              the method to be masked (will be statically verified by compiler)
     */
    protected static void addMaskedResponse(BeanMethod method) {
        MASKED_RESPONSE.add(method.getMethodKey());
    }

    private static Set<Integer> methodList(int... methods) {
        Set<Integer> result = new HashSet<>();
        for (int method : methods) {
            result.add(method);
        }
        return result;
    }

}
