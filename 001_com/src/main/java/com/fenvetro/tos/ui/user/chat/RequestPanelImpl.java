/*
 * Builds and runs a form for opening a support chat: a department combo box, a subject field and a
 * message body, with Create and Cancel buttons. Typing in either text field or changing the
 * department re-evaluates whether Create is enabled. A Create action validates the subject, checks
 * the department, starts the chat through ChatMessageAgent, notifies the panel's action listeners
 * and detaches the context. When the subject is left blank, it is derived from the first line of
 * the body's HTML. enterRequestPanel and showInFrame are the static entry points that build a
 * detached context and show the panel in its own frame.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.analytics.reporters.SendSupportRequestReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.ui.controls.modernui.panel.ListenableJPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.centrals.chat.ChatMessageAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatSupportHoursAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.util.Utilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class RequestPanelImpl extends ListenableJPanel implements RequestPanel,
    ActionListener, ItemListener
{
    /**
     * Maximum length of a subject derived from the body in trimAndStripHtml.
     */
    private static final int HEADER_LENGTH = 1000;

    /**
     * Matches one tag or a run of adjacent tags, such as "<p><b>", as a single match, staying
     * non-greedy inside each pair of angle brackets.
     */
    private static final Pattern HTML_TAG_REGEX = Pattern.compile("(<.+?>)+");
    /**
     * Matches <br>, <br/> and <br /> in any letter case; used to cut a derived subject at the
     * first line break.
     */
    private static final Pattern HTML_LINE_BREAK_REGEX = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

    /**
     * Context shared with subclasses; used for the channel lookup, the current user id, chat
     * creation and detachFromParent.
     */
    protected final ContextDescriptor cd;

    /**
     * Disabled in the constructor and enabled only while the derived subject is non-empty and a
     * real department is selected.
     */
    protected final JButton create = UIName.set(new JButton(CREATE_REQUEST), "RequestPanel.3");
    private final JButton cancel = UIName.set(new JButton(Buttons.CANCEL), "RequestPanel.4");
    private final OutgoingMessageArea bodyField;
    protected final CustomTextField headerField;
    /**
     * The first item wraps a null channel that acts as the department prompt; the remaining items
     * are the accessible channels that are currently open.
     */
    protected final JComboBox<ChatChannelWrapper> chatChannels;
    protected final MultilineLabel info;

    private FontSizeResolver fontSizeResolver;

    /**
     * Both text fields report each keystroke to this panel as a "TYPED" action. The body's send
     * action arrives as "CREATE", the same command as the Create button, so both paths run the
     * same checks in actionPerformed.
     */
    protected RequestPanelImpl(ContextDescriptor cd) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;

        ChatSupportHoursAgent chatSupportHoursAgent = new ChatSupportHoursAgent(cd);

        this.headerField = UIName.set(new CustomTextField(), "RequestPanel.1");
        headerField.setPlaceholderText(SUBJECT);
        headerField.setKeyTypedActionListener(this, "TYPED");
        this.bodyField = UIName.set(new OutgoingMessageArea(cd), "RequestPanel.6");
        bodyField.setKeyTypedActionListener(this, "TYPED");
        bodyField.setSendActionListener(this, "CREATE");
        List<ChatChannelWrapper> items = new ArrayList<>();
        // The placeholder goes first, so a new panel opens with no department chosen and
        // getChatChannel returns null until the user picks one.
        items.add(new ChatChannelWrapper(null));
        Set<ChatChannel> channels = ChatUtils.getAccessibleChatChannels(UserPassportProperty.lookup(cd));
        // Only channels that are both accessible to the user's passport and open according to the
        // support-hours agent are offered.
        channels = chatSupportHoursAgent.filterOpenChannels(channels);
        for (ChatChannel chatChannel : channels) {
            items.add(new ChatChannelWrapper(chatChannel));
        }
        this.chatChannels = UIName.set(new JComboBox<>(items.toArray(new ChatChannelWrapper[items.size()])), "RequestPanel.8");
        chatChannels.addItemListener(this);
        this.info = UIName.set(new MultilineLabel(PLEASE_SELECT_DEPARTMENT_MOST_SUITABLE), "RequestPanel.7");
        layoutComponent();

        create.setActionCommand("CREATE");
        create.addActionListener(this);
        create.setEnabled(false);
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);

        new SendSupportRequestReporter(cd).listen(this);
    }

    public void setFontSizeResolver(FontSizeResolver fontSizeResolver) {
        this.fontSizeResolver = fontSizeResolver;
    }

    @Override
    @NonNls
    public String getUIClassID() {
        return "RequestPanel";
    }

    /**
     * Lays out five grid rows: the info label, the department combo, the subject, the body, and a
     * button row. Only the body row has weighty 1, so it takes all extra height. In the button
     * row, two glue boxes (the second with weightx 1) push Create and Cancel to the right.
     */
    private void layoutComponent() {
        setBorder(new EmptyBorder(0, 0, 3, 3));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.top = 3;
        gbc.insets.left = 3;
        // The gap below the info label scales with the font size (half a font unit converted to
        // pixels), unlike the fixed 3-pixel insets.
        gbc.insets.bottom = fontSizeResolver.convertFontSizeToPixels(0.5f);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 4;
        add(info, gbc);
        gbc.insets.top = 3;

        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 4;
        add(chatChannels, gbc);

        gbc.gridy++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 4;
        add(headerField, gbc);

        gbc.gridy++;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 4;
        add(bodyField, gbc);

        gbc.gridy++;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        add(create, gbc);
        add(cancel, gbc);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command strings assigned in the constructor.
        switch (e.getActionCommand()) {
            case "TYPED":
                // Uses the derived subject, so text typed only into the body can enable Create,
                // because an empty subject field falls back to the body.
                create.setEnabled(!Utilities.isEmpty(getHeaderText()) && getChatChannel() != null);
                break;
            case "CREATE":
                // Re-checked here because "CREATE" also arrives from the body's send action, not
                // only from the button.
                String headerText = getHeaderText();
                String headerTextError = validateHeaderText(headerText);
                if (headerTextError != null) {
                    Dialogs.showWarning(this, headerTextError);
                    return;
                }
                if (getChatChannel() == null) {
                    Dialogs.showWarning(this, PLEASE_SELECT_DEPARTMENT1);
                    return;
                }
                // The chat owner is the current user and the invitee comes from getInviteeId,
                // which is 0 here; subclasses can override both.
                new ChatMessageAgent(cd, 0).createChat(headerText,
                    bodyField.getText(), getOwnerId(), getInviteeId(), getChatChannel());
                // Listeners are notified before detachFromParent detaches the context.
                onSendRequest();
                cd.detachFromParent();
                break;

            case "CANCEL":
                cd.detachFromParent();
                break;
        }
    }

    /**
     * Fires a "CREATE" action event to the listeners registered on this panel; it is protected so
     * subclasses can change what follows a sent request.
     */
    protected void onSendRequest() {
        fireActionListeners(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "CREATE"));
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Applies the same enablement rule as the "TYPED" case, rerun when the department
        // selection changes.
        create.setEnabled(!Utilities.isEmpty(getHeaderText()) && getChatChannel() != null);
    }

    @Override
    public int getInviteeId() {
        return 0;
    }

    @Override
    public ChatChannel getChatChannel() {
        // Returns null while the placeholder entry is selected.
        return chatChannels.getItemAt(chatChannels.getSelectedIndex()).getChatChannel();
    }

    protected int getOwnerId() {
        return CurrentUserProperty.KEY.getUserId(cd);
    }

    @NotNull
    protected String getHeaderText() {
        return getHeaderText(headerField.getText(), bodyField.getText());
    }

    /**
     * Returns the entered subject, trimmed. When that subject is null or empty, the result is
     * derived from the body HTML instead. A subject of only spaces is not empty, so it is not
     * replaced; it trims to "" and then fails validateHeaderText. The result is never null,
     * because trimAndStripHtml returns "" for a missing body.
     */
    protected static String getHeaderText(String enteredText, String bodyText) {
        String text = enteredText;
        if (enteredText == null || enteredText.isEmpty()) {
            // try to generate it from body
            text = trimAndStripHtml(bodyText);
        }
        return text.trim();
    }

    /**
     * Removes the first run of html tags from the string,
     * then tries to find line break and strip out all other html tags.
     *
     * @param htmlString html string
     * @return cleared string without trimming and html tags, limited by 1000 characters
     */
    protected static String trimAndStripHtml(String htmlString) {
        // Null and empty input both yield "", which keeps getHeaderText non-null.
        if (htmlString == null || htmlString.isEmpty())
            return "";

        // removes the first run of tags
        htmlString = HTML_TAG_REGEX.matcher(htmlString).replaceFirst("");
        Matcher matcher = HTML_LINE_BREAK_REGEX.matcher(htmlString);

        // Example: "<p><b>Hi</b> there<br>more</p>" first loses "<p><b>", is then cut before
        // "<br>" to "Hi</b> there", and finally has its remaining tags removed, giving "Hi there".
        if (matcher.find()) {
            htmlString = htmlString.substring(0, matcher.start());
        }

        // strip out all html tags
        htmlString = HTML_TAG_REGEX.matcher(htmlString).replaceAll("");

        // Caps the result at HEADER_LENGTH characters; shorter strings are returned whole.
        return htmlString.substring(0, Math.min(htmlString.length(), HEADER_LENGTH));
    }

    /**
     * Checks if message header fulfils requirements. It must be not empty
     * and limited by 1000 characters.
     *
     * @param headerText message header
     * @return null if header is valid or error message otherwise
     */
    protected static String validateHeaderText(String headerText) {
        if (headerText == null || headerText.isEmpty()) {
            // Headers are checked after trimming, so a blank entered subject with an empty body
            // reaches this branch.
            return PLEASE_ENTER_SUBJECT;
        } else if (headerText.length() > 1000) {
            // A derived subject is already capped at HEADER_LENGTH, so only a typed subject can
            // exceed this limit.
            return SUBJECT_TOO_LONG;
        }
        return null;
    }

    public static void enterRequestPanel(ContextDescriptor cd, String htmlText) {
        // A detached context is created first, so the panel and its frame get their own context,
        // which Create and Cancel later detach.
        cd = DetachedFrame.createDetachedContext(cd);
        final RequestPanelImpl request_panel = UIName.set(new RequestPanelImpl(cd), "RequestPanel.2");

        if (htmlText != null) {
            // Pre-fills the body with the given HTML, which also lets the subject be derived from
            // it if the subject field stays empty.
            request_panel.bodyField.appendHtmlMessage(htmlText);
        }

        showInFrame(request_panel, NEW_REQUEST);
    }

    protected static void showInFrame(RequestPanelImpl request_panel, String title) {
        DetachedFrame frame = UIName.set(new ChildFrame(request_panel.cd), "RequestPanel.5");
        frame.setContent(request_panel);
        frame.setContentLayoutName("RequestPanel");
        frame.setTitleParameters(title, false);

        // The size is set before the bounds are read below, so the placement calculation uses
        // 600x400.
        frame.setSize(600, 400);

        Frame main_frame = Dialogs.frameForComponent(null);
        Rectangle main_frame_bounds = main_frame.getBounds();
        Rectangle frame_bounds = frame.getBounds();

        // Built from half the width and height differences between the frames: a 1600x900 main
        // frame and the 600x400 frame give 500 and 250.
        Rectangle anchor =
            new Rectangle((main_frame_bounds.width - frame_bounds.width) / 2, (main_frame_bounds.height - frame_bounds.height) / 2);
        PopupHelperUtil.setLocation(main_frame, anchor, frame);

        frame.setVisible(true);
    }

    /**
     * Combo item that holds a channel, or null for the prompt entry. JComboBox's default renderer
     * shows toString, so the null entry appears as the department prompt.
     */
    static class ChatChannelWrapper {
        
        private final ChatChannel chatChannel;
    
        public ChatChannelWrapper(ChatChannel chatChannel) {
            this.chatChannel = chatChannel;
        }
    
        public ChatChannel getChatChannel() {
            return chatChannel;
        }
        
        @Override
        public String toString() {
            return chatChannel == null ? PLEASE_SELECT_DEPARTMENT1 : chatChannel.getDisplayName();
        }
    }
}
