package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.util.Utilities;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An immutable object that holds information about currently available ALERT sounds: file names for
 * the custom sounds.
 */
public class AlertSoundModel {

    /**
     * A text to represent no sound option to the user.
     */
    public static final String NO_SOUND = LocalizerHook.getString_u("clientbase.alert.AlertSoundModel.NoSound", "No sound");

    /**
     * A template for representation of custom file names.
     * This pattern must contain 2 placeholders in fixed order: first one should have format %d and
     * represent sound code and second one should have format %s and represent file name.
     */
    private static final String CUSTOM_SOUND_TEMPLATE =
        LocalizerHook.getString_u("clientbase.alert.AlertSoundModel.CustomSoundTemplate", "Custom %1$d (%2$s)");

    /**
     * A context key for current {@link AlertSoundModel} object.
     */
    public static final PropertyKey<AlertSoundModel> KEY = new PropertyKey<AlertSoundModel>(AlertSoundModel.class);

    /**
     * Custom codes run from 1 to this value; AlertSoundsNode persists only this range.
     */
    public static final int MAX_CODE = 9;

    /**
     * Limits apply only to the file name part, not to the whole formatted text.
     */
    private static final int MENU_TEXT_LENGTH_LIMIT = 10;

    private static final int TOOLTIP_TEXT_LENGTH_LIMIT = 100;

    private final Map<Integer, String> fileNames;

    public static void bind(ContextDescriptor cd) {
        cd.bind(KEY);
        // Each bound context starts with a model holding no custom files.
        KEY.setValue(cd, new AlertSoundModel());
    }

    public AlertSoundModel() {
        this(new HashMap<Integer, String>());
    }

    public AlertSoundModel(Map<Integer, String> fileNames) {
        // Copied so later changes to the caller's map do not reach this model.
        this.fileNames = new HashMap<Integer, String>(fileNames);
    }

    /**
     * Returns file names of the custom sounds by sound code.
     * @return unmodifiable map from sound code to file name.
     */
    public Map<Integer, String> getFileNames() {
        return Collections.unmodifiableMap(fileNames);
    }

    public Collection<Integer> getDefinedCodes() {
        return fileNames.keySet();
    }

    /**
     * Returns text to be used as menu item text or button text for given sound tag.
     * This text has some length limitations based on UI usage of this controls.
     * @param tag a sound tag for which represent needed.
     * @return text to be used as menu item text or button text for given sound tag.
     */
    public String getMenuItemText(SoundTag tag) {
        return getTextForSoundTag(tag, MENU_TEXT_LENGTH_LIMIT);
    }

    /**
     * Returns text to be used as tooltip text or status bar text for given sound tag.
     * This text has some length limitations based on UI usage of this controls.
     * @param tag a sound tag for which represent needed.
     * @return text to be used as tooltip text or status bar text for given sound tag.
     */
    public String getToolTipText(SoundTag tag) {
        return getTextForSoundTag(tag, TOOLTIP_TEXT_LENGTH_LIMIT);
    }

    /**
     * Order matters: "no sound" first, then built-in names, then custom files. A custom code with
     * no file name shows the default sound's name.
     */
    private String getTextForSoundTag(SoundTag tag, int textLengthLimit) {
        if (tag.isNone()) {
            return NO_SOUND;
        }
        if (tag.isBuildInSound()) {
            return tag.getSound().getSoundName();
        }
        String fileName = fileNames.get(tag.getCode());
        if (fileName == null) {
            return SoundTag.DEFAULT.getSound().getSoundName();
        }
        // Only the base name is shown, so the directory never takes up the length limit.
        String limitedFileName = Utilities.limitedString(new File(fileName).getName(), textLengthLimit);
        // With the default template, code 3 and "bell.wav" give "Custom 3 (bell.wav)".
        return String.format(CUSTOM_SOUND_TEMPLATE, tag.getCode(), limitedFileName);
    }

    /**
     * Returns full file name for given sound tag.
     * @param soundTag a sound tag for file name of which represents needed.
     * @return full file name for given sound tag.
     */
    public String getFileName(SoundTag soundTag) {
        // Built-in sounds have no file, and custom codes with no entry also return null.
        if (soundTag.isBuildInSound()) {
            return null;
        }
        return fileNames.get(soundTag.getCode());
    }

}
