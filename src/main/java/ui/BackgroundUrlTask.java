package ui;

import com.webapp.main.MainActivity;

import config.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;

// Asks the remote-settings server (off the UI thread) which page to show; when it answers with
// a URL, it takes the start page's place (fullscreen if set), and a page view that exists loads it at once.
public final class BackgroundUrlTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final boolean fullScreen;

    public BackgroundUrlTask(MainActivity activity, String url, boolean fullScreen) {
        this.activity = activity;
        this.url = url;
        this.fullScreen = fullScreen;
    }

    @Override
    public void run() {
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return;
            }
            answer = AppConfig.readBody(connection.getInputStream()).trim();
            connection.disconnect();
        } catch (Exception e) {
            return;
        }
        if (!answer.startsWith("http://") && !answer.startsWith("https://")) {
            return;
        }
        final String page = answer;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fullScreen) {
                    activity.setFullscreen(true);
                }
                try {
                    activity.pendingUrl = new URL(page);
                } catch (Exception e) {
                    return;
                }
                if (activity.currentView != null) {
                    activity.loadUrl(page);
                }
            }
        });
    }
}
