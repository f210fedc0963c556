/*
 * Declares a lookup of a numeric quote value for an instrument id and an alert field.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AlertField;

public interface QuoteValueProvider {
	
	double getQuoteValue(int instrumentId, AlertField field);
	
}
