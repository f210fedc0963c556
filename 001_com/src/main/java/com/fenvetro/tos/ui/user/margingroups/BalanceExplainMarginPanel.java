/*
 * Scenario-based margin panel tied to one instrument. Its factory names the component and
 * initializes it with the explain-margin entities. The table model is chosen by margin type: an
 * RBM scenarios model or a TDAML_PM balance model, both built for the panel's instrument.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;

public class BalanceExplainMarginPanel extends ScenarioBasedMarginPanel {

    private final Instrument instrument;

    protected BalanceExplainMarginPanel(ContextDescriptor cd, ExplainMarginType type, Instrument instrument) {
        super(cd, type, true);
        this.instrument = instrument;
    }

    /**
     * init is called only after the constructor has stored the instrument, so anything init
     * triggers already sees it.
     */
    public static BalanceExplainMarginPanel create(ContextDescriptor cd, Collection<ExplainMarginEntity> positionMarginings,
                                                   ExplainMarginType type, Instrument instrument) {
        final BalanceExplainMarginPanel instance = UIName.set(
                new BalanceExplainMarginPanel(cd, type, instrument),
                "BalanceExplainMarginPanel.1"
        );
        instance.init(positionMarginings);
        return instance;
    }

    @Override
    protected AbstractScenariosTableModel<? extends MarginingResult> createTableModel(ContextDescriptor cd,
                                                                                      PositionMargining positionMargining) {
        switch (type) {
            case RBM:
                return RBMScenariosTableModel.createInstance(cd, positionMargining, instrument);
            case TDAML_PM:
                return TDAPMBalanceTableModel.createInstance(cd, positionMargining, instrument);
            default:
                // Only RBM and TDAML_PM are supported; any other type fails here when the table
                // model is requested.
                throw new IllegalArgumentException("Unsupported scenarios type: " + type.name());
        }
    }

}
