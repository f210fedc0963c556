/*
 * Makes sure the VM options carry JxBrowser logging settings, and copies each value it writes into
 * the running JVM's system properties. patchIfNeeded loads the options and looks up the file and
 * level entries. On a QA run it adds a file entry when none exists and forces the level to DEBUG
 * unless the current value is in JXBrowserConstants.REQUIRED_QA_LEVELS; otherwise it only adds an
 * INFO level when none exists. The options are written back only when something changed, and an
 * IOException from loading or storing is logged rather than thrown.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.jnlp.settings.VmOptionsManager;
import com.fenvetro.logging.Logging;

import java.io.IOException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

class JXBrowserLoggingPropertiesPatcher {

    private static final Logging log = Logging.getLogging(JXBrowserLoggingPropertiesPatcher.class);

    /**
     * Chooses between the QA rules and the default rule in patchIfNeeded.
     */
    private final boolean qaMode;
    private final VmOptionsManager vmo;

    JXBrowserLoggingPropertiesPatcher(boolean qaMode, VmOptionsManager vmo) {
        this.qaMode = qaMode;
        this.vmo = vmo;
    }

    void patchIfNeeded() {
        try {
            log.info(String.format("Started, platform is %s", qaMode ? "QA" : "OTHER"));

            // Must run before the lookups below, which read the loaded property map.
            vmo.load();

            boolean changed = false;

            Optional<String> fileProperty = findOptionalProperty(vmo, "jxbrowser.logging.file");
            Optional<String> levelProperty = findOptionalProperty(vmo, "jxbrowser.logging.level");

            if (qaMode) {
                if (!fileProperty.isPresent()) {
                    updateAndSetVmOption(vmo, "jxbrowser.logging.file", "jxbrowser.log");
                    changed = true;

                    log.info("Logging file property property is set to default value");
                }

                boolean levelPropertyChangeNeeded = false;
                String[] keyToValue = null;

                if (!levelProperty.isPresent()) {
                    levelPropertyChangeNeeded = true;
                }
                else {
                    // Entries are stored as "name=value" keys, so "jxbrowser.logging.level=INFO"
                    // splits into the name and "INFO"; a bare "jxbrowser.logging.level=" yields a
                    // single element and is treated as needing change.
                    keyToValue = levelProperty.get().split("=");
                    if (keyToValue.length < 2 || !JXBrowserConstants.REQUIRED_QA_LEVELS.contains(keyToValue[1])) {
                        levelPropertyChangeNeeded = true;
                    }
                }

                if (levelPropertyChangeNeeded) {
                    if (keyToValue != null) {
                        // Drops the old entry before DEBUG is set, passing an empty value when no
                        // value could be parsed.
                        vmo.removeEnumProperty(keyToValue[0], new String[]{keyToValue.length < 2 ? "" : keyToValue[1]});
                    }

                    updateAndSetVmOption(vmo, "jxbrowser.logging.level", "DEBUG");
                    changed = true;

                    log.info(String.format("Logging level is set to %s on QA platform", "DEBUG"));
                }

            }
            else if (!levelProperty.isPresent()) {
                updateAndSetVmOption(vmo, "jxbrowser.logging.level", "INFO");
                changed = true;

                log.info(String.format("Logging level is set to %s", "INFO"));
            }

            if (changed) {
                vmo.store(false);

                log.info("VM options file is stored");
            }
        }
        catch (IOException e) {
            log.error("Exception occurred", e);
        }
    }

    @NotNull
    private static Optional<String> findOptionalProperty(VmOptionsManager vmo, String loggingFileProperty) {
        return vmo.getProperties()
            .keySet()
            .stream()
            .filter(s -> s.startsWith(loggingFileProperty + "="))
            .findAny();
    }

    private static void updateAndSetVmOption(VmOptionsManager vmo, String name, String value) {
        // Writing to both the stored options and System properties keeps the saved options and the
        // current JVM in agreement.
        vmo.setEnumProperty(name, value);
        System.setProperty(name, value);
    }

}
