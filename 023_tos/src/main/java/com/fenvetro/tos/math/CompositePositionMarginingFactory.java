/*
 * Merges the per-position margining results of several submarginings into one
 * CompositePositionMargining, for both the regular and the DT result. getCompositeMarginingResult
 * takes three parallel lists from the submarginings in iteration order. It builds one
 * MarginableMappingFactory from all their composites, then calls createComposite once for each
 * result list. createComposite picks a strategy from resolveCompositeType: dissections are
 * re-wrapped atom by atom into a MarginingDissectionFactory, span results are collected into a
 * SpanCompositeMarginingResult, and mixed or unresolved kinds take the dissection-based default. A
 * shared instance comes from getInstance, and the protected constructor lets subclasses override
 * the creation steps.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginingDissection;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginingDissectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Creates composite margining result.
 */

class CompositePositionMarginingFactory {

    /**
     * Shared instance; the factory holds no instance fields, so one object serves every caller.
     */
    private static final CompositePositionMarginingFactory INSTANCE = new CompositePositionMarginingFactory();

    public static CompositePositionMarginingFactory getInstance() {
        return INSTANCE;
    }

    protected CompositePositionMarginingFactory() {
        // prevent instantiation
    }

    /**
     * <p>
     * Creates a composite based on a set of position margining items.
     *
     * @param amc specifies margining context.
     * @param submarginings a set of submarginings.
     * @return a composite margining result.
     */
    public CompositePositionMargining getCompositeMarginingResult(AccountMarginContext amc,
        Collection<PositionMargining> submarginings)
    {
        // A single submargining needs no merging, so its own mapping, result and DT result are
        // reused as they are. An empty collection skips this branch: its type resolves to
        // UNDEFINED and it ends up as an empty default composite.
        if (submarginings.size() == 1) {
            PositionMargining margining = submarginings.iterator().next();
            return new CompositePositionMargining(amc, margining.getMarginableMapping(), submarginings,
                margining.getResult(), margining.getDTResult());
        }

        // All three lists are filled in the same iteration order, so index i in each refers to the
        // same submargining. The dissection builders depend on this pairing when they look up
        // composites.get(i).
        List<MarginingResult> results = extractResults(submarginings);
        List<MarginingResult> dtResults = extractDtResults(submarginings);
        List<MarginableComposite> composites = extractMarginableComposites(submarginings);
        MarginableMappingFactory mappingFactory = createMarginableCompositeFactory(composites);

        // The regular and DT lists are merged independently and may resolve to different composite
        // types, but both use the one mapping factory built above.
        MarginingResult resultComposite = createComposite(amc.getMarginingContext(), results, composites, mappingFactory);
        MarginingResult dtResultComposite = createComposite(amc.getMarginingContext(), dtResults, composites, mappingFactory);
        return new CompositePositionMargining(amc, mappingFactory, submarginings, resultComposite, dtResultComposite);
    }

    protected static List<MarginingResult> extractResults(Collection<PositionMargining> submarginings) {
        List<MarginingResult> results = new ArrayList<MarginingResult>(submarginings.size());
        for (PositionMargining margining : submarginings)
            results.add(margining.getResult());
        return results;
    }

    protected static List<MarginingResult> extractDtResults(Collection<PositionMargining> submarginings) {
        List<MarginingResult> results = new ArrayList<MarginingResult>(submarginings.size());
        for (PositionMargining margining : submarginings)
            results.add(margining.getDTResult());
        return results;
    }

    protected static List<MarginableComposite> extractMarginableComposites(Collection<PositionMargining> submarginings) {
        List<MarginableComposite> composites = new ArrayList<MarginableComposite>(submarginings.size());
        for (PositionMargining margining : submarginings)
            composites.add(margining.getComposite());
        return composites;
    }

    /**
     * Adds every submargining composite, in list order, to a single mapping factory; that factory
     * later becomes the mapping of each WrapperAtom.
     */
    protected static MarginableMappingFactory createMarginableCompositeFactory(List<MarginableComposite> composites) {
        MarginableMappingFactory mappingFactory = new MarginableMappingFactory();
        for (MarginableComposite composite : composites)
            mappingFactory.addAll(composite);
        return mappingFactory;
    }

    /**
     * ZERO and NaN results are left out of the vote, and a type is chosen only when all remaining
     * results agree. For SPAN, ZERO, SPAN the set is {SPAN}, so SPAN is returned. For a SPAN plus
     * a MARGINING_DISSECTION, or when every result is ZERO or NaN, the set size is not 1 and
     * UNDEFINED is returned.
     */
    protected static CompositeType resolveCompositeType(Collection<MarginingResult> results) {
        Set<CompositeType> types = EnumSet.noneOf(CompositeType.class);
        for (MarginingResult result : results) {
            CompositeType type = resolveCompositeType(result);
            if (!isGeneralType(type))
                types.add(type);
        }

        return (types.size() == 1) ? types.iterator().next() : CompositeType.UNDEFINED;
    }

    /**
     * Checks run in order and the first match wins; ZERO and NaN are matched by reference, and any
     * other kind falls through to UNDEFINED.
     */
    protected static CompositeType resolveCompositeType(MarginingResult result) {
        if (result == MarginingResult.ZERO) {
            return CompositeType.ZERO;
        } else if (result == MarginingResult.NaN) {
            return CompositeType.NAN;
        } else if (result instanceof MarginingDissection) {
            return CompositeType.MARGINING_DISSECTION;
        } else if (result instanceof SpanMarginingResult) {
            return CompositeType.SPAN;
        } else
            return CompositeType.UNDEFINED;
    }

    /**
     * The list form of resolveCompositeType can only yield MARGINING_DISSECTION, SPAN or
     * UNDEFINED, and UNDEFINED takes the default branch.
     */
    protected MarginingResult createComposite(TosMarginingContext marginingContext, List<MarginingResult> results,
        List<MarginableComposite> composites, MarginableMappingFactory mappingFactory)
    {
        CompositeType type = resolveCompositeType(results);

        switch (type) {
        case MARGINING_DISSECTION:
            return createMarginingDissectionComposite(results, composites, mappingFactory);

        case SPAN:
            return createSpanComposite(marginingContext, results);

        default:
            return createDefaultComposite(results, composites, mappingFactory);
        }
    }

    /**
     * Results that are not dissections, such as ZERO or NaN entries, add nothing here. Each
     * dissection's atoms are appended in result order, paired with the composite at the same
     * index.
     */
    protected MarginingDissectionFactory createMarginingDissectionComposite(List<MarginingResult> results,
        List<MarginableComposite> composites, MarginableMappingFactory mappingFactory)
    {
        MarginingDissectionFactory resultFactory = new MarginingDissectionFactory();
        for (int i = 0; i < results.size(); i++) {
            MarginingResult result = results.get(i);

            if (result instanceof MarginingDissection) {
                MarginableComposite composite = composites.get(i);
                convertDissections(resultFactory, mappingFactory, (MarginingDissection)result, composite);
            }
        }
        return resultFactory;
    }

    /**
     * Every result becomes a TOSML span result in input order, with ZERO and NaN replaced by span
     * zero and NaN results bound to this margining context.
     */
    protected TOSMLSpanMarginingResult createSpanComposite(TosMarginingContext marginingContext, List<MarginingResult> results) {
        List<TOSMLSpanMarginingResult> spanMarginingResults = new ArrayList<TOSMLSpanMarginingResult>();
        for (MarginingResult result : results) {
            TOSMLSpanMarginingResult spanResult = getSpanResult(marginingContext, result);
            spanMarginingResults.add(spanResult);
        }
        return new SpanCompositeMarginingResult(marginingContext, spanMarginingResults);
    }

    /**
     * Used for mixed or unresolved types. As in the dissection branch, only dissection results
     * contribute atoms, so span results in a mixed list do not appear in this composite.
     */
    protected MarginingDissectionFactory createDefaultComposite(List<MarginingResult> results,
        List<MarginableComposite> composites, MarginableMappingFactory mappingFactory)
    {
        MarginingDissectionFactory resultFactory = new MarginingDissectionFactory();
        for (int i = 0; i < results.size(); i++) {
            MarginingResult result = results.get(i);

            if (result instanceof MarginingDissection) {
                MarginableComposite composite = composites.get(i);
                convertDissections(resultFactory, mappingFactory, (MarginingDissection)result, composite);
            }
        }
        return resultFactory;
    }

    private static void convertDissections(MarginingDissectionFactory resultFactory, MarginableMapping mapping,
        MarginingDissection dissection, MarginableComposite composite)
    {
        // Parameters are taken from the dissection being converted only while the factory's size
        // is still zero. Later dissections add entries under those parameters without
        // re-initializing the factory.
        if (resultFactory.size() == 0)
            resultFactory.init(dissection.getParameters());

        for (int i = 0; i < dissection.size(); i++) {
            double quantity = dissection.getQuantity(i);
            double loanAvailable = dissection.getLoanAvailable(i);
            // Each atom is wrapped together with the shared mapping and its source composite, so
            // the merged entry carries the composite it came from.
            WrapperAtom atom = new WrapperAtom(mapping, dissection.getAtom(i), composite);
            resultFactory.add(quantity, loanAvailable, atom);
        }
    }

    protected static TOSMLSpanMarginingResult getSpanResult(TosMarginingContext marginingContext,
        MarginingResult result)
    {
        // ZERO and NaN are swapped for span-typed equivalents. Any other result must already be a
        // TOSMLSpanMarginingResult, because it is cast directly.
        if (result == MarginingResult.ZERO)
            return new SpanZeroMarginingResult(marginingContext);
        else if (result == MarginingResult.NaN)
            return new SpanNanMarginingResult(marginingContext);
        else
            return (TOSMLSpanMarginingResult)result;
    }

    private static boolean isGeneralType(CompositeType type) {
        return type == CompositeType.ZERO || type == CompositeType.NAN;
    }

    /**
     * Classification of a result, used to pick the merge strategy; ZERO and NAN mark the shared
     * constant results.
     */
    protected static enum CompositeType {
        MARGINING_DISSECTION,
        SPAN,
        UNDEFINED,
        ZERO,
        NAN;
    }
}
