/*
 * Adapts the context's connection to the chart describer client interface: the RMI-backed
 * describer service is built once from the connection's RMI client, while the enabled flag and
 * description parts limit are read from the context on every call, so permission or parameter
 * changes apply without rebuilding.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.toschart.describer.api.DescriberService;
import com.fenvetro.toschart.describer.client.DescriberRmiClient;
import com.fenvetro.toschart.describer.client.api.DescriberClientService;

public class TosChartDescriberClientService implements DescriberClientService {

    private final DescriberRmiClient describerRmiClient;

    private final ContextDescriptor cd;

    public TosChartDescriberClientService(ContextDescriptor cd) {
        // The connection is looked up once here; later calls reuse this client.
        describerRmiClient = new DescriberRmiClient(Connection.lookup(cd).getRMIClient());
        this.cd = cd;
    }

    @Override
    public DescriberService getDescriberService() {
        return describerRmiClient;
    }

    @Override
    public boolean isDescriberEnabled() {
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.CHART_DESCRIBER);
    }

    @Override
    public int getDescriptionPartsLimit() {
        return GlobalParametersProperty.getGlobalParameters(cd).getChartDescriptionPartsLimit();
    }

}
