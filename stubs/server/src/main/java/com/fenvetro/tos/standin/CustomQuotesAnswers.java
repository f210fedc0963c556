/*
 * Part of the trading server stand-in (stubs/server): CustomQuotes.
 */
package com.fenvetro.tos.standin;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.customquotes.OperationResult;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.messages.customquotes.CustomQuotesMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Answers a user's custom quotes (the script columns of the quote tables), which the server keeps
 * per user while it runs: a save succeeds only on the version the server holds (a new index on any),
 * raises the version and tells the user's clients of it.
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

    /** The quote of the index when it is newer than the version given, else null. */
    public CustomQuote getCustomQuote(UserKey userKey, int index, int ifVersionGreaterThan) throws UserNotFoundException {
        CustomQuote quote = server.getUserState(server.findUser(userKey)).customQuotes.get(index);
        return quote != null && quote.getVersion() > ifVersionGreaterThan ? quote : null;
    }

    public CustomQuote.Descriptor getCustomQuoteDescriptor(UserKey userKey, int index, int ifVersionGreaterThan)
        throws UserNotFoundException
    {
        CustomQuote quote = getCustomQuote(userKey, index, ifVersionGreaterThan);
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
}
