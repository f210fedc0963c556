/*
 * Holds string key/value pairs in a sorted map and writes them as one divider-separated line,
 * escaping each key and value against the divider through ThinkScriptRequest. The line-taking
 * constructors parse that form back. A root line carries a fixed prefix that the root constructor
 * requires and strips, so root packing and parsing must be used as a pair. Nested storages and
 * lists of packables are kept as already-packed string values.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.util.StringPackable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StringStorage {
    /**
     * TreeMap keeps keys sorted, so pack output order depends only on the contents, not on
     * insertion order.
     */
    private final Map<String, String> map = new TreeMap<>();
    public final static char DIVIDOR = ',';
    private final static String FOOTPRINT = DIVIDOR + "pack|";

    public StringStorage() {};

    public StringStorage(String line) {
        this(line, false);
    }

    public StringStorage(String line, boolean isRoot) {
        if (isRoot) {
            // A root line lacking the prefix is rejected with IllegalStateException rather than
            // parsed.
            if(!line.startsWith(FOOTPRINT))
                throw new IllegalStateException("FOOTPRINT expected in " + line);
            line = line.substring(FOOTPRINT.length());
        }
        if (line != null) {
            String[] split = line.split(Character.toString(DIVIDOR), -1);

            // Tokens alternate key and value, so a lone final token has no value and is skipped.
            // The limit of -1 keeps trailing empty values; the divider that pack appends after
            // every value leaves a lone empty final token, which is skipped.
            for (int i = 0; i < split.length; i += 2) {
                if (i == split.length - 1)
                    break;
                String key = unpack(split[i]);
                String value = unpack(split[i + 1]);

                // A repeated key keeps the value from its later pair.
                map.put(key, value);
            }
        }
    }

    public String get(String key) {
        return map.get(key);
    }

    public String get(String key, String defaultValue) {
        // Checks presence rather than null, so a key stored with a null value returns null, not
        // the default.
        if(!map.containsKey(key))
            return defaultValue;
        return get(key);
    }

    public void put(String key, StringStorage storage) {
        // The nested storage is packed without the root prefix, so it must be read back with the
        // non-root constructor.
        put(key, storage.pack());
    }

    public String put(String key, String value) {
        return map.put(key, value);
    }

    public Collection<String> values() {
        return map.values();
    }

    public Map<String, String> getMap() {
        // Returns the live map, so changes made through it show in later get and pack calls.
        return map;
    }

    public String pack() {
        return pack(false);
    }

    public String pack(boolean isRoot) {
        StringBuilder sb = new StringBuilder();
        if(isRoot)
            sb.append(FOOTPRINT);

        for (Map.Entry<String, String> entry : map.entrySet())
        {
            sb.append( pack( entry.getKey() ) );
            sb.append(DIVIDOR);
            sb.append( pack( entry.getValue() ) );
            sb.append(DIVIDOR);
        }
        return sb.toString();
    }

    public static String pack(String s) {
        return ThinkScriptRequest.escape(s, DIVIDOR);
    }
    public static String unpack(String s) {
        return ThinkScriptRequest.unescape(s, DIVIDOR);
    }

    /** SAMPLE
     *     String count_tag = "brackets";
     *     String entry_tag = "brackets_value_";
     * @param packables entries stored under entry_tag followed by their index
     */
    public void putList(String count_tag, String entry_tag, List<? extends StringPackable> packables) {
        // Example: two packables with count_tag "brackets" and entry_tag "brackets_value_" store
        // "brackets"="2", then keys "brackets_value_0" and "brackets_value_1".
        put(count_tag, "" + packables.size());
        int index = 0;
        for(StringPackable packable : packables)
            put(entry_tag + (index++) , packable.packToString());
    }
}
