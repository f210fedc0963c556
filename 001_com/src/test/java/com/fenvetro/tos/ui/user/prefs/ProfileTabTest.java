/*
 * Tests the profile tab as shown to an admin. runOnShownField builds an admin passport, binds it
 * into a context descriptor and builds the tab. It then builds each property panel's rows, loads
 * the stored properties, and runs a step on the first visible text field. One test types a
 * nickname into that field and reads it back from the tab's properties. The other subscribes a
 * validator group first and checks that an invalid nickname produces errors. Failures inside the
 * event-thread block are held and rethrown on the test thread.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.security.auth.permissions.BasicRule;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserRulesLogic;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class ProfileTabTest {
    @Test
    void adminInProfileStateSavesTheNicknameTypedInTheShownCard() throws Exception {
        AtomicReference<String> saved = new AtomicReference<>();
        runOnShownField((tab, shown) -> {
            // The text goes in through the field itself with no other step, so the tab must pick
            // up the edit on its own; getProperties then reads the nickname back.
            shown.setText("trader8");
            saved.set(NicknameUserProperty.NICKNAME.getValue(tab.getProperties()));
        });
        assertEquals("trader8", saved.get());
    }

    @Test
    void adminInProfileStateSeesTheErrorOfANicknameTypedInTheShownCard() throws Exception {
        AtomicReference<Collection<String>> errors = new AtomicReference<>();
        runOnShownField((tab, shown) -> {
            // The group is built with a null argument and serves only to collect the error
            // messages through its listener.
            ValidatorGroup group = new ValidatorGroup(null);
            group.setListener(errors::set);
            // Subscribing comes before typing, so the validation triggered by setText reaches the
            // group.
            tab.subscribeValidators(group);
            // The validator is expected to reject this nickname; a non-empty error collection
            // shows that the shown card's field is wired to validation.
            shown.setText("bad nick!");
        });
        // Null means the listener was never called at all.
        assertNotNull(errors.get());
        assertFalse(errors.get().isEmpty());
    }

    private interface TabStep {
        void run(ProfileTab tab, JTextComponent shown) throws Exception;
    }

    /**
     * Opens the tab of an admin whose stored setting selects the public profile and runs the step
     * on the text field of the card shown.
     */
    private static void runOnShownField(TabStep step) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // The same two allow rules go into the passport twice: as its rule set and again wrapped
        // in the AccessRuleSet at the end.
        Set<KeyValueRule> rules = Set.of(new BasicRule(StaffPermission.BASIC_ADMIN_ACCESS, Access.ALLOW),
            new BasicRule(StaffPermission.CHAT_STAFF_MANAGEMENT, Access.ALLOW));
        UserPassport admin = new UserPassport(new UserVersion(UserKey.create(1001, "admin1"), 1),
            DomainInfo.TOS, UserStatus.NEW, UserType.OTHER, null, Collections.emptyList(), rules, false, null, null,
            UserSegment.UNDEFINED, null, OrderManagementSystem.TOS, false, UserRulesLogic.EMPTY, new AccessRuleSet(rules));
        Map<String, String> stored = new HashMap<>();
        NicknameUserProperty.NICKNAME.setValue(stored, "trader7");
        // Together with the nickname, this flag is the stored setting that selects the public
        // profile, so the field found below belongs to that card.
        UserProperty.SETUP_NICKNAME_ONLY.setValue(stored, false);
        AtomicReference<Exception> failure = new AtomicReference<>();

        SwingUtilities.invokeAndWait(() -> {
            try {
                ContextDescriptor cd = new ContextDescriptor();
                // The key is bound in the descriptor before the admin's passport is set under it.
                cd.bind(UserPassportProperty.KEY);
                UserPassportProperty.KEY.setValue(cd, admin);
                ProfileTab tab = new ProfileTab(cd, true, admin);
                // Builds the cards' rows, as the shown preferences window does.
                buildRows(tab);
                // The stored map is loaded only after the rows are built, so the loaded values
                // have fields to go into.
                tab.setProperties(stored, Collections.emptyList());
                JTextComponent shown = findShownTextField(tab);
                // Fails if no visible text field exists, for example when no card's rows were
                // built.
                assertNotNull(shown);
                step.run(tab, shown);
            } catch (Exception e) {
                // Kept so that runOnShownField can rethrow it after invokeAndWait returns.
                failure.set(e);
            }
        });

        if (failure.get() != null)
            throw failure.get();
    }

    /**
     * Walks the component tree depth first and calls lookAndFeelUpdated with the current look and
     * feel on each AbstractPropertyPanel. It does not descend into a property panel's own
     * children.
     */
    private static void buildRows(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractPropertyPanel)
                ((AbstractPropertyPanel) c).lookAndFeelUpdated(LAFUtil.getCurrent(c));
            else if (c instanceof Container)
                buildRows((Container) c);
        }
    }

    /**
     * Depth-first search for the first visible JTextComponent. An invisible component is skipped
     * together with its whole subtree, so fields of a hidden card are never returned. A text
     * component is returned before its own children are searched; null means none was found.
     */
    private static JTextComponent findShownTextField(Container container) {
        for (Component c : container.getComponents()) {
            if (!c.isVisible())
                continue;
            if (c instanceof JTextComponent)
                return (JTextComponent) c;
            if (c instanceof Container) {
                JTextComponent found = findShownTextField((Container) c);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
