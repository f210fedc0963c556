package com.fenvetro.tos.ui.locking.schwab;

/**
 * Every method defaults to a no-op, so implementers override only the outcomes they handle.
 */
public interface UnlockCallback {
    /**
     * Called once an access token exists, before the LMS page loads.
     */
    default void showUnlockPanel() {};
    /**
     * Открываем основное окно программы
     */
    default void unlock() {};
    /**
     * Закраваем диалог шварбовского LMS окна и оставляем пользователя на усмотрение
     */
    default void cancel() {};
    /**
     * Закрываем программу
     */
    default void quit() {};
    /**
     * Закрываем программу и открываем заново
     */
    default void restart() {};
}
