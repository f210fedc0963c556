/*
 * Grants one ChatAccess level on one chat room and answers permission checks against it. Only a
 * ChatPermission for the same room id reaches ChatAccess.match, and everything else gets
 * Access.NONE. The key/value pair is the room key and the level's enum name.
 */
package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.KeyValueRule;
import com.fenvetro.security.auth.permissions.Permission;

/**
 * Class represents rule determining permission to chat room by given chat id
 */
public class ChatRule implements KeyValueRule {
  private static final long serialVersionUID = -3135457151632214944L;

  private int chatId;
  private ChatAccess access;
  private String context;

  public ChatRule(int chatId, ChatAccess access) {
    this.chatId = chatId;
    this.access = access;
    // Same string as ChatPermission.getKey(chatId), so rule keys line up with permission keys for
    // that room.
    this.context = ChatPermission.PREFIX + chatId;
  }

  @Override
  public String getKey() {
    return context;
  }

  @Override
  public String getValue() {
    return access.name();
  }

  @Override
  public Access check(Permission permission) {
    if (permission instanceof ChatPermission) {
      return check((ChatPermission) permission);
    } else {
      return Access.NONE;
    }
  }

  /**
   * A different room gives NONE before match runs. For this room, a requested DENY or NONE level
   * makes match throw IllegalArgumentException.
   */
  private Access check(ChatPermission chatPermission) {
    if (chatPermission.getChatId() != chatId) {
      return Access.NONE;
    }
    return ChatAccess.match(access, chatPermission.getAccess());
  }

  @Override
  public String getDescription() {
    return access + " at chat room " + ChatPermission.chatRoomName(chatId);
  }

  public String getContext() {
    return context;
  }

  public ChatAccess getAccess() {
    return access;
  }

  public int getChatId() {
    return chatId;
  }

  @Override
  public String toString() {
    // Matches the key string ChatPermission builds for the same room and level.
    return context + "." + access;
  }
}
