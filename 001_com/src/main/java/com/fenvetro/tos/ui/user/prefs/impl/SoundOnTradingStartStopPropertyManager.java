/*
 * Manages the combo box preference for the sound played when trading starts or stops, whose value
 * is one of three built-in option keys or the path of a custom sound file. setValue reads the
 * stored value, converts legacy boolean values, and falls back to DEFAULT_OPTION when a custom
 * file cannot be played. It then rebuilds the item list through activateSoundOptionValue. A popup
 * listener remembers the item selected when the popup opens, opens a file chooser when
 * CUSTOM_OPTION is picked, and restores the remembered item on cancel, failure or an empty choice.
 * The renderer turns option keys into localized labels and shows custom paths by file name.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.user.util.SoundHelper;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NonNls;

public class SoundOnTradingStartStopPropertyManager extends CustomComboBoxPropertyManager<Object> {
    @NonNls
    private static final Logging log = Logging.getLogging(SoundOnTradingStartStopPropertyManager.class);

    /**
     * Insertion order is the order activateSoundOptionValue adds these items to the combo box.
     * contains() is also how the code tells a built-in key from a custom file path.
     */
    private static final Set<String> BUILT_IN_OPTIONS = new LinkedHashSet<>(Arrays.asList(
        "TURNED_OFF_OPTION", "DEFAULT_OPTION", "CUSTOM_OPTION"));

    public SoundOnTradingStartStopPropertyManager() {
        super(UserProperty.SOUND_ON_TRADING_START_STOP);
        initRenderer();
        initCustomSoundRegistrationListener();
    }

    @Override
    public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {
        String givenValue = UserProperty.SOUND_ON_TRADING_START_STOP.getGuiValue(properties);
        String valueToUse = convertLegacyFormatSettingValueIfNecessary(givenValue);

        if (!BUILT_IN_OPTIONS.contains(valueToUse) && !SoundHelper.canPlaySound(valueToUse))
            //If the file doesn't exist anymore or it cannot be played -> switch to "default option"
            valueToUse = "DEFAULT_OPTION";

        activateSoundOptionValue(valueToUse);
    }

    private static class SoundOptionsRenderer extends DefaultListCellRenderer {
        /**
         * Keys are the same strings as BUILT_IN_OPTIONS, so stored keys are never shown raw; any
         * other value falls through to the path handling below.
         */
        private static final Map<Object, String> MAPPINGS = new HashMap<>();

        public static final String NONE =
            LocalizerHook.getString_u("userbase.prefs.impl.SoundOptionsRenderer.None", "None");
        public static final String DEFAULT =
            LocalizerHook.getString_u("userbase.prefs.impl.SoundOptionsRenderer.Default", "Default");
        public static final String CUSTOM =
            LocalizerHook.getString_u("userbase.prefs.impl.SoundOptionsRenderer.Custom", "Custom...");

        static {
            MAPPINGS.put("TURNED_OFF_OPTION", NONE);
            MAPPINGS.put("DEFAULT_OPTION", DEFAULT);
            MAPPINGS.put("CUSTOM_OPTION", CUSTOM);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value == null) {
                // A null item renders as an empty cell.
                return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
            }

            // The separator placed after a custom path is returned as the cell component itself,
            // so it draws a divider line in the popup.
            if (value instanceof JSeparator) {
                return (JSeparator)value;
            }

            if (MAPPINGS.containsKey(value)) {
                return super.getListCellRendererComponent(list, MAPPINGS.get(value), index, isSelected, cellHasFocus);
            }

            // A path such as /sounds/bell.wav (with / as separator) is shown as bell.wav. A value
            // ending with the separator, or containing none, is shown whole.
            int lastFileSeparatorIndex = value.toString().lastIndexOf(File.separatorChar);
            if (lastFileSeparatorIndex >= 0 && !value.toString().endsWith(File.separator)) {  // not a folder
                value = value.toString().substring(lastFileSeparatorIndex + 1);
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        Object currentValue = selector.getSelectedItem();
        String givenValue = UserProperty.SOUND_ON_TRADING_START_STOP.getGuiValue(properties);
        String valueToUse = convertLegacyFormatSettingValueIfNecessary(givenValue);

        // The stored value goes through the same legacy conversion so that a stored "true" matches
        // a selected DEFAULT_OPTION and does not count as a change.
        return currentValue == null ? valueToUse != null : !currentValue.equals(valueToUse);
    }

    @Override
    public void saveValue(Map<String, String> properties) throws ParsePropertyException {
        Object currentValue = selector.getSelectedItem();

        // Stores the option key or the full file path; with nothing selected it stores
        // DEFAULT_OPTION.
        UserProperty.SOUND_ON_TRADING_START_STOP.setValue(properties,
            currentValue == null ? "DEFAULT_OPTION" : currentValue.toString());
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" becomes DEFAULT_OPTION and "False" becomes
     * TURNED_OFF_OPTION. Any other text, including null, is returned unchanged, because both
     * checks are false for null.
     */
    private static String convertLegacyFormatSettingValueIfNecessary(String value) {
        if (Boolean.parseBoolean(value)) {
            return "DEFAULT_OPTION";
        } else if ("false".equalsIgnoreCase(value)) {
            return "TURNED_OFF_OPTION";
        }

        return value;
    }

    private void initRenderer() {
        selector.getControl().setRenderer(new SoundOptionsRenderer());
    }
    
    private void initCustomSoundRegistrationListener() {
        selector.getControl().addPopupMenuListener(new PopupMenuListener() {
            // Selection at the moment the popup opened; every rollback path below restores it.
            private Object activeItemAtSelectionStart;

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                activeItemAtSelectionStart = selector.getSelectedItem();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Picking the separator row is turned into TURNED_OFF_OPTION rather than left as a
                // selected component.
                if (selector.getSelectedItem() instanceof JSeparator) {
                    selector.setSelectedItem("TURNED_OFF_OPTION");
                }

                // Any Throwable from the file dialog or sound check is logged and the pre-popup
                // item is restored, so the combo box never stays on CUSTOM_OPTION.
                if (selector.getSelectedItem() != null && "CUSTOM_OPTION".equalsIgnoreCase(selector.getSelectedItem().toString())) {
                    try {
                        selectCustomFile(selector.getControl(), FileChooserType.SOUND);
                    } catch (Throwable ex) {
                        log.error("Unexpected exception occured at the attempt to define custom sound for trading start/stop", ex);
                        // revert to valid state
                        selector.setSelectedItem(activeItemAtSelectionStart);
                    }
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                // Cancelling the popup undoes whatever item was highlighted while browsing.
                selector.setSelectedItem(activeItemAtSelectionStart);
            }

            private void selectCustomFile(Component parent, FileChooserType type) {
                File file = FileChooserManager.INSTANCE.showSingleFileOpenDialog(type);

                // A chosen file that cannot be played triggers a warning and DEFAULT_OPTION is
                // used instead. If no file is chosen, the previous item comes back.
                if (FileChooserManager.isFileChoosed(file)) {
                    String newCustomSoundFilePath = file.getAbsolutePath();

                    if (!SoundHelper.canPlaySound(newCustomSoundFilePath)) {
                        Dialogs.showWarning(parent, SoundHelper.INVALID_SOUND_MSG);
                        newCustomSoundFilePath = "DEFAULT_OPTION";
                    }

                    activateSoundOptionValue(newCustomSoundFilePath);
                } else {
                    selector.setSelectedItem(activeItemAtSelectionStart);
                }
            }
        });
    }

    /**
     * Rebuilds the whole list. A non-built-in value (a file path) goes first, followed by a
     * separator, then the three built-ins, so at most one custom path is listed at a time. The
     * method returns true when the new value differs from the previous selection; the callers here
     * ignore the result.
     */
    private boolean activateSoundOptionValue(String value) {
        Object oldValue = selector.getSelectedItem();

        JComboBox<Object> combobox = selector.getControl();
        combobox.removeAllItems();

        if (!BUILT_IN_OPTIONS.contains(value)) {
            combobox.addItem(value);
            combobox.addItem(UIName.set(new JSeparator(SwingConstants.HORIZONTAL), "SoundOnTradingStartStopPropertyManager.1"));
        }

        BUILT_IN_OPTIONS.forEach(combobox::addItem);

        selector.setSelectedItem(value);

        return !value.equals(oldValue);
    }
}
