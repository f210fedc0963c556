/*
 * Holds the string key used for instrument parameters.
 */
package com.fenvetro.tos.access;

public interface InstrumentConfigurationConstants {
    String INSTRUMENT_PARAMETERS = "InstrumentParameters";
}
