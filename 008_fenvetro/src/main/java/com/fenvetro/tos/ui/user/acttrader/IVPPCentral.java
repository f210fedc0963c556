/*
 * Central serving VPPAgents: schedules resubscription and returns volumes per price per symbol.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.VolumesPerPrice;
import com.fenvetro.tos.ui.user.centrals.Central;

public interface IVPPCentral extends Central<VPPAgent> {

    void resubscribeLater();

    VolumesPerPrice get(String symbol);
}
