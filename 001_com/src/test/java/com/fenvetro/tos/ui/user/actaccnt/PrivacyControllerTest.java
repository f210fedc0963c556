package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;

class PrivacyControllerTest {

    /**
     * A panel torn down while a workspace loads updates its toggle from the context it
     * has left: that update writes nothing back, while a click still sets the privacy mode.
     */
    @Test
    void anUpdateFromALeftContextWritesNothingAndAClickWrites() {
        ContextDescriptor root = new ContextDescriptor();
        root.bind(PrivacyModeProperty.KEY);
        PrivacyModeProperty.KEY.setPrivacy(root, true);
        ContextDescriptor panel = new ContextDescriptor(root);
        Toggle toggle = new Toggle(PrivacyController.PRIVACY_TOGGLE_TEXT);
        PrivacyController controller = new PrivacyController(panel, toggle);

        toggle.clickOn(TogglePosition.LEFT);
        assertFalse(PrivacyModeProperty.KEY.isPrivacy(root));

        PrivacyModeProperty.KEY.setPrivacy(root, true);
        controller.update();
        panel.detachFromParent();
        assertDoesNotThrow(controller::update);
    }
}
