/*
 * Contract for a panel that creates a chat request. It holds shared action command names and
 * localized prompt and validation texts, and it exposes the chosen invitee id and chat channel. It
 * also lets listeners register for the panel's actions.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.event.ActionListener;

import org.jetbrains.annotations.NonNls;

public interface RequestPanel {

  @NonNls String ACTION_CREATE = "CREATE";
  @NonNls String ACTION_CANCEL = "CANCEL";
  @NonNls String ACTION_TYPED = "TYPED";

  /**
   * These static constants are evaluated once, when the interface is initialized.
   */
  String CREATE_REQUEST = LocalizerHook.getString_u("userbase.chat.RequestPanel.CreateRequest", "Create Request");
  String SUBJECT = LocalizerHook.getString_u("userbase.chat.RequestPanel.Subject", "Subject");
  String PLEASE_SELECT_DEPARTMENT_MOST_SUITABLE = LocalizerHook.getString_u("userbase.chat.RequestPanel.PleaseSelectDepartmentMostSuitable", "Please select department most suitable for your request, type in a subject of your request, enter your question or comment in the space below, then click on 'Create Request' button. Swimmers are ready to help you!");
  String PLEASE_ENTER_SUBJECT = LocalizerHook.getString_u("userbase.chat.RequestPanel.PleaseEnterSubject", "Please enter Subject.");
  String NEW_REQUEST = LocalizerHook.getString_u("userbase.chat.RequestPanel.NewRequest", "New Request");
  String SUBJECT_TOO_LONG = LocalizerHook.getString_u("userbase.chat.RequestPanel.SubjectTooLong", "Subject too long.");
  String PLEASE_SELECT_DEPARTMENT1 = LocalizerHook.getString_u("userbase.chat.RequestPanel.PleaseSelectDepartment1", "Please select department.");

  int getInviteeId();

  ChatChannel getChatChannel();

  void addActionListener(ActionListener listener);
}
