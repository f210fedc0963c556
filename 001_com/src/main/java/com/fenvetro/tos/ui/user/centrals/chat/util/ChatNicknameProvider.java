/*
 * Keeps a cached nickname for the current user, built from the NICKNAME user property plus an
 * "admin_" prefix when needNicknamePrefix holds, and notifies registered listeners when it
 * changes. The constructor subscribes to UserProperties.KEY, and each event runs update. update
 * copies the two inputs into nicknameProperty and needPrefix and calls refresh only if either
 * differs. refresh rebuilds cachedNickname from those fields and fires listeners only when the
 * result differs from the previous value.
 */
package com.fenvetro.tos.ui.user.centrals.chat.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.chat.ChatUtils;
import com.fenvetro.tos.props.NicknameUserProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;

/**
 * Служит для обновления ника текущего авторизованного пользователя. Если пользователь
 * <pre>
 * 1. имеет права администратора (BASIC_ADMIN_ACCESS) и является стаффом,
 * 2. имеет настройку SETUP_NICKNAME_ONLY = true,
 * 3. включил настройку APPEND_ADMIN_PREFIX,
 * </pre>
 * то тогда в начало ника ставим префикс <b>admin_</b>
 */
public class ChatNicknameProvider {

  public interface NicknameListener {
    void onNicknameChange(String newNickname);
  }

  /**
   * A copy-on-write list lets listeners be added while fireNickNameChanged is iterating, without a
   * ConcurrentModificationException.
   */
  private final List<NicknameListener> listeners = new CopyOnWriteArrayList<NicknameListener>();
  private final ContextDescriptor cd;

  /**
   * These hold the last values read by update; each new read is compared against them to decide
   * whether refresh is needed.
   */
  private String nicknameProperty;
  private boolean needPrefix;

  @NonNls private String cachedNickname;

  public ChatNicknameProvider(ContextDescriptor cd) {
    this.cd = cd;
    // Registering with addAndFireListener ties the cache to UserProperties, so any change to user
    // properties re-runs update.
    cd.addAndFireListener(UserProperties.KEY, new PropertyListener() {
      @Override public void propertyFired(PropertyKey<?> propertyKey) {
        update();
      }
    });
  }

  // @return nickname of current user
  public String getNickname() {
    return cachedNickname;
  }

  public void addNicknameChangeListener(NicknameListener listener) {
    listeners.add(listener);
  }

  public void refresh() {
    final String oldNickname = cachedNickname;
    // The nickname is rebuilt from scratch on each call, so turning the prefix off drops "admin_"
    // again. For example, with needPrefix true and nicknameProperty "bob", cachedNickname becomes
    // "admin_bob".
    cachedNickname = nicknameProperty;
    if (needPrefix) {
      cachedNickname = "admin_" + cachedNickname;
    }
    // Objects.equals accepts null on either side, so a change from null to a value also fires.
    if (!Objects.equals(oldNickname, cachedNickname)) {
      fireNickNameChanged(cachedNickname);
    }
  }

  private void fireNickNameChanged(String nickname) {
    for (NicknameListener listener : listeners) {
      listener.onNicknameChange(nickname);
    }
  }

  // Синхронизируем настройки этого объекта с настройками в UserProperties
  public void update() {
    boolean needRefresh = false;

    // The nickname and the prefix flag are checked separately, and both are always read, so a
    // change in either triggers a single refresh.
    String currentNickname = UserProperties.get(cd, NicknameUserProperty.NICKNAME);
    if (!Objects.equals(nicknameProperty, currentNickname)) {
      nicknameProperty = currentNickname;
      needRefresh = true;
    }

    boolean prefixProperty = needNicknamePrefix(cd);
    if (prefixProperty != needPrefix) {
      needPrefix = prefixProperty;
      needRefresh = true;
    }

    if (needRefresh) {
      refresh();
    }
  }

  /**
   * @return true если passport имеет права BASIC_ADMIN_ACCESS и пользователь стафф
   */
  public static boolean hasAdminPermission(UserPassport passport) {
    // Both checks must pass. The passport is dereferenced directly, so the caller must supply a
    // non-null one.
    return passport.isAllowed(StaffPermission.BASIC_ADMIN_ACCESS) && ChatUtils.isStaffUser(passport);
  }

  /**
   * @return true если надо использовать префикс "admin_"
   */
  public static boolean needNicknamePrefix(ContextDescriptor cd) {
    UserPassport passport = UserPassportProperty.lookup(cd);
    // Because && short-circuits, the two user properties are read only when the admin check
    // passes.
    return hasAdminPermission(passport) &&
           UserProperties.get(cd, UserProperty.SETUP_NICKNAME_ONLY) &&
           UserProperties.get(cd, UserProperty.APPEND_ADMIN_PREFIX);
  }
}
