/*
 * Builds Excel RTD worksheet formulas for exported cells, one per column and symbol pair, in the
 * form that Excel expects on the local Windows machine. The constructor reads the registry once
 * for two values. The Office UI language picks the localized name of the RTD worksheet function,
 * and the user's list separator goes between the formula's arguments. addLink then places each
 * formula between the inherited cell begin and end calls. A public static overload builds the same
 * formula for a language code the caller supplies, without reading the registry.
 */
package com.fenvetro.tos.ui.user.util.rtd;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.util.dde.DDELinkExporter;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.WinReg.HKEY;

import org.jetbrains.annotations.NonNls;

import static com.sun.jna.platform.win32.Advapi32Util.registryGetIntValue;
import static com.sun.jna.platform.win32.Advapi32Util.registryGetStringValue;
import static com.sun.jna.platform.win32.Advapi32Util.registryKeyExists;
import static com.sun.jna.platform.win32.Advapi32Util.registryValueExists;
import static com.sun.jna.platform.win32.WinReg.HKEY_CURRENT_USER;

public class RTDLinkExcelExporter extends DDELinkExporter {
    private static final String TAB_SEPARATED_RTD_LINKS = LocalizerHook.getString_u(
        "userbase.util.rtd.RTDLinkExcelExporter.TabSeparatedRtdLinks", "Tab-separated RTD links");

    /**
     * The arguments fill in as function name, server, separator, separator, column, separator,
     * symbol; with "RTD", "Tos.RTD" and "," this gives =RTD("Tos.RTD", , "LAST", "AAPL"), leaving
     * the formula's second argument empty.
     */
    @NonNls
    private static final String TEMPLATE = "=%s(\"%s\"%s %s \"%s\"%s \"%s\")";
    @NonNls
    private static final String REGISTRY_INTERNATIONAL_SETTINGS_KEY = "Control Panel\\International\\";
    @NonNls
    private static final String REGISTRY_LIST_SEPARATOR_PROPERTY = "SList";
    @NonNls
    private static final String DEFAULT_LIST_SEPARATOR = ",";
    /**
     * Office versions are probed from 15.0 down to 10.0, so the newest version that has a language
     * value wins.
     */
    private static final int MAX_SUPPORTED_MS_OFFICE_VERSION = 15;
    private static final int MIN_SUPPORTED_MS_OFFICE_VERSION = 10;
    /**
     * Marks a lookup that found nothing; it falls through to the default function name, and a
     * stored value of -1 is treated the same as a missing one.
     */
    private static final int LANG_CODE_NOT_DEFINED = -1;
    @NonNls
    private static final String REG_OFFICE_HKCU_KEY_PREFIX = "Software\\Microsoft\\Office\\";
    @NonNls
    private static final String REG_OFFICE_HKCU_LANG_KEY_SUFFIX = "\\Common\\LanguageResources\\";
    @NonNls
    private static final String REG_OFFICE_HKCU_LANG_PROPERTY = "UILanguage";
    @NonNls
    private static final String REG_OFFICE_SOFTWARE_KEY_PREFIX = "SOFTWARE\\Microsoft\\Office\\";
    @NonNls
    private static final String REG_OFFICE_SOFTWARE_LANG_KEY_SUFFIX = "\\Common\\LanguageResources\\";
    @NonNls
    private static final String REG_OFFICE_SOFTWARE_LANG_PROPERTY = "SKULanguage";
    @NonNls
    private static final String REG_OFFICE_WOW6432_KEY_PREFIX = "SOFTWARE\\Wow6432Node\\Microsoft\\Office\\";

    @NonNls
    private static final String DEFAULT_RTD_FUNCTION_NAME = "RTD";
    @NonNls
    private static final String SPANISH_RTD_FUNCTION_NAME = "RDTR";
    @NonNls
    private static final String HUNGARIAN_RTD_FUNCTION_NAME = "VIA";
    @NonNls
    private static final String ITALIAN_RTD_FUNCTION_NAME = "DATITEMPOREALE";
    @NonNls
    private static final String DUTCH_RTD_FUNCTION_NAME = "RTG";
    @NonNls
    private static final String POLISH_RTD_FUNCTION_NAME = "DANE.CZASU.RZECZ";
    @NonNls
    private static final String RUSSIAN_RTD_FUNCTION_NAME = "ДРВ"; // 'R' is a Russian symbol
    @NonNls
    private static final String TURKISH_RTD_FUNCTION_NAME = "GZV";

    private static final Logging log = Logging.getLogging(RTDLinkExcelExporter.class);

    /**
     * Both values are fixed at construction, so a registry change made later is not seen by this
     * exporter.
     */
    private final String listSeparator;
    private final String rtdFunctionName;

    public RTDLinkExcelExporter(String title) {
        super(TosRtdServer.RTD_COM_SERVER_NAME, title);

        // The language is resolved first, because the function name is chosen from its code.
        int msOfficeLanguageCode = getMsOfficeUILanguage();
        log.debug("msOfficeLanguageCode = " + msOfficeLanguageCode);
        rtdFunctionName = getLocalizedRtdFunctionName(msOfficeLanguageCode);
        log.debug("rtdFunctionName = " + rtdFunctionName);

        listSeparator = getListSeparator();
        log.debug("listSeparator = " + listSeparator);
    }

    @Override
    public String getDescription() {
        return TAB_SEPARATED_RTD_LINKS;
    }

    /**
     * Each link becomes one cell whose text is the complete formula, built from the function name
     * and separator cached at construction.
     */
    @Override
    public void addLink(CellStyle cellStyle, String column, String symbol) {
        beginCell(cellStyle);
        value_sb.append(getRtdFormula(rtdFunctionName, server_name, listSeparator, column, symbol));
        endCell();
    }

    /**
     * Gives the same formula that addLink writes, but for a language code the caller passes, so no
     * registry lookup happens; any code not listed still falls back to RTD.
     */
    public static String getRtdFormula(int msOfficeLanguageCode, String server, String listSeparator,
        String column, String symbol)
    {
        return getRtdFormula(
            getLocalizedRtdFunctionName(msOfficeLanguageCode), server, listSeparator, column, symbol);
    }

    private static String getRtdFormula(String rtdFunctionName, String server, String listSeparator,
        String column, String symbol)
    {
        // 'Expiration' columns should have different names in Excel templates
        if (column.equals(FullQuoteColumn.EXPIRATION_COLUMN.getName()))
            column = FullQuoteColumn.EXPIRATION_DAY_COLUMN.getName();

        // listSeparator is passed three times because the formula has four arguments, so three
        // separators sit between them.
        return String.format(TEMPLATE, rtdFunctionName, server, listSeparator, listSeparator, column, listSeparator,
            symbol);
    }

    /**
     * Uses the user's Windows list separator, since Excel parses formula arguments with it; if the
     * key or value is missing, a comma is used. For example, a semicolon gives =RTD("Tos.RTD"; ;
     * "LAST"; "AAPL").
     */
    private static String getListSeparator() {
        if (isRegistryKeyAndValueExists(HKEY_CURRENT_USER, REGISTRY_INTERNATIONAL_SETTINGS_KEY,
            REGISTRY_LIST_SEPARATOR_PROPERTY))
        {
            return registryGetStringValue(HKEY_CURRENT_USER, REGISTRY_INTERNATIONAL_SETTINGS_KEY,
                REGISTRY_LIST_SEPARATOR_PROPERTY);
        }

        return DEFAULT_LIST_SEPARATOR;
    }

    /**
     * Tries three registry places in order and returns the first code found: the per-user UI
     * language, then the machine-wide SKU language, then the same SKU value under the Wow6432Node
     * view. Returns -1 when all three fail.
     */
    private static int getMsOfficeUILanguage() {
        int languageCode = tryFindAnyMsOfficeLanguageCode(
            WinReg.HKEY_CURRENT_USER, REG_OFFICE_HKCU_KEY_PREFIX, REG_OFFICE_HKCU_LANG_KEY_SUFFIX,
            REG_OFFICE_HKCU_LANG_PROPERTY);
        if (languageCode != LANG_CODE_NOT_DEFINED)
            return languageCode;

        languageCode = tryFindAnyMsOfficeLanguageCode(
            WinReg.HKEY_LOCAL_MACHINE, REG_OFFICE_SOFTWARE_KEY_PREFIX, REG_OFFICE_SOFTWARE_LANG_KEY_SUFFIX,
            REG_OFFICE_SOFTWARE_LANG_PROPERTY);
        if (languageCode != LANG_CODE_NOT_DEFINED)
            return languageCode;

        languageCode = tryFindAnyMsOfficeLanguageCode(
            WinReg.HKEY_LOCAL_MACHINE, REG_OFFICE_WOW6432_KEY_PREFIX, REG_OFFICE_SOFTWARE_LANG_KEY_SUFFIX,
            REG_OFFICE_SOFTWARE_LANG_PROPERTY);

        return languageCode;
    }

    private static int tryFindAnyMsOfficeLanguageCode(HKEY registryRoot, String registryPrefix, String registrySuffix,
        String property)
    {
        // For the per-user lookup, the first key tried is
        // Software\Microsoft\Office\15.0\Common\LanguageResources\ and the last is the same path
        // with 10.0.
        for (int i = MAX_SUPPORTED_MS_OFFICE_VERSION; i >= MIN_SUPPORTED_MS_OFFICE_VERSION; i--) {
            String version = i + ".0";
            String registryKey = registryPrefix + version + registrySuffix;
            int languageCode = LANG_CODE_NOT_DEFINED;
            if (isRegistryKeyAndValueExists(registryRoot, registryKey, property))
                languageCode = registryGetIntValue(registryRoot, registryKey, property);

            // A code other than -1 stops the search, so older versions are not read once a newer
            // one answers.
            if (languageCode != LANG_CODE_NOT_DEFINED) {
                log.debug("Excel language key: " + languageCode + " - found in " + registryKey + property);
                return languageCode;
            }
        }

        return LANG_CODE_NOT_DEFINED;
    }

    /**
     * The key is checked before the value, so the value lookup only runs on a key that exists, and
     * a read happens only when both exist.
     */
    private static boolean isRegistryKeyAndValueExists(HKEY registryRoot, String key, String property) {
        return registryKeyExists(registryRoot, key) && registryValueExists(registryRoot, key, property);
    }

    /**
     * Maps an Office language code to the local name of the RTD worksheet function; unlisted codes
     * and -1 get the default English name.
     */
    private static String getLocalizedRtdFunctionName(int msOfficeLanguageCode) {
        switch (msOfficeLanguageCode) {
        case 1038:
            return HUNGARIAN_RTD_FUNCTION_NAME; // Magyar (Magyarország)

        // Spanish ===================================
        case 3082: // Español (Alfabetización Internacional)
        case 1034: // Español (Tradicional)

        case 2058: // Español (México)
        case 4106: // Español (Guatemala)
        case 5130: // Español (Costa Rica)

        case 19466:// Español (Nicaragua)
        case 11274:// Español (Argentina)
        case 18442:// Español (Honduras)
        case 17418:// Español (El Salvador)
        case 16394:// Español (Bolivia)
        case 15370:// Español (Paraguay)
        case 14346:// Español (Uruguay)
        case 13322:// Español (Chile)
        case 12298:// Español (Ecuador)
        case 10250:// Español (Perú)
        case 9226: // Español (Colombia)
        case 8202: // Español (Venezuela)
        case 7178: // Español (República Dominicana)
        case 6154: // Español (Panamá)
        case 22538:// Español (Latinoamérica)
        case 21514:// Español (Estados Unidos)
        case 20490:// Español (Puerto Rico)
            return SPANISH_RTD_FUNCTION_NAME;

        case 1040: // Italiano (tradizionale)
        case 2064: // Italiano (Tradizionale) (Svizzera)
            return ITALIAN_RTD_FUNCTION_NAME;

        case 1045: // Polski
            return POLISH_RTD_FUNCTION_NAME;

        case 1055: // Türkçe
            return TURKISH_RTD_FUNCTION_NAME;

        case 1043: // Nederlands (Nederland)
        case 2067: // Nederlands (België)
            return DUTCH_RTD_FUNCTION_NAME;

        case 1049: // Русский
        case 2073: // Русский (Moldova)
            return RUSSIAN_RTD_FUNCTION_NAME;

        default:
            return DEFAULT_RTD_FUNCTION_NAME;
        }
    }
}
