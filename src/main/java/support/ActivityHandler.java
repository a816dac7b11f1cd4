package support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.browser.BrowserWebClient;
import app.browser.DownloadStartListener;
import app.browser.PageWebClient;
import app.client.main.widget.HorizontalWebView;
import app.client.main.widget.TouchWebView;
import app.shell.R;
import app.ui.LinkLongPressListener;
import app.web.LoadingHolder;
import app.web.WebViewController;

import com.webapp.main.MainActivity;

import config.AppConfig;

// Delayed jobs of MainActivity: 1 creates the page view, 0 (5 s after a page finished)
// hides the loading layout.
public final class ActivityHandler extends Handler {
    public final MainActivity activity;

    public ActivityHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        MainActivity activity = this.activity;
        if (message.what == 0) {
            if (activity.loadingLayout != null) {
                activity.loadingLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (message.what != 1 || activity.isFinishing()) {
            return;
        }
        activity.initProgressBar();
        ViewGroup view;
        if (AppConfig.useX5) {
            TouchWebView x5View = new TouchWebView(activity, null);
            new LoadingHolder(activity, x5View, activity.progressBar, activity);
            // The activity's own client: scripts, in-app links, and message 0 when a page finishes.
            x5View.setWebViewClient(new PageWebClient(0, activity));
            activity.x5WebView = x5View;
            view = x5View;
        } else {
            HorizontalWebView systemView = new HorizontalWebView(activity, null);
            new WebViewController(activity, systemView, activity.progressBar, activity);
            systemView.setWebViewClient(new BrowserWebClient(0, activity));
            systemView.setDownloadListener(new DownloadStartListener(activity));
            systemView.setOnLongClickListener(new LinkLongPressListener(activity, systemView));
            activity.nativeWebView = systemView;
            view = systemView;
        }
        activity.currentView = view;
        ((ViewGroup) activity.findViewById(R.id.web_container)).addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.configureX5Extension();
        if (!AppConfig.launchPageEnabled) {
            activity.buildStartUrl();
        }
    }
}
