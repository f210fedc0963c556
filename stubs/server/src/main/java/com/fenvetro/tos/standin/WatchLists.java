/*
 * Part of the trading server stand-in (stubs/server): the watch lists.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.WatchListUniquenessException;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.util.WatchListUtil;
import com.fenvetro.tos.util.wlsync2.WatchListBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The watch lists of the server: the public ones of the data file, which belong to no user (id 0),
 * and those users make while it runs, numbered from the users' range of ids on. A simple list keeps
 * only the symbols the market knows, single or composites of them. A change raises a list's version;
 * a deleted list stays, marked deleted.
 */
public class WatchLists {
    /** The owner of the data file's lists: no user. */
    public static final int PUBLIC_OWNER = 0;

    private final Market market;
    private final Map<Integer, WatchList> lists = new LinkedHashMap<>();
    private int lastId = WatchListUtil.WL_USERS - 1;

    public WatchLists(StandInData data, Market market) {
        this.market = market;
        for (StandInData.WatchList list : data.watchLists)
            lists.put(list.id, new WatchList(list.id, PUBLIC_OWNER, 0, 1, list.name,
                WatchListModel.createSimpleModel(list.symbols).toFormula()));
    }

    /**
     * The lists the user sees: the user's own and the public ones, not deleted.
     */
    public synchronized List<WatchList> available(int userId) {
        List<WatchList> result = new ArrayList<>();
        for (WatchList list : lists.values())
            if (!list.isDeleted() && (list.getUserId() == userId || list.getUserId() == PUBLIC_OWNER))
                result.add(list);
        return result;
    }

    /** The list of the id, deleted or not; null for an unknown id. */
    public synchronized WatchList get(int id) {
        return lists.get(id);
    }

    /**
     * The symbols of a simple list that is there; none for an unknown, deleted or other list.
     */
    public List<String> getSymbols(int id) {
        WatchList list = get(id);
        return list == null || list.isDeleted() ? Collections.emptyList() : WatchListModel.getSymbols(list);
    }

    /**
     * Saves a list of the user as sent, a simple one without the symbols the market does not know
     * (a composite with an unknown part among them):
     * a new one (a negative id) gets the next id, a known one of the user its next version.
     *
     * @return the list saved, or null when the id names no list of the user
     * @throws WatchListUniquenessException when another list of the user has the name
     */
    public synchronized WatchList save(int userId, WatchList list) throws WatchListUniquenessException {
        WatchList old = lists.get(list.getWatchListId());
        boolean created = WatchListUtil.isNew(list.getWatchListId());
        if (!created && (old == null || old.getUserId() != userId || old.isDeleted()))
            return null;
        for (WatchList other : lists.values())
            if (other.getUserId() == userId && !other.isDeleted() && other.getWatchListId() != list.getWatchListId() &&
                other.getName().equalsIgnoreCase(list.getName()))
                throw new WatchListUniquenessException(new SQLException("WL_UNIQ_UID_NAME"), list);
        String formula = list.getFormula();
        if (list.isSimple()) {
            List<String> symbols = new ArrayList<>(WatchListModel.getSymbols(list));
            if (symbols.removeIf(symbol -> market.resolve(symbol) == null && market.getParts(symbol).isEmpty()))
                formula = WatchListModel.createSimpleModel(symbols).toFormula();
        }
        WatchList saved = new WatchListBuilder(list)
            .setFormula(formula)
            .setWatchListId(created ? ++lastId : list.getWatchListId())
            .setUserId(userId)
            .setVersion(created ? 1 : old.getVersion() + 1)
            .setUpdateTime(System.currentTimeMillis())
            .build();
        lists.put(saved.getWatchListId(), saved);
        return saved;
    }

    /**
     * Marks a list of the user deleted.
     *
     * @return the list as deleted, or null when the id names no list of the user that is there
     */
    public synchronized WatchList delete(int userId, int id) {
        WatchList old = lists.get(id);
        if (old == null || old.getUserId() != userId || old.isDeleted())
            return null;
        WatchList deleted = new WatchListBuilder(old).setVersion(old.getVersion() + 1)
            .setStatus(WatchList.Status.DELETED).setUpdateTime(System.currentTimeMillis()).build();
        lists.put(id, deleted);
        return deleted;
    }
}
