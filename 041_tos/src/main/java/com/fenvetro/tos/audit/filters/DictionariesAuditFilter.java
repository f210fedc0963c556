/*
 * Holds an optional dictionary type and an optional dictionary name for dictionary audit searches.
 * Each of the two that is non-null is recorded in the inherited specifiedFilters map under a
 * readable label. The has* checks and isDefined test only for null, so an empty name still counts
 * as set. The filter is defined when at least one of the two values is present, and it dispatches
 * itself to the SQL and parameter visitors.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;
import com.fenvetro.tos.enums.DictionaryType;

import java.sql.SQLException;

public class DictionariesAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 7348413264282630349L;

    private final DictionaryType type;
    private final String dictionaryName;

    /**
     * @param type type of user dictionary
     * @param name name of the dictionary
     */
    public DictionariesAuditFilter(DictionaryType type, String name) {
        this.type = type;
        // The type is recorded by its enum constant name, so a constant X is put as "X". A null
        // type adds no entry.
        if (type != null)
            this.specifiedFilters.put("Dictionary Type", type.name());
        this.dictionaryName = name;
        // Only null is skipped here, so an empty name is still recorded and still makes hasName
        // true.
        if (dictionaryName != null)
            this.specifiedFilters.put("Dictionary Name", name);
    }

    public boolean hasName() {
        return dictionaryName != null;
    }

    public boolean hasType() {
        return type != null;
    }

    public DictionaryType getType() {
        return type;
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    @Override
    public StringBuilder accept(SqlAuditTypeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public int accept(SetParametersAuditTypeVisitor visitor, int pos) throws SQLException {
        return visitor.visit(this, pos);
    }

    @Override
    public TypeName getName() {
        return TypeName.DICTIONARIES;
    }

    /**
     * False only when both type and name are null.
     */
    @Override
    public boolean isDefined() {
        return hasType() || hasName();
    }

    @Override
    public String toString() {
        return "DictionariesAuditFilter{" +
                "type=" + type +
                ", dictionaryName='" + dictionaryName + '\'' +
                '}';
    }
}
