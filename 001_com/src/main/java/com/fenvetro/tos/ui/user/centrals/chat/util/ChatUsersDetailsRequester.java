/*
 * Batches requests for chat users' details. Ids passed to requestChatUsersDetails, minus those
 * recently reported as having no nickname, accumulate in detailsToLoad, and a
 * GET_CHAT_USERS_DETAILS request is posted through Threads.invokeLater. The posted task snapshots
 * the pending set, sends it with the shared listener, then removes the sent ids. Ids added by
 * addEmptyNicknameUser are skipped until the 30-second window in getEmptyNicknameUsers passes and
 * that set is cleared.
 */
package com.fenvetro.tos.ui.user.centrals.chat.util;

import com.fenvetro.tos.invoker.beans.ChatDescriptor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.util.IntHashSet;
import com.fenvetro.util.IntSet;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatUsersDetailsRequester {
  /**
   * 30 seconds, expressed as 30000 milliseconds.
   */
  protected static final long EMPTY_NICKNAME_USERS_REQUEST_THRESHOLD = TimeUnit.SECONDS.toMillis(30);

  private final Set<Integer> detailsToLoad = new IntHashSet();
  private final IntSet emptyNicknameUsers = new IntHashSet();

  private final ContextDescriptor cd;
  private final RequestListener<Request> requestListener;

  private long emptyNicknameUsersLastRequestTime; // milliseconds

  public ChatUsersDetailsRequester(ContextDescriptor cd, RequestListener<Request> requestListener) {
    this.cd = cd;
    this.requestListener = requestListener;
  }

  public void requestChatUsersDetails(Set<Integer> userIds) {
    if (userIds == null || userIds.isEmpty()) return;

    // The input is copied so that removing the empty-nickname ids does not alter the caller's set.
    final Set<Integer> newUserIds = new HashSet<Integer>(userIds);
    newUserIds.removeAll(getEmptyNicknameUsers());
    detailsToLoad.addAll(newUserIds);
    if (detailsToLoad.isEmpty()) return;
    // Ids still pending from earlier calls are passed along too. Each task removes only what it
    // sent, so a later queued task may find the set empty and return.
    doRemoteRequest(detailsToLoad);
  }

  protected void doRemoteRequest(final Set<Integer> userIds) {
    Threads.invokeLater(new Runnable() {
      @Override public void run() {
        if (userIds.isEmpty()) return;
        // The snapshot fixes which ids go into this request, and only those are removed from the
        // pending set afterwards.
        final IntSet requestedUserIds = new IntHashSet(userIds);
        new Request(this, cd, ChatDescriptor.GET_CHAT_USERS_DETAILS, new Object[] {requestedUserIds})
          .setListener(requestListener)
          .send();
        userIds.removeAll(requestedUserIds);
      }
    });
  }

  public void addEmptyNicknameUser(int userId) {
    emptyNicknameUsers.add(userId);
  }

  /**
   * @return set of user ids missed "nickname" details on server side.
   *          If EMPTY_NICKNAME_USERS_REQUEST_THRESHOLD time threshold gone
   *          since the last call this method return empty set.
   */
  private Set<Integer> getEmptyNicknameUsers() {
    long current = getCurrentTime();
    // The last request time starts at 0, so the first call clears the set. After that, the set is
    // cleared only when more than 30000 ms have passed. For example, with the last time at 70000,
    // a call at 100000 keeps the set and a call at 100001 clears it.
    if (current > emptyNicknameUsersLastRequestTime + EMPTY_NICKNAME_USERS_REQUEST_THRESHOLD) {
      emptyNicknameUsersLastRequestTime = current;
      emptyNicknameUsers.clear();
    }
    return emptyNicknameUsers;
  }

  /**
   * Protected so a subclass can supply a different clock.
   */
  protected long getCurrentTime() {
    return System.currentTimeMillis();
  }
}
