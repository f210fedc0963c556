package com.fenvetro.tos.util;

import com.fenvetro.qd.SubscriptionFilter;
import com.fenvetro.tos.qdext.MarketFieldRecord;

import java.util.regex.Pattern;

/**
 * BaseQDFilterBuilder helps to build composite filters using the list of objects and their names.
 */
public abstract class BaseQDFilterBuilder<T> {
    /**
     * The characters ! & , : are operators in a composite filter spec, so names that contain them
     * must be escaped.
     */
    private static final Pattern QUOTE_NAME_PATTERN = Pattern.compile("([!&,:])");
    /**
     * The "~" prefix marks each term as a record-type filter on the record's name.
     */
    public static final BaseQDFilterBuilder<MarketFieldRecord> RECORD_TYPE_FILTER = new BaseQDFilterBuilder<MarketFieldRecord>("~") {
        @Override
        public String getName(MarketFieldRecord obj) {
            return obj.getName();
        }
    };

    private final String prefix;

    protected BaseQDFilterBuilder(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Creates a filter by specifying the objects to include and their names.
     *
     * @param obj the mandatory object.
     * @param objs the optional array of objects.
     * @return newly created filter.
     */
    public SubscriptionFilter createFilter(T obj, @SuppressWarnings("unchecked") T... objs) {
        // The spec has the form "~A,~B" with one prefixed term per object, and an empty objs gives
        // a single term.
        StringBuilder sb = new StringBuilder();
        sb.append(prefix).append(quoteName(obj));
        for (T o : objs)
            sb.append(",").append(prefix).append(quoteName(o));
        final String spec = sb.toString();
        return BaseQDUtil.createCompositeFilter(spec);
    }

    private String quoteName(T obj) {
        String name = getName(obj);
        // Each special character is wrapped in brackets, for example "A,B" becomes "A[,]B", so it
        // is matched literally.
        name = QUOTE_NAME_PATTERN.matcher(name).replaceAll("[$1]");
        return name;
    }

    protected abstract String getName(T obj);
}
