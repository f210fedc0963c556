/*
 * Saves a ChartEntitiesCache into a Preferences tree and restores it from there. The tree has a
 * "CHART_ENTITIES_CACHE" node holding a login-properties hash plus "SCRIPTS" and "ENTITIES"
 * children, with one grandchild node per script or entity. Loading first checks for the old layout
 * and, if found, hands off to OldChartEntitiesCacheLoader; otherwise it reads back only when the
 * stored hash equals the caller's hash. Script code and entity values are written Base64-encoded
 * and decoded again on load.
 */
package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.chart.ChartEntity;
import com.fenvetro.tos.data.chart.ChartEntityInfo;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.util.Base64;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;

@NonNls
class ChartEntitiesCacheLoader {
    private static final Logging log = Logging.getLogging(ChartEntitiesCacheLoader.class);

    // Preference key for the login properties hash
    protected static final Node<Integer> LOGIN_PROPS_HASH = Node.ofInteger("LOGIN_PROPS_HASH");
    // Preference keys for scripts
    private static final Node<String> SCRIPT_ID = Node.ofString("UUID");
    private static final Node<String> SCRIPT_NAME = Node.ofString("NAME");
    private static final Node<String> SCRIPT_CODE = Node.ofString("CODE");
    private static final Node<Integer> SCRIPT_VERSION = Node.ofInteger("VERSION");
    private static final Node<String> SCRIPT_TYPE = Node.ofString("TYPE");
    private static final Node<Boolean> SCRIPT_CANDLESTICK = Node.ofBoolean("CS", false);

    // Preference keys for entities
    private static final Node<Integer> ENTITY_VERSION = Node.ofInteger("VERSION");
    private static final Node<String> ENTITY_NAME = Node.ofString("NAME");
    private static final Node<ChartEntityInfo.Type> ENTITY_TYPE = Node.ofEnum("TYPE", ChartEntityInfo.Type.class);
    private static final Node<String> ENTITY_VALUE = Node.ofString("VALUE");

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private ChartEntitiesCacheLoader() {
    }

    /**
     * Restores into dest either the old-format scripts or this format's scripts and entities,
     * depending on how src is laid out.
     */
    public static void loadPreferencesCache(Preferences src, ChartEntitiesCache dest, int loginPropertiesHash,
                                            ChartScriptDeserializer chartScriptConverter) {
        if (OldChartEntitiesCacheLoader.isOldCache(src)) {
            log.info("Start loading cache in old format");
            loadOldCache(src, dest, loginPropertiesHash, chartScriptConverter);
        } else {
            log.info("Start loading cache");
            Preferences preferences = src.node("CHART_ENTITIES_CACHE");
            if (preferences == null) {
                // no saved cache
                return;
            }
            Integer actualLoginPropertiesHash = preferences.get(LOGIN_PROPS_HASH);
            // A missing stored hash reads back as null, which never equals the boxed argument, so
            // a cache saved without a hash is skipped the same way as one saved for other login
            // properties.
            if (!Objects.equals(actualLoginPropertiesHash, loginPropertiesHash)) {
                // do not load entities for wrong login properties
                log.info("Login properties hash doesn't match. Skip loading of cached data.");
                return;
            }

            loadChartScripts(preferences, dest);
            loadChartEntities(preferences, dest);
        }
    }

    /**
     * Writes the hash first, then every cached script and entity; nodes that already exist are
     * overwritten key by key.
     */
    public static void storePreferencesCache(ChartEntitiesCache src, Preferences dest, int loginPropertiesHash) {
        Preferences preferences = dest.node("CHART_ENTITIES_CACHE");
        preferences.put(LOGIN_PROPS_HASH, loginPropertiesHash);
        storeChartScripts(src, preferences);
        storeChartEntities(src, preferences);
    }

    private static void loadOldCache(Preferences src, ChartEntitiesCache dest, int loginPropertiesHash,
                                     ChartScriptDeserializer chartScriptConverter) {
        // Each old script is put with the fixed version -2, whatever version the old layout held;
        // the pair's second element goes into putScript's candlestick flag.
        OldChartEntitiesCacheLoader.getOldScripts(src, loginPropertiesHash, chartScriptConverter)
            .forEach(script -> dest.putScript(script.getFirst(), script.getSecond(), -2));
    }

    private static void storeChartScripts(ChartEntitiesCache src, Preferences preferences) {
        Preferences scripts = preferences.node("SCRIPTS");
        for (ChartEntitiesCache.Entry<ChartEntitiesCache.CachedScript> scriptEntry : src.getCachedScripts()) {
            ChartScript script = scriptEntry.getValue().getScript();
            // Script nodes are named by UUID, so two cached scripts with the same UUID end up in
            // one node and the later one wins.
            Preferences scriptNode = scripts.node(script.getUuid());
            scriptNode.put(SCRIPT_ID, script.getUuid());
            scriptNode.put(SCRIPT_NAME, script.getName());
            // String.getBytes() and new String(byte[]) on load both use the platform default
            // charset, so the round trip matches only when saving and loading use the same
            // charset.
            scriptNode.put(SCRIPT_CODE, Base64.DEFAULT.encode(script.getCode().getBytes()));
            scriptNode.put(SCRIPT_TYPE, script.getType().getId());
            scriptNode.put(SCRIPT_CANDLESTICK, scriptEntry.getValue().isCandlestick());
            scriptNode.put(SCRIPT_VERSION, scriptEntry.getVersion());
        }
    }

    private static void loadChartScripts(Preferences preferences, ChartEntitiesCache dest) {
        Preferences scripts = preferences.node("SCRIPTS");
        String[] nodeNames = scripts.childrenNames();
        for (String childNodeName : nodeNames) {
            Preferences scriptNode = scripts.node(childNodeName);
            String uuid = scriptNode.get(SCRIPT_ID);
            String name = scriptNode.get(SCRIPT_NAME);
            String encodedCode = scriptNode.get(SCRIPT_CODE);
            // The candlestick flag and version are read before the validity check below, even for
            // nodes that are later skipped.
            boolean candlestick = scriptNode.get(SCRIPT_CANDLESTICK);
            int version = scriptNode.get(SCRIPT_VERSION);
            ChartScript.Type type = ChartScript.Type.findById(scriptNode.get(SCRIPT_TYPE));
            // A node missing its UUID, name or code, or with a type id that findById cannot
            // resolve, is skipped on its own without stopping the remaining scripts.
            if (uuid == null || name == null || encodedCode == null || type == null) {
                continue;
            }
            String code = new String(Base64.DEFAULT.decode(encodedCode));
            ChartScript script = new ChartScript(uuid, name, type, code);
            dest.putScript(script, candlestick, version);
        }
    }

    private static void loadChartEntities(Preferences preferences, ChartEntitiesCache dest) {
        Preferences entities = preferences.node("ENTITIES");
        String[] nodeNames = entities.childrenNames();
        for (String entityNodeName : nodeNames) {
            Preferences entityNode = entities.node(entityNodeName);
            ChartEntityInfo.Type type = entityNode.get(ENTITY_TYPE);
            String name = entityNode.get(ENTITY_NAME);
            int version = entityNode.get(ENTITY_VERSION);
            String encodedValue = entityNode.get(ENTITY_VALUE);
            // Only type and value are required here; name may be null and is passed on as it is.
            if (type == null || encodedValue == null) {
                continue;
            }
            String value = new String(Base64.DEFAULT.decode(encodedValue));
            // Set types are keyed by name and type together, so several sets of one type can
            // coexist; every other type gets a single default key, so only one entity per such
            // type survives loading.
            ChartEntityInfo.Key key = type.isChartSet()
                ? ChartEntityInfo.Key.createSetKey(name, type)
                : ChartEntityInfo.Key.createDefaultKey(type);
            dest.putEntity(key, value, version);
        }
    }

    private static void storeChartEntities(ChartEntitiesCache src, Preferences preferences) {
        Preferences entities = preferences.node("ENTITIES");
        for (ChartEntity entity : src.getAllEntities()) {
            ChartEntityInfo.Key key = entity.getKey();
            // Entities whose keys give the same id share one node, so the last one stored
            // overwrites the others.
            Preferences entityNode = entities.node(getEntityId(key));
            entityNode.put(ENTITY_TYPE, key.getType());
            entityNode.put(ENTITY_NAME, key.getName());
            entityNode.put(ENTITY_VERSION, entity.getVersion());
            entityNode.put(ENTITY_VALUE, Base64.DEFAULT.encode(entity.getValue().getBytes()));
        }
    }

    /**
     * Builds the node name from the type id, adding "-" and the name when there is one: id "abc"
     * with name "main" gives "abc-main", and id "abc" with no name gives "abc".
     */
    private static String getEntityId(ChartEntityInfo.Key key) {
        return key.getType().getId() + (key.getName() == null ? "" : "-" + key.getName());
    }
}
