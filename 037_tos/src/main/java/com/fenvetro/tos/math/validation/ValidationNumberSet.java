/*
 * Groups one buying-power figure's original value, its effect and its resulting value.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.margining.MarginingBPNumber;

public interface ValidationNumberSet {

  MarginingBPNumber getEffect();

  MarginingBPNumber getOriginal();

  MarginingBPNumber getResulting();
}
