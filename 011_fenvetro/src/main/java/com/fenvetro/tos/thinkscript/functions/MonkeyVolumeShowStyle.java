/*
 * Three display choices (none, all, last) for a volume-related setting, each pairing a GUI label
 * fetched from LocalizerHook under its own key with a fixed upper-case id. The id is returned by
 * getId, builds the script constant name, and is what findByName matches against.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.List;

import org.jetbrains.annotations.NonNls;

public enum MonkeyVolumeShowStyle implements ThinkScriptEnum<String> {
	NONE(LocalizerHook.getString_u("toschart.tos.thinkscript.functions.MonkeyVolumeShowStyle.None", "None"), "NONE"),

    ALL(LocalizerHook.getString_u("toschart.tos.thinkscript.functions.MonkeyVolumeShowStyle.All", "All"), "ALL"),

	LAST(LocalizerHook.getString_u("toschart.tos.thinkscript.functions.MonkeyVolumeShowStyle.Last", "Last"), "LAST");


    private final String name;
    private final String guiName;
    @NonNls
    public static final String KIND = "MonkeyVolumeShowStyle";

    /**
     * Prefix for script constant names, so LAST yields "MonkeyVolumeShowStyle.LAST".
     */
    private static final String PREFIX = KIND + ".";

    MonkeyVolumeShowStyle(String guiName, @NonNls String name) {
		this.guiName = guiName;
        this.name = name;
    }

    @Override
    public String getId() {
        return name;
    }

	@Override
	public String getConstantName() {
		return PREFIX + name;
	}

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }

	public String getGuiName() {
		return guiName;
	}

    /**
     * Matches ids ignoring case, so "last" returns LAST; returns null when nothing matches,
     * including for null input.
     */
    public static MonkeyVolumeShowStyle findByName(String name) {
        for (MonkeyVolumeShowStyle e : MonkeyVolumeShowStyle.values()) {
            if (e.name.equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
