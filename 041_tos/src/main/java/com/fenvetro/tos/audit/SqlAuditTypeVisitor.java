/*
 * Visitor over the same 25 audit filter classes as SetParametersAuditTypeVisitor. Here, though,
 * each overload takes only the filter and returns a StringBuilder, with no index and no checked
 * exception. The two interfaces declare their overloads in different orders, which does not affect
 * overload choice.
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

/**
 * A StringBuilder result lets the caller append to it or extend it without first building a new
 * String.
 */
public interface SqlAuditTypeVisitor {

    /**
     * Unlike its counterpart in SetParametersAuditTypeVisitor, no overload here declares
     * SQLException, so an implementation cannot throw checked JDBC errors from these methods
     * without wrapping them.
     */
    StringBuilder visit(CommonAuditFilter commonAuditFilter);

    StringBuilder visit(UserAuditFilter userAuditFilter);

    StringBuilder visit(AccountPropertiesAuditFilter accountPropertiesAuditFilter);

    StringBuilder visit(AccountRunningAuditFilter accountRunningAuditFilter);

    StringBuilder visit(AccountRiskReviewAuditFilter accountRiskReviewAuditFilter);

    StringBuilder visit(RoutingAuditFilter routingAuditFilter);

    /**
     * Overload choice depends only on the declared type, DictionariesAuditFilter, and never on the
     * parameter's name.
     */
    StringBuilder visit(DictionariesAuditFilter commonAuditFilter);

    StringBuilder visit(PermissionsAuditFilter permissionsAuditFilter);

    StringBuilder visit(AssignedRolesAuditFilter assignedRolesAuditFilter);

    StringBuilder visit(AdminMessagingAuditFilter adminMessagingAuditFilter);

    StringBuilder visit(AccountTradeRestrictionsAuditFilter accountTradeRestrictionsAuditFilter);

    StringBuilder visit(FuturesExchangeFeesAuditFilter futuresExchangeFeesAuditFilter);

    StringBuilder visit(CommissionsAuditFilter commissionsAuditFilter);

    StringBuilder visit(FuturesCommissionsAuditFilter futuresCommissionsAuditFilter);

    /**
     * Calls land here only for ForexCommissionsAuditFilter arguments, whatever the parameter is
     * called.
     */
    StringBuilder visit(ForexCommissionsAuditFilter disclosureEditingAuditFilter);

    StringBuilder visit(DisclosureEditingAuditFilter disclosureEditingAuditFilter);

    StringBuilder visit(DisclosurePublishingAuditFilter disclosurePublishingAuditFilter);

    StringBuilder visit(SpanOverrideAuditFilter spanOverrideAuditFilter);

    StringBuilder visit(ConversionRateSnapshotAuditFilter conversionRateSnapshotAuditFilter);

    StringBuilder visit(OvernightRateAuditFilter overnightRateAuditFilter);

    StringBuilder visit(FinancingProfileAuditFilter financingProfileAuditFilter);

    StringBuilder visit(AutoLiquidationFilter autoLiquidationFilter);

    StringBuilder visit(NotificationConfigFilter notificationConfigFilter);

    StringBuilder visit(AutolockAuditFilter autolockAuditFilter);

    /**
     * A new filter class needs an overload added here, matched by one in
     * SetParametersAuditTypeVisitor.
     */
    StringBuilder visit(SchwMigrationAuditFilter schwMigrationAuditFilter);
}
