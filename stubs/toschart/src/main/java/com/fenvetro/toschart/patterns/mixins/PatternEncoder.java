// Stand-in for the chart engine (com.fenvetro.toschart): how pattern settings are stored as text.
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.patterns.model.GlobalPatternsModel;
import com.google.gson.Gson;

/**
 * Writes the shared pattern settings as JSON and reads them back.
 */
public class PatternEncoder {
    public static final PatternEncoder INSTANCE = new PatternEncoder();

    private final Gson gson = new Gson();

    private PatternEncoder() {
    }

    public String encodeGlobal(GlobalPatternsModel model) {
        return gson.toJson(model);
    }

    /**
     * Text that is not such JSON fails with {@link com.google.gson.JsonParseException}.
     */
    public GlobalPatternsModel decodeGlobal(String encoded) {
        return gson.fromJson(encoded, GlobalPatternsModel.class);
    }
}
