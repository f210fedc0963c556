package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.VolumesPerPrice;

import org.jetbrains.annotations.Nullable;

/**
 * The <b>VPPListener</b> listener interface is notified of the VPP data changes.
 */
public interface VPPListener {
    /**
     * The argument may be null, so implementations must accept it.
     */
    public void volumePerPriceUpdated(@Nullable VolumesPerPrice vpp);

}
