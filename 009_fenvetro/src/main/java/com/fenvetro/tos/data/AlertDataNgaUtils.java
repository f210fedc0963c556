package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.instruments.nga.NgaInstrumentTO;
import com.fenvetro.tos.instruments.NgaInstrumentConverter;

/**
 * Utilities related to the use of Alert Data in NGA context.
 */
public class AlertDataNgaUtils {

    /**
     * Shared zero-length result. It is returned both when there are no legs and when any leg lacks
     * an instrument.
     */
    public static final AlertLegNgaTO[] EMPTY_INSTRUMENTS_DATA = new AlertLegNgaTO[0];

    private AlertDataNgaUtils() {}

    /**
     * Rebuilds alert legs from the ngaLegs field after an NGA call and clears ngaLegs.
     *
     * @param alertData data to be post-processed.
     */
    public static void restoreLegInstrumentsFromNgaResponse(AlertData alertData) {
        // With no NGA legs, nothing is restored and the current legs are kept.
        if (alertData.ngaLegs == null) {
            return;
        }
        // Sized like ngaLegs. Entries that are not AlertLegNgaTO stay null in the rebuilt array.
        alertData.legs = new AlertLeg[alertData.ngaLegs.length];
        for (int i = 0; i < alertData.ngaLegs.length; i++) {
            if (alertData.ngaLegs[i] instanceof AlertLegNgaTO) {
                AlertLegNgaTO leg = (AlertLegNgaTO) alertData.ngaLegs[i];
                if (leg != null) {
                    Instrument instrument = new Instrument();
                    NgaInstrumentTO instrumentTO = leg.getInstrument();
                    int ngaId = instrumentTO.getInstrumentId();
                    // An NGA id of 0 is not copied, so the new Instrument keeps its own default
                    // id.
                    if (ngaId != 0) {
                        instrument.setInstrumentId(ngaId);
                    }
                    instrument.setSymbol(instrumentTO.getSymbol());
                    alertData.legs[i] = new AlertLeg(
                            instrument,
                            leg.getQuantity(),
                            leg.getIndex()
                    );
                }
            }
        }
        // Cleared so that after restore the legs array is the only representation.
        alertData.ngaLegs = null;
    }

    /**
     * Replaces the alert legs with their NGA representations for an NGA request.
     *
     * @param alertData - alert data to drop instrument information
     * @param coercedStrikeCalculator - used to convert leg instruments to their NGA representation.
     */
    public static void dropLegInstrumentsForNgaRequest(AlertData alertData,
                                                       CoercedStrikeCalculator coercedStrikeCalculator) {
        // Must run before legs is emptied, since the NGA legs are built from the current legs.
        alertData.ngaLegs = buildInstrumentData(alertData, coercedStrikeCalculator);
        alertData.legs = AlertLeg.EMPTY_LEGS;
    }

    /**
     * Sets the ngaLegs field of the alert data from the given legs and NGA instruments.
     *
     * @param legs              list of {@link AlertLeg} before NGA call
     * @param ngaInstruments    list of {@link NgaInstrumentTO}s for the legs
     * @param alertData         {@link AlertData} to which set the {@link AlertLegNgaTO} from the arguments
     */
    public static void setLegsForNgaResponse(AlertLeg[] legs, NgaInstrumentTO[] ngaInstruments, AlertData alertData) {
        // Empty input leaves ngaLegs untouched. Legs and instruments are paired by position, and
        // legs must not be longer than ngaInstruments.
        if (ngaInstruments.length == 0) {
            return;
        }
        alertData.ngaLegs = new AlertLegNgaTO[ngaInstruments.length];
        for (int i = 0; i < legs.length; i++) {
            alertData.ngaLegs[i] = new AlertLegNgaTO(
                    ngaInstruments[i],
                    legs[i].getQuantity(),
                    legs[i].getIndex()
            );
        }
    }

    private static AlertLegNgaTO[] buildInstrumentData(AlertData alertData,
                                                       CoercedStrikeCalculator coercedStrikeCalculator) {
        if (alertData.legs.length == 0) {
            return EMPTY_INSTRUMENTS_DATA;
        }
        AlertLegNgaTO[] ngaLegs = new AlertLegNgaTO[alertData.legs.length];
        for (int i = 0; i < alertData.legs.length; i++) {
            // One leg without an instrument discards all legs rather than sending a partial list.
            if (alertData.legs[i].getInstrument() == null) {
                return EMPTY_INSTRUMENTS_DATA;
            }
            ngaLegs[i] = new AlertLegNgaTO(
                NgaInstrumentConverter.fromInstrument(alertData.legs[i].getInstrument(), coercedStrikeCalculator),
                alertData.legs[i].getQuantity(),
                alertData.legs[i].getIndex());
        }
        return ngaLegs;
    }

}
