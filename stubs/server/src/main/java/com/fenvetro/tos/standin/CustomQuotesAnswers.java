/*
 * Part of the trading server stand-in (stubs/server): CustomQuotes.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.customquotes.OperationResult;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.messages.customquotes.CustomQuotesMessage;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Answers a user's custom quotes (the script columns of the quote tables), which the server keeps
 * per user while it runs: a save succeeds only on the version the server holds (a new index on any),
 * raises the version and tells the user's clients of it. The columns' values are the script
 * calculator's: a column's request ({@code SYMBOL;C:USER_INDEX:VERSION}) runs the column's script at
 * its aggregation period and price type.
 */
public class CustomQuotesAnswers {
    private final TradingServerStandIn server;

    public CustomQuotesAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    /**
     * Saves the quote as the client sends it: its name, its script and its aggregation period (as
     * text), price type and session.
     */
    public OperationResult saveCustomQuote(UserKey userKey, int index, String name, String code, String period,
        CandlePrice priceType, CandleSession session, int version) throws UserNotFoundException
    {
        StandInData.User user = server.findUser(userKey);
        Map<Integer, CustomQuote> quotes = server.getUserState(user).customQuotes;
        CustomQuote saved;
        synchronized (quotes) {
            CustomQuote old = quotes.get(index);
            if (old != null && old.getVersion() != version)
                return new OperationResult(false, old.getVersion());
            saved = new CustomQuote(index, name, code, old == null ? 1 : old.getVersion() + 1, CandlePeriod.parse(period),
                priceType, session);
            quotes.put(index, saved);
        }
        server.getMessages().publish(new CustomQuotesMessage(user.id, index, saved.getVersion()));
        return new OperationResult(true, saved.getVersion());
    }

    /**
     * The quote of the index when it is at least of the version given, else null. The interface
     * says "greater than", but the client asks with the version it learnt of (a save refused, a
     * message of another device's save) and wants that version, so a quote of that version is
     * answered.
     */
    public CustomQuote getCustomQuote(UserKey userKey, int index, int minVersion) throws UserNotFoundException {
        CustomQuote quote = server.getUserState(server.findUser(userKey)).customQuotes.get(index);
        return quote != null && quote.getVersion() >= minVersion ? quote : null;
    }

    public CustomQuote.Descriptor getCustomQuoteDescriptor(UserKey userKey, int index, int minVersion)
        throws UserNotFoundException
    {
        CustomQuote quote = getCustomQuote(userKey, index, minVersion);
        return quote == null ? null : new CustomQuote.Descriptor(quote.getIndex(), quote.getName(), quote.getVersion());
    }

    /** The quotes of the indexes, all of them for none. */
    public Collection<CustomQuote> getCustomQuotes(UserKey userKey, Collection<Integer> indexes) throws UserNotFoundException {
        Collection<CustomQuote> result = new ArrayList<>();
        for (CustomQuote quote : server.getUserState(server.findUser(userKey)).customQuotes.values())
            if (indexes.isEmpty() || indexes.contains(quote.getIndex()))
                result.add(quote);
        return result;
    }

    public Collection<CustomQuote> listCustomQuotes(UserKey userKey) throws UserNotFoundException {
        return new ArrayList<>(server.getUserState(server.findUser(userKey)).customQuotes.values());
    }

    public Collection<CustomQuote.Descriptor> listCustomQuotesDescriptors(UserKey userKey) throws UserNotFoundException {
        Collection<CustomQuote.Descriptor> result = new ArrayList<>();
        for (CustomQuote quote : listCustomQuotes(userKey))
            result.add(new CustomQuote.Descriptor(quote.getIndex(), quote.getName(), quote.getVersion()));
        return result;
    }

    /**
     * What a custom column's request calculates: the script of the user's column at its period,
     * price type and session, or null when the user has no such column.
     */
    public ThinkScriptRequest columnRequest(ThinkScriptRequest tagged) {
        String formula = tagged.getFormula();
        StandInData.User user;
        int index;
        try {
            user = server.getData().findUser(ThinkScriptRequest.getCustomColumnUserId(formula));
            index = ThinkScriptRequest.getCustomColumnIndex(formula);
        } catch (RuntimeException e) {
            return null;
        }
        CustomQuote quote = user == null ? null : server.getUserState(user).customQuotes.get(index);
        if (quote == null)
            return null;
        ChartAggregationPeriod period = quote.getAggregationPeriod() == null ? ChartAggregationPeriod.DAY :
            ChartAggregationPeriod.create(quote.getAggregationPeriod());
        String attributes = ThinkScriptRequest.buildRequestAttributesString(
            quote.getPriceType() == null ? CandlePrice.LAST : quote.getPriceType(), quote.getCandleSession() == CandleSession.REGULAR);
        return ThinkScriptRequest.parse(ThinkScriptRequest.toString(tagged.getSymbol() + attributes, quote.getCode(), period));
    }
}
