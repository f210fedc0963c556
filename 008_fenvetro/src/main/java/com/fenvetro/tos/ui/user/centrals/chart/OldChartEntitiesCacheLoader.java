package com.fenvetro.tos.ui.user.centrals.chart;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.util.Base64;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

/**
 * Reads scripts stored in the legacy preferences layout: one child node per entry, holding NAME
 * and VALUE.
 */
@NonNls
public class OldChartEntitiesCacheLoader {
    private static final Logging log = Logging.getLogging(ChartEntitiesCacheLoader.class);
    private static final int DEFAULT_LOGIN_PROPS_HASH = -1;
    private static final Node<String> KEY_PROPERTY = Node.ofString("NAME");
    private static final Node<String> VALUE_PROPERTY = Node.ofString("VALUE");
    private static final Node<Integer> LOGIN_PROPERTIES_HASH_PROPERTY =
        Node.ofInteger("KEY", DEFAULT_LOGIN_PROPS_HASH);
    private static final String CHART_PREFIX = "CHART";
    private static final String PREFIX_SCRIPT = CHART_PREFIX + "_SCRIPT_";
    private static final String PREFIX_CANDLESTICK_PATTERNS = CHART_PREFIX + "_CANDLESTICK_PATTERNS_";
    private static final String SYMBOL_SEPARATOR = "_";
    private OldChartEntitiesCacheLoader() {}

    /**
     * A KEY other than -1 means the legacy layout is present.
     */
    public static boolean isOldCache(Preferences root) {
        int version = root.get(LOGIN_PROPERTIES_HASH_PROPERTY);
        return version != DEFAULT_LOGIN_PROPS_HASH;
    }

    public static Collection<Pair<ChartScript, Boolean>> getOldScripts(Preferences src, int loginPropertiesHash,
            ChartScriptDeserializer converter) {
        // Cached data is used only if it was written under the same login properties hash;
        // otherwise the result is empty.
        int storedLoginPropertiesHash = src.get(LOGIN_PROPERTIES_HASH_PROPERTY);
        if (storedLoginPropertiesHash == DEFAULT_LOGIN_PROPS_HASH || storedLoginPropertiesHash != loginPropertiesHash) {
            log.info("Login properties hash stored in KEY property doesn't match. Skip loading of cached data.");
            return Collections.emptyList();
        }
        List<ChartScript> scripts = new ArrayList<>();
        Set<String> candlesticks = new HashSet<>();
        for (String childName : src.childrenNames()) {
            Preferences preferences = src.node(childName);
            String key = preferences.get(KEY_PROPERTY);
            String value = preferences.get(VALUE_PROPERTY);
            // Entries lacking either NAME or VALUE are ignored.
            if (key == null || value == null)
                continue;
            if (key.startsWith(PREFIX_SCRIPT)) {
                // Script keys look like CHART_SCRIPT_<type>_<id>. The type ends at the first
                // underscore after the prefix, so the id may contain underscores:
                // CHART_SCRIPT_T_x_y gives type T and id x_y.
                int separatorIndex = key.indexOf(SYMBOL_SEPARATOR, PREFIX_SCRIPT.length());
                String id = key.substring(separatorIndex + 1);
                String typeName = key.substring(PREFIX_SCRIPT.length(), separatorIndex);
                ScriptType type = ScriptType.findByName(ScriptType.class, typeName);
                String decodedValue = new String(Base64.DEFAULT.decode(value));
                // A script the converter cannot build comes back null and is skipped.
                ChartScript script = converter.toChartScript(type, id, decodedValue);
                if (script != null) {
                    scripts.add(script);
                }
            } else if (key.startsWith(PREFIX_CANDLESTICK_PATTERNS)) {
                // Candlestick keys carry a script UUID after the prefix and only mark that script.
                candlesticks.add(key.substring(PREFIX_CANDLESTICK_PATTERNS.length()));
            }
        }
        // Pairing happens after all children are read, so child order does not matter; true means
        // a candlestick marker exists for the script's UUID.
        return scripts.stream()
            .map(script -> new Pair<>(script, candlesticks.contains(script.getUuid())))
            .collect(Collectors.toList());
    }
}
