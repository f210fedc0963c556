/*
 * Checks that the profile model's isChanged compares the current nickname against a saved property
 * map. Setting the same nickname as the saved one is no change, and a different nickname is a
 * change.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.prefs.impl.NicknameTextValidator;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ProfileModelTest {
    @Test
    void onlyAnEditedNicknameCountsAsAChange() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Map<String, String> saved = new HashMap<>();
        // The saved map holds the nickname trader7; the model is compared against this same map
        // after each edit.
        NicknameUserProperty.NICKNAME.setValue(saved, "trader7");
        AtomicBoolean unchanged = new AtomicBoolean();
        AtomicBoolean edited = new AtomicBoolean();
        SwingUtilities.invokeAndWait(() -> {
            ProfileModel model = new ProfileModel(1, new NicknameTextValidator(new ContextDescriptor(), true));
            // Setting the model back to the stored value must not count as an edit.
            model.setNickname("trader7");
            unchanged.set(model.isChanged(saved));
            // Differs from the saved trader7 by one character, which is enough to count as a
            // change.
            model.setNickname("trader8");
            edited.set(model.isChanged(saved));
        });

        assertFalse(unchanged.get());
        assertTrue(edited.get());
    }
}
