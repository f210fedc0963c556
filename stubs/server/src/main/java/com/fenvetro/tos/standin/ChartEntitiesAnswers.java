/*
 * Part of the trading server stand-in (stubs/server): ChartEntitiesService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.chart.ChartScriptHistoryRevisionLimits;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.chart.ChartEntity;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.data.chart.ChartScriptEntity;
import com.fenvetro.tos.data.chart.ChartScriptInfo;
import com.fenvetro.tos.thinkscript.ChartScriptRevisionInfo;
import com.fenvetro.toschart.model.ChartScript;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user's chart scripts (studies, strategies, candlestick patterns) with the revisions each save
 * makes, and the user's chart entities (style and study sets, defaults), kept per user while the
 * server runs. Every save raises the item's version, which the client compares with its cache.
 */
public class ChartEntitiesAnswers {
    private final TradingServerStandIn server;
    private final Map<String, UserCharts> users = new ConcurrentHashMap<>();

    public ChartEntitiesAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    private UserCharts charts(UserKey userKey) throws UserNotFoundException {
        return users.computeIfAbsent(server.findUser(userKey).login, login -> new UserCharts());
    }

    public Collection<ChartScriptInfo> getAllScriptInfos(UserKey userKey) throws UserNotFoundException {
        List<ChartScriptInfo> infos = new ArrayList<>();
        for (StoredScript stored : charts(userKey).scripts.values())
            infos.add(new ChartScriptInfo(stored.script.getUuid(), stored.script.getName(), stored.script.getType(),
                stored.candlestick, stored.version, stored.sharedLink));
        return infos;
    }

    public Collection<ChartScriptEntity> getScripts(UserKey userKey, Collection<String> uuids) throws UserNotFoundException {
        UserCharts charts = charts(userKey);
        List<ChartScriptEntity> result = new ArrayList<>();
        for (String uuid : uuids) {
            StoredScript stored = charts.scripts.get(uuid);
            if (stored != null)
                result.add(new ChartScriptEntity(stored.script, stored.candlestick, stored.version));
        }
        return result;
    }

    public int saveScript(UserKey userKey, String operationId, ChartScript script, String sharedLink)
        throws UserNotFoundException
    {
        return charts(userKey).save(script, false, sharedLink);
    }

    public int saveCandlestickPattern(UserKey userKey, String operationId, ChartScript script, String sharedLink)
        throws UserNotFoundException
    {
        return charts(userKey).save(script, true, sharedLink);
    }

    public boolean removeScript(UserKey userKey, String operationId, String uuid) throws UserNotFoundException {
        return charts(userKey).scripts.remove(uuid) != null;
    }

    public List<ChartScriptRevisionInfo> getScriptRevisions(UserKey userKey, String scriptUuid) throws UserNotFoundException {
        StoredScript stored = charts(userKey).scripts.get(scriptUuid);
        List<ChartScriptRevisionInfo> infos = new ArrayList<>();
        if (stored != null) {
            synchronized (stored.revisions) {
                for (Revision revision : stored.revisions)
                    infos.add(new ChartScriptRevisionInfo(scriptUuid, revision.uuid, revision.tag, revision.time,
                        revision.code.length()));
            }
        }
        return infos;
    }

    public String getRevisionCode(UserKey userKey, String scriptUuid, String revisionId) throws UserNotFoundException {
        Revision revision = findRevision(charts(userKey).scripts.get(scriptUuid), revisionId);
        return revision == null ? null : revision.code;
    }

    public void updateHistoricalRevisionTag(UserKey userKey, String operationId, String scriptUuid, String revisionId,
                                            String tag) throws UserNotFoundException {
        Revision revision = findRevision(charts(userKey).scripts.get(scriptUuid), revisionId);
        if (revision != null)
            revision.tag = tag;
    }

    /**
     * Drops the script's oldest revisions without a tag beyond the untagged limit, and the oldest
     * tagged ones beyond the tagged limit.
     */
    public void removeRevisionsExceedingLimit(UserKey userKey, String operationId, String scriptUuid)
        throws UserNotFoundException
    {
        StoredScript stored = charts(userKey).scripts.get(scriptUuid);
        if (stored == null)
            return;
        StandInData.Server s = server.getData().server;
        synchronized (stored.revisions) {
            trim(stored.revisions, false, s.untaggedScriptRevisions);
            trim(stored.revisions, true, s.taggedScriptRevisions);
        }
    }

    private static void trim(List<Revision> revisions, boolean tagged, int limit) {
        long count = revisions.stream().filter(r -> (r.tag != null) == tagged).count();
        for (int i = 0; i < revisions.size() && count > limit; ) {
            if ((revisions.get(i).tag != null) == tagged) {
                revisions.remove(i);
                count--;
            } else {
                i++;
            }
        }
    }

    private static Revision findRevision(StoredScript stored, String revisionId) {
        if (stored == null)
            return null;
        synchronized (stored.revisions) {
            return stored.revisions.stream().filter(r -> r.uuid.equals(revisionId)).findFirst().orElse(null);
        }
    }

    public Collection<ChartEntityInfo> getAllEntityInfos(UserKey userKey) throws UserNotFoundException {
        List<ChartEntityInfo> infos = new ArrayList<>();
        charts(userKey).entities.forEach((key, entity) -> infos.add(new ChartEntityInfo(key, entity.getVersion())));
        return infos;
    }

    public Collection<ChartEntity> getEntities(UserKey userKey, Collection<ChartEntityInfo.Key> keys)
        throws UserNotFoundException
    {
        UserCharts charts = charts(userKey);
        List<ChartEntity> result = new ArrayList<>();
        for (ChartEntityInfo.Key key : keys) {
            ChartEntity entity = charts.entities.get(key);
            if (entity != null)
                result.add(entity);
        }
        return result;
    }

    public int saveEntity(UserKey userKey, String operationId, ChartEntityInfo.Key key, String json)
        throws UserNotFoundException
    {
        ChartEntity saved = charts(userKey).entities.compute(key,
            (k, old) -> new ChartEntity(k, json, old == null ? 1 : old.getVersion() + 1));
        return saved.getVersion();
    }

    public boolean removeEntity(UserKey userKey, String operationId, ChartEntityInfo.Key key) throws UserNotFoundException {
        return charts(userKey).entities.remove(key) != null;
    }

    public ChartScriptHistoryRevisionLimits getScriptRevisionLimits() {
        StandInData.Server s = server.getData().server;
        return new ChartScriptHistoryRevisionLimits(s.untaggedScriptRevisions, s.taggedScriptRevisions);
    }

    /**
     * One user's scripts by uuid and entities by key.
     */
    private static class UserCharts {
        final Map<String, StoredScript> scripts = new ConcurrentHashMap<>();
        final Map<ChartEntityInfo.Key, ChartEntity> entities = new ConcurrentHashMap<>();

        /**
         * Keeps the script as its next version, with a revision of its code; returns the version.
         */
        int save(ChartScript script, boolean candlestick, String sharedLink) {
            StoredScript stored = scripts.compute(script.getUuid(),
                (uuid, old) -> new StoredScript(script, candlestick, old == null ? 1 : old.version + 1, sharedLink,
                    old == null ? new ArrayList<>() : old.revisions));
            synchronized (stored.revisions) {
                stored.revisions.add(new Revision(script.getCode()));
            }
            return stored.version;
        }
    }

    private static class StoredScript {
        final ChartScript script;
        final boolean candlestick;
        final int version;
        final String sharedLink;
        final List<Revision> revisions;

        StoredScript(ChartScript script, boolean candlestick, int version, String sharedLink, List<Revision> revisions) {
            this.script = script;
            this.candlestick = candlestick;
            this.version = version;
            this.sharedLink = sharedLink;
            this.revisions = revisions;
        }
    }

    private static class Revision {
        final String uuid = UUID.randomUUID().toString();
        final long time = System.currentTimeMillis();
        final String code;
        volatile String tag;

        Revision(String code) {
            this.code = code == null ? "" : code;
        }
    }
}
