/*
 * Stores the custom alert sound file names in a preferences child node named after this node,
 * under the keys ALERT_SOUND_1 through ALERT_SOUND_9 (codes 1 to MAX_CODE). Reading skips absent
 * keys, so the model defines only the stored codes. Writing goes over every code and passes the
 * model's value, which is null for a code with no file.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.ui.user.config.CompositeNode;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Node with persistence properties for alert sounds.
 * See {@link AlertSoundModel} for details.
 */
public class AlertSoundsNode extends CompositeNode<AlertSoundModel> {

    @NonNls
    private static final String ALERT_SOUND = "ALERT_SOUND_";

    public AlertSoundsNode(@NonNls String name) {
        super(name, null);
    }

    @Override
    public AlertSoundModel get(Preferences prefs) {
        Preferences node = prefs.node(name);
        Map<Integer, String> state = new HashMap<Integer, String>();
        for (int code = 1; code <= AlertSoundModel.MAX_CODE; code++) {
            String fileName = node.get(ALERT_SOUND + code, null);
            if (fileName != null) {
                state.put(code, fileName);
            }
        }
        return new AlertSoundModel(state);
    }

    @Override
    public void put(Preferences prefs, AlertSoundModel value) {
        Preferences node = prefs.node(name);
        for (int code = 1; code <= AlertSoundModel.MAX_CODE; code++) {
            node.put(ALERT_SOUND + code, value.getFileNames().get(code));
        }
    }
}
