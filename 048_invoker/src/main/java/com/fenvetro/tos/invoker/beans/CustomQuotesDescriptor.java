/*
 * Registers the operations of CustomQuotes on one shared descriptor; every entry takes a UserKey
 * first, then its own arguments.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.customquotes.CustomQuotes;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.util.Collection;

public class CustomQuotesDescriptor extends BeanDescriptor {
    private CustomQuotesDescriptor() {
        super(35, "com.fenvetro.tos.customquotes.CustomQuotes", CustomQuotes.class);
    }

    /**
     * Declared above the fields because each of them calls addMethod on it, and static fields
     * initialize in order.
     */
    public static final CustomQuotesDescriptor INSTANCE = new CustomQuotesDescriptor();

    /**
     * Eight arguments in order: UserKey, int, three String, the dxFeed CandlePrice and
     * CandleSession, and a final int.
     */
    public static final BeanMethod SAVE_CUSTOM_QUOTE = INSTANCE.addMethod("saveCustomQuote",
        UserKey.class, int.class, String.class,String.class, String.class, CandlePrice.class, CandleSession.class, int.class);
    public static final BeanMethod GET_CUSTOM_QUOTE = INSTANCE.addMethod("getCustomQuote",
        UserKey.class, int.class, int.class);
    public static final BeanMethod GET_CUSTOM_QUOTES = INSTANCE.addMethod("getCustomQuotes",
        UserKey.class, Collection.class);
    public static final BeanMethod GET_CUSTOM_QUOTE_DESCRIPTOR = INSTANCE.addMethod("getCustomQuoteDescriptor",
        UserKey.class, int.class, int.class);
    public static final BeanMethod LIST_CUSTOM_QUOTES = INSTANCE.addMethod("listCustomQuotes",
        UserKey.class);
    /**
     * Registered as listCustomQuotesDescriptors, with Quotes plural, while the constant says
     * QUOTE.
     */
    public static final BeanMethod LIST_CUSTOM_QUOTE_DESCRIPTORS = INSTANCE.addMethod("listCustomQuotesDescriptors",
        UserKey.class);

}
