/*
 * Represents a received chart script as one row of the received-lineage table, named after the
 * script and tagged USER_CONFIGURATION. Removing the row first drops the script's shared link,
 * found by the script's UUID, in the chart entities central of the owning model's context, and
 * then cleans the row's received lineage items.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class SharedConfigReceivedScriptLine extends SharedConfigReceivedLineageLine {
    private static final long serialVersionUID = 2921472494431454101L;
    private final ChartScriptInfo scriptInfo;

    public SharedConfigReceivedScriptLine(SharedConfigItem sharedConfigItem, ChartScriptInfo scriptInfo, SharedConfigReceivedLineageTableModel owningModel) {
        super(sharedConfigItem, owningModel, SharedConfigReceivedLineageLine.ReceivedType.USER_CONFIGURATION, scriptInfo.getName());
        this.scriptInfo = scriptInfo;
    }

    @Override
    public void removeMe() {
        ChartEntitiesCentral central = ChartEntitiesCentral.KEY.getValue(owningModel.getContextDescriptor());
        // When no chart entities central is registered for the context, the link step is skipped
        // and only the lineage cleanup below runs.
        if(central!=null) {
            central.clearSharedLink(scriptInfo.getUuid());
        }
        cleanReceivedLineageItems();
    }
    public String toString() {
	    return new ReflectionToStringBuilder(this).toString();
    }

}
