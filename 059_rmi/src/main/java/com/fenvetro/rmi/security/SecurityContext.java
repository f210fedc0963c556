package com.fenvetro.rmi.security;

/**
 * The subject (such as a session token) that remote calls made on this thread carry, and that
 * served operations see while they run.
 */
public class SecurityContext {
    private static final SecurityContext INSTANCE = new SecurityContext();

    private final ThreadLocal<Object> subject = new ThreadLocal<>();

    private SecurityContext() {
    }

    public static SecurityContext getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the action with the subject set for this thread, then restores the one set before.
     */
    public void doAs(Object subject, Runnable action) {
        Object saved = this.subject.get();
        this.subject.set(subject);
        try {
            action.run();
        } finally {
            this.subject.set(saved);
        }
    }

    public Object getSubject() {
        return subject.get();
    }
}
