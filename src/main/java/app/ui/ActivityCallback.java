package app.ui;

// The screen a scan result goes back to: it closes once the result is handed on.
public interface ActivityCallback {
    void finish();
}
