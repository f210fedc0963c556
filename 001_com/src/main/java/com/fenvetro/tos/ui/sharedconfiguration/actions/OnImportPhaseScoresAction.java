/*
 * Imports a shared phase scores group into the user's top-level groups through a PhaseScoresAgent
 * built for the context. Both save paths follow the same steps. They check the
 * SHOW_PHASE_SCORES_GADGET permission, decompress and deserialize the shared text, name the group,
 * clear its built-in flags recursively, stamp the shared link and add the group. saveWithName also
 * replaces a group with the same name. The imported symbol and group stay in fields for callers to
 * read after a save, and rename later swaps the saved group for a renamed deep copy.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSerializedData;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresSerializer;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Optional;

public class OnImportPhaseScoresAction extends OnImportSharedItemAction {
    /**
     * The agent is assigned only after the superclass constructor has built the default-name
     * builder. That builder reaches the agent only through the checkOverwriteConflict reference,
     * so getDefaultName must not run before construction ends.
     */
    public OnImportPhaseScoresAction(ContextDescriptor cd, String itemLink, SharedConfigData sharedConfigData) {
        super(cd, sharedConfigData, NAME_LENGTH_LIMIT);
        this.itemLink = itemLink;
        agent = new PhaseScoresAgent(cd);
    }

    @Override
    public void save() throws Exception {
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_PHASE_SCORES_GADGET)) {
            throw new PhaseScoresNotPermittedException();
        }
        // The shared payload is stored compressed. It is turned back into text and parsed by the
        // SHARE serializer into a symbol and a group.
        String text = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        PhaseScoresSerializedData phaseScoresData = PhaseScoresSerializer.SHARE.deserialize(text);
        importedSymbol = phaseScoresData.getSymbol();
        importedGroup = phaseScoresData.getGroup();
        // getDefaultName is computed once and cached by the base class, so a later rename starts
        // from this same name.
        importedGroup.setName(getDefaultName());
        importedGroup.clearBuiltInRecursively();
        importedGroup.setLinkToSharedOriginal(itemLink);
        agent.addTopLevelGroup(importedGroup);
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        // Takes the first top-level group whose name equals oldName exactly; if none matches,
        // nothing changes. The edit goes through a renamed deep copy, so the instance passed as
        // the old group keeps its old name.
        PhaseScoresTopLevelGroup oldGroup = agent.getTopLevelGroups().stream()
            .filter(group -> group.getName().equals(oldName))
            .findFirst().orElse(null);
        if (oldGroup != null) {
            PhaseScoresTopLevelGroup newGroup = oldGroup.deepCopy();
            newGroup.setName(newName);
            agent.editTopLevelGroup(oldGroup, newGroup);
        }
    }

    public void saveWithName(String name) throws Exception {
        if (!UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_PHASE_SCORES_GADGET)) {
            throw new PhaseScoresNotPermittedException();
        }
        // An existing group with the same name is removed before the import is added, so saving
        // under a taken name replaces it instead of producing two groups with one name. It is
        // removed only once the shared group has been read, so a failed read keeps it.
        Optional<PhaseScoresTopLevelGroup> oldGroup = agent.getTopLevelGroups().stream()
            .filter(group -> group.getName().equals(name))
            .findFirst();
        String text = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        PhaseScoresSerializedData phaseScoresData = PhaseScoresSerializer.SHARE.deserialize(text);
        importedSymbol = phaseScoresData.getSymbol();
        importedGroup = phaseScoresData.getGroup();
        importedGroup.setName(name);
        importedGroup.clearBuiltInRecursively();
        importedGroup.setLinkToSharedOriginal(itemLink);
        oldGroup.ifPresent(agent::removeTopLevelGroup);
        agent.addTopLevelGroup(importedGroup);
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        // Exact, case-sensitive match against every top-level group name. The default-name builder
        // gets this check as its conflict test.
        return agent.getTopLevelGroups().stream().anyMatch(group -> group.getName().equals(name));
    }

    public String getImportedSymbol() {
        return importedSymbol;
    }

    public PhaseScoresTopLevelGroup getImportedGroup() {
        return importedGroup;
    }

    @Override
    protected ItemDefaultNameBuilder createDefaultNameBuilder(int itemNameLengthLimit, String postfixTemplate, String limitString) {
        return new ItemDefaultNameBuilder(
            this::checkOverwriteConflict, itemNameLengthLimit, postfixTemplate, limitString
        ) {
            @Override
            protected String formatName(String itemName, String userName, String dateReceived, String postfix) {
                // With the default format, item "Gaps", user "trader", date "D" and postfix " (2)"
                // give "Gaps from trader on D (2)".
                return String.format(DEFAULT_NAME_FORMAT,
                    itemName, userName, dateReceived, postfix
                );
            }
        };
    }

    private static final String NOT_PERMITTED = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportPhaseScoresAction.NotPermitted",
        "You are not permitted to use Phase Scores");

    private static final String DEFAULT_NAME_FORMAT = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportPhaseScoresAction.DefaultNameFormat",
        "%1$s from %2$s on %3$s%4$s");

    /**
     * Passed to the base class, which uses it for both the default-name builder and the rename
     * dialog.
     */
    private static final int NAME_LENGTH_LIMIT = 50;

    private final String itemLink;
    private final PhaseScoresAgent agent;
    /**
     * Both stay null until a save has parsed the shared data.
     */
    private String importedSymbol;
    private PhaseScoresTopLevelGroup importedGroup;

    /**
     * Carries the localized NOT_PERMITTED text as its message.
     */
    public static class PhaseScoresNotPermittedException extends Exception {
        public PhaseScoresNotPermittedException() {
            super(NOT_PERMITTED);
        }
    }
}
