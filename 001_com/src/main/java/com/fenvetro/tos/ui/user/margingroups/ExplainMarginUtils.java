/*
 * Stateless helpers that gather position marginings from an action context and file them into an
 * ExplainMarginingMap by explain-margin type and account. For each header entity, the account is
 * resolved once and the marginings of its marginable positions are flattened into one list.
 * Marginings the caller's predicate rejects are dropped, and each remaining one goes to
 * processMargining. processMargining recursively unwraps composite marginings and adds each leaf
 * that has a context once for every explain type its result class maps to.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.CompositePositionMargining;
import com.fenvetro.tos.math.MasterSlavePositionMargining;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.tda.margin.PresentationTDAPMMarginingResult;
import com.fenvetro.tos.tda.margin.TDAPMMarginingResult;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ExplainMarginUtils {

    private static final Logging log = Logging.getLogging(ExplainMarginUtils.class);

    @SuppressWarnings("rawtypes")
    public static final Predicate<PositionMargining> SKIP_POSITION_MARGINING_PREDICATE = pm ->
            (pm.getResult() instanceof TDAPMMarginingResult || pm.getResult() instanceof PresentationTDAPMMarginingResult)
                    && pm.getPositionMarginContext().isEmpty();


    /**
     * Static utility; no instances.
     */
    private ExplainMarginUtils() {}

    /**
     * Collects position marginings for {@link ExplainMarginType}, then groups by margining type for each account
     */
    @NotNull
    public static ExplainMarginingMap extractPositionMarginingsMap(@NotNull ActionContext actionContext,
                                                                   @NotNull Predicate<PositionMargining> skipPositionMargining) {

        final ExplainMarginingMap result = new ExplainMarginingMap();

        final ContextDescriptor cd = actionContext.getContextDescriptor();
        for (PositionHeaderEntity phe : extractHeaderEntities(actionContext)) {
            // One account lookup per header entity, shared by all of that entity's marginings.
            final Account account = phe.getAccount(cd);
            // The skip predicate is tested only on these top-level marginings. Submarginings of
            // composites are not filtered by it, though processMargining still drops any leaf with
            // an empty context.
            extractPositionMarginings(phe, cd).stream()
                    .filter(skipPositionMargining.negate())
                    .forEach(pm -> processMargining(result, account, pm, ""));

        }
        return result;
    }

    @NotNull
    public static List<PositionMargining> extractPositionMarginings(@NotNull PositionHeaderEntity phe,
                                                                    ContextDescriptor cd) {
        // Each marginable position can contribute several marginings. All of them are concatenated
        // in position order.
        return phe.getMarginablePositions(cd)
                .stream()
                .map(phe::getPositionMarginingsByPosition)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public static void processMargining(@NotNull ExplainMarginingMap result, Account account,
                                        @NotNull PositionMargining margining, String extraExplanation) {

        if (margining instanceof CompositePositionMargining) {
            // Plain composites pass an empty title to their children. Master-slave composites pass
            // a title built from the symbols.
            String title = "";
            Collection<PositionMargining> submarginings;

            // Both composite kinds are flattened into a single collection of submarginings
            // to process them in the single cycle.
            if (margining instanceof MasterSlavePositionMargining) {
                MasterSlavePositionMargining composite = (MasterSlavePositionMargining) margining;
                submarginings = composite.getSlaveMarginings();
                title = getCompositeTitle(composite);
            } else {
                CompositePositionMargining composite = (CompositePositionMargining) margining;
                submarginings = composite.getSubmarginings();
            }

            // The caller's extraExplanation is replaced by this composite's title rather than
            // appended, and nesting at any depth is unwrapped. For master-slave composites, only
            // the slaves are recursed into, while the master contributes only its symbol to the
            // title.
            for (PositionMargining submargining: submarginings) {
                processMargining(result, account, submargining, title);
            }
            return;
        }

        // skip PositionMarginings with no context
        if (margining.getPositionMarginContext().isEmpty()) {
            return;
        }

        MarginingResult marginingResult = margining.getResult();
        // One result class may map to several explain types, and the margining is then added once
        // under each of them.
        Set<ExplainMarginType> types = ExplainMarginType.findByClass(marginingResult.getClass());
        if (types.isEmpty()) {
            // An unmapped result class is logged and skipped, not treated as an error.
            log.warn("No explain margin type for class: " + marginingResult.getClass());
            return;
        }

        for (ExplainMarginType type : types) {
            result.add(type, margining, account, extraExplanation);
        }
    }

    public static String getCompositeTitle(MasterSlavePositionMargining margining) {
        String titleBeginning;
        // The format is chosen by slave count: the two-instrument variant is used when there is
        // more than one slave. The master symbol fills the format, and the slave symbols are
        // appended, joined by ", ".
        String format = margining.getSlaveMarginings().size() > 1
                ? PositionExplainMarginActionItem.COMPOSE_TITLE_TWO_INSTR
                : PositionExplainMarginActionItem.COMPOSE_TITLE;
        titleBeginning = String.format(format, margining.getMasterMargining().getUnderlyingSymbol());
        return titleBeginning + margining.getSlaveMarginings().stream()
                .map(PositionMargining::getUnderlyingSymbol).collect(Collectors.joining(", "));
    }

    @NotNull
    public static Collection<PositionHeaderEntity> extractHeaderEntities(@NotNull ActionContext actionContext) {
        return actionContext.getPositionHeaderEntities();
    }

}
