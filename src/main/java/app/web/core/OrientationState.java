package app.web.core;

// Orientation a fullscreen page video is held in (TimerCountdown): landscape unless set.
public final class OrientationState {
    public static boolean isPortrait = false;
}
