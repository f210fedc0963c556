/*
 * Holds the builtin explanation message types the user has disabled and persists them as one
 * preference value. The value is a space-separated list of integer codes, converted with
 * MessageType getValue and findByCode. configure simply reloads from the given node. The list
 * starts empty until loadConfiguration runs.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.toschart.model.BuiltinExplanationMessage.MessageType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class DisabledMessageTypesModel implements ConfigurableLayout {
    public static final AlwaysFirePropertyKey<DisabledMessageTypesModel> KEY =
        new AlwaysFirePropertyKey<DisabledMessageTypesModel>(false);

    @NonNls
    public static final String DISABLED_MESSAGES = "DISABLED_MESSAGES";
    /**
     * Example: two disabled types are written as their two integer codes joined by a single space.
     */
    public static final Node<List<MessageType>> DISABLED_MESSAGES_NODE = Node.list(
            Node.withCodecs(Node.ofInteger(DISABLED_MESSAGES), MessageType::getValue, MessageType::findByCode),
            " ");

    private final List<MessageType> disabledTypes = new ArrayList<MessageType>();

    @Override
    public void storeConfiguration(Preferences nodes) {
        nodes.put(DISABLED_MESSAGES_NODE, disabledTypes);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences nodes) {
        // Clearing first makes each load replace the list rather than add to it. EnumSet.copyOf
        // removes duplicates and puts the types in declaration order. It throws on an empty plain
        // collection, hence the isEmpty guard, which leaves the list empty.
        disabledTypes.clear();

        List<MessageType> types = nodes.get(DISABLED_MESSAGES_NODE);
        if (!types.isEmpty())
            disabledTypes.addAll(EnumSet.copyOf(types));
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "CHARTING";
    }
}
