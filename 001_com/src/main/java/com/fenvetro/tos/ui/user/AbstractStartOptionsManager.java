/*
 * Holds the desktop client's start options: server and suit addresses, login and credentials,
 * language and look-and-feel choices, proxy and JVM memory settings. Values come from three files
 * (zacinst.ini, suit.properties and the vmoptions file), then from command-line arguments, then
 * from the server. `load` fixes that order: `loadPropertyFiles` fills the fields, then subclass
 * `applyJvmArguments` overrides them, usually through `applyDesktopJvmArgumentsImpl`. `copyTo` and
 * `copyFrom` move the editable subset to and from a `StartOptionsModel` property map, and `store`,
 * `storeConnectionSettings` and `storeVmOptions` write the fields back. Subclasses supply defaults
 * and the conversions between stored values and GUI names.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.PropertySettingsManager;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.suit.CustomDomainType;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.DomainTypeUtil;
import com.fenvetro.suit.ProxyListComboBoxModel;
import com.fenvetro.suit.ProxyListEncoder;
import com.fenvetro.suit.SignatureVerifier;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParser;
import com.fenvetro.suit.parser.CompoundAddress;
import com.fenvetro.tos.analytics.stats.qd.QDClientStatsOptions;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.params.LoadBalancerParameters;
import com.fenvetro.tos.data.params.OAuthParameters;
import com.fenvetro.tos.ui.controls.colorpicker.ColorChooserUIStrings;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.net.auth.OAuthTokens;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.user.config.LayoutConfigUtil;
import com.fenvetro.tos.ui.user.login.dialogs.LoginDialogUtils;
import com.fenvetro.tos.ui.user.oauth.CodeChallenge;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.Debugger;
import com.fenvetro.tos.ui.user.util.EncryptionUtil;
import com.fenvetro.tos.util.BaseValidationUtils;
import com.fenvetro.util.SingletonLanguageController;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStartOptionsManager implements StartOptionsManager {
    /**
     * Field initializers run before this body, so `suitPropsFile` already exists here; it is set
     * not to create a missing file, while the other two managers are built here.
     */
    public AbstractStartOptionsManager() {
        suitPropsFile.setCreateNew(false);
        suitPropsFile.setContentSensitive();
        zacinstPropsFile = new PropertySettingsManager("zacinst.ini");
        zacinstPropsFile.setContentSensitive();
        vmPropsFile = new VmOptionsManager();
    }

    @NonNls
    protected static final Logging log = Logging.getLogging(AbstractStartOptionsManager.class);
    private static final String[] EMPTY_ARRAY = new String[0];

    @NonNls
    public static final String DEFAULT_SERVER_NAME = "team.broker.example";

    @NonNls
    public static final String DEMO_SERVER_NAME = "demo.broker.example";

    @NonNls
    static final String DEFAULT_PROD_SERVER = DEFAULT_SERVER_NAME + ":7002" + "," + DEFAULT_SERVER_NAME + ":443";

    @NonNls
    private static final String DEFAULT_DEMO_SERVER = DEMO_SERVER_NAME + ":7002" + "," + DEMO_SERVER_NAME + ":443";

    /**
     * Older key for the server URL; it is read only as the default for "application.server_url",
     * and `store` writes "null" into it.
     */
    @NonNls
    private static final String PROP_SERVER_URL_OLD = "installer.launch.param.0";

    @NonNls
    private static final String PROP_LOADBALANCER_URL = "application.loadbalancer.url";

    @NonNls
    private static final String PROP_PATCHED = "patched";

    @NonNls
    private static final String PROP_HTTP_PROXY_URL_ = "proxy";

    @NonNls
    private static final String PROP_REMEMBER_USER = "application.remember_user";

    /**
     * Followed by a hash of the user's login to form one workspace key per user, see
     * `getDefaultWorkspacePropertyNameForUser`.
     */
    @NonNls
    private static final String PROP_DEFAULT_WORKSPACE_PREFIX = "application.default_workspace.";

    @NonNls
    public static final String PROP_PUB_KEY = "application.pubkey";

    @NonNls
    public static final String PROP_PUB_KEY_SIGNATURE = "application.pubkey_signature";

    @NonNls
    public static final String PROP_PUB_KEY_ALGO = "application.pubkey_algorithm";

    @NonNls
    public static final String PROP_PUB_KEY_ALGO_SIGNATURE = "application.pubkey_algorithm_signature";

    @NonNls
    public static final String PROP_LOG_SYMBOLS_LIST = "application.log.symbols.list";

    /**
     * Context key under which `bind` publishes this instance, read back by `applyStartupSymbol`.
     */
    public static final PropertyKey<AbstractStartOptionsManager> KEY =
        new PropertyKey<AbstractStartOptionsManager>(AbstractStartOptionsManager.class);

    @NonNls
    private static final String GUEST_LOGIN = "guest";

    public static final ControlsSizeSchemes ADMIN_DEFAULT_CONTROLS_SIZE_SCHEME = ControlsSizeSchemes.ROOMY;
    public static final ControlsSizeSchemes USERGUI_DEFAULT_CONTROLS_SIZE_SCHEME = ControlsSizeSchemes.NORMAL;


    /**
     * Base64 text returned by `getPublicKey` whenever no stored key with a passing signature check
     * is found in zacinst.ini.
     */
    @NonNls
    public static final String DEFAULT_PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAutnsvueBSCNboLnkjuc4Am4KXWdNydObW02+/GzpyJowjk7X" +
            "RKg1f98FRmK79TaPo0aivEiVSOjkNZ8JBbxaXEbg5zyiQcUegcs9P8rof6jbCMAHnX5R3wgjHPNATkJe+Dok0toApj3h" +
            "uZQ7wt+1GXZVFk/w7qJaukFp0g0adXvP2XE7CeuvinjJsskmqXfVX7lvtA3oehp+DDp4j8Priw3O7M5qOljTCpdEgK6k" +
            "AMbu9XsNRIdtkGjJx3err40SfKbz8ZmbLDwclfvNDv8TCNL3+Jsn64w5pyajHX4SVxTGULDHARl3WEg0ZmkwgQ2oNWUJ" +
            "XzIT9vLpW3oBgiQvEwIDAQAB";


    @NonNls
    public static final String ARG_DEBUG = "-debug";

    @NonNls
    public static final String ARGS_FILE = "args.txt";

    private String overridenDefaultWorkspace;

    private String login;
    private String loginSuffix;

    /**
     * Stored as mutable builders so `clearPassword` can blank the characters in place; `password`
     * holds the value derived through `UserKey.getRetryPassword`.
     */
    private StringBuilder password;
    /**
     * Holds the raw text from the latest `setPassword` call; `isValidCredentials` checks this one,
     * not `password`.
     */
    private StringBuilder lastPassword; // last password entered by user

    private String connectionString = "";

    @NotNull
    private LoadBalancerParameters loadBalancerParameters = LoadBalancerParameters.DISABLED;

    @Nullable
    private OAuthTokens tokens;

    @Nullable
    private CodeChallenge codeChallenge;

    @NotNull
    private OAuthParameters lmsParameters = OAuthParameters.UNSPECIFIED;

    @NonNls
    private String serverUrl;

    /**
     * Default suit server list of both hosts on ports 7001 and 80; `loadPropertyFiles` restores it
     * when the file gives an empty value.
     */
    @NonNls
    private String suitServerUrl = DEFAULT_SERVER_NAME + ":7001," + DEMO_SERVER_NAME + ":7001," +
        DEFAULT_SERVER_NAME + ":80," + DEMO_SERVER_NAME + ":80";

    private String httpProxyUrl = "";
    private String languageTag; // client language, e.g. "en" or "de" for most languages, and "en-US"/"en-GB" ones, etc.
    private String volatilityLoggingSymbols; // list of symbols separated by commas
    private String lafClassName;
    private ScaleScheme lafSize;
    private ControlsSizeSchemes lafControlsSizeScheme;
    private boolean lafUseSystemFont;
    private boolean rememberUser;

    @Nullable
    private DomainType domainType;

    /**
     * Remembered proxy entries, saved to zacinst.ini as "proxy.list" through `ProxyListEncoder`.
     */
    private final ProxyListComboBoxModel httpProxyList = new ProxyListComboBoxModel();

    private int memoryUsageMin = StartOptionsModel.MEMORY_USAGE_MIN.getMinValue();

    // use minimum for max memory, which is always larger than min
    private int memoryUsageMax = StartOptionsModel.MEMORY_USAGE_MAX.getMinValue();
    /**
     * Metaspace sizes serve as floors: `getMemoryParam` never lets a loaded value go below them.
     */
    private int memoryMetaspaceSize = 128;
    private int memoryMaxMetaspaceSize = 256;
    /**
     * Set only by the "-techsupport_phone" argument; when non-null it wins over the signed stored
     * phone.
     */
    private String techSupportPhoneOverridden;

    @NonNls
    private final PropertySettingsManager suitPropsFile = new PropertySettingsManager("suit.properties");
    @NonNls
    private final PropertySettingsManager zacinstPropsFile;
    private final VmOptionsManager vmPropsFile;

    /**
     * Set to true if external changes were detected in one of vmoptions files.
     */
    private boolean externalChangesDetected;


    /**
     * Cleared by "-noconnect"; the rest of this group is set only from command-line arguments.
     */
    private boolean connectMode = true;
    private boolean oauthLogin;
    private Dimension presetSize;
    private int startupTabIndex = 0;
    /**
     * In milliseconds; "-autosave" replaces it with minutes times 60000.
     */
    private int autosaveInterval = 60 * 60 * 1000; //1 hour default
    private String startupSymbol;
    private boolean forceUrl;

    /**
     * Registers `KEY` in the context and stores this instance under it, so static helpers such as
     * `applyStartupSymbol` can find it.
     */
    public void bind(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    /**
     * Returns false without change if "policy.add" is missing or already has a line starting with
     * the AllPermission entry. Otherwise the file is moved to "policy.add.bak", rewritten as a
     * single grant block, and the backup is deleted on success. A read error is only logged, and
     * the rewrite still goes ahead.
     */
    public static boolean grantAllPermissions() {
        final File in = new File("policy.add");
        BufferedReader is = null;
        try {
            is = new BufferedReader(new FileReader(in));
            String s;
            @NonNls String breakLine = "permission java.security.AllPermission;";

            // Comparison ignores leading whitespace, so an indented entry inside a grant block
            // counts as present.
            while ((s = is.readLine()) != null)
                if (s.trim().startsWith(breakLine))
                    return false;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            log.warn("Cannot read policy file: " + e.getMessage() + ". Continue running...");
        } finally {
            IOUtils.close(is);
        }

        // Any earlier backup is deleted first, so the rename can take the name over.
        final File bak = new File(in.getName() + ".bak");
        bak.delete();
        in.renameTo(bak);

        boolean restore = false;

        try {
            final PrintWriter os = new PrintWriter(new FileWriter(in));
            os.println("grant {");
            os.println("\tpermission java.security.AllPermission;");
            os.println("};");
            os.close();
        } catch (IOException e) {
            log.warn("Cannot write policy file: " + e.getMessage() + ". Continue running...");
            restore = true;
        } finally {
            IOUtils.close(is);
        }

        // When the write fails, the partial file is removed and the backup renamed back, leaving
        // the original policy in place.
        if (restore) {
            in.delete();
            bak.renameTo(in);
            return false;
        }

        bak.delete();
        return true;

    }

    /**
     * A missing or unreadable file is only logged; the callers' defaults stay in effect.
     */
    private static void loadSettings(PropertySettingsManager settingsManager) {
        try {
            settingsManager.load();
        } catch (IOException e) {
            log.warn("Cannot load settings from file " + settingsManager.getFile().getName() + ": " + e.getMessage() +
                ". Continue running with defaults...");
        }
    }

    /**
     * A false result from `mergeAndStore` is turned into an exception, so both kinds of failure
     * end in the same warning and are never rethrown.
     */
    private static void storeSettings(PropertySettingsManager settingsManager) {
        try {
            if (!settingsManager.mergeAndStore(false)) {
                throw new IOException("unknown problem");
            }
        } catch (IOException e) {
            log.warn("Cannot update settings file " + settingsManager.getFile().getName() + ": " + e.getMessage());
        }
    }


    /**
     * A null domain type yields an empty string, which `loadPropertyFiles` passes on as the stored
     * connection string's default.
     */
    private static String getDefaultConnectionString(DomainType dt) {
        return dt == null ? "" : dt.getConnectionDef();
    }


    /**
     * Order matters: arguments must override file values, and the server query runs last, on top
     * of both.
     */
    public void load(String[] args) {
        // read .ini files
        loadPropertyFiles();

        applyJvmArguments(args);

        // Try to load some configuration properties from the server
        LoginDialogUtils.loadPropertiesFromServer(this);
    }

    protected abstract void applyJvmArguments(String[] args);

    /**
     * Reads zacinst.ini, suit.properties and the vmoptions file in that order and fills the
     * fields. The login suffix is read first because `getDomainType()` relies on it while
     * `domainType` is still unset. The method ends by initialising `EncryptionUtil` with the
     * verified public key.
     */
    public void loadPropertyFiles() {
        loadSettings(zacinstPropsFile);
        // login suffix
        loginSuffix = zacinstPropsFile.getProperty("application.login.suffix", loginSuffix);

        // server url
        serverUrl = zacinstPropsFile.getProperty(PROP_SERVER_URL_OLD, getDomainType().getConnectionDef());
        serverUrl = zacinstPropsFile.getProperty("application.server_url", serverUrl);
        // The host and port expansion below only happens when a scheme prefix was present.
        int pos = serverUrl.indexOf("://");
        if (pos != -1) {
            serverUrl = serverUrl.substring(pos + "://".length());
            if ((DEFAULT_SERVER_NAME + ":7002").equals(serverUrl))
                serverUrl = DEFAULT_PROD_SERVER;
            if ((DEMO_SERVER_NAME + ":7002").equals(serverUrl))
                serverUrl = DEFAULT_DEMO_SERVER;
        }
        languageTag = correctLanguageTag(zacinstPropsFile.getProperty("application.language", getDefaultLanguageTag()));
        String symbolsList = zacinstPropsFile.getProperty(PROP_LOG_SYMBOLS_LIST);
        volatilityLoggingSymbols = symbolsList != null ? symbolsList : "";
        lafClassName = correctLafClassName(zacinstPropsFile.getProperty("application.plaf", getDefaultLafClassName()));
        lafSize = correctLafSize(zacinstPropsFile.getProperty("application.lafsize"));
        lafControlsSizeScheme = correctControlsSize(zacinstPropsFile.getProperty("application.controlssize"));
        lafUseSystemFont =
            Boolean.parseBoolean(zacinstPropsFile.getProperty("application.usesystemfonts", Boolean.toString(false)));
        rememberUser =
            Boolean.parseBoolean(zacinstPropsFile.getProperty(PROP_REMEMBER_USER, String.valueOf(rememberUser)));

        // A stored login is kept only while "remember user" is on; otherwise it is null.
        login = rememberUser ? zacinstPropsFile.getProperty("application.login", login) : null;

        // The domain is picked from the server URL and suffix first; only when that fails is a
        // custom type built from the connection string.
        domainType =
            DomainTypeUtil.selectDomainIfPossible(serverUrl, loginSuffix, DomainTypeUtil.getAvailableDomainTypes());

        connectionString = zacinstPropsFile.getProperty("application.connection_string", getDefaultConnectionString(domainType));

        if (domainType == null) {
            domainType = DomainTypeUtil.createCustomIfNeeded(connectionString);
        }

        loadSettings(suitPropsFile);
        // Runs the one-time rewrite below once per file: a single old 7001 suit address becomes
        // the four-address default list, and "patched" is saved as true so it is not repeated.
        boolean patched = Boolean.parseBoolean(suitPropsFile.getProperty(PROP_PATCHED, "false"));
        suitServerUrl = suitPropsFile.getProperty("suit.server", "");
        if (!patched) { // Patch suit properties
            if ((DEFAULT_SERVER_NAME + ":7001").equals(suitServerUrl) ||
                (DEMO_SERVER_NAME + ":7001").equals(suitServerUrl)) {
                suitServerUrl = DEFAULT_SERVER_NAME + ":7001," + DEMO_SERVER_NAME + ":7001," +
                    DEFAULT_SERVER_NAME + ":80," + DEMO_SERVER_NAME + ":80";
                suitPropsFile.setProperty("suit.server", suitServerUrl);
            }
            suitPropsFile.setProperty(PROP_PATCHED, "true");
            storeSettings(suitPropsFile);
        }
        if (suitServerUrl.isEmpty())
            suitServerUrl = DEFAULT_SERVER_NAME + ":7001," + DEMO_SERVER_NAME + ":7001," +
                DEFAULT_SERVER_NAME + ":80," + DEMO_SERVER_NAME + ":80";
        setHttpProxyUrl(suitPropsFile.getProperty(PROP_HTTP_PROXY_URL_, httpProxyUrl));
        // The proxy list comes from zacinst.ini, while the current proxy URL comes from
        // suit.properties.
        httpProxyList.setProxyList(ProxyListEncoder.decode(zacinstPropsFile.getProperty("proxy.list")));
        // process vmoptions
        loadSettings(vmPropsFile);
        // Loaded heap sizes are raised to the current field values. Example: Xms 64 with a floor
        // of 128 gives 128, and a missing Xms keeps 128. Xmx is also capped at the model's
        // maximum.
        memoryUsageMin = getMemoryParam(vmPropsFile.getXms(), memoryUsageMin);
        memoryUsageMax = getMemoryParam(vmPropsFile.getXmx(), memoryUsageMax);
        if (memoryUsageMax > StartOptionsModel.MEMORY_USAGE_MAX.getMaxValue()) {
            memoryUsageMax = StartOptionsModel.MEMORY_USAGE_MAX.getMaxValue();
        }
        memoryMetaspaceSize = getMemoryParam(vmPropsFile.getMetaspaceSize(), memoryMetaspaceSize);
        memoryMaxMetaspaceSize = getMemoryParam(vmPropsFile.getMaxMetaspaceSize(), memoryMaxMetaspaceSize);
        // Must come after zacinst.ini is loaded, because the key and algorithm are read from it.
        EncryptionUtil.init(getPublicKey(), getPublicKeyAlgorithm());
    }

    protected abstract ControlsSizeSchemes getDefaultControlsSizeScheme();


    /**
     * Returns the larger of the stored value and the floor, or the floor when the value is null.
     */
    private static int getMemoryParam(Integer value, int minValue) {
        return value != null ? Math.max(minValue, value.intValue()) : minValue;
    }

    /**
     * Saves Maximum Heap and MetaSpace/Permgen properties to vmoptions file.
     */
    public void storeVmOptions() {
        // The max-PermGen entry is given the max metaspace value, so both kinds of vmoptions
        // setting carry the same limit.
        vmPropsFile.setXms(memoryUsageMin);
        vmPropsFile.setXmx(memoryUsageMax);
        vmPropsFile.setMaxPermGen(memoryMaxMetaspaceSize);
        vmPropsFile.setMetaspaceSize(memoryMetaspaceSize);
        vmPropsFile.setMaxMetaspaceSize(memoryMaxMetaspaceSize);
        updateOAuthVmOptions();
        try {
            // `|=` keeps the flag set once any synchronisation reports outside edits; it is never
            // reset to false here.
            externalChangesDetected |= vmPropsFile.synchronizeVmOptions();
        } catch (IOException e) {
            log.warn("Cannot synchronize vmoptions files : " + e.getMessage());
        }
        storeSettings(vmPropsFile);
    }

    /**
     * Skips unknown and custom domains. For other domains it picks the admin or user OAuth
     * property by the current module, then sets it to true both in the vmoptions file and as a
     * system property when the domain check passes. Otherwise it turns the file entry off and
     * clears the system property.
     */
    private void updateOAuthVmOptions() {
        log.debug("updateOAuthVmOptions: domainType=" + domainType);
        if (domainType == null || domainType instanceof CustomDomainType) {
            return;
        }
        boolean isAdmin = CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI);
        String oAuthParamName = isAdmin? "application.workforceauth.enabled":"application.oauth.enabled";
        if (domainType.isSchwabDomain()) {
            vmPropsFile.setBooleanProperty(oAuthParamName, true);
            System.setProperty(oAuthParamName, String.valueOf(true));
        } else {
            setBooleanPropertyToFalseIfNeeded(oAuthParamName, vmPropsFile);
            System.clearProperty(oAuthParamName);
        }
    }

    /**
     * Writes false only when the entry is present and true, so an absent entry stays absent.
     */
    private static void setBooleanPropertyToFalseIfNeeded(String propertyName, VmOptionsManager vmo) {
        Boolean oldValue = vmo.getBooleanProperty(propertyName);
        if (oldValue != null && oldValue) {
            vmo.setBooleanProperty(propertyName, false);
        }
    }

    /**
     * Writes the full option set to both ini files, then runs `storeVmOptions`. The literal "null"
     * is written for the old server key, and for the login when it is not remembered.
     */
    public void store() {
        // stores setting to files
        suitPropsFile.setProperty("suit.server", suitServerUrl);
        suitPropsFile.setProperty(PROP_HTTP_PROXY_URL_, httpProxyUrl);
        storeSettings(suitPropsFile);
        zacinstPropsFile.setProperty("application.server_url", serverUrl);
        zacinstPropsFile.setProperty(PROP_SERVER_URL_OLD, "null");
        zacinstPropsFile.setProperty("application.login", rememberUser ? login : "null");
        zacinstPropsFile.setProperty("application.login.suffix", loginSuffix == null ? "" : loginSuffix);
        zacinstPropsFile.setProperty("application.language", languageTag);
        zacinstPropsFile.setProperty(PROP_LOG_SYMBOLS_LIST, volatilityLoggingSymbols);
        zacinstPropsFile.setProperty("application.plaf", lafClassName);
        zacinstPropsFile.setProperty("application.lafsize", lafSize.getName());
        zacinstPropsFile.setProperty("application.controlssize", lafControlsSizeScheme.getKey());
        zacinstPropsFile.setProperty("application.usesystemfonts", Boolean.toString(lafUseSystemFont));
        zacinstPropsFile.setProperty(PROP_REMEMBER_USER, String.valueOf(rememberUser));
        zacinstPropsFile.setProperty("application.connection_string", connectionString);
        zacinstPropsFile.setProperty("proxy.list", ProxyListEncoder.encode(httpProxyList.getProxyList()));
        storeSettings(zacinstPropsFile);
        storeVmOptions();
    }

    /**
     * Saves only the connection-related keys after a successful connect, putting `connectedUrl`
     * first in the stored server list.
     */
    public void storeConnectionSettings(String connectedUrl) {
        updateServerUrl(connectedUrl);
        zacinstPropsFile.setProperty("application.server_url", serverUrl);
        zacinstPropsFile.setProperty("application.login", rememberUser ? login : "null");
        zacinstPropsFile.setProperty("application.login.suffix", loginSuffix == null ? "" : loginSuffix);
        zacinstPropsFile.setProperty("application.connection_string", connectionString);
        storeSettings(zacinstPropsFile);
    }

    // puts the connected url first, followed by the other distinct known urls
    private void updateServerUrl(String connectedUrl) {
        // Example: serverUrl "a:1,b:2,a:1" with connectedUrl "b:2" gives "b:2,a:1"; the connected
        // URL is skipped in the loop and the set drops the repeated "a:1".
        StringBuilder sb = new StringBuilder(connectedUrl);
        Set<String> set = new HashSet<String>();
        for (String url : splitValues(serverUrl)) {
            if (!url.equals(connectedUrl) && set.add(url))
                sb.append(',').append(url);
        }
        serverUrl = sb.toString();
    }

    /**
     * The option lists are set up first, so the GUI names written next fall within the choices the
     * model offers.
     */
    public void copyTo(StartOptionsModel model) {
        Map<String, String> propValues = model.getPropertyValues();
        StartOptionsModel.initDependantProperties(getLanguageGuiNameOptionsForProperty(),
            getLafNameOptionsForProperty(), getLafSizeNameOptionsForProperty(), getLafControlsSizeNameOptionsForProperty(),
            httpProxyList.getProxyList().toArray(EMPTY_ARRAY));
        StartOptionsModel.LANGUAGE.setValue(propValues, convertLanguageTagToGuiName(languageTag));
        StartOptionsModel.COLOR_SCHEME.setValue(propValues, convertLafClassNameToLafName(lafClassName));
        StartOptionsModel.LAF_SIZE.setValue(propValues, convertLafSizeToLafSizeName(lafSize));
        StartOptionsModel.LAF_CONTROLS_SIZE.setValue(propValues, lafControlsSizeScheme.getKey());
        StartOptionsModel.USE_SYSTEM_FONTS.setValue(propValues, lafUseSystemFont);
        StartOptionsModel.MEMORY_USAGE_MIN.setValue(propValues, memoryUsageMin);
        StartOptionsModel.MEMORY_USAGE_MAX.setValue(propValues, memoryUsageMax);
        StartOptionsModel.CONNECT_TO.setValue(propValues, connectionString);
        StartOptionsModel.SUIT_SERVER.setValue(propValues, suitServerUrl);
        StartOptionsModel.HTTP_PROXY.setValue(propValues, httpProxyUrl);
        StartOptionsModel.REMEMBER_USER.setValue(propValues, rememberUser);
    }

    /**
     * The proxy entered in the dialog is added to the remembered list as well as set as current,
     * after `setHttpProxyUrl` has appended the default port.
     */
    public void copyFrom(StartOptionsModel model) {
        Map<String, String> propValues = model.getPropertyValues();
        setLanguageTag(convertLanguageGuiNameToLanguageTag(StartOptionsModel.LANGUAGE.getValue(propValues)));
        setLafClassName(convertLafNameToLafClassName(StartOptionsModel.COLOR_SCHEME.getValue(propValues)));
        setLafSize(convertLafSizeNameToLafSize(StartOptionsModel.LAF_SIZE.getValue(propValues)));
        setLafControlsSizeScheme(convertLafControlsSizeNameToControlsSize(StartOptionsModel.LAF_CONTROLS_SIZE.getValue(propValues)));
        setLafUseSystemFont(StartOptionsModel.USE_SYSTEM_FONTS.getValue(propValues));
        memoryUsageMin = StartOptionsModel.MEMORY_USAGE_MIN.getValue(propValues);
        memoryUsageMax = StartOptionsModel.MEMORY_USAGE_MAX.getValue(propValues);
        connectionString = StartOptionsModel.CONNECT_TO.getValue(propValues);
        setSuitServerUrl(StartOptionsModel.SUIT_SERVER.getValue(propValues));
        setHttpProxyUrl(StartOptionsModel.HTTP_PROXY.getValue(propValues));
        httpProxyList.addProxyValue(httpProxyUrl);
        rememberUser = StartOptionsModel.REMEMBER_USER.getValue(propValues);
    }

    protected String getDefaultLanguageTag() {
        return ClientLanguage.DEFAULT_LANGUAGE.getLocale().toLanguageTag();
    }

    protected abstract String getDefaultLafClassName();

    protected abstract ScaleScheme getDefaultLafSize();

    protected abstract String correctLafClassName(String rawValue);

    protected abstract String correctLanguageTag(String rawValue);

    protected abstract String convertLanguageTagToGuiName(String languageTag);

    protected abstract String convertLafClassNameToLafName(String lafClassName);

    protected abstract String convertLafSizeToLafSizeName(ScaleScheme lafSize);

    protected abstract ScaleScheme convertLafSizeNameToLafSize(String lafSizeName);

    protected abstract String convertLanguageGuiNameToLanguageTag(String languageGuiName);

    protected abstract String convertLafNameToLafClassName(String lafName);

    protected abstract String[] getLanguageGuiNameOptionsForProperty();

    protected abstract String[] getLafNameOptionsForProperty();

    protected abstract String[] getLafSizeNameOptionsForProperty();

    /**
     * Lists GUI names in enum order; `getLafControlsSizeNameOptionsForProperty` and
     * `convertLafControlsSizeNameToControlsSize` both walk `values()`.
     */
    protected String[] getLafControlsSizeNameOptionsForProperty() {
        List<String> names = new ArrayList<String>(ControlsSizeSchemes.values().length);
        for (ControlsSizeSchemes css : ControlsSizeSchemes.values()) {
            names.add(css.getGuiName());
        }
        return names.toArray(EMPTY_ARRAY);
    }

    /**
     * Matches on the scheme key, not the GUI name, and falls back to the subclass default when
     * nothing matches.
     */
    protected ControlsSizeSchemes convertLafControlsSizeNameToControlsSize(String lafControlsSizeName) {
        for (ControlsSizeSchemes css : ControlsSizeSchemes.values()) {
            if (css.getKey().equals(lafControlsSizeName)) {
                return css;
            }
        }
        return getDefaultControlsSizeScheme();
    }

    public String getOverridenDefaultWorkspace() {
        return overridenDefaultWorkspace;
    }

    public void setOverridenDefaultWorkspace(String overridenDefaultWorkspace) {
        this.overridenDefaultWorkspace = overridenDefaultWorkspace;
    }

    /**
     * Falls back to a lookup by login suffix while no domain type has been set.
     */
    public DomainType getDomainType() {
        return domainType != null ? domainType : SuitStartupManager.getDomainTypeBySuffix(loginSuffix);
    }

    public void setDomainType(@Nullable DomainType domainType) {
        this.domainType = domainType;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    private static String getDefaultWorkspacePropertyNameForUser(String login) {
        return PROP_DEFAULT_WORKSPACE_PREFIX + LayoutConfigUtil.getLoginHash(login);
    }

    /**
     * The "<current>" marker stands for "no stored default"; `setWorkspaceForUser` removes the key
     * rather than storing that marker.
     */
    private String getWorkspaceForUser(String login) {
        String defaultWorkspace = zacinstPropsFile.getProperty(getDefaultWorkspacePropertyNameForUser(login));
        if (defaultWorkspace == null)
            defaultWorkspace = "<current>";
        return defaultWorkspace;
    }

    private void setWorkspaceForUser(String login, String workspace) {
        if ("<current>".equals(workspace))
            zacinstPropsFile.removeProperty(getDefaultWorkspacePropertyNameForUser(login));
        else
            zacinstPropsFile.setProperty(getDefaultWorkspacePropertyNameForUser(login), workspace);
    }

    /**
     * A workspace given on the command line wins over each user's stored choice.
     */
    public String getWorkspaceForCurrentUser(ContextDescriptor cd) {
        if (overridenDefaultWorkspace != null)
            return overridenDefaultWorkspace;
        return getWorkspaceForUser(UserPassportProperty.lookup(cd).getUserKey().getUserCode());
    }

    public void setWorkspaceForCurrentUser(ContextDescriptor cd, String workspace) {
        setWorkspaceForUser(UserPassportProperty.lookup(cd).getUserKey().getUserCode(), workspace);
    }

    public String getLoginSuffix() {
        return loginSuffix;
    }

    public void setLoginSuffix(String loginSuffix) {
        this.loginSuffix = loginSuffix;
    }

    /**
     * The suffix is added only when both parts are set and the login is not already qualified; the
     * suffix is first turned into its qualified form by `SuitStartupManager`.
     */
    public String getLoginWithSuffix() {
        final String login = getLogin();
        String loginSuffix = getLoginSuffix();
        if (login != null && loginSuffix != null && !AuthUtils.isQualifiedLogin(login)) {
            loginSuffix = SuitStartupManager.getQualifiedLoginSuffix(loginSuffix);
            return login + loginSuffix;
        } else {
            return login;
        }
    }

    public CharSequence getPassword() {
        return password;
    }

    /**
     * `lastPassword` is set to the new text inside the call; `password` then takes what
     * `UserKey.getRetryPassword` returns for the previous password and the new one.
     */
    public void setPassword(String password) {
        this.password = toStringBuilder(
                UserKey.getRetryPassword(toString(this.password), toString(lastPassword = toStringBuilder(password))));
    }

    public StringBuilder toStringBuilder(String password) {
        return password == null ? null : new StringBuilder(password);
    }

    public String toString(StringBuilder password) {
        return password == null ? null : password.toString();
    }

    /**
     * Overwrites the builders' contents in place rather than dropping the references, so the
     * password text no longer sits in these buffers.
     */
    public void clearPassword() {
        if (password != null) {
            password.replace(0, password.length(), "");
        }
        if (lastPassword != null) {
            lastPassword.replace(0, lastPassword.length(), "");
        }
    }

    @NotNull
    public LoadBalancerParameters getLoadBalancerParameters() {
        return loadBalancerParameters;
    }

    public void setLoadBalancerParameters(@NotNull LoadBalancerParameters loadBalancerParameters) {
        this.loadBalancerParameters = loadBalancerParameters;
    }

    /**
     * Strings go to the password path and `OAuthTokens` to the token path; null and other types
     * are ignored.
     */
    public void setCredentials(@Nullable Object credentials) {
        if (credentials instanceof String) {
            setPassword((String)credentials);
        } else if (credentials instanceof OAuthTokens) {
            setTokens((OAuthTokens) credentials);
        }
    }

    @Nullable
    public OAuthTokens getTokens() {
        return tokens;
    }

    public void setTokens(@Nullable OAuthTokens tokens) {
        this.tokens = tokens;
    }

    @Nullable
    public CodeChallenge getCodeChallenge() {
        return codeChallenge;
    }

    public void setCodeChallenge(@Nullable CodeChallenge codeChallenge) {
        this.codeChallenge = codeChallenge;
    }

    @NotNull
    public OAuthParameters getLmsParameters() {
        return lmsParameters;
    }

    public void setOAuthParameters(@NotNull OAuthParameters lmsParameters) {
        this.lmsParameters = lmsParameters;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getSuitServerUrl() {
        return suitServerUrl;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public boolean isConnectMode() {
        return connectMode;
    }

    public boolean isOAuthLogin() {
        return oauthLogin;
    }

    public boolean isForceUrl() {
        return forceUrl;
    }

    public Dimension getPresetSize() {
        return presetSize;
    }

    public int getAutosaveInterval() {
        return autosaveInterval;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Splits on commas together with any surrounding spaces and rejoins with bare commas. Example:
     * "a , b" gives "a,b". Empty items add no text, but their commas are kept.
     */
    public void setSuitServerUrl(String suitServer) {
        String[] urls = splitValues(suitServer);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (!url.isEmpty())
                sb.append(url);
            if (i < urls.length - 1)
                sb.append(',');
        }
        suitServerUrl = sb.toString();
    }

    /**
     * Whitespace next to each comma is absorbed by the regex; leading and trailing whitespace of
     * the whole string stays.
     */
    public static String[] splitValues(@NonNls String commaSeparatedValues) {
        return commaSeparatedValues.split("\\s*,\\s*");
    }

    public void setHttpProxyUrl(@NonNls String url) {
        // A value without any colon gets the default port. Example: "proxyhost" becomes
        // "proxyhost:3128", while null or empty is stored as given.
        if (url != null && !url.isEmpty() && url.lastIndexOf(':') == -1)
            url += ":3128"; // append default port
        httpProxyUrl = url;
    }

    public String getHttpProxyHost() {
        if (httpProxyUrl == null)
            return null;
        int pos = httpProxyUrl.lastIndexOf(':');
        // Needs at least two characters after the last colon. Example: "h:3128" gives "h", but
        // "h:8" gives null.
        if (pos == -1 || pos >= httpProxyUrl.length() - 2)
            return null; // does not specify valid host name
        return httpProxyUrl.substring(0, pos);
    }

    public int getHttpProxyPort() {
        if (httpProxyUrl == null)
            return -1;
        int pos = httpProxyUrl.lastIndexOf(':');
        // Uses the same two-character rule as `getHttpProxyHost`, so the two methods agree on when
        // a proxy is set; digits that do not parse give -1.
        if (pos == -1 || pos >= httpProxyUrl.length() - 2)
            return -1; // does not specify valid port
        try {
            return Integer.parseInt(httpProxyUrl.substring(pos + 1));
        } catch (NumberFormatException e) {
            return -1; // does not specify valid port
        }
    }

    public TosLookAndFeelCreator getLAF() {
        // An unknown class name falls back to the BRIGHT look-and-feel.
        TosLookAndFeelCreator laf = TosLookAndFeelManager.getInstance().resolve(lafClassName);
        if (laf == null)
            laf = TosLookAndFeelManager.BRIGHT;
        return laf;
    }

    public void applyLanguage() {
        SingletonLanguageController.setLanguage(getLanguageLocale().toLanguageTag());
        ColorChooserUIStrings.updateUIStrings();
    }

    public Locale getLanguageLocale() {
        return ClientLanguage.getLanguageForTag(languageTag).getLocale();
    }

    public ClientLanguage getClientLanguage() {
        return ClientLanguage.getLanguageForTag(languageTag);
    }

    public Set<String> getVolatilityLoggingSymbols() {
        // An empty stored list yields a set holding one empty string, because `split` returns the
        // whole input when there is no comma.
        return new HashSet<String>(Arrays.asList(splitValues(volatilityLoggingSymbols)));
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public void setLafClassName(String lafClassName) {
        this.lafClassName = lafClassName;
    }

    public ScaleScheme getLafSize() {
        return lafSize;
    }

    public void setLafSize(ScaleScheme lafSize) {
        this.lafSize = lafSize;
    }

    public boolean isExternalChangesDetected() {
        return externalChangesDetected;
    }

    public boolean isRememberUser() {
        return rememberUser;
    }

    public void setRememberUser(boolean rememberUser) {
        this.rememberUser = rememberUser;
    }

    /**
     * The phone and its Base64 signature are saved to zacinst.ini at once, and only after the RSA
     * check passes; a failed check leaves the file untouched.
     */
    public void setTechSupportPhone(String phone, byte[] signature) {
        if (!verifyRSA(phone, signature))
            return;
        zacinstPropsFile.setProperty("application.techsupport_phone", phone);
        zacinstPropsFile.setProperty("application.phone_signature", new String(Base64.getEncoder().encode(signature)));
        storeZacinstSettings();
    }

    public static boolean verifyRSA(String phone, byte[] signature) {
        // A blank phone is rejected before any signature check.
        return StringUtils.isNotBlank(phone) ? SignatureVerifier.DEFAULT_RSA.verifyRSA(phone, signature) : false;
    }

    public void storeZacinstSettings() {
        storeSettings(zacinstPropsFile);
    }

    /**
     * Order: command-line override, then stored phone with a passing signature, then the domain's
     * default.
     */
    public String getTechSupportPhone() {
        if (techSupportPhoneOverridden != null) {
            return techSupportPhoneOverridden;
        }
        String storedPhone = zacinstPropsFile.getProperty("application.techsupport_phone");
        String signatureProp = zacinstPropsFile.getProperty("application.phone_signature");

        if (storedPhone != null && signatureProp != null && verifyRSA(storedPhone, signatureProp)) {
            return storedPhone;
        }

        return getDomainType().getDefaultTechSupportPhone();
    }

    @NonNls
    void applyDesktopJvmArgumentsImpl(String[] args) {
        // Options that take a value advance `i` to use the next argument. Most check that it
        // exists and are otherwise treated as unknown; "-autologin" needs two more and exits with
        // status 1 if they are missing.
        for (int i = 0; i < args.length; i++) {
            @NonNls
            String arg = args[i];

            if ("-autologin".equals(arg)) {
                if (i + 2 >= args.length) {
                    log.error("\"-autologin\" parameter requires login name and password.", null);
                    System.exit(1);
                }

                setLogin(args[++i]);
                setPassword(args[++i]);

                log.info("Command line login: " + BaseValidationUtils.mask(getLogin()));
            } else if ("-noconnect".equals(arg)) {
                connectMode = false;
            } else if ("-use.oauth".equals(arg)) {
                oauthLogin = true;
            } else if (arg.equals(ARG_DEBUG)) {
                Debugger.setDebugEnabled(true);
                log.info("Debug mode is enabled.");
            } else if ("-size".equals(arg) && i + 2 < args.length) {
                presetSize = new Dimension();
                presetSize.width = Integer.decode(args[++i]);
                presetSize.height = Integer.decode(args[++i]);
                log.info("Setting main window size to " + presetSize.width + "x" + presetSize.height);
            } else if ("-workspace".equals(arg) && i + 1 < args.length) {
                setOverridenDefaultWorkspace(args[++i]);
                log.info("Overriding default workspace " + getOverridenDefaultWorkspace());
            } else if ("-startup_tab_index".equals(arg) && i + 1 < args.length) {
                startupTabIndex = Integer.parseInt(args[++i]);
            } else if ("-startup_symbol".equals(arg) && i + 1 < args.length) {
                startupSymbol = args[++i];
            } else if ("-compatible".equals(arg)) {
                IniFile.makeUniversallyCompatible();
                log.info("Making application compatible with any server.");
            } else if ("-autosave".equals(arg)) {
                // Minutes in [1,60] become milliseconds. Example: 5 gives 300000. Out-of-range
                // values are logged and the previous interval kept.
                final int delay = Integer.parseInt(args[++i]);
                if (delay >= 1 && delay <= 60) {
                    autosaveInterval = (int) (delay * 60L * 1000L);
                } else {
                    log.error("Autosave interval has incorrect value! Expected [1,60], but was " + delay);
                }
                log.info("Autosave interval is: " + autosaveInterval / (60 * 1000) + " minutes.");
            } else if ("-debug_language".equals(arg)) {
                ClientLanguage.setDebugLanguageEnabled(true);
                log.info("Debug languages are enabled");
            } else if ("-controlssize".equals(arg) && i + 1 < args.length) {
                final String rawValue = args[++i];
                this.lafControlsSizeScheme = correctControlsSize(rawValue);
                log.info(
                    String.format("Controls size overridden to: %1$s, corrected value: %2$s", rawValue,
                        lafControlsSizeScheme.getKey()));
            } else if ("-lafsize".equals(arg) && i + 1 < args.length) {
                final String rawValue = args[++i];
                this.lafSize = correctLafSize(rawValue);
                log.info(String.format("LAF size overridden to: %1$s, corrected value: %2$s", rawValue, lafSize.getName()));
            } else if ("-plaf".equals(arg) && i + 1 < args.length) {
                final String rawValue = args[++i];
                this.lafClassName = correctLafClassName(rawValue);
                log.info((String.format("LAF overridden to: %1$s, corrected value: %2$s", rawValue, lafClassName)));
            } else if ("-usesystemfonts".equals(arg) && i + 1 < args.length) {
                final String rawValue = args[++i];
                this.lafUseSystemFont = Boolean.parseBoolean(rawValue);
                log.info(String.format("Use system fonts overridden to: %1$s, corrected value: %2$s", rawValue, lafUseSystemFont));
            } else if ("-techsupport_phone".equals(arg) && i + 1 < args.length) {
                this.techSupportPhoneOverridden = args[++i];
                log.info(String.format("Tech support phone overridden to: %s", techSupportPhoneOverridden));
            } else if ("-language".equals(arg) && i + 1 < args.length) {
                final String rawValue = args[++i];
                this.languageTag = correctLanguageTag(rawValue);
                log.info(String.format("Language overridden to: %1$s, corrected value: %2$s", rawValue, languageTag));
            } else if ("-loadbalancer_url".equals(arg) && i + 1 < args.length) {
                loadBalancerParameters = LoadBalancerParameters.enabled(args[++i]);
                log.info(String.format("Loadbalancer Url overridden to: %s", loadBalancerParameters.getUrl()));
            } else if ("-qd_client_stats".equals(arg) && i + 1 < args.length) {
                String rawValue = args[++i];
                if (QDClientStatsOptions.parseAggregationSeconds(rawValue)) {
                    QDClientStatsOptions.setStatsEnabled(true);
                    log.info("QD client statistics is enabled, aggregation period=" + rawValue + "s");
                }
            } else if (i == 0 && arg.charAt(0) != '-' && arg.indexOf(':') > 0) {
                applyServerUrlArg(arg);
            } else if (!Utils.isSystemPropertyArgument(arg)) {
                @NonNls
                String err = "Unknown parameter: " + arg;
                log.error(err, null);
                System.err.println(err);
                System.exit(1);
            }
        }

        log.info("Server name: " + getServerUrl());
        log.info("Connection string: " + getConnectionString());
    }

    /**
     * Points both the server URL and, unless it already lists this address, the connection string
     * at the given address. It then replaces the domain type with a custom one and sets
     * `forceUrl`.
     */
    private void applyServerUrlArg(String serverUrl) {
        // The first command line argument starting with non-dash character and having a colon separator
        // is the server name to use.
        // The exception is if connection string already contains the serverUrl we should not reset connectionString
        this.serverUrl = serverUrl;
        if (!connectionStringContainsUrl(connectionString, serverUrl))
            connectionString = serverUrl;
        domainType = DomainType.createCustom(connectionString);
        forceUrl = true;
    }

    /**
     * Parses the connection string into addresses and looks for an exact match on each full
     * address; no normalisation is done.
     */
    static boolean connectionStringContainsUrl(String connectionString, String serverUrl) {
        AddressFamily addressFamily = new AddressParser().parse(connectionString);
        return addressFamily.getAddresses().stream()
                .map(CompoundAddress::getFullAddress)
                .anyMatch(a -> a.equals(serverUrl));
    }

    /**
     * Only the first parsed address is used, and its full address is split on commas; with no
     * addresses the result is a single empty string.
     */
    public String[] getConnectionURLs() {
        AddressFamily addressFamily = new AddressParser().parse(getServerUrl());
        List<CompoundAddress> addressList = new ArrayList<CompoundAddress>(addressFamily.getAddresses());
        return splitValues(addressList.isEmpty() ? "" : addressList.get(0).getFullAddress());
    }

    /**
     * Does nothing when no instance is bound to the context or no "-startup_symbol" was given.
     */
    public static void applyStartupSymbol(ContextDescriptor cd) {
        AbstractStartOptionsManager cfg = KEY.getValue(cd);
        String symbol = cfg == null ? null : cfg.startupSymbol;
        if (symbol != null) {
            SymbolProperty.KEY.setValue(cd, symbol);
        }
    }

    public boolean isGuest() {
        return GUEST_LOGIN.equals(login);
    }

    /**
     * OAuth tokens take priority: both must be non-empty with positive expirations. Without
     * tokens, a non-empty login and last-entered password are needed, and
     * `UserKey.isValidUserCode` must return null.
     */
    public boolean isValidCredentials() {
        if (tokens != null) {
            return !tokens.getAccessToken().isEmpty() && !tokens.getRefreshToken().isEmpty() &&
                        tokens.getAccessExpirationInSeconds() > 0 &&tokens.getRefreshExpirationInSeconds() > 0;
        }
        return login != null && !login.isEmpty() && lastPassword != null &&
            lastPassword.length() > 0 && UserKey.isValidUserCode(login) == null;
    }

    public ControlsSizeSchemes getLafControlsSizeScheme() {
        return lafControlsSizeScheme;
    }

    public boolean isLafUseSystemFont() {
        return lafUseSystemFont;
    }

    public void setLafUseSystemFont(boolean lafUseSystemFont) {
        this.lafUseSystemFont = lafUseSystemFont;
    }

    public void setLafControlsSizeScheme(ControlsSizeSchemes lafControlsSizeScheme) {
        this.lafControlsSizeScheme = lafControlsSizeScheme;
    }

    /**
     * The stored key is used only with a signature that passes `verify`; otherwise the built-in
     * `DEFAULT_PUBLIC_KEY` is returned.
     */
    private String getPublicKey() {
        String storedKey = zacinstPropsFile.getProperty(PROP_PUB_KEY);
        String signatureProp = zacinstPropsFile.getProperty(PROP_PUB_KEY_SIGNATURE);

        if (storedKey != null && signatureProp != null && verify(storedKey, signatureProp)) {
            return storedKey;
        }

        return DEFAULT_PUBLIC_KEY;
    }

    @NonNls
    private String getPublicKeyAlgorithm() {
        String storedAlgo = zacinstPropsFile.getProperty(PROP_PUB_KEY_ALGO);
        String signatureProp = zacinstPropsFile.getProperty(PROP_PUB_KEY_ALGO_SIGNATURE);

        // Same rule as `getPublicKey`: an unsigned or failing stored algorithm falls back to
        // "RSA".
        if (storedAlgo != null && signatureProp != null && verify(storedAlgo, signatureProp)) {
            return storedAlgo;
        }
        return "RSA";
    }

    /**
     * Unknown or null keys map to the subclass default, so the field is never set to null here.
     */
    private ControlsSizeSchemes correctControlsSize(String rawValue) {
        final ControlsSizeSchemes sizeScheme = ControlsSizeSchemes.lookupByKey(rawValue);
        return sizeScheme == null ? getDefaultControlsSizeScheme() : sizeScheme;
    }

    private ScaleScheme correctLafSize(String rawValue) {
        final ScaleScheme scheme = ScaleScheme.lookupByName(rawValue);
        return scheme != null ? scheme : getDefaultLafSize();
    }

    /**
     * The signature text is Base64-decoded before checking with the default verifier.
     */
    private static boolean verify(String value, String signature) {
        return SignatureVerifier.DEFAULT.verify(value, Base64.getDecoder().decode(signature));
    }

    /**
     * Decodes the Base64 signature and accepts it if either the RSA check or the default verifier
     * passes; this overload serves stored phones, while the public byte-array overload uses RSA
     * only.
     */
    private static boolean verifyRSA(String value, String signature) {
        byte[] signatureBytes = Base64.getDecoder().decode(signature);
        boolean result = SignatureVerifier.DEFAULT_RSA.verifyRSA(value, signatureBytes);

        return result ? result : SignatureVerifier.DEFAULT.verify(value, signatureBytes);
    }
}
