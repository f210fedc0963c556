/*
 * Provides one shared key under which a context stores its CurrencyConverter, with a static reader
 * that returns whatever is stored and puts no default in its place.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class CurrencyConverterProperty extends PropertyKey<CurrencyConverter> {
    public static final CurrencyConverterProperty KEY = new CurrencyConverterProperty();

    public static CurrencyConverter getCurrencyConverter(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }
}
