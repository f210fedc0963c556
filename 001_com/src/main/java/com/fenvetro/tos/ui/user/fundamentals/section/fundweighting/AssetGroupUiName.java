/*
 * Maps each AssetGroup to a localized display name. Each constant pairs a label, looked up once
 * when the enum is initialized, with the AssetGroup it names. A static block then copies those
 * pairs into an EnumMap, so get finds a label by AssetGroup rather than by this enum's own
 * constant.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.AssetGroup;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.EnumMap;
import java.util.Map;

public enum AssetGroupUiName {
    BOND(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Bond", "Bond"), AssetGroup.BOND),
    SHORT_TERM(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.ShortTerm", "Short Term"), AssetGroup.SHORT_TERM),
    EQUITY(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Equity", "Equity"), AssetGroup.EQUITY),
    OPTION(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Option", "Option"), AssetGroup.OPTION),
    FUTURE(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Future", "Future"), AssetGroup.FUTURE),
    CASH(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Cash", "Cash"), AssetGroup.CASH),
    SPOT(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Spot", "Spot"), AssetGroup.SPOT),
    FORWARD(LocalizerHook.getString_u("userbase.fundamentals.section.fundweighting.AssetGroupUiName.Forward", "Forward"), AssetGroup.FORWARD);

    /**
     * Filled by the static block at the end of the enum; it is declared before that block so it
     * exists when the block runs.
     */
    private static final Map<AssetGroup, String> LOCALIZATIONS_MAP = new EnumMap<>(AssetGroup.class);

    private final String uiName;
    private final AssetGroup assetGroup;

    AssetGroupUiName(String uiName, AssetGroup assetGroup) {
        this.uiName = uiName;
        this.assetGroup = assetGroup;
    }

    /**
     * Returns null for any AssetGroup that no constant names.
     */
    public static String get(AssetGroup assetGroup) {
        return LOCALIZATIONS_MAP.get(assetGroup);
    }

    static {
        // Java creates all enum constants before later static initializers run, so values() is
        // complete here.
        for (AssetGroupUiName assetGroupUiName : values()) {
            LOCALIZATIONS_MAP.put(assetGroupUiName.assetGroup, assetGroupUiName.uiName);
        }
    }
}
