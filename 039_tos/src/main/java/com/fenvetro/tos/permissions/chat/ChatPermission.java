/*
 * Describes a requested chat-room privilege as a room id plus a ChatAccess level, whose accessors
 * ChatRule reads when checking it. Descriptions name the room through the ChatRoom enum looked up
 * by ordinal.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.security.auth.permissions.AbstractPermission;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.enums.ChatRoom;

/**
 * Class represents permission to chat room by given chat id
 */
public class ChatPermission extends AbstractPermission {
  public static final String CONTEXT = "tos.chat";
  public static final String PREFIX = "tos.chat.";

  private final int chatId;
  private final ChatAccess access;

  private ChatPermission(int chatId, ChatAccess access) {
    // key has the form tos.chat.<id>.<access>
    super(getKey(chatId) + "." + access);
    this.chatId = chatId;
    this.access = access;
  }

  public static ChatPermission get(int chatId, ChatAccess access) {
    return new ChatPermission(chatId, access);
  }

  public static String getKey(int chatId) {
    return PREFIX + chatId;
  }

  public int getChatId() {
    return chatId;
  }

  public ChatAccess getAccess() {
    return access;
  }

  /**
   * Compares only the room id and ignores the access level, so any two levels for the same room
   * match; this is package-private.
   */
  boolean matches(Permission permission) {
    return permission instanceof ChatPermission
        && ((ChatPermission) permission).getChatId() == chatId;
  }

  @Override
  public String getDescription() {
    return access + " at chat room " + chatRoomName(chatId);
  }

  /**
   * Unknown ids do not fail: an id with no ChatRoom constant, say 999, is shown as CHAT#999.
   */
  public static String chatRoomName(int chatId) {
    try {
      return ChatRoom.findByOrdinal(chatId).name();
    } catch (EnumerableNotFoundException e) {
      return "CHAT#" + chatId;
    }
  }
}
