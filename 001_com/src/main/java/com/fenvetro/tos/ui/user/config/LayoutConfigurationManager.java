package com.fenvetro.tos.ui.user.config;

import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.centrals.chart.ChartEntitiesCentral;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.config.versioning.VersionManager;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PerformanceMonitor;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.util.Utilities;
import com.torbevel.tos.ui.user.techchart.TosDrawingsMigrator;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;

/**
 * Loads and stores layout configurations (workspaces, tab layouts, admin configuration and caches)
 * as xml files in the startup directory.
 *
 * @see Preferences
 */
public class LayoutConfigurationManager {

    @NonNls
    private static final Logging log = Logging.getLogging(LayoutConfigurationManager.class);
    @NonNls
    private static final String FAILED_TO_MIGRATE_MESSAGE = "Failed to migrate from old configuration file %s to new file %s";
    @NonNls
    private static final String CHARTING = "CHARTING";
    private static final Node<String> CHART_GROUP_MANAGER = Node.ofString("CHART_GROUP_MANAGER");

    private LayoutConfigurationManager() {
    }

    public static void storeChartEntitiesCache(ContextDescriptor cd, boolean later) {
        if (!!ChartEntitiesCentral.lookup(cd).cacheStateChanged())
            saveCache(cd, pref -> ChartEntitiesCentral.lookup(cd).storeCache(pref), CachedLayoutConfigurationManager.Node.CHART_ENTITIES, later);
    }

    public static void storeCustomQuotesCache(@NotNull ContextDescriptor cd, boolean later) {
        Objects.requireNonNull(cd, "cd");
        if (!!CustomQuotesCentral.KEY.getValue(cd).hasCacheStateChanged())
            saveCache(cd, pref -> CustomQuotesCentral.KEY.getValue(cd).storeCache(pref), CachedLayoutConfigurationManager.Node.CUSTOM_QUOTES, later);
        else
            log.debug("In memory custom-quotes-cache was not updated so far. Nothing to store on disk.");
    }

    private static void saveCache(ContextDescriptor cd, Consumer<Preferences> cacheSerializer, CachedLayoutConfigurationManager.Node cacheNode, boolean later) {
        // Cache files are keyed by the hash of the normalized user code, not by the raw login.
        String loginName = LayoutConfigUtil.normalizeLogin(CurrentUserProperty.KEY.getUserCode(cd));
        String loginHash = LayoutConfigUtil.getLoginHash(loginName);
        File configFile = CachedLayoutConfigurationManager.getNewCacheFile(cd, cacheNode.getFileName(), loginHash);
        Preferences preferences = new LayoutPreferences().node(cacheNode.getNodeName());
        cacheSerializer.accept(preferences);
        storeConfig(preferences, configFile, later);
        log.debug("In memory cache node '" + cacheNode.getNodeName() + "' saved on disk: " + configFile);
        // The file at the old cache location is removed once the new file has been written or
        // queued.
        File oldCacheFile =  CachedLayoutConfigurationManager.getOldCacheFile(cd, cacheNode.getFileName(), loginHash);
        if (oldCacheFile.exists()) {
            oldCacheFile.delete();
            log.debug("Old cache file removed: " + oldCacheFile);
        }
    }

    public static final PropertyKey<String> CURRENT_LAYOUT_NAME = new PropertyKey<>();

    /**
     * Besides letters and digits, only these characters may appear in a configuration name.
     */
    private static final String ALLOWED_NAME_CHARS = " '-";

    /**
     * filterConfigs hides saved configurations whose names are longer than this.
     */
    public static final int MAX_NAME_LENGTH = 35;

    private static final String WORKSPACE_SSE = "StreetSmart_Edge";

    private static final String WORKSPACE_SSE_XML = "workspace." + WORKSPACE_SSE + ".xml";

    private static final String WORKSPACE_SSE_RESOURCE_PATH = "/com/fenvetro/tos/ui/user/workspaces/" + WORKSPACE_SSE_XML;

    /**
     * The default workspace name
     */
    @NonNls
    public static final String DEFAULT = "<current>";

    /**
     * %1$s is the configuration name and %2$s is the file path.
     */
    private static final String WARNING_MESSAGE = LocalizerHook.getString_u(
            "userbase.config.LayoutConfigurationManager.WarningMessage", "Failed to create configuration '%1$s'.\nCan't write to file %2$s");
    /**
     * Used transient during application start to give information to DeskView how to deal
     * with admin config.
     */
    public static final PropertyKey<Preferences> DELAYED_ADMIN_DESKVIEW_PREFERENCES = new PropertyKey<>();

    /**
     * One worker thread keeps background configuration writes strictly sequential.
     */
    @NonNls
    private static final Executor EXEC = Executors.newSingleThreadExecutor(new NamedThreadFactory("ConfigurationStorer"));

    /**
     * Returns list of available configurations for the application.
     *
     * @param cd ContextDescriptor for retrieving UI component.
     * @return List<String> list of possible configurations.
     */
    public static List<String> getAvailableWorkspaceConfigurations(ContextDescriptor cd) {
        String name = ConfigurationPoint.ROOT.getValue(cd).getContainerName();
        name = LayoutConfigUtil.normalize(name);
        return filterConfigs(name);
    }

    /**
     * @return list of available tab configurations
     * @param cd the context descriptor
     */
    public static List<String> getAvailableTabConfigurations(ContextDescriptor cd) {
        String name = ConfigurationPoint.KEY.getValue(cd).getLayoutName();
        name = LayoutConfigUtil.normalize(name);
        return filterConfigs(name);
    }

    private static List<String> filterConfigs(String namePrefix) {
        List<String> names = new ArrayList<>();
        List<String> configFiles = getAvailableConfigFiles();
        for (String configName : configFiles) {
            if (configName.startsWith(namePrefix + ".") && configName.lastIndexOf('.') > namePrefix.length()) {
                // Strips "<prefix>." and the extension: with prefix "Work", the file
                // "Work.My_Layout.xml" yields "My_Layout". A file such as "Work.a.err.xml" yields
                // "a.err" and is dropped by the dot check below.
                String name = configName.substring(namePrefix.length() + 1, configName.lastIndexOf('.'));
                // filter files name with . or length of which are greater than MAX_NAME_LENGTH
                if (name.indexOf('.') == -1 && name.length() <= MAX_NAME_LENGTH) {
                    names.add(LayoutConfigUtil.normalizeGUI(name));
                }
            }
        }
        return names;
    }

    /**
     * Deletes the saved configuration.
     * <p/>
     * Removes corresponding xml file if it exists.
     *
     * @param name    the configuration name.
     * @param cd      ContextDescriptor for retrieving UI component.
     * @param isWorkspace indicates that it deletes the workspace.
     */
    public static void deleteConfig(String name, ContextDescriptor cd, boolean isWorkspace) {
        // remove the file.
        File file = getConfigFile(name, cd, isWorkspace);
        // isFile is checked first, so a directory is never deleted; a missing file only logs a
        // warning.
        if (!file.isFile() || !file.delete()) {
            log.warn("Failed to remove configuration " + name + ", file = " + file);
        }
    }

    public static Preferences getConfig(String name, ContextDescriptor cd, boolean isWorkspace) {
        File file = getConfigFile(name, cd, isWorkspace);
        // Null here is the "nothing to load" signal that loadConfig checks.
        if (!file.isFile()) {
            log.warn("Failed to load configuration " + name + ", file = " + file + ". File is not file!");
            return null;
        }
        return LayoutConfigUtil.loadPreferences(file, PreferencesLoadListener.get(cd), false);
    }
    /**
     * Loads the configuration from the disk.
     *
     * @param name         the configuration name.
     * @param cd           ContextDescriptor for retrieving UI component.
     * @param isWorkspace  indicates that it loads the workspace.
     */
    public static void loadConfig(String name, ContextDescriptor cd, boolean isWorkspace) {
        Preferences preferences = getConfig(name, cd, isWorkspace);
        if (preferences == null)
            return;

        if (isWorkspace) {
            // Drawing migration starts before the workspace is applied. Its callback writes only
            // the "WORKSPACE" child back to the same workspace file, synchronously.
            TosDrawingsMigrator.startWorkspaceDrawingsMigration(preferences, cd, name,
                (Preferences p) -> {
                    File file = getConfigFile(name, cd, true);
                    storeConfig(p.node("WORKSPACE"), file, false);
                }
            );

            applyWorkspaceConfig(preferences, name, cd);

            // The same space-to-underscore mapping is applied, so the name "StreetSmart Edge"
            // matches here.
            if (WORKSPACE_SSE.equals(name.replace(' ', '_'))) {
                AbstractStartOptionsManager cfg = AbstractStartOptionsManager.KEY.getValue(cd);
                cfg.setLafClassName(TosLookAndFeelManager.SSE_BRIGHT.getLafKey());
                cfg.store();

                StartupUtils.updateLAF(TosLookAndFeelManager.SSE_BRIGHT, cfg.getLafControlsSizeScheme(),
                    cfg.getLafSize(), cfg.isLafUseSystemFont(), cfg.isEnglishLanguage());
            }
        } else {
            PerformanceMonitor.disableFreezeDetection();
            ConfigurableContainer configurableContainer = ConfigurationPoint.KEY.getValue(cd);
            configurableContainer.loadConfiguration(preferences.node(configurableContainer.getLayoutName()));
            PerformanceMonitor.enableFreezeDetection();
        }
    }

    private static void applyWorkspaceConfig(Preferences preferences, String name, ContextDescriptor cd) {
        // The layout name is set before the frames are closed and the load starts; "<current>" is
        // stored as null.
        updateCurrentLayoutName(cd, name);
        PerformanceMonitor.disableFreezeDetection();
        ConfigurationPoint rootConfigPoint = ConfigurationPoint.ROOT.getValue(cd);
        // close frames just before loading the workspace
        closeDetachedFrames();
        rootConfigPoint.load(preferences);
        PerformanceMonitor.enableFreezeDetection();
    }

    /**
     * Saves the current Deskview settings in the configuration file with specified name.
     *
     * @param name        the name of the saved configuration
     * @param cd          the context descriptor
     * @param isWorkspace indicates that it saves the workspace.
     */
    public static void saveConfig(String name, ContextDescriptor cd, boolean isWorkspace) {
        Preferences preferences = getCurrentConfig(name, cd, isWorkspace);
        saveConfig(name, preferences, cd, isWorkspace);
    }

    public static void saveConfig(String name, Preferences preferences, ContextDescriptor cd, boolean isWorkspace) {
        File file = getConfigFile(name, cd, isWorkspace);
        if (file.isFile()) {
            log.debug("Overwrite configuration " + name + ", file = " + file + ".");
        }

        if (!storeConfig(preferences, file, false))
            Dialogs.showWarning(DetachedFrame.getActiveFrame(), String.format(WARNING_MESSAGE, name, file));
    }

    private static Preferences getCurrentConfig(String name, ContextDescriptor cd, boolean isWorkspace) {
        Preferences preferences;
        if (isWorkspace) {
            updateCurrentLayoutName(cd, name);
            preferences = getCurrentWorkspace(cd);
        } else {
            ConfigurableContainer configurableContainer = ConfigurationPoint.KEY.getValue(cd);
            preferences = new LayoutPreferences();
            preferences = preferences.node(configurableContainer.getLayoutName());
            PerformanceMonitor.disableFreezeDetection();
            configurableContainer.storeConfiguration(preferences);
            PerformanceMonitor.enableFreezeDetection();
            Preferences.Util.removeEmptyNodes(preferences);
        }
        return preferences;
    }

    public static Preferences getCurrentWorkspace(ContextDescriptor cd) {
        PerformanceMonitor.disableFreezeDetection();
        Preferences workspaceNode = ConfigurationPoint.ROOT.getValue(cd).store();
        PerformanceMonitor.enableFreezeDetection();
        return workspaceNode;
    }

    public static String exportAsString(Preferences node) {
        CharArrayWriter caw = new CharArrayWriter();
        node.exportSubtree(caw);
        return caw.toString();
    }

    /**
     * Checks the name and returns invalid characters from the name.
     *
     * @param name the name to check.
     * @return String invalid characters from the name as a single string.
     */
    public static String checkConfigName(String name) {
        String invalidChars = "";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each invalid character is reported once, in order of first occurrence: "a/b/c?"
            // gives "/?".
            if (isInvalidCharacter(c) && invalidChars.indexOf(c) == -1) {
                invalidChars += c;
            }
        }
        return invalidChars;
    }

    /**
     * Drops exactly the characters checkConfigName reports: "a/b" gives "ab".
     */
    public static String filterCongiName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (!isInvalidCharacter(c))
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Letters and digits (in Character's Unicode sense), space, apostrophe and hyphen are allowed.
     * "My-Layout 2" passes, while "a_b" fails because underscore is rejected.
     */
    private static boolean isInvalidCharacter(char c) {
        return !Character.isDigit(c) && !Character.isLetter(c) && ALLOWED_NAME_CHARS.indexOf(c) == -1;
    }

    /**
     * Returns true if the name corresponds to the existing configuration.
     *
     * @param name the name of the configuration.
     * @param cd      the context descriptor.
     * @param isWorkspace indicates that it uses the workspace.
     * @return true if the name corresponds to the existing configuration; false otherwise.
     */
    public static boolean checkConfigExists(String name, ContextDescriptor cd, boolean isWorkspace) {
        File confFile = getConfigFile(name, cd, isWorkspace);
        return confFile.isFile();
    }

    /**
     * Returns the file used for storing the configuration specified.
     *
     * @param name the name of the configuration.
     * @param cd      the context descriptor.
     * @param isWorkspace indicates that it uses the workspace.
     * @return the file used for storing the configuration specified.
     */
    private static File getConfigFile(String name, ContextDescriptor cd, boolean isWorkspace) {
        String prefix;
        if (isWorkspace) {
            prefix = ConfigurationPoint.ROOT.getValue(cd).getContainerName();
        } else {
            ConfigurableContainer container = ConfigurationPoint.KEY.getValue(cd);
            prefix = container.getLayoutName();
        }
        prefix = LayoutConfigUtil.normalize(prefix);
        // Spaces become underscores in the file name: prefix "Work" and name "My Layout" give
        // "Work.My_Layout.xml" in the startup directory.
        String fileName = prefix + "." + name.replace(' ', '_') + ".xml";
        return new File(IniFile.getStartupDir(), fileName);
    }

    /**
     * Returns list of available to us configuration file names.
     * <p/>
     *
     * @return list of available to us configuration file names.
     */
    private static List<String> getAvailableConfigFiles() {
        List<String> names = new ArrayList<>();
        File[] files = IniFile.getStartupDir().listFiles();
        for (File file : files) {
            if (file.getName().endsWith("xml")) {
                names.add(file.getName());
            }
        }
        return names;
    }

    public static void resetWorkspaceToDefault(ContextDescriptor cd) {
        UserProperties.set(cd, TradingUserProperty.ALERT_SWITCH_TO_ALERT_BOOK, TradingUserProperty.ALERT_SWITCH_TO_ALERT_BOOK.getDefValue());
        updateCurrentLayoutName(cd, DEFAULT);
        ConfigurationPoint rootConfigPoint = ConfigurationPoint.ROOT.getValue(cd);
        closeDetachedFrames();
        PerformanceMonitor.disableFreezeDetection();
        rootConfigPoint.load(new LayoutPreferences());
        PerformanceMonitor.enableFreezeDetection();
    }

    private static void updateCurrentLayoutName(ContextDescriptor cd, String workspace) {
        // DEFAULT in any letter case maps to null, which stands for no named layout.
        CURRENT_LAYOUT_NAME.setValue(cd, DEFAULT.equalsIgnoreCase(workspace) ? null : workspace);
    }

    @Nullable
    public static Preferences loadWorkspaceConfig(ContextDescriptor cd, String workspace) {
        updateCurrentLayoutName(cd, workspace);

        String login = LayoutConfigUtil.normalizeLogin(UserPassportProperty.lookup(cd).getLoginName());
        String loginHash = LayoutConfigUtil.getLoginHash(login);

        String oldLogin = LayoutConfigUtil.normalizeLogin(UserPassportProperty.lookup(cd).getOldLoginName());

        String platform = LayoutConfigUtil.getPlatform(cd);

        File configFile = getWorkspaceFile(workspace, loginHash, platform);
        // The old-login file is migrated only when the login changed and no file exists yet under
        // the new hash. "_TDA" is stripped from the old login before it is hashed.
        if (oldLogin != null && !oldLogin.equals(login) && !configFile.isFile()) {
            String oldLoginHash = LayoutConfigUtil.getLoginHash(oldLogin.replace("_TDA", ""));
            File oldWorkspaceFile = getWorkspaceFile(workspace, oldLoginHash, platform);
            migrateToNewHash(oldWorkspaceFile, oldLoginHash, loginHash);
        }
        if (!configFile.isFile()) {
            // attempt to load config by new login hash
            configFile = getWorkspaceFile(workspace, loginHash, platform);
        }
        // Null is returned only when the legacy layout file is present. Otherwise loadPreferences
        // is called even for a missing workspace file.
        if (!configFile.isFile()) {
            if (LayoutPreferences.PREFERENCES_FILE_NAME.isFile()) {
                // nothing to load, old format file is present, which will be migrated
                return null;
            }
        }
        return LayoutConfigUtil.loadPreferences(configFile, PreferencesLoadListener.get(cd));
    }

    private static void migrateToNewHash(File workspaceFile, String oldHash, String newHash) {
        if (!workspaceFile.isFile())
            return;
        String name = workspaceFile.getName();
        int ind = name.indexOf(LayoutConfigUtil.normalize(oldHash));
        if (ind == -1)
            return;
        // Swaps the old hash for the new one in the file name: "WORKSPACE.abc.xml" with old "abc"
        // and new "xyz" becomes "WORKSPACE.xyz.xml".
        String migrateFileName = name.substring(0, ind) + newHash + name.substring(ind + oldHash.length());
        File migrateFile = new File(workspaceFile.getParentFile(), migrateFileName);
        File workspaceFileOld = new File(workspaceFile.getParentFile(), name + ".old");
        try {
            // The copy comes first, so a failure leaves the original in place. Afterwards the
            // original is kept as "<name>.old" rather than deleted.
            IOUtils.copyFile(workspaceFile, migrateFile);
            IOUtils.safeRenameFile(workspaceFile, new File(workspaceFile.getParentFile(), "tmp"), workspaceFileOld, false);
        } catch (IOException e) {
            log.error(String.format(FAILED_TO_MIGRATE_MESSAGE, workspaceFile, migrateFile), e);
        }
    }

    private static File getWorkspaceFile(String workspace, String login, String platform) {
        String name = "WORKSPACE.";
        // The default workspace is "WORKSPACE.<login>.<platform>.xml", with ".<platform>" omitted
        // when the platform is empty. A named workspace is "WORKSPACE.<name>.xml", with no login
        // or platform part.
        if (DEFAULT.equalsIgnoreCase(workspace)) {
            name += login;
            if (StringUtils.isNotEmpty(platform))
                name += "." + platform;
        } else
            name += workspace;
        name += ".xml";
        return new File(IniFile.getStartupDir(), LayoutConfigUtil.normalize(name));
    }

    /**
     * Loads LayoutPreferences from layout.ini file and return loaded LayoutPreferences
     *
     * @return mapping from layout.ini file
     */
    public static Preferences loadIniConfig() {
        // The preferences are read before the legacy file is renamed, so the rename below cannot
        // affect what is returned.
        Preferences preferences = LayoutPreferencesFactory.layoutPreferences();
        // The file is invalid and must be converted.
        if (LayoutPreferences.PREFERENCES_FILE_NAME.isFile()) {
            String name = LayoutPreferences.PREFERENCES_FILE_NAME.getAbsolutePath();
            name = name.substring(0, name.lastIndexOf('.') + 1);
            @NonNls String extension = "old";
            // Picks the first free suffix: "old", then "old0", "old1" and so on. For example
            // "layout_preferences.ini" becomes "layout_preferences.old", or
            // "layout_preferences.old0" if that name is taken. After the rename the file is no
            // longer found at its old path.
            for (int i = 0; new File(name + extension).exists(); i++) {
                extension = "old" + i;
            }
            if (!LayoutPreferences.PREFERENCES_FILE_NAME.renameTo(new File(name + extension))) {
                log.warn("Failed to rename layout_preferences.ini due migration");
            }
        }
        return preferences;
    }

    public static String storeWorkspace(ContextDescriptor cd, Preferences node, boolean later, boolean fail) {
        long t0 = System.currentTimeMillis();
        String login = LayoutConfigUtil.normalizeLogin(CurrentUserProperty.KEY.getUserCode(cd));
        String loginHash = LayoutConfigUtil.getLoginHash(login);
        String platform = LayoutConfigUtil.getPlatform(cd);

        @NonNls String name = "WORKSPACE." + loginHash;
        if (StringUtils.isNotEmpty(platform)) {
            name += "." + platform;
        }
        // A failed-state snapshot is written as "WORKSPACE.<hash>[.<platform>].err.xml", so it
        // never overwrites the normal workspace file.
        name += "." + (fail ? "err." : "") + "xml";
        File file = new File(IniFile.getStartupDir(), LayoutConfigUtil.normalize(name));
        storeConfig(node, file, later);

        log.info("Configuration file " + file.getName() + " written to disk in " + (System.currentTimeMillis() - t0) + " ms");

        return file.getName();
    }

    /**
     * Loads the admin config.
     *
     * Morphs to the workspace.
     */
    public static void loadAdminConfig(ContextDescriptor cd, String workspaceName) {
        Preferences node = loadIniConfig();
        // An empty ini result falls back to "<workspaceName>.xml" and descends to the container's
        // layout node. Otherwise the ini content is wrapped under an "ADMINGUI" child of a new
        // root.
        if (node.isEmpty()) {
            String name = workspaceName + ".xml";
            File configFile = new File(IniFile.getStartupDir(), LayoutConfigUtil.normalize(name));
            node = LayoutConfigUtil.loadPreferences(configFile, PreferencesLoadListener.get(cd));
            ConfigurableContainer container = ConfigurationPoint.KEY.getValue(cd);
            node = node.node(container.getLayoutName());
        } else {
            Preferences root = new LayoutPreferences();
            Preferences.Util.copyNodeContent(node, root.node("ADMINGUI"));
            // admin and workspace configuration is the same for now.
            node = root;
        }
        Preferences config = node;
        // The migration callback does nothing here, so migrated drawings are not written back to
        // the admin file.
        TosDrawingsMigrator.startWorkspaceDrawingsMigration(config, cd, workspaceName, (Preferences p) -> {});
        applyConfig(cd, node);
    }

    private static void applyConfig(ContextDescriptor cd, Preferences node) {
        PerformanceMonitor.disableFreezeDetection();
        // The DESKTOP node is bound and published before the container loads, so DeskView can read
        // it while loading.
        cd.bind(DELAYED_ADMIN_DESKVIEW_PREFERENCES);
        DELAYED_ADMIN_DESKVIEW_PREFERENCES.setValue(cd, node.node("DESKTOP"));
        ConfigurableContainer container = ConfigurationPoint.KEY.getValue(cd);
        container.loadConfiguration(node);
        Preferences preferences = node.node(CHARTING);
        // The CHARTING node and CHART_GROUP_MANAGER key must match those written in
        // saveAdminConfig.
        ChartGroupManager.getInstance().decodeFromString(preferences.get(CHART_GROUP_MANAGER));
        MessageCenter.loadConfiguration(cd, node);
        PerformanceMonitor.enableFreezeDetection();
    }
    /**
     * Saves the configuration for admin.
     *
     * @param workspaceName       workspace name to use
     * @param cd                     the context descriptor.
     * @param later               whether the file is written later in the background
     */
    public static void saveAdminConfig(String workspaceName, ContextDescriptor cd, boolean later) {
        String name = workspaceName + ".xml";
        File configFile = new File(IniFile.getStartupDir(), LayoutConfigUtil.normalize(name));
        if (configFile.isFile()) {
            log.debug("Overwrite admin configuration " + name + ", file = " + configFile + ".");
        }
        Preferences node = new LayoutPreferences();
        ConfigurableContainer container = ConfigurationPoint.KEY.getValue(cd);
        PerformanceMonitor.disableFreezeDetection();
        // node is re-pointed to the layout-name child. Everything after this, including the file
        // written, is rooted there, and loadAdminConfig descends to the same child when reading.
        container.storeConfiguration(node = node.node(container.getLayoutName()));
        Preferences preferences = node.node(CHARTING);
        preferences.put(CHART_GROUP_MANAGER, ChartGroupManager.getInstance().encodeToString());
        // store the MessageCenter configuration into preferences
        MessageCenter.storeConfiguration(cd, node);
        PerformanceMonitor.enableFreezeDetection();
        storeConfig(node, configFile, later);
    }

    public static boolean isDefaultConfig(String name) {
        return DEFAULT.equalsIgnoreCase(name);
    }

    /**
     * Stores the configuration as xml document into the given file, either immediately
     * or later on a background thread.
     *
     * @return true if document stored successfully (always true when stored later)
     */
    public static boolean storeConfig(Preferences config, File file, boolean later) {
        // The XML document and its version stamp are built on the calling thread, so the
        // background task serializes this document rather than reading config itself.
        Document document = Preferences.Util.toXML(config);
        VersionManager.addCurrentVersion(document);
        if (!later) {
            return storeSafeDocument(document, file);
        } else {
            // EXEC has a single thread, so queued writes run one at a time in submission order and
            // two saves of one file never interleave. Failures here are only logged, and the
            // caller still gets true.
            EXEC.execute(() -> storeSafeDocument(document, file));
        }
        return true;
    }

    /**
     * Stores the document in the safe way that helps to keep the file (and the disk) in
     * good state regardless of program crash or power failure.
     * @param document document to store.
     * @param file full path to store the file.
     * @return true if success.
     */
    private static boolean storeSafeDocument(Document document, File file) {
        OutputStream os = null;
        boolean written = false;
        try {
            // Freeze detection is paused around the blocking disk write and re-enabled in the
            // finally block, also when the write fails.
            PerformanceMonitor.disableFreezeDetection();
            os = startSafeWrite(file);
            storeDocument(document, os);
            written = true;
            return true;
        } catch (Exception ex) {
            log.error("Error saving document!", ex);
            return false;
        } finally {
            // The stream is closed before finishSafeWrite, so buffered bytes reach the temp file
            // before it is renamed.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    log.error("Can't close stream!", ex);
                }
            }
            if (written) {
                finishSafeWrite(file);
            }
            PerformanceMonitor.enableFreezeDetection();
        }
    }

    private static OutputStream startSafeWrite(File file) throws IOException {
        return new BufferedOutputStream(new FileOutputStream(new File(file.getAbsolutePath() + ".tmp")));
    }

    /**
     * Replaces the target through a ".bak" step: the current file is moved aside, the ".tmp" file
     * is renamed into its place, and the backup is dropped only after that rename succeeds. If the
     * rename fails, the backup is renamed back so the previous content stays under the real name.
     * This runs from the finally block of storeSafeDocument, only after the document was fully written.
     */
    private static void finishSafeWrite(File file) {
        String fileName = file.getAbsolutePath();
        File bak = new File(fileName + ".bak");
        File tmp = new File(fileName + ".tmp");

        // A backup left over from an earlier run is removed first, because File.renameTo onto an
        // existing file fails on some platforms.
        bak.delete();
        // Access is limited on both files before the swap, so whichever ends up under the final
        // name carries the restriction.
        IOUtils.limitAccess(file);
        IOUtils.limitAccess(tmp);
        // On a first save the target does not exist yet, so its rename fails but exists() is
        // false, and control goes on to move the temp file in.
        if (!file.renameTo(bak) && file.exists()) {
            log.error("Unable to rename " + file + " to " + bak + "!");
        } else if (tmp.renameTo(file)) {
            bak.delete();
        } else {
            log.error("Unable to rename " + tmp + " to " + file + "! Restoring backup...");
            bak.renameTo(file);
        }
    }

    private static void storeDocument(Document document, OutputStream os) throws IOException, TransformerException {
        @NonNls Transformer transformer = Utilities.newSafeSAXTransformerFactory().newTransformer();

        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // "indent-amount" is a Xalan/JDK transformer property; together with INDENT it gives
        // two-space indentation.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

        transformer.transform(new DOMSource(document), new StreamResult(os));
        os.flush();
    }

    public static void closeDetachedFrames() {
        // Only non-main DetachedFrame windows are disposed; other frames are left open.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof DetachedFrame) {
                if (!((DetachedFrame) frame).isMain()) {
                    frame.dispose();
                }
            }
        }
    }
    /**
     * The method is used to load the pre-installed StreetSmart Edge Simple Workspace into the given directory.
     *
     * @param directory The directory into which the workspace should be output.
     * @return The file to which SSE workspace was written
     */
    public static File loadSSEWorkspaceFile(File directory) {
        // The file is returned even when the copy fails, so callers cannot tell success from this
        // value.
        File file = new File(directory, WORKSPACE_SSE_XML);
        try (InputStream in = LayoutConfigurationManager.class.getResourceAsStream(WORKSPACE_SSE_RESOURCE_PATH);
            FileOutputStream out = new FileOutputStream(file)
            ) {
            IOUtils.copyStream(in, out);
        } catch (Exception ex) {
            log.error("Exception getting StreetSmart Edge workspace ", ex);
        }
        return file;
    }
}
