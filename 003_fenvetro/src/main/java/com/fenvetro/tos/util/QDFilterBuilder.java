/*
 * Pairs a prefix with a naming rule per object type and exposes two ready builders: one names data
 * records by record name, the other names watch list types by lowercased enum name.
 */
package com.fenvetro.tos.util;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.tos.qdext.scanner.WatchList;

/**
 * Subscription filter builders for standard QD objects.
 */
abstract class QDFilterBuilder<T> extends BaseQDFilterBuilder<T> {
    /**
     * Records filter builder
     */
    public static final QDFilterBuilder<DataRecord> RECORD_FILTER = new QDFilterBuilder<>(":") {
        @Override
        protected String getName(DataRecord obj) {
            return obj.getName();
        }
    };

    /**
     * Watch list types filter builder
     */
    public static final QDFilterBuilder<WatchList.Type> WATCH_LIST_TYPE_FILTER =
        new QDFilterBuilder<>("wltype_") {
            @Override
            protected String getName(WatchList.Type obj) {
                // toLowerCase uses the default locale, so the produced name can vary with it.
                return obj.name().toLowerCase();
            }
        };

    protected QDFilterBuilder(String prefix) {
        super(prefix);
    }
}
