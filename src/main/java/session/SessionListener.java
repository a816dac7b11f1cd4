package session;

// Told when a session changes.
public interface SessionListener {
    void onChanged(Session session);
}
