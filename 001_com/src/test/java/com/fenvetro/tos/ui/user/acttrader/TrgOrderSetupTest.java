package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.enums.PriceLink.OffsetMode;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TrgOrderSetupTest {

    /**
     * Percent offset mode chosen before any instrument resolves: the offset is shown and edited in
     * the percent format, not rounded to two places of a price adjustment.
     */
    @Test
    void aPercentOffsetBeforeAnInstrumentKeepsThePercentFormat() throws Exception {
        ContextDescriptor cd = new ContextDescriptor();
        ATConfigurationModel.initKey(cd, null);
        TrgOrderSetup setup = ATConfigurationModel.KEY.getValue(cd).getTrgOrderSetup(0, 0);

        setup.setOffsetValue(0.0525);
        setup.setOffsetMode(OffsetMode.PERCENT);

        FormattedPriceUpDownModel model = setup.getOffsetModel();
        assertEquals(DoubleFormat.PERCENT_CHANGE.format(0.0525), model.valueToEdit(model.getValue()));
    }
}
