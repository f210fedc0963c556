package com.fenvetro.suit;

import com.fenvetro.jnlp.settings.PropertySettingsManager;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParser;
import com.fenvetro.suit.ui.PredefinedLafId;
import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.suit.ui.scheme.color.ColorSchemes;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The start-up settings the launcher shares with the client: the client's settings file
 * (zacinst.ini: login domain, language, look, proxies, servers) and the launcher's own
 * (suit.properties: update server), both beside the application. A missing file reads as empty,
 * which gives the defaults.
 */
public class SuitStartupManager {
    static final String CLIENT_SETTINGS_FILE = "zacinst.ini";
    static final String SUIT_SETTINGS_FILE = "suit.properties";

    private static final String PROP_LOGIN_SUFFIX = "application.login.suffix";
    private static final String PROP_LANGUAGE = "application.language";
    private static final String PROP_LAF = "application.plaf";
    private static final String PROP_LAF_SIZE = "application.lafsize";
    private static final String PROP_PROXY_LIST = "proxy.list";
    private static final String PROP_CONNECTION_STRING = "application.connection_string";
    private static final String PROP_SERVER_URL = "application.server_url";
    private static final String PROP_SUIT_SERVER = "suit.server";
    private static final char DOMAIN_SEPARATOR = '@';

    private final PropertySettingsManager clientSettings = PropertySettingsManager.getManagerUsingAppRoot(CLIENT_SETTINGS_FILE);
    private final PropertySettingsManager suitSettings = PropertySettingsManager.getManagerUsingAppRoot(SUIT_SETTINGS_FILE);

    public SuitStartupManager() {
        load(clientSettings);
        load(suitSettings);
    }

    private static void load(PropertySettingsManager settings) {
        try {
            settings.load();
        } catch (IOException e) {
            Logger.getInstance().out("SuitStartupManager: cannot read " + settings.getFile() + ", defaults are used", e);
        }
    }

    private static void store(PropertySettingsManager settings) {
        try {
            if (!settings.mergeAndStore(false)) {
                Logger.getInstance().out("SuitStartupManager: " + settings.getFile() + " was not written");
            }
        } catch (IOException e) {
            Logger.getInstance().out("SuitStartupManager: cannot write " + settings.getFile(), e);
        }
    }

    /**
     * The domain whose login suffix this is, among the domains of the current module; the
     * module's first domain for a null or unknown suffix.
     */
    public static DomainType getDomainTypeBySuffix(@Nullable String suffix) {
        List<DomainType> domainTypes = DomainTypeUtil.getAvailableDomainTypes();
        for (DomainType domainType : domainTypes) {
            if (suffix != null && suffix.equalsIgnoreCase(domainType.getLoginSuffix())) {
                return domainType;
            }
        }
        return domainTypes.get(0);
    }

    public static String getLoginSuffix(DomainType domainType) {
        return domainType.getLoginSuffix();
    }

    /**
     * The suffix as appended to a login: "schwab" gives "@schwab", and an empty suffix gives "".
     */
    public static String getQualifiedLoginSuffix(@Nullable String loginSuffix) {
        return loginSuffix == null || loginSuffix.isEmpty() ? "" : DOMAIN_SEPARATOR + loginSuffix;
    }

    public DomainType getDomainType() {
        return getDomainTypeBySuffix(clientSettings.getProperty(PROP_LOGIN_SUFFIX));
    }

    public String getTechSupportPhone() {
        return getDomainType().getDefaultTechSupportPhone();
    }

    public List<String> getProxyList() {
        return ProxyListEncoder.decode(clientSettings.getProperty(PROP_PROXY_LIST));
    }

    public void setProxyList(List<String> proxies) {
        clientSettings.setProperty(PROP_PROXY_LIST, ProxyListEncoder.encode(proxies));
        store(clientSettings);
    }

    /**
     * Bright for the client's bright looks, dark otherwise.
     */
    public ColorScheme getColorScheme() {
        return PredefinedLafId.isBrightId(clientSettings.getProperty(PROP_LAF)) ? ColorSchemes.BRIGHT : ColorSchemes.DARK;
    }

    public ScaleScheme getScaleScheme() {
        ScaleScheme scaleScheme = ScaleScheme.lookupByName(clientSettings.getProperty(PROP_LAF_SIZE));
        return scaleScheme != null ? scaleScheme : ScaleScheme.SMALL;
    }

    /**
     * True also when no language is set, since English is the default.
     */
    public boolean isEnglishLanguage() {
        String language = clientSettings.getProperty(PROP_LANGUAGE);
        return language == null || language.isBlank()
                || Locale.ENGLISH.getLanguage().equals(Locale.forLanguageTag(language).getLanguage());
    }

    /**
     * Applies the installer's choice: the login domain given by its suffix, with its servers, and
     * the language when one is given.
     */
    public void setInstallerDomainTypeAndLanguage(String domain, @Nullable String language) {
        DomainType domainType = getDomainTypeBySuffix(domain);
        clientSettings.setProperty(PROP_LOGIN_SUFFIX, getLoginSuffix(domainType));
        clientSettings.setProperty(PROP_CONNECTION_STRING, domainType.getConnectionDef());
        if (language != null && !language.isBlank()) {
            clientSettings.setProperty(PROP_LANGUAGE, language);
        }
        store(clientSettings);
    }

    /**
     * Points the launcher at the update server and the client at the connection string, with its
     * first (live trading) group as the server to use.
     */
    public void setSchwabSuitAndAppServers(String updaterServer, String connectionString) {
        suitSettings.setProperty(PROP_SUIT_SERVER, updaterServer);
        store(suitSettings);
        clientSettings.setProperty(PROP_CONNECTION_STRING, connectionString);
        AddressFamily addresses = new AddressParser().parse(connectionString, null);
        if (addresses != null && addresses.size() > 0) {
            clientSettings.setProperty(PROP_SERVER_URL, addresses.getAddress(0).getFullAddress());
        }
        store(clientSettings);
    }
}
