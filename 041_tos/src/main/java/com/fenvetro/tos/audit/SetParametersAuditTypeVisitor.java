/*
 * Visitor over audit filter classes, with one visit overload for each class, 25 in all. Each
 * overload takes a running field index and returns an int, and that int-in, int-out shape lets a
 * caller feed each result into the next visit. It covers the same 25 filter classes as
 * SqlAuditTypeVisitor, so the two interfaces must change together.
 */
package com.fenvetro.tos.audit;

import com.fenvetro.tos.audit.filters.AccountPropertiesAuditFilter;
import com.fenvetro.tos.audit.filters.AccountRiskReviewAuditFilter;
import com.fenvetro.tos.audit.filters.AccountRunningAuditFilter;
import com.fenvetro.tos.audit.filters.AccountTradeRestrictionsAuditFilter;
import com.fenvetro.tos.audit.filters.AdminMessagingAuditFilter;
import com.fenvetro.tos.audit.filters.AssignedRolesAuditFilter;
import com.fenvetro.tos.audit.filters.AutoLiquidationFilter;
import com.fenvetro.tos.audit.filters.AutolockAuditFilter;
import com.fenvetro.tos.audit.filters.CommissionsAuditFilter;
import com.fenvetro.tos.audit.filters.CommonAuditFilter;
import com.fenvetro.tos.audit.filters.ConversionRateSnapshotAuditFilter;
import com.fenvetro.tos.audit.filters.DictionariesAuditFilter;
import com.fenvetro.tos.audit.filters.DisclosureEditingAuditFilter;
import com.fenvetro.tos.audit.filters.DisclosurePublishingAuditFilter;
import com.fenvetro.tos.audit.filters.FinancingProfileAuditFilter;
import com.fenvetro.tos.audit.filters.ForexCommissionsAuditFilter;
import com.fenvetro.tos.audit.filters.FuturesCommissionsAuditFilter;
import com.fenvetro.tos.audit.filters.FuturesExchangeFeesAuditFilter;
import com.fenvetro.tos.audit.filters.NotificationConfigFilter;
import com.fenvetro.tos.audit.filters.OvernightRateAuditFilter;
import com.fenvetro.tos.audit.filters.PermissionsAuditFilter;
import com.fenvetro.tos.audit.filters.RoutingAuditFilter;
import com.fenvetro.tos.audit.filters.SchwMigrationAuditFilter;
import com.fenvetro.tos.audit.filters.SpanOverrideAuditFilter;
import com.fenvetro.tos.audit.filters.UserAuditFilter;

import java.sql.SQLException;

/**
 * Java picks an overload from the argument's static type, so a caller holding only a supertype
 * reference cannot reach these specific methods directly; the concrete filter has to call visit
 * with this.
 */
public interface SetParametersAuditTypeVisitor {

    /**
     * AuditFilters keeps its common filter in a field of its own, apart from the additional-filter
     * list, and this overload takes that object.
     */
    int visit(CommonAuditFilter commonAuditFilter, int fieldIdx) throws SQLException;

    int visit(UserAuditFilter userAuditFilter, int fieldIdx) throws SQLException;

    /**
     * Every method declares the checked SQLException, so callers must catch it or rethrow it.
     */
    int visit(AccountRunningAuditFilter accountRunningAuditFilter, int fieldIdx) throws SQLException;

    int visit(AccountPropertiesAuditFilter accountPropertiesAuditFilter, int fieldIdx) throws SQLException;

    int visit(AccountRiskReviewAuditFilter accountRiskReviewAuditFilter, int fieldIdx) throws SQLException;

    int visit(RoutingAuditFilter routingAuditFilter, int fieldIdx) throws SQLException;

    int visit(DictionariesAuditFilter dictionariesAuditFilter, int fieldIdx) throws SQLException;

    int visit(PermissionsAuditFilter permissionsAuditFilter, int fieldIdx) throws SQLException;

    int visit(AssignedRolesAuditFilter assignedRolesAuditFilter, int fieldIdx) throws SQLException;

    int visit(AdminMessagingAuditFilter adminMessagingAuditFilter, int fieldIdx) throws SQLException;

    /**
     * The returned int is the only value that flows back through this interface.
     */
    int visit(AccountTradeRestrictionsAuditFilter accountTradeRestrictionsAuditFilter, int fieldIdx) throws SQLException;

    int visit(FuturesExchangeFeesAuditFilter futuresExchangeFeesAuditFilter, int fieldIdx) throws SQLException;

    int visit(CommissionsAuditFilter commissionsAuditFilter, int fieldIdx) throws SQLException;

    int visit(FuturesCommissionsAuditFilter futuresCommissionsAuditFilter, int fieldIdx) throws SQLException;

    int visit(ForexCommissionsAuditFilter forexCommissionsAuditFilter, int fieldIdx) throws SQLException;

    int visit(DisclosureEditingAuditFilter disclosureEditingAuditFilter, int fieldIdx) throws SQLException;

    int visit(DisclosurePublishingAuditFilter disclosurePublishingAuditFilter, int fieldIdx) throws SQLException;

    int visit(SpanOverrideAuditFilter spanOverrideAuditFilter, int fieldIdx) throws SQLException;

    int visit(ConversionRateSnapshotAuditFilter conversionRateSnapshotAuditFilter, int fieldIdx) throws SQLException;

    int visit(OvernightRateAuditFilter overnightRateAuditFilter, int fieldIdx) throws SQLException;

    int visit(FinancingProfileAuditFilter financingProfileAuditFilter, int fieldIdx) throws SQLException;

    int visit(AutoLiquidationFilter autoLiquidationFilter, int fieldIdx) throws SQLException;

    /**
     * This parameter is named filter rather than after its type, but parameter names play no part
     * in overload choice.
     */
    int visit(NotificationConfigFilter filter, int fieldIdx) throws SQLException;

    int visit(AutolockAuditFilter autolockAuditFilter, int fieldIdx) throws SQLException;

    /**
     * No overload has a default body. A new filter class therefore needs a new method here and in
     * every implementation, plus its counterpart in SqlAuditTypeVisitor.
     */
    int visit(SchwMigrationAuditFilter schwMigrationAuditFilter, int fieldIdx) throws SQLException;
}
