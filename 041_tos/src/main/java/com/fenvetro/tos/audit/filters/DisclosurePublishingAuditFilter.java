/*
 * Wraps an optional document title for disclosure-publishing audit searches and dispatches itself
 * to the SQL and parameter visitors. Because isDefined delegates to hasDocumentTitle, a null title
 * and an empty title both leave the filter undefined.
 */
package com.fenvetro.tos.audit.filters;

import com.fenvetro.tos.audit.SetParametersAuditTypeVisitor;
import com.fenvetro.tos.audit.SqlAuditTypeVisitor;

import java.sql.SQLException;

public class DisclosurePublishingAuditFilter extends AdditionalAuditFilter {
    private static final long serialVersionUID = 6855019969814054917L;

    private final String documentTitle;

    /**
     * @param documentTitle document name to search or null
     */
    public DisclosurePublishingAuditFilter(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public boolean hasDocumentTitle() {
        return documentTitle != null && !documentTitle.isEmpty();
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    /**
     * A null or "" title makes this false, since hasDocumentTitle requires at least one character.
     */
    @Override
    public boolean isDefined() {
        return hasDocumentTitle();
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
        return TypeName.DISCLOSURES_PUBLISHING;
    }
}
