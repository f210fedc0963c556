/*
 * Gives a UI component per-day forex financing data and financing profiles by delegating to a
 * shared central, returning null while the central is absent or the data is not cached yet. The
 * central calls back dataReceived and profilesUpdated, which forward to the one registered
 * listener so the component can query again.
 */
package com.fenvetro.tos.ui.user.centrals.forex.financing;

import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.OvernightRate;
import com.fenvetro.tos.data.PriceItem;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collection;

public class FinancingDataAgent extends BaseAgent<FinancingDataCentral> implements FinancingProfileProvider {
    private FinancingDataListener listener;

    public FinancingDataAgent(ContextDescriptor cd) {
        super(cd, FinancingDataCentral.KEY);
    }

    public Collection<ConversionRate> getConversionRateForDay(int dayId) {
        return central != null ? central.getConversionRateForDay(dayId) : null;
    }

    public Collection<PriceItem> getPriceForDay(int dayId) {
        return central != null ? central.getPriceForDay(dayId) : null;
    }

    public Collection<OvernightRate> getOvernightRateDay(int dayId) {
        return central != null ? central.getOvernightRateForDay(dayId) : null;
    }

    public void dataReceived(int dayId) {
        if (listener != null) {
            listener.financingDataReceived(dayId);
        }
    }

    /**
     * Calls all three getters before combining, so each missing set is requested in one pass;
     * returns true only when conversion rates, prices and overnight rates are all cached for the
     * day.
     */
    public boolean checkOrRequestDataForDay(int dayId) {
        boolean ratesLoaded = getConversionRateForDay(dayId) != null;
        boolean pricesLoaded = getPriceForDay(dayId) != null;
        boolean overnightRatesLoaded = getOvernightRateDay(dayId) != null;
        return ratesLoaded && overnightRatesLoaded && pricesLoaded;
    }

    public void setListener(FinancingDataListener listener) {
        this.listener = listener;
    }

    @Override
    public FinancingProfile getProfile(FinancingProfile financingProfile) {
        if (financingProfile == null || central == null) {
            return null;
        }

        FinancingProfile newProfile = central.getProfile(financingProfile.getId());
        if (newProfile != null) {
            financingProfile = newProfile;
        }

        return financingProfile;
    }

    public void profilesUpdated() {
        if (listener != null) {
            listener.profilesUpdated();
        }
    }

    public FinancingProfile getDefaultProfile(ClearingFirm clearingFirm) {
        return central == null ? null : central.getOrRequestDefaultProfile(clearingFirm);
    }
}
