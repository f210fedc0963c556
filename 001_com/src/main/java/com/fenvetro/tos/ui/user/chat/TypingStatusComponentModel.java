/*
 * Builds the "who is typing" text for one chat from that chat's user entity list. Every list
 * change recomputes the text, and the change listener runs only when the result differs from the
 * stored text, with null counting as a value. A user counts as typing if it is not the current
 * user and has the TYPING status, or the TYPING_STAFF_MESSAGE status when the viewer is staff. One
 * or two nicknames are escaped, bolded and formatted with the singular or plural template, three
 * or more give the generic message, and none gives null.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.enums.ChatUserStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserEntity;
import com.fenvetro.tos.ui.user.centrals.chat.UsersChatAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.EnumeratingFormatter;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JPanel;

/**
 * Model tracking {@link ChatUserStatus#TYPING} statuses of {@link ChatUserEntity chat user entities}
 * to build information about chat users typing.
 * Receive text to display via getText() method.
 */
public class TypingStatusComponentModel extends JPanel {
    private static final String TYPING_SINGULAR = LocalizerHook.getString_u(
        "userbase.chat.TypingStatusComponentModel.TypingSingular",
        "<html>%s is typing..."
    );
    private static final String TYPING_PLURAL = LocalizerHook.getString_u(
        "userbase.chat.TypingStatusComponentModel.TypingPlural",
        "<html>%s are typing..."
    );
    private static final String SEVERAL_PEOPLE_TYPING = LocalizerHook.getString_u(
        "userbase.chat.TypingStatusComponentModel.SeveralPeopleTyping",
        "Several people are typing..."
    );
    /**
     * The stream is cut at one more than this, which is enough to tell whether more than two users
     * are typing without collecting all of them.
     */
    private static final int MAX_PEOPLE_TYPING_ENUMERATED = 2;
    /**
     * Text is enumerated with names if one or two other people are typing,
     * otherwise the "several people are typing" message is used.
     */
    private static final EnumeratingFormatter ENUMERATING_FORMATTER = new EnumeratingFormatter(
        TYPING_SINGULAR,
        TYPING_PLURAL
    );

    private final ContextDescriptor cd;
    private final Runnable textChangeListener;

    /**
     * Last computed text; null while nobody else is typing.
     */
    private String text;

    private final EntityList<ChatUserEntity> userEntities;

    /**
     * @param textChangeListener action to execute when text is changed
     */
    public TypingStatusComponentModel(ContextDescriptor cd, int chatId, Runnable textChangeListener) {
        this.cd = cd;
        this.textChangeListener = textChangeListener;
        UsersChatAgent chatAgent = new UsersChatAgent(cd, chatId);
        // applyAgentType is called on the agent before its entity list is read.
        chatAgent.applyAgentType();
        userEntities = chatAgent.getUserEntities();
        userEntities.addEntityListListener((list, changedEntities) -> update());
        // This first update runs the listener when someone is already typing, before the owning
        // component has finished building.
        update();
    }

    /**
     * @return text to display in model component, {@code null} if nobody is typing
     */
    public String getText() {
        return text;
    }

    private void update() {
        String newText = constructText();
        // Objects.equals handles null, so going from nobody typing to someone typing, and back,
        // both notify.
        if (Objects.equals(text, newText)) {
            return;
        }
        text = newText;
        textChangeListener.run();
    }

    private String constructText() {
        // Example: other users B, C and D typing gives three entries, which is more than two and
        // yields the generic message; only B typing gives one bold name for the singular template.
        List<String> enoughUsersTyping = userEntities.stream()
            .filter(this::isNotMe)
            .filter(this::isTyping)
            .map(ChatUserEntity::getNickname)
            .map(this::bold)
            .limit(MAX_PEOPLE_TYPING_ENUMERATED + 1)
            .collect(Collectors.toList());
        if (enoughUsersTyping.isEmpty()) {
            return null;
        }
        if (enoughUsersTyping.size() > MAX_PEOPLE_TYPING_ENUMERATED) {
            return SEVERAL_PEOPLE_TYPING;
        }
        return ENUMERATING_FORMATTER.format(enoughUsersTyping);
    }

    private boolean isNotMe(ChatUserEntity entity) {
        return entity.getUserId() != CurrentUserProperty.KEY.getUserId(cd);
    }

    private boolean isTyping(ChatUserEntity entity) {
        Set<ChatUserStatus> statuses = entity.getChatUser().getStatuses();
        // The staff-message status counts only when the viewing user is staff, so other users
        // never see those.
        return statuses.contains(ChatUserStatus.TYPING) ||
            (ChatUtils.isStaffUser(UserPassportProperty.lookup(cd)) && statuses.contains(ChatUserStatus.TYPING_STAFF_MESSAGE));
    }

    private String bold(String s) {
        // The templates start with html, so Swing renders markup; escaping first keeps a nickname
        // containing angle brackets from becoming tags. A null nickname becomes the text null
        // between the tags.
        return "<b>" + escapeHtml(s) + "</b>";
    }

    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        // Replaces ampersand, angle brackets and both quote characters with entities and copies
        // everything else; for example A&B becomes A&amp;B.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
