package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginingResult;

import java.util.ArrayList;
import java.util.Collection;

import static com.fenvetro.tos.math.MasterSlavePositionMarginingFactory.areMasterAndSlavesEqual;

/**
 * MasterSlavePositionMargining contains full information about underlying instrument for master and slave positions:
 * all positions, custom TOS margining result and DT margining result.
 */
public class MasterSlavePositionMargining extends CompositePositionMargining {

    private final PositionMargining masterMargining;
    private final Collection<PositionMargining> slaveMarginings;
    private final Collection<MarginingResult> slaveResults;

    /**
     * Returns the master unchanged when there are no slaves, or when the only slave is the master
     * object itself. Otherwise the singleton factory builds a composite. slavePms must not be
     * null.
     */
    public static PositionMargining createAsMasterSlave(PositionMargining masterPm, Collection<PositionMargining> slavePms) {
        if (areMasterAndSlavesEqual(masterPm, slavePms) || slavePms.isEmpty()) {
            return masterPm;
        }
        MasterSlavePositionMarginingFactory factory = MasterSlavePositionMarginingFactory.getInstance();
        return factory.getMasterSlaveMarginingResult(masterPm.getAccountMarginContext(), masterPm, slavePms);
    }

    /**
     * All margining instances must be created beforehand and passed to constructor as arguments.
     * Use the factory to create instances.
     *
     * @see MasterSlavePositionMarginingFactory
     */
    protected MasterSlavePositionMargining(MarginableMapping mapping,
        PositionMargining masterPm, Collection<PositionMargining> slavePms,
        Collection<PositionMargining> allPms,
        AccountMarginContext accountMarginContext,
        MarginingResult resultComposite, MarginingResult dtResultComposite) {
        super(accountMarginContext, mapping, allPms, resultComposite, dtResultComposite);
        this.masterMargining = masterPm;
        // The slave collection is copied, so later changes to the caller's collection do not reach
        // this instance.
        this.slaveMarginings = new ArrayList<>(slavePms);
        this.slaveResults = getSubresults(slavePms);
    }

    public PositionMargining getMasterMargining() {
        return masterMargining;
    }

    public MarginingResult getMasterResult() {
        return masterMargining.getResult();
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this instance.
     */
    public Collection<PositionMargining> getSlaveMarginings() {
        return slaveMarginings;
    }

    public Collection<MarginingResult> getSlaveResults() {
        return slaveResults;
    }

}
