/*
 * Defines typed, named report parameters as constants. Each one pairs a name with the exact Java
 * class its value must have. Every instance is added in its constructor to a static registry,
 * which lets ofName look a descriptor up by name. Equality and hashing use only the name and
 * class, so descriptors act as map keys in ReportParams and equal ones collapse to one registry
 * entry.
 */
package com.fenvetro.tos.forex.htmlreports.params;

import com.fenvetro.tos.forex.htmlreports.ReportDef;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class ReportParamDescriptor<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 2938889456668622347L;

    // registry of all created descriptors, lazily created by the constructor
    private static volatile Collection<ReportParamDescriptor<?>> allParams;

    /**
     * Each constant registers itself while the class initializes, so a constant added here becomes
     * findable through ofName with no further step.
     */
    public static final ReportParamDescriptor<ReportDef.Type> REPORT_TYPE = new ReportParamDescriptor<>("report_type", ReportDef.Type.class);
    public static final ReportParamDescriptor<String> ACCOUNT_ID = new ReportParamDescriptor<>("account_id", String.class);
    public static final ReportParamDescriptor<ReportDateParam> START_DATE = new ReportParamDescriptor<>("start_date", ReportDateParam.class);
    public static final ReportParamDescriptor<ReportDateParam> END_DATE = new ReportParamDescriptor<>("end_date", ReportDateParam.class);
    public static final ReportParamDescriptor<String> VENDOR = new ReportParamDescriptor<>("vendor", String.class);
    public static final ReportParamDescriptor<String> SIMPLE_CSS = new ReportParamDescriptor<>("simple_css", String.class);
    public static final ReportParamDescriptor<String> AUTH_TOKEN = new ReportParamDescriptor<>("auth_token", String.class);
    public static final ReportParamDescriptor<Long> AUTH_TIME = new ReportParamDescriptor<>("auth_time", Long.class);
    public static final ReportParamDescriptor<String> AUTH_LOGIN = new ReportParamDescriptor<>("auth_login", String.class);
    /**
     * ReportParams checks the exact class, so values for these array parameters must be String[]
     * instances.
     */
    public static final ReportParamDescriptor<String[]> LOG_MODE = new ReportParamDescriptor<>("logMode", String[].class);
    public static final ReportParamDescriptor<String[]> YEARLY = new ReportParamDescriptor<>("yearly", String[].class);

    private final String paramName;
    private final Class<T> paramValueClass;

    /**
     * The registry is created on the first constructor call, using double-checked locking on the
     * volatile field so it is built only once. Its set is backed by a ConcurrentHashMap, so
     * concurrent adds do not need the lock.
     */
    private ReportParamDescriptor(String paramName, Class<T> paramValueClass) {
        this.paramName = paramName;
        this.paramValueClass = paramValueClass;
        if (allParams == null) {
            synchronized (ReportParamDescriptor.class) {
                if (allParams == null) {
                    allParams = Collections.newSetFromMap(new ConcurrentHashMap<>());
                }
            }
        }
        // The fields are assigned before this line because adding to the set computes hashCode
        // from paramName and paramValueClass.
        allParams.add(this);
    }

    public Class<T> getParamValueClass() {
        return paramValueClass;
    }

    public String getParamName() {
        return paramName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReportParamDescriptor<?> that = (ReportParamDescriptor<?>) o;
        if (!paramName.equals(that.paramName)) return false;
        return paramValueClass.equals(that.paramValueClass);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, which keeps the equals/hashCode
        // contract.
        int result = paramName.hashCode();
        result = 31 * result + paramValueClass.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ReportParamDescriptor{" +
                "name='" + paramName + '\'' +
                ", class=" + paramValueClass +
                '}';
    }

    /**
     * Scans the registry in linear time and matches on the name only. For example,
     * ofName("end_date") returns END_DATE, and any unknown name throws IllegalArgumentException.
     */
    public static ReportParamDescriptor<?> ofName(String name) {
        for (ReportParamDescriptor<?> param : allParams) {
            if (param.getParamName().equals(name)) {
                return param;
            }
        }
        throw new IllegalArgumentException("Cannot find param element with name:" + name);
    }
}
