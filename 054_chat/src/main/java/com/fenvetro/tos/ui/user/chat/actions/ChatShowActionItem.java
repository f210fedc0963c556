/*
 * Provides the Show action for a chat in the chat list: it finds the activator for the chat's
 * state and, if that chat is not already active, enters its room. Entering the virtual coaching
 * room while its room activator reports it not yet entered first asks the user to accept a
 * disclaimer, and declining stops the entry. When the static take switch is on and the chat is
 * unassigned, the TAKE action runs before the room is shown. The switch is shared by every
 * instance.
 */
package com.fenvetro.tos.ui.user.chat.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.chat.ChatActivator;
import com.fenvetro.tos.ui.user.chat.ChatRoomActivator;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ChatShowActionItem extends ChatActionItem {
    /**
     * Localized by key; this is the action text handed to the parent constructor.
     */
    public static final String SHOW_STR = LocalizerHook.getString_u("userchat.chat.actions.ChatShowActionItem.ShowStr",
            "Show");

    /**
     * Body of the disclaimer dialog, placed in a scrolling multi-line label by showDisclaimer.
     */
    public static final String TEXT = LocalizerHook.getString_u("userchat.chat.actions.ChatShowActionItem.Text",
        "RED Option SwimCoach Disclaimer\n"
            + "\n"
            + "Options involve risk and are not suitable for all investors. Customers "
            + "must consider all relevant risk factors including their own personal financial situation before trading. A copy "
            + "of Characteristics and Risks of Standardized Options can be obtained by contacting Jane Doe at "
            + "555-010-0199 or 100 Example St. Suite 1, Springfield, ST 00000. \n"
            + "\n"
            + "RED Option is a subsidiary of thinkorswim Advisors, Inc., an investment advisor registered with the Securities"
            + " and Exchange Commission (RED Option form ADV Part II can be found at www.partner-site.example/legal.php). Some of the "
            + "employees are investment advisor representatives. RED Option does not promise, guarantee or imply verbally or in "
            + "writing that anything taught at courses, distributed in any written or verbal newsletters, in any printed material, " 
            + "or displayed on our website will necessarily result in a profit. RED Option is the copyright owner of all text and "
            + "graphics contained on or distributed from www.partner-site.example. Copying, publishing or redistributing any material in "
            + "any way, shape, or form, without the written consent of RED Option is strictly prohibited. \n"
            + "\n"
            + "swimCoach is a product of RED Option. It is hosted on thinkorswim's paperMoney platform; however, thinkorswim, Inc. "
            + "and paperMoney are in no way responsible for any swimCoach content as it is solely the responsibility of RED Option. "
            + "The opinions expressed in RED Option, whether they are made by a representative of RED Option or otherwise, are the "
            + "sole opinion of said individual and not necessarily the opinion and/or recommendation of RED Option or any of its "
            + "affiliates, partners, independent contractors, employees or principals. Within this website, we publish filtered outputs "
            + "that meet certain criteria representing characteristics associated with described trading strategies. Individual traders "
            + "must do their own due diligence in analyzing featured stocks/options to determine if they represent a suitable opportunity. "
            + "RED Option and any of their agents, affiliates, representatives, employees, principals, business associates or affiliates, "
            + "partners or independent contractors are not responsible for any losses or profits that may result from the application of "
            + "information contained within this website and/or newsletter. \n"
            + "\n"
            + "There are inherent risks involved in the stock market and these risks should be considered prior to any decision. "
            + "The representatives of RED Option may or may not hold a position in any stocks listed at the time of publication and "
            + "reserve the right to buy or sell any security, option, future or derivative product without notification.");

    /**
     * Title of the disclaimer dialog.
     */
    public static final String DISCLAIMER = LocalizerHook.getString_u("userchat.chat.actions.ChatShowActionItem.Disclaimer",
        "Disclaimer");

    /**
     * Text of the first option button in the disclaimer dialog; enterChatRoom goes on only when
     * the dialog result equals OK_OPTION.
     */
    public static final String ACCEPT = LocalizerHook.getString_u("userchat.chat.actions.ChatShowActionItem.Accept", "Accept");

    /** By default take action is disabled
     * BUT when enableTakeActionExecution called with true value
     * take action will be executed when chat is shown
     * and its state is unassigned
     */
    private static boolean takeEnabled;

    public ChatShowActionItem() {
        super(SHOW_STR);
    }

    @Override
    public void executeAction(ActionContext context, ChatContext ctx) {
        // The activator is chosen from the chat state and context descriptor; if that chat is
        // already active nothing runs, so showing an open chat triggers neither the disclaimer nor
        // the take.
        ChatActivator<?> chatActivator = ChatActivator.findByChatState(ctx.getState(), ctx.getCd());
        if (!ctx.isChatActive(chatActivator)) {
            enterChatRoom(ctx, chatActivator);
        }
    }

    @Override
    public boolean isActionAvailable(ChatContext ctx) {
        // Offered only from the chat list, and only once the context is initialized.
        return ctx.isInitialized() && ctx.getActionPoint() == ChatContext.ActionPoint.CHAT_LIST;
    }

    /**
     * Static, so the value applies to every ChatShowActionItem from then on, not just one
     * instance.
     */
    public static void enableTakeActionExecution(boolean value) {
        takeEnabled = value;
    }

    private static void enterChatRoom(ChatContext ctx, ChatActivator<?> chatActivator) {
        // The coaching room is matched by comparing the chat id with the enum ordinal, so
        // reordering the ChatRoom constants changes which chat gets the disclaimer.
        final int coachingRoomId = ChatRoom.VIRTUAL_COACHING.ordinal();
        if (ctx.getState().getChatId() == coachingRoomId) {
            ChatRoomActivator activator = chatActivator.getOrCreateChatRoomActivator(coachingRoomId);
            // The prompt is skipped when the room activator reports the room as already entered.
            if (!activator.isChatRoomEntered()) {
                // Any result other than OK_OPTION, such as Cancel, returns before the take and
                // before the room is shown.
                if (showDisclaimer(ctx) != JOptionPane.OK_OPTION) {
                    return;
                }
            }
        }
        // Take is dispatched through the registry with the inherited TAKE key before the room is
        // shown, and only for unassigned chats.
        if (takeEnabled && ctx.getState().isUnassigned()) {
            ActionRegistry.executeAction(ctx.getCd(), TAKE, ctx.getState());
        }
        // For the coaching room this fetches the same room activator obtained above; DO_NOTHING is
        // passed as the show key.
        chatActivator.getOrCreateChatRoomActivator(ctx.getState().getChatId()).showChatRoom(ChatRoomActivator.ActionKey.DO_NOTHING);
    }

    private static int showDisclaimer(ChatContext ctx)
    {
        // The dialog is parented to whatever frame the lookup returns for this context descriptor.
        Component parent = DetachedFrame.lookup(ctx.getCd());
        MultilineLabel text = UIName.set(new MultilineLabel(TEXT, true), "ChatShowActionItem.2");
        JScrollPane sp = UIName.set(new JScrollPane(text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "ChatShowActionItem.1");
        // Fixed 400 by 500 viewport; with horizontal scrolling off, text longer than the viewport
        // is reached only by scrolling vertically.
        sp.setPreferredSize(new Dimension(400, 500));   
        // The option type is YES_NO, but the buttons are replaced by Accept and Cancel; the
        // returned int is passed straight back to enterChatRoom.
        return Dialogs.showOption(parent, sp, DISCLAIMER, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {
            ACCEPT, Buttons.CANCEL }, null);
    }
}
