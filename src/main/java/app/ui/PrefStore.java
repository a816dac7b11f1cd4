package app.ui;

import java.util.Hashtable;

// Consent answers loaded at start (BrowserApp) and updated by the launch page.
public final class PrefStore {
    public static Hashtable values = new Hashtable();
}
