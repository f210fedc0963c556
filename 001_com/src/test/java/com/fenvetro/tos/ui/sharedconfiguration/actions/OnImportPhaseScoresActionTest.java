/*
 * Checks that importing phase-scores data which cannot be read, saved under the name of an
 * existing top-level group, fails and leaves that group in place. One event-thread task does all
 * the work: it binds a user passport that allows the phase scores gadget, creates the central and
 * an agent, and adds a group named "Mine". It then runs the import with a three-byte payload and
 * saves it as "Mine". The failure and the group names leave that task through atomic references
 * and are checked afterwards on the test thread.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.AccessRuleSet;
import com.fenvetro.security.auth.permissions.BasicRule;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.data.UserRulesLogic;
import com.fenvetro.tos.data.UserVersion;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;
import com.fenvetro.tos.enums.UserType;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresCentral;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class OnImportPhaseScoresActionTest {
    @Test
    void unreadableImportKeepsTheGroupOfTheSameName() throws Exception {
        // Results are captured rather than asserted inside the task, because anything thrown
        // inside invokeAndWait reaches the test wrapped in an InvocationTargetException.
        AtomicReference<Exception> failure = new AtomicReference<>();
        AtomicReference<List<String>> names = new AtomicReference<>();
        // Centrals and agents live on the event thread, as in the client.
        SwingUtilities.invokeAndWait(() -> {
            ContextDescriptor cd = new ContextDescriptor();
            cd.bind(UserPassportProperty.KEY);
            // The single rule allows the phase scores gadget; the same set is given to the
            // passport both as its rule list and as its access rule set.
            Set<KeyValueRule> rules = Set.of(new BasicRule(FeaturePermission.SHOW_PHASE_SCORES_GADGET, Access.ALLOW));
            UserPassportProperty.KEY.setValue(cd, new UserPassport(new UserVersion(UserKey.createById(1001), 1),
                DomainInfo.TOS, UserStatus.NEW, UserType.OTHER, null, Collections.emptyList(), rules, false, null, null,
                UserSegment.UNDEFINED, null, OrderManagementSystem.TOS, false, UserRulesLogic.EMPTY, new AccessRuleSet(rules)));
            // The central is created and not kept, so the test relies only on what its constructor
            // sets up in the context.
            new PhaseScoresCentral(cd);
            PhaseScoresAgent agent = new PhaseScoresAgent(cd);
            // This existing group is the one a failed import must neither replace nor remove.
            agent.addTopLevelGroup(new PhaseScoresTopLevelGroup("Mine", false));
            // The three bytes under the phase scores type are the payload the import cannot read,
            // and the name matches the existing group.
            SharedConfigData data = new SharedConfigData("Mine", "", SharedConfigType.PHASE_SCORES, new byte[] {1, 2, 3}, "pat", null, null);
            try {
                // This call is expected to throw; the catch records the exception so the task
                // still goes on to read the group names.
                new OnImportPhaseScoresAction(cd, "link", data).saveWithName("Mine");
            } catch (Exception e) {
                failure.set(e);
            }
            // The names are read whether or not the save threw, so a dropped or duplicated group
            // shows up in this list.
            names.set(agent.getTopLevelGroups().stream().map(PhaseScoresTopLevelGroup::getName).collect(Collectors.toList()));
        });

        assertNotNull(failure.get());
        // An empty list would mean the old group was lost; two entries would mean the import added
        // a second "Mine".
        assertEquals(List.of("Mine"), names.get());
    }
}
