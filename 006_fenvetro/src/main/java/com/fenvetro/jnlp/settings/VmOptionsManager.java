package com.fenvetro.jnlp.settings;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.jnlp.utils.OsTypeProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Manages *.vmoptions files.
 */
public class VmOptionsManager extends PropertySettingsManager {
    private static final char NAME_VALUE_SEPARATOR = '=';
    private static final String XMS_PROP = "Xms";
    private static final String XMX_PROP = "Xmx";
    private static final String CLASSPATH_PROP = "classpath";
    private static final String PREPEND_CLASSPATH_PROP = "classpath/p";
    public static final String MAX_PERM_SIZE_PROP = "XX:MaxPermSize";
    public static final String METASPACE_SIZE_PROP = "XX:MetaspaceSize";
    public static final String MAX_METASPACE_SIZE_PROP = "XX:MaxMetaspaceSize";

    private static final String RESOURCES_ADD_OPENS_TXT = "/resources/add_opens.txt";

    /**
     * Field initializers run after the superclass constructor, so these definitions go in front of
     * the standard one. Each is tried before those declared above it. Example: "-Xmx1024m" gives
     * name "Xmx", value "1024", and is rewritten as "-Xmx1024m".
     */
    private final PropertyDefinition memoryPropDef
            = addPropertyDef("\\-(Xm[sx])(\\d+)m", "-%s%sm"); //NOSONAR sameliterals
    private final PropertyDefinition classpathPropDef
            = addPropertyDef("\\-(classpath)\\s+(.+)", "-%s %s");
    private final PropertyDefinition prependClasspathPropDef
            = addPropertyDef("\\-(classpath/p)\\s+(.+)", "-%s %s");
    /**
     * Everything after -D up to the first whitespace becomes the name. So "-Dfoo=true" has the
     * name "foo=true" and an empty value, which is why -D options here are keyed by "name=value".
     */
    private final PropertyDefinition vmEnvPropertyDef
            = addPropertyDef("-D([^\\s]+)(.*)", "-D%s%s");
    private final PropertyDefinition metaspaceSizePropDef
            = addPropertyDef("-(XX:MetaspaceSize)=(\\d+)m", "-%s=%sm");
    private final PropertyDefinition maxMetaspaceSizePropDef
            = addPropertyDef("-(XX:MaxMetaspaceSize)=(\\d+)m", "-%s=%sm");
    /**
     * Example: "--add-opens=java.base/java.lang=ALL-UNNAMED" gives the name
     * "--add-opens=java.base/java.lang" and the value "ALL-UNNAMED".
     */
    private final PropertyDefinition addOpensPropDef
            = addPropertyDef("(--add-opens=[^=]+)=(ALL-UNNAMED)", "%s=%s");

    private InfoPlistManager infoPlistManager;
    private boolean updateInfoPlist;

    public VmOptionsManager() {
        // Added in the constructor body, after all field definitions, so this pattern is tried
        // first.
        addPropertyDef("-(XX:MaxPermSize)=(\\d+)m", "-%s=%sm");
        infoPlistManager = new InfoPlistManager();
        // The Info.plist copy is kept in sync only on macOS.
        updateInfoPlist = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
        // The path is relative, so it resolves against the working directory.
        setFile(getVmOptions());
    }
    /**
     * Creates new manager instance with {@code file} attached.
     */
    public VmOptionsManager(File file) {
        super(file);
        addPropertyDef("-(XX:MaxPermSize)=(\\d+)m", "-%s=%sm");
        infoPlistManager = new InfoPlistManager();
        updateInfoPlist = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
    }

    /**
     * Creates new manager instance with {@code file} attached.
     */
    public VmOptionsManager(String file) {
        super(file);
        addPropertyDef("-(XX:MaxPermSize)=(\\d+)m", "-%s=%sm");
        infoPlistManager = new InfoPlistManager();
        updateInfoPlist = OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
    }

    /**
     * Creates new manager instance that works with vmoptions file located right by application.
     *
     * @throws Exception When the vmoptions file cannot be obtained.
     */
    public static VmOptionsManager getInstanceUsingAppRoot() throws Exception {
        File vmo = VmOptionsUtils.getVmOptionsFile();
        Logger.getInstance().out("Using vmoptions: " + vmo.getAbsolutePath());
        return new VmOptionsManager(vmo);
    }

    /**
     * Creates new manager instance that works with vmoptions file located right by application.
     * <p>
     * If the vmoptions file cannot be obtained, exception will be logged and null will be returned.
     */
    public static VmOptionsManager getInstanceUsingAppRootSafe() {
        try {
            return getInstanceUsingAppRoot();
        } catch (Exception e) {
            Logger.getInstance().out("Error occurred while getting the file", e);
            // Callers must handle a null result.
            return null;
        }
    }

    public static File getVmOptions() {
        return new File(AppInfo.getAppModuleName() + ".vmoptions");
    }

    public InfoPlistManager getInfoPlistManager() {
        return infoPlistManager;
    }

    public void setInfoPlistManager(InfoPlistManager infoPlistManager) {
        this.infoPlistManager = infoPlistManager;
    }

    public boolean isUpdateInfoPlist() {
        return updateInfoPlist;
    }

    public void setUpdateInfoPlist(boolean updateInfoPlist) {
        this.updateInfoPlist = updateInfoPlist;
    }

    public Integer getXms() {
        try {
            // A missing property also ends up here, because Integer.valueOf(null) throws
            // NumberFormatException.
            return Integer.valueOf(getProperty(XMS_PROP));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setXms(Integer value) {
        setProperty(memoryPropDef, XMS_PROP, String.valueOf(value));
    }

    public Integer getXmx() {
        try {
            return Integer.valueOf(getProperty(XMX_PROP));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setXmx(Integer value) {
        setProperty(memoryPropDef, XMX_PROP, String.valueOf(value));
    }

    public Integer getMetaspaceSize() {
        try {
            return Integer.valueOf(getProperty(METASPACE_SIZE_PROP));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getMaxMetaspaceSize() {
        try {
            return Integer.valueOf(getProperty(MAX_METASPACE_SIZE_PROP));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setMetaspaceSize(Integer value) {
        setProperty(metaspaceSizePropDef, METASPACE_SIZE_PROP, String.valueOf(value));
    }

    public void setMaxMetaspaceSize(Integer value) {
        setProperty(maxMetaspaceSizePropDef, MAX_METASPACE_SIZE_PROP, String.valueOf(value));
    }

    /**
     * The clients run on Java versions without a permanent generation, whose JVMs refuse to start
     * with -XX:MaxPermSize; so the option is removed instead of set, whatever the value.
     */
    public void setMaxPermGen(Integer value) {
        removeProperty(MAX_PERM_SIZE_PROP);
    }

    public String getPrependedClasspath() {
        return getProperty(PREPEND_CLASSPATH_PROP);
    }

    public void setPrependedClasspath(String value) {
        setProperty(prependClasspathPropDef, PREPEND_CLASSPATH_PROP, value);
    }

    /**
     * Updates all external VM options files.
     *
     * @return true, if external files were updated.
     * @throws IOException if any occurs.
     */
    public boolean synchronizeVmOptions() throws IOException {
        boolean res = false;
        // update plist file under Mac
        if (isUpdateInfoPlist())
            res = infoPlistManager.updateVmOptions(getLines());
        return res;
    }

    @Override
    public boolean store(final boolean force) throws IOException {
        // The metaspace options are dropped before every store, so they never reach the file.
        removeMemoryOptions();
        if (!super.store(force))
            return false;
        // Runs only when the file was actually stored; its result is not used.
        synchronizeVmOptions();
        return true;
    }

    /**
     * Removes the metaspace memory options, which are not stored in the vmoptions file.
     */
    private void removeMemoryOptions() {
        if (removeProperty(MAX_METASPACE_SIZE_PROP))
            Logger.getInstance().out("VM option: " + MAX_METASPACE_SIZE_PROP + " was not stored");
        if (removeProperty(METASPACE_SIZE_PROP))
            Logger.getInstance().out("VM option: " + METASPACE_SIZE_PROP + " was not stored");
    }

    public boolean fix() {
        // Every step below adds to changed, which decides whether the caller stores the file and
        // restarts.
        boolean changed = removeBooleanProperty(SystemPropertyFix.PROPERTY_USE_SYSTEM_AA);
        // Remove leftover PermGen option
        if (removeProperty(MAX_PERM_SIZE_PROP))
            changed = true;
        if (!checkPropertyExist(SystemPropertyFix.PROPERTY_USE_SYSTEM_AA, SystemPropertyFix.PROPERTY_USE_SYSTEM_AA_HRGB)) {
            changed = true;
            // Boolean forms of this option were removed above; only the "=lcd_hrgb" form is kept.
            setEnumProperty(SystemPropertyFix.PROPERTY_USE_SYSTEM_AA, SystemPropertyFix.PROPERTY_USE_SYSTEM_AA_HRGB);
        }
        changed |= checkBooleanPropertyAndSet(SystemPropertyFix.PROPERTY_ALLOW_RESTRICTED_HEADERS, SystemPropertyFix.PROPERTY_ALLOW_RESTRICTED_HEADERS_VALUE);
        // The && means the metal option is checked and written only on macOS.
        if (Platform.getInstance().getOsType() == OsType.MAC && checkBooleanPropertyAndSet(SystemPropertyFix.PROPERTY_JAVA_2D_METAL, SystemPropertyFix.PROPERTY_JAVA_2D_METAL_VALUE)) {
            changed = true;
        }

        if (SystemPropertyFix.HIGH_DPI_DISABLED_OS.contains(Platform.getInstance().getOsType())) {
            // Either explicit value counts as a user choice; only a missing option gets the
            // default.
            boolean propertyExist = isVmPropertyExist(formatPropertyBooleanValuePair(SystemPropertyFix.PROPERTY_JAVA_2D_UI_SCALE, false)) ||
                    isVmPropertyExist(formatPropertyBooleanValuePair(SystemPropertyFix.PROPERTY_JAVA_2D_UI_SCALE, true));
            if (!propertyExist) {
                setBooleanProperty(SystemPropertyFix.PROPERTY_JAVA_2D_UI_SCALE, SystemPropertyFix.PROPERTY_JAVA_2D_UI_SCALE_DEFAULT_VALUE);
                changed = true;
            }
        }

        // If the resource is missing, requireNonNull throws a NullPointerException, which is
        // caught below and logged.
        try (InputStreamReader inputStreamReader = new InputStreamReader(Objects.requireNonNull(getClass().
                getResourceAsStream(RESOURCES_ADD_OPENS_TXT)))) {
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                if (!line.startsWith("#")) {
                    PropertyValue parsed = addOpensPropDef.parse(line);
                    if (parsed != null) {
                        // Options already present keep whatever value they have; only absent names
                        // are added.
                        String property = getProperty(parsed.getName());
                        if (property == null) {
                            setProperty(addOpensPropDef, parsed.getName(), parsed.getValue());
                            changed = true;
                        }
                    }
                }
            }
        } catch (IOException | NullPointerException e) {
            Logger.getInstance().out("Cannot locate add_opens.txt", e);
        }

        // The old name is removed and replaced by the one written on the next line.
        if (removeBooleanProperty(SystemPropertyFix.PROPERTY_JXBROWSER_LINUX_DEPS_CHECK_OFF)) {
            changed = true;
        }
        changed |= checkBooleanPropertyAndSet(SystemPropertyFix.PROPERTY_JXBROWSER_LINUX_DEPS_CHECK_DISABLED, SystemPropertyFix.PROPERTY_JXBROWSER_LINUX_DEPS_CHECK_DISABLED_VALUE);
        changed |= setStringProperty(SystemPropertyFix.PROPERTY_QD_MAX_MESSAGE_SIZE, String.valueOf(SystemPropertyFix.PROPERTY_QD_MAX_MESSAGE_SIZE_VALUE));

        return changed;
    }

    /**
     * Set boolean property if it does not exist in the vmoptions file.
     *
     * @param propertyName the property.
     * @param newValue     the value.
     * @return {@code true} if value has been set.
     */
    public boolean checkBooleanPropertyAndSet(String propertyName,
                                              boolean newValue) {
        if (!checkBooleanPropertyExist(propertyName, newValue)) {
            setBooleanProperty(propertyName, newValue);
            return true;
        }
        return false;

    }

    /**
     * Checks the boolean property existence.
     *
     * @param propertyName the property.
     * @param value        the value.
     * @return {@code true} if property and value exist.
     */
    public boolean checkBooleanPropertyExist(String propertyName,
                                             boolean value) {
        return isVmPropertyExist(formatPropertyBooleanValuePair(propertyName, value));
    }

    /**
     * Checks the property existence.
     *
     * @param propertyName the property.
     * @param value        the value.
     * @return {@code true} if property and value exist.
     */
    public boolean checkPropertyExist(String propertyName,
                                      String value) {
        return isVmPropertyExist(formatPropertyValuePair(propertyName, value));
    }

    /**
     * Returns boolean property value.
     *
     * @param propertyName the property.
     * @return true or false if property exists in the vmoptions file, otherwise null.
     */
    public Boolean getBooleanProperty(String propertyName) {
        if (checkBooleanPropertyExist(propertyName, true))
            return true;
        else if (checkBooleanPropertyExist(propertyName, false))
            return false;
        return null;
    }

    /**
     * Sets boolean property in the vmoptions file.
     *
     * @param propertyName the property.
     * @param value        the value to set.
     */
    public void setBooleanProperty(String propertyName,
                                   boolean value) {
        // Keys include the value, so the opposite value must be removed first; otherwise both
        // forms would stay in the file.
        removeProperty(formatPropertyBooleanValuePair(propertyName, !value));
        setProperty(vmEnvPropertyDef, formatPropertyBooleanValuePair(propertyName, value), "");
    }

    /**
     * Sets enum property in the vmoptions file.
     *
     * @param propertyName the property.
     * @param value        the value to set.
     */
    public void setEnumProperty(String propertyName,
                                String value) {
        // Other values of the same option are not removed.
        setProperty(vmEnvPropertyDef, formatPropertyValuePair(propertyName, value), "");
    }

    /**
     * Removes boolean property from the vmoptions file.
     *
     * @param propertyName the property to remove.
     * @return true if property or value were removed.
     */
    public boolean removeBooleanProperty(String propertyName) {
        return removeEnumProperty(propertyName, String.valueOf(true), String.valueOf(false));
    }

    /**
     * Removes enum property from the vmoptions file.
     *
     * @param propertyName the property to remove.
     * @param values       list of values to remove.
     * @return true if property or value were removed.
     */
    public boolean removeEnumProperty(String propertyName,
                                      String... values) {
        boolean changed = false;
        for (String value : values) {
            changed |= removeProperty(formatPropertyValuePair(propertyName, value));
        }
        return changed;
    }

    private boolean isVmPropertyExist(String property) {
        String prop = getProperty(property);
        // The key must exist with an empty rest of line. "-Dfoo=true x" leaves "x" as the value
        // and is not counted.
        return prop != null && prop.isEmpty();
    }

    void setVmProperty(String property) {
        setProperty(vmEnvPropertyDef, property, "");
    }

    private Set<String> findPropertiesByName(String propertyName) {
        return getProperties().keySet().stream().
                filter(s -> s.startsWith(propertyName + NAME_VALUE_SEPARATOR)).
                collect(Collectors.toSet());
    }

    /**
     * Sets the property having string value.
     *
     * @param propertyName in key-value pair separated by "=".
     * @param newValue     in key-value pair separated by "=".
     * @return false if property have been set without any modifications. True otherwise.
     */
    public boolean setStringProperty(String propertyName,
                                     String newValue) {
        String newKey = formatPropertyValuePair(propertyName, newValue);
        Set<String> keys = findPropertiesByName(propertyName);

        // Exactly one entry equal to the new one means no change. Duplicates or other values are
        // all removed, and the new entry is appended at the end.
        if (keys.size() == 1 && keys.contains(newKey)) {
            return false;
        }

        for (String key : keys) {
            removeProperty(key);
        }

        setProperty(vmEnvPropertyDef, newKey, "");
        return true;
    }

    private static String formatPropertyBooleanValuePair(String propertyName, boolean value) {
        return formatPropertyValuePair(propertyName, String.valueOf(value));
    }

    private static String formatPropertyValuePair(String propertyName, String value) {
        return propertyName + NAME_VALUE_SEPARATOR + value;
    }

    public void removeClasspathProperty() {
        // Only the "-classpath" entry is removed; "-classpath/p" has a different name.
        removeProperty(CLASSPATH_PROP);
    }
}
