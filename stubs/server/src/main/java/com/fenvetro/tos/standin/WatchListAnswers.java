/*
 * Part of the trading server stand-in (stubs/server): WatchListService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.api.WatchListUniquenessException;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.wlsync2.SyncSource;
import com.fenvetro.tos.messages.WatchListMessage;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.scanner.PublicScript;

import java.util.Collection;

/**
 * Answers the watch lists: a user gets the user's own and the data file's public ones, saves and
 * deletes the own ones while the server runs, and each change goes to the user's clients as a
 * watch list message. The public scripts are the script calculator's.
 */
public class WatchListAnswers {
    private final TradingServerStandIn server;

    public WatchListAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public Collection<WatchList> getWatchLists(UserKey userKey) throws UserNotFoundException {
        return server.getWatchLists().available(server.findUser(userKey).id);
    }

    /**
     * Saves a list of the calling user.
     *
     * @return the list saved, null when it names no list of the user
     */
    public WatchList updateWatchList(WatchList watchList) throws WatchListUniquenessException {
        StandInData.User user = server.getSessions().current().user;
        boolean created = watchList.getWatchListId() < 0;
        WatchList saved = server.getWatchLists().save(user.id, watchList);
        if (saved != null)
            server.getMessages().publish(new WatchListMessage(saved, UserKey.create(user.id, user.login),
                created ? Operation.CREATE : Operation.MODIFY, SyncSource.USER));
        return saved;
    }

    public void deleteWatchList(int watchListId) {
        StandInData.User user = server.getSessions().current().user;
        WatchList deleted = server.getWatchLists().delete(user.id, watchListId);
        if (deleted != null)
            server.getMessages().publish(new WatchListMessage(deleted, UserKey.create(user.id, user.login), Operation.REMOVE,
                SyncSource.USER));
    }

    public Collection<PublicScript> getPublicScripts(PublicScript.ScriptType type) {
        return server.getScriptCalculator().getPublicScripts(type);
    }
}
