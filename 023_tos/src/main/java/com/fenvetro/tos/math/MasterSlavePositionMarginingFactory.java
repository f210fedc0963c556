/*
 * Builds margining composites for one master position margining and its slaves, and wraps them in
 * a MasterSlavePositionMargining. getMasterSlaveMarginingResult gathers results, DT results and
 * mappings with the master always first. It builds one mapping factory from those mappings and
 * uses it for both the result composite and the DT composite. The span composite step relies on
 * that master-first order to separate index 0 from the rest. Callers obtain the factory only
 * through the shared INSTANCE.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * MasterSlavePositionMarginingFactory contains methods to calculate custom TOS Span margining result for
 * all positions and DT margining result.
 */
public class MasterSlavePositionMarginingFactory extends CompositePositionMarginingFactory {

    /**
     * The single shared instance; this class declares no fields of its own, so all callers can
     * share it.
     */
    private static final MasterSlavePositionMarginingFactory INSTANCE = new MasterSlavePositionMarginingFactory();

    public static MasterSlavePositionMarginingFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE, reached through getInstance, is the only instance.
     */
    private MasterSlavePositionMarginingFactory() {
    }

    /**
     * Collects all sub-marginings into a list.
     */
    private static Collection<PositionMargining> collectAllSubmarginings(PositionMargining masterPm, Collection<PositionMargining> slavePms) {
        // The master comes first, then the slaves in the collection's iteration order; a slave
        // that is the master object itself appears twice.
        Collection<PositionMargining> allPms = new ArrayList<>();
        allPms.add(masterPm);
        allPms.addAll(slavePms);
        return allPms;
    }

    /**
     * Creates and fills in a MasterSlavePositionMargining
     */
    public MasterSlavePositionMargining getMasterSlaveMarginingResult(AccountMarginContext amc,
        PositionMargining masterPm, Collection<PositionMargining> slavePms)
    {
        // Built before the shortcut because both branches pass the full list to the constructor.
        Collection<PositionMargining> allPms = collectAllSubmarginings(masterPm, slavePms);
        // shortcut for a single master
        if (areMasterAndSlavesEqual(masterPm, slavePms)) {
            // With exactly one slave that is the master instance, no composite is built: the
            // master's own mapping, result and DT result are reused.
            return new MasterSlavePositionMargining(
                masterPm.getMarginableMapping(), masterPm, slavePms, allPms, amc,
                masterPm.getResult(), masterPm.getDTResult());
        }

        // Each of these three lists holds the master at index 0 followed by the slaves in the same
        // order, so entry i in each list belongs to the same position margining.
        List<MarginingResult> results = extractResults(masterPm, slavePms);
        List<MarginingResult> dtResults = extractDtResults(masterPm, slavePms);
        List<MarginableComposite> composites = extractMarginableComposites(masterPm, slavePms);

        // One mapping factory serves both composites, so the result and DT result are built over
        // the same mapping.
        MarginableMappingFactory mappingFactory = createMarginableCompositeFactory(composites);

        MarginingResult resultComposite = createComposite(amc.getMarginingContext(), results, composites, mappingFactory);
        MarginingResult dtResultComposite = createComposite(amc.getMarginingContext(), dtResults, composites, mappingFactory);

        return new MasterSlavePositionMargining(
            mappingFactory, masterPm, slavePms, allPms, amc,
            resultComposite, dtResultComposite);
    }

    /**
     * Compares by reference, not equals. It is true only for a one-element slave collection whose
     * element is the master object itself; an empty collection or two slaves give false.
     */
    public static boolean areMasterAndSlavesEqual(PositionMargining master, Collection<PositionMargining> slaves) {
        return slaves.size() == 1 && slaves.iterator().next() == master;
    }

    @Override
    protected MarginingResult createComposite(TosMarginingContext marginingContext,
        List<MarginingResult> results, List<MarginableComposite> composites, MarginableMappingFactory mappingFactory)
    {
        // if no results exists, return an empty composite
        if (results.isEmpty()) {
            // The extractors in this class always add the master's entry, so results is never
            // empty for calls made from this file.
            return createDefaultComposite(results, composites, mappingFactory);
        }
        // do default
        return super.createComposite(marginingContext, results, composites, mappingFactory);
    }

    @Override
    protected SpanMasterSlaveMarginingResult createSpanComposite(TosMarginingContext marginingContext, List<MarginingResult> results) {
        // Index 0 is the master because the extract methods put it first. With a master and two
        // slaves, results has size 3 and subList(1, 3) yields the two slave results.
        TOSMLSpanMarginingResult masterSpanResult = getSpanResult(marginingContext, results.get(0));
        // subList is a view over results, not a copy; the loop below reads it at once.
        List<MarginingResult> slaveResults = results.subList(1, results.size());
        List<TOSMLSpanMarginingResult> slaveSpanResults = new ArrayList<>();
        for (MarginingResult result : slaveResults) {
            slaveSpanResults.add(getSpanResult(marginingContext, result));
        }
        return new SpanMasterSlaveMarginingResult(marginingContext, masterSpanResult, slaveSpanResults);
    }

    /**
     * Extracts and returns margining results.
     */
    private static List<MarginingResult> extractResults(PositionMargining masterMargining, Collection<PositionMargining> slaveMarginings) {
        // The single-argument overload supplies the slaves' results; the master's result is put
        // first so that index 0 matches the other lists.
        List<MarginingResult> results = new ArrayList<>();
        results.add(masterMargining.getResult());
        results.addAll(extractResults(slaveMarginings));
        return results;
    }

    /**
     * Same layout as extractResults but with DT results, master first.
     */
    private static List<MarginingResult> extractDtResults(PositionMargining masterMargining, Collection<PositionMargining> slaveMarginings) {
        List<MarginingResult> results = new ArrayList<>();
        results.add(masterMargining.getDTResult());
        results.addAll(extractDtResults(slaveMarginings));
        return results;
    }

    /**
     * Extracts and returns margining composites.
     */
    protected static List<MarginableComposite> extractMarginableComposites(PositionMargining masterMargining, Collection<PositionMargining> slaveMarginings) {
        // The master mapping comes first, then the slaves' mappings, matching the order of the
        // result lists.
        List<MarginableComposite> composites = new ArrayList<>();
        composites.add(masterMargining.getMarginableMapping());
        composites.addAll(extractMarginableComposites(slaveMarginings));
        return composites;
    }

}
