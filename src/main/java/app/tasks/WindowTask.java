package app.tasks;

import android.view.View;

import session.Session;

// Window state used by DispatchTask kind 0: anchor, running transition, pending task.
public final class WindowTask {
    public Session session;
    public View anchorView;
    public Transition transition;
    public Runnable pending;
}
