/*
 * Lists the built-in alert sounds, each tying a fixed key to a bundled WAV resource path and a
 * localized display name. The key builds the file name and is what findByName matches, ignoring
 * case. The display name comes from Constants, looked up through LocalizerHook with English
 * default text.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

public enum DefaultSound {

    DING("Ding", Constants.DING_NAME),
    RING("Ring", Constants.RING_NAME),
    CHIMES("Chimes", Constants.CHIMES_NAME),
    BELL("Bell", Constants.BELL_NAME),
    BEGIN_TRADING("BeginTrading", Constants.BEGIN_TRADING_NAME),
    END_TRADING("EndTrading", Constants.END_TRADING_NAME),
    REJECT("Reject", Constants.REJECT_NAME),
    ;


    /**
     * Prefix must end with slash.
     */
    @NonNls private static final String FILE_PREFIX = "/com/fenvetro/tos/widgets/sounds/";

    private final String fileName;
    private final String soundName;
    private final String soundKey;


    /**
     * The parameter named soundName is really the key, stored in soundKey, while the field
     * soundName receives the localized guiName; BEGIN_TRADING, for example, gets the file
     * /com/fenvetro/tos/widgets/sounds/BeginTrading.wav.
     */
    DefaultSound(@NonNls String soundName, String guiName) {
        this.soundName = guiName;
        this.fileName = FILE_PREFIX + soundName + ".wav";
        this.soundKey = soundName;
    }

    /**
     * A nested holder is needed because the constant declarations precede every static field of
     * the enum itself, and their arguments could not refer to one.
     */
    private static class Constants {
        static final String DING_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.DingName", "Ding");
        static final String RING_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.RingName", "Ring");
        static final String CHIMES_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.ChimesName", "Chimes");
        static final String BELL_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.BellName", "Bell");
        static final String BEGIN_TRADING_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.BeginTradingName", "BeginTrading");
        static final String END_TRADING_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.EndTradingName", "EndTrading");
        static final String REJECT_NAME = LocalizerHook
                .getString_u("toscommon.data.DefaultSound.Constants.RejectName", "Reject");
    }


    public String getSoundName() {
        return soundName;
    }


    public String getFileName() {
        return fileName;
    }


    public String getSoundKey() {
        return soundKey;
    }


    public static DefaultSound findByName(String name) {
        for (DefaultSound ds : values()) {
            // A null name matches nothing and returns null, since equalsIgnoreCase is false for
            // null.
            if (ds.soundKey.equalsIgnoreCase(name)) {
                return ds;
            }
        }
        return null;
    }
}
