package session;

// A session whose changes are reported to its listener.
public final class Session {
    public SessionListener listener;
}
