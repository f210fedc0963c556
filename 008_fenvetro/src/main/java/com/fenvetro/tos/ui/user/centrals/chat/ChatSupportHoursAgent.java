package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.data.SupportDepartmentChatChannelMapper;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.supporthours.ChatSupportHours;
import com.fenvetro.tos.data.chat.supporthours.DepartmentSchedule;
import com.fenvetro.tos.data.chat.supporthours.globalmessages.ChatGlobalMessageGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * Without a central or configuration, the methods below fall back to defaults instead of failing.
 */
public class ChatSupportHoursAgent extends BaseAgent<ChatSupportHoursCentral> {
    @Nullable
    private Listener listener;

    /**
     * A null listener makes configuration and error callbacks no-ops.
     */
    public ChatSupportHoursAgent(ContextDescriptor cd, @Nullable Listener listener) {
        super(cd, ChatSupportHoursCentral.KEY);
        this.listener = listener;
    }

    public ChatSupportHoursAgent(ContextDescriptor cd) {
        super(cd, ChatSupportHoursCentral.KEY);
    }

    @Nullable
    public Listener getListener() {
        return listener;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    protected void configurationUpdated() {
        if (listener != null) {
            listener.configurationUpdated();
        }
    }

    protected void errorHappened(Throwable throwable) {
        if (listener != null) {
            listener.errorHappened(throwable);
        }
    }

    @Nullable
    public ChatSupportHours getConfiguration() {
        if (central == null) {
            return null;
        }
        return central.getConfiguration();
    }

    /**
     * @param channels set to filter
     * @return intersection of {@code channels} and set of open {@link ChatChannel}s
     */
    public Set<ChatChannel> filterOpenChannels(Set<ChatChannel> channels) {
        // Always returns a new set. EnumSet.copyOf throws on an empty collection that is not an
        // EnumSet, so channels must be non-empty or an EnumSet.
        Set<ChatChannel> filtered = EnumSet.copyOf(channels);
        // With no configuration, every given channel is treated as open.
        if (central == null || central.getConfiguration() == null) {
            return filtered;
        }

        Set<ChatChannel> openChannels = central.getConfiguration().getSchedules().stream()
                .filter(DepartmentSchedule::isOpen)
                .flatMap(s -> SupportDepartmentChatChannelMapper.getChannels(s.getDepartment()).stream())
                .collect(Collectors.toSet());
        // A channel stays only if some open department maps to it.
        filtered.retainAll(openChannels);
        return filtered;
    }

    public String getActualMessage(ChatGlobalMessageGroup group) {
        if (central == null || central.getConfiguration() == null) {
            return null;
        }
        return central.getActualMessage(group);
    }

    /**
     * Defaults to showing the phone when no configuration has been received.
     */
    public boolean showPhone() {
        if (central == null || central.getConfiguration() == null) {
            return true;
        }
        return central.getConfiguration().getValue(ChatSupportHours.INCLUDE_SUPPORT_NUMBER);
    }

    /**
     * Defaults to no warning when no configuration has been received.
     */
    public boolean showWarningMessage() {
        if (central == null || central.getConfiguration() == null) {
            return false;
        }
        return central.getConfiguration().getValue(ChatSupportHours.WARNING_MESSAGE_ON);
    }

    public interface Listener {
        void configurationUpdated();
        void errorHappened(Throwable throwable);
    }
}
