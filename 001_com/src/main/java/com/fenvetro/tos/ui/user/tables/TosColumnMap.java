/*
 * Map of columns by name that also converts a study or script name into a column name through a
 * given function, which is the identity function by default.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.EntityColumn;

import java.util.HashMap;
import java.util.function.Function;

public class TosColumnMap<T extends EntityColumn<?>> extends HashMap<String, T> {

    private static final long serialVersionUID = 8997308260710998935L;

    private final Function<String, String> studyToColumnNameFunction;

    public TosColumnMap() {
        this(Function.identity());
    }

    public TosColumnMap(Function<String, String> studyToColumnNameFunction) {
        this.studyToColumnNameFunction = studyToColumnNameFunction;
    }

    public String convertStudyToColumnName(String scriptName) {
        // With the default identity function, "abc" comes back as "abc".
        return studyToColumnNameFunction.apply(scriptName);
    }

}
