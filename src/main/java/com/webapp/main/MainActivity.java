/*
 * Hosts one of two web views, an X5 view (com.tencent.smtt) or a platform view, and routes
 * navigation, back handling, file uploads and downloads to whichever one currentView is: a
 * BaseWebView means X5, anything else means the platform view. onCreate reads AppConfig flags to
 * set window flags, orientation, toolbars, startup permissions, a notice dialog, a background
 * remote-URL task, an expiry check and the consent overlay, then wires the button listeners.
 * buildStartUrl picks a home URL, appends a device-derived parameter and loads it through loadUrl.
 * File-chooser callbacks wait in fields until onActivityResult, handleFileChooserResult or
 * cancelFileCallbacks answers them once and clears them. onCreate registers the activity with
 * EventBus and onDestroy unregisters it.
 */
package com.webapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import actions.UrlActionRunnable;

import app.shell.R;
import app.client.main.web.BaseWebView;
import app.client.main.widget.HorizontalWebView;
import app.client.main.widget.TouchWebView;

import app.browser.CancelListener;
import app.browser.MessageDialog;
import app.browser.NavClickListener;
import app.browser.SearchKeyListener;
import app.browser.ShareChoiceListener;
import app.browser.TimerCountdown;
import app.browser.ViewHideClickListener;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import compat.CutoutHelper;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

import app.compat.CompatUtils;

import files.FileUtil;

import support.ActivityHandler;
import support.BaseDialog;
import support.DialogBuilder;

import app.tasks.DispatchTask;
import tasks.InputTouchListener;
import tasks.UrlFocusListener;
import tasks.UrlTextWatcher;

import app.ui.AppHelper;
import ui.BackgroundUrlTask;
import app.ui.LinkMenuClickListener;
import app.ui.MessageEvent;
import ui.NoticeCancelListener;
import app.ui.PrefStore;

import util.PixelUtil;

import web.ExpiryClickListener;

public class MainActivity extends Activity {

    /**
     * Filled once by the static initializer at the bottom of the class with two decoded entries,
     * so it is ready before any instance exists.
     */
    public static final String[] schemes;

    /**
     * Static, so every instance shares it; it holds the time of the last back press that showed
     * the exit toast, and handleBackExit compares against it over a 2000 ms window.
     */
    public static long lastBackPressTime = 0;
    /**
     * The same Handler object as BrowserApp.mainHandler, so work posted here runs on the thread
     * that handler is bound to.
     */
    public final Handler uiHandler = BrowserApp.mainHandler;
    /**
     * buildStartUrl overwrites this twice: first with the chosen home URL, then with that URL plus
     * the query parameter and device key.
     */
    public String baseUrl = "";
    public ProgressBar progressBar = null;
    public EditText urlInput;
    /**
     * Assigned to this at the start of onCreate; handleBackExit and setFullscreen read it, so they
     * must not run before onCreate.
     */
    public MainActivity activityRef;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;
    public View toolbar;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton menuButton;
    public ImageButton clearButton;
    public ImageView searchIcon;
    public ViewGroup navBar;
    public TouchWebView x5WebView;
    public HorizontalWebView nativeWebView;
    /**
     * Pending upload callback for the platform web view; it is answered with a Uri array or null
     * and then set to null so it is answered only once.
     */
    public android.webkit.ValueCallback filePathCallback;
    /**
     * Pending multi-file upload callback for the X5 view; onActivityResult tries it before
     * uploadMessage.
     */
    public ValueCallback uploadMessages;
    /**
     * Pending single-Uri upload callback for the X5 view; it receives one Uri instead of an array.
     */
    public ValueCallback uploadMessage;
    /**
     * MediaStore entry that openFilePicker creates before starting the camera; onActivityResult
     * hands it to the pending callback for request code 11.
     */
    public Uri captureUri;
    /**
     * Decides which web view every navigation call goes to; while it is null, loadUrl and
     * onNewIntent do nothing.
     */
    public ViewGroup currentView;
    public WebView webView;
    public FrameLayout overlayLayout;
    public FrameLayout offlineLayout;
    public TextView titleText;
    public LinearLayout loadingLayout;
    /**
     * URL taken from the launching intent's data in onCreate; when set, buildStartUrl loads it
     * instead of baseUrl.
     */
    public URL pendingUrl;
    public TextView hintView;
    public PopupWindow menuPopup;
    /**
     * Written by checkStoragePermission and by onRequestPermissionsResult for request code 1.
     */
    public boolean permissionGranted = false;
    /**
     * onCreate queues message 1 on it; onDestroy removes every pending message and callback.
     */
    public final ActivityHandler delayHandler = new ActivityHandler(this);
    /**
     * Holds the storage dialog currently shown, so checkStoragePermission can dismiss it before
     * showing another and never stacks two.
     */
    public BaseDialog permissionDialog;

    // Placeholder call without effect.
    public static String noOpString() {
        // Every call site in this class ignores the returned value.
        return "";
    }

    // True if the string starts with one of four encoded prefixes.
    public static boolean hasKnownPrefix(MainActivity mainActivity, String str) {
        // getClass() throws NullPointerException when mainActivity is null; a null str fails at
        // the first startsWith.
        mainActivity.getClass();
        noOpString();
        noOpLog("", "");
        // The prefixes are tried in turn and the first match returns true; only a string matching
        // none of the four reaches false.
        if (!str.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
            noOpString();
            if (!str.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                noOpString();
                if (!str.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                    noOpString();
                    if (!str.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Opens an intent: URI from a page: the URI is parsed, stripped of anything that would pin a
     * component or pass URI grants, and replaced by a plain intent when no activity resolves it.
     */
    public static void openIntentUri(MainActivity mainActivity, String str) {
        mainActivity.getClass();
        try {
            // A malformed URI throws URISyntaxException here, and the catch below logs it instead
            // of crashing.
            Intent parsedIntent = Intent.parseUri(str, Intent.URI_INTENT_SCHEME);
            // With BROWSABLE added and both component and selector cleared, the system only picks
            // activities that accept browsable intents; the page cannot name a target class.
            parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            parsedIntent.setComponent(null);
            parsedIntent.setSelector(null);
            // Masking out both grant flags keeps the launched app from receiving read or write
            // access to URIs through this intent.
            parsedIntent.setFlags(parsedIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // Fall back to a plain intent when nothing handles the parsed one
            if (mainActivity.getPackageManager().resolveActivity(parsedIntent, 0) == null) {
                noOpString();
                noOpLog("", "");
                // Both branches throw away the parsed intent, with its extras and category, and
                // build a fresh one with a decoded action and the raw string as data; only the
                // marker test decides which construction form is used.
                if (str.contains(StringDecoder.decodeSegment(decodeText("")))) {
                    noOpString();
                    noOpLog("", "");
                    String action = StringDecoder.decodeSegment(decodeText(""));
                    parsedIntent = new Intent(action);
                    parsedIntent.setData(Uri.parse(str));
                } else {
                    noOpString();
                    noOpLog("", "");
                    String action = StringDecoder.decodeSegment(decodeText(""));
                    Uri parsedUri = Uri.parse(str);
                    parsedIntent = new Intent(action, parsedUri);
                }
            }
            // When nothing handles the final intent, ActivityNotFoundException is thrown and the
            // catch below logs it.
            mainActivity.startActivity(parsedIntent);
        } catch (Exception e) {
            Log.e("==", e.getMessage());
        }
    }

    // Decodes an encoded string constant; returns the input unchanged if decoding fails.
    public static String decodeText(String str) {
        String segment;
        try {
            // The results of this call and of the later Looper, VelocityTracker, Locale and
            // SystemClock calls are discarded; they do not affect the returned text.
            ViewConfiguration.getPressedStateDuration();
            // Malformed Base64 throws IllegalArgumentException, which goes to the catch and
            // returns the original input.
            byte[] decoded = Base64.decode(str, Base64.DEFAULT);
            // Uses the platform default charset, which is UTF-8 on Android.
            String text = new String(decoded);
            noOpString();
            Looper.getMainLooper();
            // When the split yields fewer than two parts, ArrayIndexOutOfBoundsException also
            // lands in the catch and returns the original input.
            segment = text.split("")[1];
        } catch (Exception e) {
            noOpString();
            return str;
        }
        noOpString();
        noOpLog("\\'", "\\'");
        noOpString();
        noOpLog("'", "'");
        // Turns each backslash-quote pair back into a plain single quote.
        String unescaped = segment.replace("\\'", "'");
        noOpString();
        noOpString();
        VelocityTracker.obtain();
        String withNewlines = unescaped.replace("", "\n");
        Locale.getDefault();
        noOpString();
        noOpLog("", "");
        noOpString();
        SystemClock.elapsedRealtime();
        String result = withNewlines.replace("", "");
        noOpString();
        return result;
    }

    /**
     * The empty body discards both arguments, so every call in this class has no effect.
     */
    public static void noOpLog(String s, String s1) {}

    /**
     * Looks up activities for a decoded action and category and launches the first whose app label
     * contains any of three decoded names; when none matches, it falls back to a system chooser
     * for the view action.
     */
    public static void openInBrowser(MainActivity mainActivity, String str) {
        PackageManager packageManager = mainActivity.getPackageManager();
        noOpString();
        noOpLog("", "");
        String queryAction = StringDecoder.decodeSegment(decodeText(""));
        Intent intent = new Intent(queryAction, null);
        noOpString();
        noOpLog("", "");
        intent.addCategory(StringDecoder.decodeSegment(decodeText("")));
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones an
        // implicit intent would reach.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        noOpString();
        String viewAction = StringDecoder.decodeSegment(decodeText(""));
        if (activities != null && activities.size() > 0) {
            for (ResolveInfo next : activities) {
                String label = packageManager.getApplicationLabel(next.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);
                noOpString();
                if (!label.contains(StringDecoder.decodeSegment(decodeText("")))) {
                    noOpString();
                    if (!label.contains(StringDecoder.decodeSegment(decodeText("")))) {
                        noOpString();
                        noOpLog("", "");
                        if (!label.contains(StringDecoder.decodeSegment(decodeText("")))) {
                            continue;
                        }
                    }
                }
                Intent browserIntent = new Intent();
                browserIntent.setAction(viewAction);
                browserIntent.setData(Uri.parse(str));
                // An explicit package and class name launch exactly the matched activity, with no
                // chooser.
                browserIntent.setClassName(next.activityInfo.packageName, next.activityInfo.name);
                mainActivity.startActivity(browserIntent);
                // Returns after the first match, so later matching apps are never tried.
                return;
            }
        }
        Intent chooserIntent = new Intent();
        chooserIntent.setAction(viewAction);
        chooserIntent.setData(Uri.parse(str));
        // The resolveActivity check avoids ActivityNotFoundException: when no app can view the
        // URL, nothing happens and no error is shown.
        if (chooserIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
            mainActivity.startActivity(Intent.createChooser(chooserIntent, mainActivity.getString(R.string.open_with)));
        }
    }

    /**
     * Alpha 255 marks a button as usable and 120 dims it, based on the active view's history; a
     * null currentView takes the platform branch.
     */
    public final void updateNavButtons() {
        if (this.currentView instanceof BaseWebView) {
            if (this.x5WebView.canGoBack()) {
                this.backButton.setAlpha(255);
            } else {
                this.backButton.setAlpha(120);
            }
            if (!this.x5WebView.canGoForward()) {
                this.forwardButton.setAlpha(120);
            } else {
                this.forwardButton.setAlpha(255);
            }
        } else {
            if (this.nativeWebView.canGoBack()) {
                this.backButton.setAlpha(255);
            } else {
                this.backButton.setAlpha(120);
            }
            if (!this.nativeWebView.canGoForward()) {
                this.forwardButton.setAlpha(120);
            } else {
                this.forwardButton.setAlpha(255);
            }
        }
    }

    /**
     * Resets permissionGranted to false and sets it again by API level: 30 and above checks
     * all-files access, 23 and below is treated as granted without any check, and 24 to 29 checks
     * one decoded runtime permission.
     */
    public final boolean checkStoragePermission() {
        this.permissionGranted = false;
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                this.permissionGranted = true;
            } else {
                // When access is missing, a dialog is shown and the method returns false at once;
                // the user's answer reaches ShareChoiceListener later, so callers must check again
                // afterwards.
                BaseDialog oldDialog = this.permissionDialog;
                if (oldDialog != null) {
                    oldDialog.dismissDialog();
                    this.permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.dialog_title);
                builder.params.message = builder.params.context.getText(R.string.storage_permission_message);
                ShareChoiceListener shareChoiceListener = new ShareChoiceListener(this, 1);
                builder.params.negativeText = builder.params.context.getText(R.string.cancel);
                builder.params.negativeListener = shareChoiceListener;
                builder.setPositiveListener(new ShareChoiceListener(this, 0));
                BaseDialog created = builder.create();
                this.permissionDialog = created;
                created.show();
            }
        } else if (Build.VERSION.SDK_INT <= 23) {
            this.permissionGranted = true;
        } else {
            noOpString();
            if (CompatUtils.checkSelfPermission(this, StringDecoder.decodeSegment(decodeText(""))) == PackageManager.PERMISSION_GRANTED) {
                this.permissionGranted = true;
            } else {
                BaseDialog oldDialog = this.permissionDialog;
                if (oldDialog != null) {
                    oldDialog.dismissDialog();
                    this.permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.dialog_title);
                builder.params.message = builder.params.context.getText(R.string.storage_permission_message);
                // Only a positive action is set in this branch; the API 30 branch also sets a
                // cancel button with listener code 1.
                builder.setPositiveListener(new ShareChoiceListener(this, 2));
                BaseDialog created = builder.create();
                this.permissionDialog = created;
                created.show();
            }
        }
        return this.permissionGranted;
    }

    /**
     * Does nothing unless the X5 view exists and exposes its extension, which
     * getX5WebViewExtension returns only when the X5 core is in use.
     */
    public final void configureX5Extension() {
        com.tencent.smtt.sdk.WebView x5View = this.x5WebView;
        if (!(x5View == null || x5View.getX5WebViewExtension() == null)) {
            Bundle bundle = new Bundle();
            noOpString();
            // Two flags and the number 2 go into the bundle under decoded keys, and
            // invokeMiscMethod receives the bundle under a decoded method name.
            bundle.putBoolean(StringDecoder.decodeSegment(decodeText("")), true);
            noOpString();
            bundle.putBoolean(StringDecoder.decodeSegment(decodeText("")), false);
            noOpString();
            noOpLog("", "");
            bundle.putInt(StringDecoder.decodeSegment(decodeText("")), 2);
            IX5WebViewExtension x5WebViewExtension = this.x5WebView.getX5WebViewExtension();
            noOpString();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeSegment(decodeText("")), bundle);
        }
    }

    /**
     * Without the confirmExit setting, two presses are needed; for example, a press at 10000 ms
     * shows the toast, a press at 11500 ms (gap 1500) exits, and a press at 12500 ms (gap 2500)
     * shows the toast again.
     */
    public final void handleBackExit() {
        if (!AppConfig.confirmExit) {
            // The gap must exceed 2000 ms to show the toast again, so a second press exactly 2000
            // ms later exits; lastBackPressTime starts at 0, so the very first press always shows
            // the toast.
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process right after finish(), so no later lifecycle
                // work of other components runs.
                System.exit(0);
            }
            return;
        }
        // The confirm mode shows a dialog instead; its text fields and its two listeners, codes 5
        // and 4, are filled from resources before show().
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.message = this.activityRef.getString(R.string.dialog_title);
        messageDialog.htmlMessage = getString(R.string.exit_message);

        String cancelText = activityRef.getString(R.string.confirm);
        ShareChoiceListener shareChoiceListener = new ShareChoiceListener(this, 5);
        messageDialog.cancelText = cancelText;
        messageDialog.positiveListener = shareChoiceListener;
        messageDialog.confirmText = getString(R.string.exit_app);
        messageDialog.negativeListener = new ShareChoiceListener(this, 4);
        messageDialog.show();
    }

    /**
     * Steps back in the active view's history when it can; otherwise back falls to the exit logic.
     * A null currentView is not a BaseWebView, so it takes the second branch and goes to
     * handleBackExit.
     */
    @Override
    public final void onBackPressed() {
        ViewGroup viewGroup = this.currentView;
        if (viewGroup instanceof BaseWebView) {
            if (viewGroup == null || !this.x5WebView.canGoBack()) {
                handleBackExit();
            } else {
                this.x5WebView.goBack();
            }
        } else {
            if (viewGroup == null || !this.nativeWebView.canGoBack()) {
                handleBackExit();
            } else {
                this.nativeWebView.goBack();
            }
        }
    }

    /**
     * Starts the Umeng SDK when an app key is configured, then, on API 22 and above, requests the
     * permission groups enabled in AppConfig.permissionFlags.
     */
    public final void requestStartupPermissions() {
        String umengKey = AppConfig.umengAppKey;
        if (!umengKey.equals("")) {
            UMConfigure.init(this, 1, null);
        }
        if (AppConfig.requestPermissionsOnStart && Build.VERSION.SDK_INT > 21) {
            String flags = AppConfig.permissionFlags;
            // The flags must be exactly four comma-separated values, such as
            // "true,false,false,true"; any other count requests nothing.
            String[] split = flags.split(",");
            ArrayList arrayList = new ArrayList();
            boolean needsRequest;
            if (split.length == 4) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so a value with
                // a stray space, such as " true", counts as off.
                boolean firstEnabled = Boolean.parseBoolean(split[0]);
                boolean secondEnabled = Boolean.parseBoolean(split[1]);
                boolean thirdEnabled = Boolean.parseBoolean(split[2]);
                boolean fourthEnabled = Boolean.parseBoolean(split[3]);
                if (firstEnabled) {
                    noOpString();
                    noOpLog("", "");
                    String permission = StringDecoder.decodeSegment(decodeText(""));
                    int status = CompatUtils.checkSelfPermission(this, permission);
                    noOpString();
                    noOpLog("", "");
                    String otherPermission = StringDecoder.decodeSegment(decodeText(""));
                    // needsRequest becomes true if either permission of this pair is missing; both
                    // go into the list even when already granted.
                    needsRequest = !(status == PackageManager.PERMISSION_GRANTED && CompatUtils.checkSelfPermission(this, otherPermission) == PackageManager.PERMISSION_GRANTED);
                    arrayList.add(permission);
                    arrayList.add(otherPermission);
                } else {
                    needsRequest = false;
                }
                if (secondEnabled) {
                    noOpString();
                    String permission = StringDecoder.decodeSegment(decodeText(""));
                    needsRequest = needsRequest || CompatUtils.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(permission);
                }
                if (thirdEnabled) {
                    noOpString();
                    String permission = StringDecoder.decodeSegment(decodeText(""));
                    needsRequest = needsRequest || CompatUtils.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(permission);
                }
                if (fourthEnabled) {
                    noOpString();
                    noOpLog("", "");
                    String permission = StringDecoder.decodeSegment(decodeText(""));
                    noOpString();
                    noOpLog("", "");
                    String otherPermission = StringDecoder.decodeSegment(decodeText(""));
                    // needsRequest is only ever turned on, never back off, so one missing
                    // permission from any enabled group is enough to trigger the request; for
                    // "true,false,false,true" the list holds four entries.
                    needsRequest = needsRequest || CompatUtils.checkSelfPermission(this, otherPermission) != PackageManager.PERMISSION_GRANTED
                            || CompatUtils.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    arrayList.add(otherPermission);
                    arrayList.add(permission);
                }
            } else {
                needsRequest = false;
            }
            if (needsRequest) {
                // All listed permissions go in one request, including those already granted; the
                // system asks only about the missing ones.
                CompatUtils.requestPermissions(this, (String[]) arrayList.toArray(new String[0]));
            }
        }
    }

    /** @noinspection all */
    public final void initProgressBar() {
        // Needs setContentView to have run first; setMax(100) lets page progress percentages be
        // set directly.
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.progressBar.setMax(100);
        try {
            // A failure to load the custom drawable is ignored, and the bar keeps its default
            // look.
            Drawable drawable = getResources().getDrawable(R.drawable.progress_drawable);
            this.progressBar.setProgressDrawable(drawable);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the URL was handled as a download. It refuses when downloads are disabled,
     * handles URLs with a decoded prefix by injecting script, and otherwise probes the response
     * headers before handing the URL to UrlActionRunnable.
     */
    public final boolean handleUrlRequest(Activity activity, String url) {
        if (!AppConfig.downloadEnabled) {
            AppHelper.showMessage(activity, activity.getString(R.string.download_disabled));
            return false;
        }

        noOpString();
        noOpLog("", "");
        // For this prefix the method always returns true; script is posted only when the URL also
        // starts with the second decoded prefix.
        if (url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
            AppHelper.showMessage(this, activity.getString(R.string.download_started));
            noOpString();
            noOpLog("", "");
            if (url.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                noOpString();
                noOpLog("", "");
                String head = StringDecoder.decodeSegment(decodeText(""));
                // The URL is placed twice between decoded fragments; the finished command goes to
                // DispatchTask code 7, posted on currentView so it runs on that view's UI thread.
                StringBuilder builder = new StringBuilder(head).append(url);
                noOpString();
                StringBuilder withSecond = builder.append(StringDecoder.decodeSegment(decodeText(""))).append(url);
                noOpString();
                String script = withSecond.append(StringDecoder.decodeSegment(decodeText(""))).toString();
                noOpString();
                noOpLog("", "");
                String prefix = StringDecoder.decodeSegment(decodeText(""));
                String command = new StringBuilder(prefix).append(script).toString();
                currentView.post(new DispatchTask(this, 7, command));
            }
            return true;
        }

        HttpURLConnection httpURLConnection = null;
        try {
            // The GET blocks while headers arrive; on the main thread Android's default policy
            // throws NetworkOnMainThreadException, which the catch turns into false.
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
            noOpString();
            noOpLog("", "");
            List<String> list = headerFields.get(StringDecoder.decodeSegment(decodeText("")));
            // A missing header means false, so the URL is not treated as a download.
            if (list == null) {
                return false;
            }
            String headerText = list.toString();
            noOpString();
            noOpLog("", "");
            if (headerText.contains(StringDecoder.decodeSegment(decodeText("")))) {
                return false;
            }
            noOpString();
            List<String> otherList = headerFields.get(StringDecoder.decodeSegment(decodeText("")));
            if (otherList != null) {
                // When the second header exists, its value list is stored with AppHelper.putParam
                // under the URL, before UrlActionRunnable runs.
                AppHelper.putParam(url, otherList.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is closed in every path, including the early returns inside the try.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        UrlActionRunnable action = new UrlActionRunnable(this, activity, url, 3);
        // Compares the current Linux thread id with BrowserApp.mainThreadId; on a match the action
        // runs at once, otherwise it is posted to the main handler.
        if (BrowserApp.mainThreadId == android.os.Process.myTid()) {
            action.run();
        } else {
            BrowserApp.mainHandler.post(action);
        }
        return true;
    }

    /**
     * Picks a home URL, appends a decoded query parameter plus a 10-character hex device key, and
     * loads pendingUrl or the result.
     */
    public final void buildStartUrl() {
        String homeUrl = this.baseUrl = AppConfig.homeUrl;
        // Several start URLs separated by commas: pick one at random
        if (homeUrl.contains(",")) {
            // For "p,q?x=1" the candidates are "p" and "q?x=1"; split drops trailing empty parts,
            // so "p," gives just "p".
            String[] split = this.baseUrl.split(",");
            this.baseUrl = split[new Random().nextInt(split.length)];
        }
        StringBuilder urlBuilder = new StringBuilder().append(this.baseUrl);
        String currentUrl = this.baseUrl;
        String separator = "?";
        // The separator follows the chosen URL, so "q?x=1" becomes "q?x=1&..." while "p" becomes
        // "p?...".
        if (currentUrl.contains("?")) {
            separator = "&";
        }
        StringBuilder withSeparator = urlBuilder.append(separator);
        noOpString();
        noOpLog("", "");
        StringBuilder withParam = withSeparator.append(StringDecoder.decodeSegment(decodeText("")));
        int mode = FileUtil.mode;
        ContentResolver contentResolver = getContentResolver();
        noOpString();
        // A null secure setting is concatenated as the text "null"; the package name and
        // Build.SERIAL are appended to it.
        String deviceKey = Settings.Secure.getString(contentResolver, StringDecoder.decodeSegment(decodeText("")))
                + getPackageName() + Build.SERIAL;
        try {
            // If this algorithm is unavailable, NoSuchAlgorithmException skips the hashing and
            // deviceKey stays the raw concatenation instead of 10 hex characters.
            MessageDigest digester = MessageDigest.getInstance("");
            byte[] bytes = deviceKey.getBytes();
            byte[] digest = digester.digest(bytes);
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < digest.length; index++) {
                // Masking with 255 turns the signed byte into 0..255; byte -1 gives "ff", and byte
                // 10 gives "a", which the padding turns into "0a".
                String hexString = Integer.toHexString(digest[index] & 255);
                if (hexString.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hexString);
            }
            // Ten hex characters cover the first five digest bytes, so the digest must be at least
            // five bytes long.
            deviceKey = stringBuilder.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.baseUrl = withParam.append(deviceKey).toString();
        this.loadingLayout.setVisibility(View.VISIBLE);
        URL url = this.pendingUrl;
        // A URL from the launching intent takes priority; baseUrl is still rebuilt either way.
        loadUrl(url == null ? this.baseUrl : url.toString());
        this.navBar.setVisibility(View.GONE);
    }

    /**
     * The catch swallows any load failure silently, and requestFocus moves key input, such as
     * back, to the web view.
     */
    public final void loadUrl(String urlString) {
        try {
            ViewGroup viewGroup = this.currentView;
            if (viewGroup == null) {
                return;
            }
            if (viewGroup instanceof BaseWebView) {
                this.x5WebView.loadUrl(urlString);
            } else {
                this.nativeWebView.loadUrl(urlString);
            }
            this.currentView.requestFocus();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        noOpString();
        // Logs request code, result code and intent before any handling.
        String prefix = StringDecoder.decodeSegment(decodeText(""));
        StringBuilder logBuilder = new StringBuilder(prefix).append(requestCode);
        noOpString();
        StringBuilder withResult = logBuilder.append(StringDecoder.decodeSegment(decodeText(""))).append(resultCode);
        noOpString();
        String logText = withResult.append(StringDecoder.decodeSegment(decodeText(""))).append(data).toString();
        Log.e("==", logText);
        // The condition !(requestCode == 0 || requestCode != 11) holds only for 11: request 0
        // gives false, 11 gives true, 10000 gives false. So this block serves only the camera
        // result.
        if (resultCode == RESULT_OK) {
            if (this.currentView instanceof BaseWebView) {
                if (!(requestCode == 0 || requestCode != 11)) {
                    ValueCallback valueCallback = this.uploadMessages;
                    if (valueCallback != null) {
                        // The X5 side tries the array callback first and uses the single-Uri
                        // callback only when no array callback is pending.
                        valueCallback.onReceiveValue(new Uri[]{this.captureUri});
                        this.uploadMessages = null;
                    } else {
                        ValueCallback singleCallback = this.uploadMessage;
                        if (singleCallback != null) {
                            singleCallback.onReceiveValue(this.captureUri);
                            this.uploadMessage = null;
                        }
                    }
                }
            } else if (!(requestCode == 0 || requestCode != 11)) {
                android.webkit.ValueCallback webkitCallback = this.filePathCallback;
                if (webkitCallback != null) {
                    webkitCallback.onReceiveValue(new Uri[]{this.captureUri});
                    this.filePathCallback = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel answers every pending callback with null, so the 10000 block below finds
            // nothing pending and returns.
            cancelFileCallbacks();
        }
        // Runs for the file picker after the first block; result codes that are neither OK nor
        // CANCELED skip the first block and reach only this one.
        if (requestCode == 10000) {
            if (this.currentView instanceof BaseWebView) {
                if (this.uploadMessage != null || this.uploadMessages != null) {
                    // Without data, or with a non-OK result, the single callback receives null.
                    Uri resultUri = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    if (this.uploadMessages == null) {
                        ValueCallback singleCallback = this.uploadMessage;
                        if (singleCallback != null) {
                            singleCallback.onReceiveValue(resultUri);
                            this.uploadMessage = null;
                        }
                    } else {
                        handleFileChooserResult(requestCode, resultCode, data);
                    }
                } else {
                    return;
                }
            } else if (this.filePathCallback == null) {
                return;
            } else {
                if (this.filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Answers the pending array callback for request 10000 with the picked Uris, or null when the
     * result is not OK or carries no intent, and then clears it.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (this.currentView instanceof BaseWebView) {
            if (requestCode != 10000 || this.uploadMessages == null) {
                return;
            }
            Uri[] uris;
            if (resultCode != RESULT_OK || data == null) {
                uris = null;
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // A multi-select result arrives as ClipData; for three picked files, the array
                // gets three Uris.
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        uris[index] = clipData.getItemAt(index).getUri();
                    }
                } else {
                    uris = null;
                }
                // A non-null data string replaces the ClipData list with that single Uri; null
                // from both sources leaves uris null, which the web view treats as a cancelled
                // pick.
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.uploadMessages.onReceiveValue(uris);
            // Clearing the callback means a later result cannot call a callback that was already
            // answered.
            this.uploadMessages = null;
        } else if (requestCode == 10000 && this.filePathCallback != null) {
            Uri[] uris;
            if (resultCode != RESULT_OK || data == null) {
                uris = null;
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        uris[index] = clipData.getItemAt(index).getUri();
                    }
                } else {
                    uris = null;
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            }
            this.filePathCallback.onReceiveValue(uris);
            this.filePathCallback = null;
        }
    }

    /**
     * Answers every pending callback of the active view with null, so the page's file input can be
     * used again.
     */
    public final void cancelFileCallbacks() {
        if (this.currentView instanceof BaseWebView) {
            ValueCallback valueCallback = this.uploadMessages;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                this.uploadMessages = null;
            }
            ValueCallback singleCallback = this.uploadMessage;
            if (singleCallback != null) {
                singleCallback.onReceiveValue(null);
                this.uploadMessage = null;
            }
        } else {
            android.webkit.ValueCallback webkitCallback = this.filePathCallback;
            if (webkitCallback != null) {
                webkitCallback.onReceiveValue(null);
                this.filePathCallback = null;
            }
        }
    }

    /** @noinspection all */
    public final void setUrlAndLoad(String str) {
        // The text is set even when no marker matches and nothing loads.
        this.urlInput.setText(str);
        noOpString();
        // Four decoded markers are tested in order; the first one found in the text loads its
        // matching decoded URL, and the rest are skipped.
        if (str.contains(StringDecoder.decodeSegment(decodeText("")))) {
            noOpString();
            noOpLog("", "");
            loadUrl(StringDecoder.decodeSegment(decodeText("")));
        } else {
            noOpString();
            if (str.contains(StringDecoder.decodeSegment(decodeText("")))) {
                noOpString();
                noOpLog("", "");
                loadUrl(StringDecoder.decodeSegment(decodeText("")));
            } else {
                noOpString();
                if (str.contains(StringDecoder.decodeSegment(decodeText("")))) {
                    noOpString();
                    noOpLog("", "");
                    loadUrl(StringDecoder.decodeSegment(decodeText("")));
                } else {
                    noOpString();
                    noOpLog("", "");
                    if (str.contains(StringDecoder.decodeSegment(decodeText("")))) {
                        noOpString();
                        noOpLog("", "");
                        loadUrl(StringDecoder.decodeSegment(decodeText("")));
                    }
                }
            }
        }
    }

    /**
     * EventBus delivers on the main thread, which the view calls need: code 33221 loads
     * event.data, which must be a String or the cast throws; code 332341 starts a TimerCountdown
     * with arguments 1500, 500 and 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {

        int what = event.code;
        boolean ready = BrowserApp.ready;

        if (what == 33221) {
            String url = (String) event.data;
            this.loadUrl(url);
        }

        if (event.code == 332341) {
            new TimerCountdown(MainActivity.this, 1500L, 500L, 1).start();
        }

    }

    /**
     * The top and bottom bars are toggled only when AppConfig shows them, so a hidden bar stays
     * hidden; the progress bar is always toggled.
     */
    public final void setFullscreen(boolean fullscreen) {
        if (AppConfig.showTopBar) {
            View topBar = findViewById(R.id.top_bar);
            topBar.setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        if (AppConfig.showBottomBar) {
            View bottomBar = findViewById(R.id.bottom_bar);
            bottomBar.setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        View progressView = findViewById(R.id.progress_bar);
        progressView.setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        // setFlags with mask FLAG_FULLSCREEN sets the flag when fullscreen is true and clears it
        // when it is false, leaving other flags untouched.
        activityRef.getWindow().setFlags(fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // A page's file input: the camera (request code 11, photo saved to captureUri) or a file picker (10000).
    public final void openFilePicker(boolean capture, boolean multiple) {
        if (capture) {
            // The Uri must be saved before launch: with EXTRA_OUTPUT set, the camera writes the
            // photo there and returns no data in its result intent.
            this.captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, this.captureUri), 11);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            // EXTRA_ALLOW_MULTIPLE lets the picker return several files as ClipData, which
            // handleFileChooserResult turns into an array.
            startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), 10000);
        }
    }

    /**
     * Shows a list of share, copy-link and open-in-browser; the tapped index goes to
     * ShareChoiceListener code 3, and a cancel goes to CancelListener.
     */
    public final void showOptionsDialog() {
        AppConfig.applyTo(this);
        String[] items = {getString(R.string.menu_share), getString(R.string.menu_copy_link), getString(R.string.menu_open_browser)};
        DialogBuilder builder = new DialogBuilder(this);
        ShareChoiceListener shareChoiceListener = new ShareChoiceListener(this, 3);

        builder.params.items = items;
        builder.params.itemClickListener = shareChoiceListener;

        builder.params.cancelListener = new CancelListener(this);
        builder.create().show();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    // Activity 创建
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set first because helpers such as handleBackExit and setFullscreen read activityRef.
        this.activityRef = this;
        if (AppConfig.fullscreen) {
            int sdkInt = Build.VERSION.SDK_INT;
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets; on API 28 and
            // later, where cutout attributes exist, the attributes pass through
            // CutoutHelper.applyShortEdges before being written back.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (sdkInt >= 28) {
                CutoutHelper.applyShortEdges(attributes);
            }
            getWindow().setAttributes(attributes);
        }
        if (!"".equals(AppConfig.statusBarColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, which
            // would end onCreate here.
            PixelUtil.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }

        if (!"".equals(AppConfig.orientation)) {
            noOpString();
            noOpLog("", "");
            // Only a value equal to the decoded constant gives portrait; any other non-empty value
            // gives landscape.
            setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // When the launch only brought an existing task to the front, this new instance finishes
        // before any layout or registration, leaving the existing instance in place.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        Hashtable hashtable = PrefStore.values;
        noOpString();
        String stateKey = StringDecoder.decodeSegment(decodeText(""));
        String stateValue;
        // Consent state comes from PrefStore with a decoded default, and agreed is true only for
        // one decoded value; with the launch page disabled, agreed is forced true.
        if (hashtable.containsKey(stateKey)) {
            stateValue = (String) hashtable.get(stateKey);
        } else {
            noOpString();
            noOpLog("", "");
            stateValue = decodeText("");
        }

        noOpString();
        boolean agreed = stateValue.equals(decodeText(""));
        if (!AppConfig.launchPageEnabled) {
            agreed = true;
        }
        if (agreed) {
            // Startup permissions are requested only after consent, and before the layout is set.
            requestStartupPermissions();
        }
        setContentView(R.layout.activity_main);

        // 菜单
        View popupView = getLayoutInflater().inflate(R.layout.popup_menu, null);
        // The popup wraps its content, and its two actions use NavClickListener codes 3 and 6.
        this.menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.menuPopup.setOutsideTouchable(true);
        popupView.findViewById(R.id.popup_top_action).setOnClickListener(new NavClickListener(this, 3));
        popupView.findViewById(R.id.popup_bottom_action).setOnClickListener(new NavClickListener(this, 6));

        EventBus eventHub = EventBus.getDefault();
        boolean registered;
        // Registration is checked first because EventBus throws when the same subscriber registers
        // twice, which could happen if this path runs again on the same object.
        synchronized (eventHub) {
            registered = eventHub.isRegistered(this);
        }
        if (!registered) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Missing intent data throws NullPointerException, which the generic catch
                // swallows; a scheme java.net.URL does not know gives MalformedURLException; in
                // both cases pendingUrl stays null.
                this.pendingUrl = new URL(intent.getData().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e2) {
            }
        }

        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                // Turns on hardware acceleration for the window when the SDK string parses to 11
                // or more; a parse failure is ignored.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e3) {
        }

        this.navBar = (ViewGroup) findViewById(R.id.nav_bar);

        // 进度
        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

        if (!AppConfig.allowScreenshots) {
            // FLAG_SECURE blocks screenshots and screen recording of this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.backButton = (ImageButton) findViewById(R.id.back_button);
        this.forwardButton = (ImageButton) findViewById(R.id.forward_button);
        this.refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        this.menuButton = (ImageButton) findViewById(R.id.menu_button);
        this.urlInput = (EditText) findViewById(R.id.url_input);
        this.clearButton = (ImageButton) findViewById(R.id.clear_button);
        this.searchIcon = (ImageView) findViewById(R.id.search_icon);
        // These visibilities use the same flags that setFullscreen checks later.
        findViewById(R.id.top_bar).setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_bar).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);
        // Each button gets a NavClickListener with its own code; what each code does is decided
        // inside that listener.
        this.backButton.setOnClickListener(new NavClickListener(this, 4));
        this.forwardButton.setOnClickListener(new NavClickListener(this, 5));
        this.urlInput.setOnKeyListener(new SearchKeyListener(this));
        this.clearButton.setOnClickListener(new NavClickListener(this, 7));
        this.urlInput.setOnFocusChangeListener(new UrlFocusListener(this, 1));
        this.urlInput.addTextChangedListener(new UrlTextWatcher(this, 1));
        this.menuButton.setOnClickListener(new NavClickListener(this, 8));
        this.refreshButton.setOnClickListener(new NavClickListener(this, 9));
        this.searchIcon.setOnClickListener(new NavClickListener(this, 10));

        // The 10 ms delay means ActivityHandler gets message 1 only after onCreate returns, once
        // the main looper is free.
        this.delayHandler.sendEmptyMessageDelayed(1, 10L);

        if (AppConfig.noticeEnabled) {
            String contentUrl = AppConfig.noticeContent;
            String title = AppConfig.noticeLink;
            boolean isForce = AppConfig.noticeForce;

            // The dialog shows noticeContent, and its confirm button goes to LinkMenuClickListener
            // with noticeLink; NoticeCancelListener is told whether the notice is forced.
            AlertDialog create = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title)).setMessage(contentUrl).setCancelable(false).setNegativeButton(getString(R.string.cancel), new NoticeCancelListener(isForce)).setPositiveButton(getString(R.string.confirm), new LinkMenuClickListener(this, title)).create();
            // Only a non-forced notice can be dismissed with back or an outside tap; a forced one
            // closes only through its buttons.
            if (!isForce) {
                create.setCancelable(true);
            }
            create.show();
        }

        if (AppConfig.remoteEnabled) {
            String remoteUrl = AppConfig.remoteUrl;
            boolean fullScreen = AppConfig.remoteFullScreen;
            if (Build.VERSION.SDK_INT > 21) {
                noOpString();
                String permission = StringDecoder.decodeSegment(decodeText(""));
                // The permission request is asynchronous, and the background thread below starts
                // at once without waiting for the user's answer.
                if (CompatUtils.checkSelfPermission(this, permission) != 0) {
                    noOpString();
                    CompatUtils.requestPermissions(this, new String[]{StringDecoder.decodeSegment(decodeText("")), permission});
                }
            }
            BackgroundUrlTask task = new BackgroundUrlTask(this, remoteUrl, fullScreen);
            new Thread(task).start();
        }

        // The labelled block lets the expired case break out and skip the periodic check further
        // down.
        expiryCheck:
        if (AppConfig.expiryCheckEnabled) {

            String bpcs_url = AppConfig.expiryUrl;
            String bpcs_tishi = AppConfig.expiryTip;

            int mode = FileUtil.mode;
            SharedPreferences preferences = getPreferences(0);
            noOpString();
            Collections.emptySet();
            String dateKey = StringDecoder.decodeSegment(decodeText(""));
            noOpString();
            Parcel.obtain();
            if (!preferences.getString(dateKey, "").equals("")) {
                String storedDate = getPreferences(0).getString(dateKey, "");
                // new Date(String) parses the stored text and throws IllegalArgumentException for
                // text it cannot parse; a date at or before now counts as expired.
                if (new Date(storedDate).compareTo(new Date()) <= 0) {
                    AlertDialog expiredDialog = new AlertDialog.Builder(this).create();
                    noOpString();
                    ViewConfiguration.getLongPressTimeout();
                    expiredDialog.setMessage(StringDecoder.decodeSegment(decodeText("")));
                    noOpString();
                    noOpLog("", "");
                    expiredDialog.setTitle(StringDecoder.decodeSegment(decodeText("")));
                    expiredDialog.setCancelable(false);
                    ExpiryClickListener expiryClickListener = new ExpiryClickListener(this, bpcs_url, bpcs_tishi);
                    noOpString();
                    Collections.emptySet();
                    // Button -2 is BUTTON_NEGATIVE; with cancel disabled, this button and its
                    // ExpiryClickListener are the only way out of the dialog.
                    expiredDialog.setButton(-2, StringDecoder.decodeSegment(decodeText("")), expiryClickListener);
                    expiredDialog.show();
                    break expiryCheck;
                }
                noOpString();
                noOpLog("", "");
                String messageHead = StringDecoder.decodeSegment(decodeText(""));
                StringBuilder messageBuilder = new StringBuilder(messageHead);
                noOpString();
                Thread.currentThread();
                String datePattern = StringDecoder.decodeSegment(decodeText(""));
                @SuppressLint("SimpleDateFormat") DateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                String savedDate = this.getPreferences(0).getString(dateKey, "");
                StringBuilder withDate = messageBuilder.append(simpleDateFormat.format(new Date(savedDate)));
                noOpString();
                noOpLog("", "");
                // Duration 1 is Toast.LENGTH_LONG; the toast shows the stored date formatted with
                // a decoded pattern.
                Toast.makeText(this, withDate.append(StringDecoder.decodeSegment(decodeText(""))).toString(), 1).show();
            }

            SharedPreferences checkPreferences = getPreferences(0);
            noOpString();
            Looper.getMainLooper();
            String checkValue = checkPreferences.getString(StringDecoder.decodeSegment(decodeText("")), "");
            noOpString();
            noOpLog("", "");
            // With the decoded flag value, checkExpiry runs only when the saved stamp differs from
            // AppConfig.currentStamp, so once per stamp value; any other flag value runs it on
            // every launch.
            if (checkValue.equals(decodeText(""))) {
                SharedPreferences stampPreferences = this.getPreferences(0);
                noOpString();
                SystemClock.elapsedRealtime();
                if (!stampPreferences.getString(StringDecoder.decodeSegment(decodeText("")), "").equals(AppConfig.currentStamp(this))) {
                    AppConfig.checkExpiry(this, bpcs_url, bpcs_tishi);
                }
            } else {
                AppConfig.checkExpiry(this, bpcs_url, bpcs_tishi);
            }
        }

        // The navigation bar is visible only when the launch page is enabled.
        this.navBar.setVisibility(AppConfig.launchPageEnabled ? View.VISIBLE : View.GONE);
        new EditText(this).setOnTouchListener(new InputTouchListener(1, this));
        this.hintView = (TextView) findViewById(R.id.hint_view);
        this.leftButton = (Button) findViewById(R.id.left_button);
        this.middleButton = (Button) findViewById(R.id.middle_button);
        this.rightButton = (Button) findViewById(R.id.right_button);
        this.toolbar = findViewById(R.id.toolbar);
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Everything below builds the launch and consent overlay, so it is skipped when that page
        // is disabled.
        if (!AppConfig.launchPageEnabled) {
            return;
        }

        // web window
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        ImageView webCloseButton = (ImageView) findViewById(R.id.web_close_button);
        this.webView = (WebView) findViewById(R.id.web_view);
        this.overlayLayout = (FrameLayout) findViewById(R.id.overlay_layout);
        TextView switchVerticalTextView = (TextView) findViewById(R.id.switch_vertical);
        TextView switchHorizontalTextView = (TextView) findViewById(R.id.switch_horizontal);
        this.offlineLayout = (FrameLayout) findViewById(R.id.offline_layout);

        TextView offlineHintText = (TextView) findViewById(R.id.title_text);
        this.titleText = offlineHintText;

        // With consent given or not required, the overlay is hidden; if consent is required and a
        // second stored value does not match, the activity restarts itself with a new MainActivity
        // and finishes this one.
        if (agreed || !AppConfig.consentRequired) {
            FrameLayout offlineContainer = this.overlayLayout;
            if (offlineContainer != null) {
                offlineContainer.setVisibility(View.GONE);
            }
            if (AppConfig.consentRequired) {
                Hashtable hashtable2 = PrefStore.values;

                String checkKey = StringDecoder.decodeSegment(decodeText(""));
                String checkState;
                if (hashtable2.containsKey(checkKey)) {
                    checkState = (String) hashtable2.get(checkKey);
                } else {
                    noOpString();
                    noOpLog("", "");
                    checkState = decodeText("");
                }

                noOpString();
                if (!checkState.equals(decodeText(""))) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        } else {
            // Without consent, the title is hidden and the overlay is shown so the user can agree
            // or disagree.
            if (offlineHintText != null) {
                offlineHintText.setVisibility(View.GONE);
            }
            FrameLayout switchContainer = this.overlayLayout;
            if (switchContainer != null) {
                switchContainer.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.switch_vertical).setOnClickListener(new NavClickListener(this, 11));
        findViewById(R.id.switch_horizontal).setOnClickListener(new NavClickListener(this, 12));

        // Both hide listeners receive agreed, so their behavior can depend on the consent state
        // captured here.
        findViewById(R.id.web_close_button).setOnClickListener(new ViewHideClickListener(this, agreed, 0));
        findViewById(R.id.title_text).setOnClickListener(new ViewHideClickListener(this, agreed, 1));

        // The agree, disagree and close controls use NavClickListener codes 13, 14 and 0.
        findViewById(R.id.overlay_agree).setOnClickListener(new NavClickListener(this, 13));
        findViewById(R.id.overlay_disagree).setOnClickListener(new NavClickListener(this, 14));
        findViewById(R.id.overlay_close).setOnClickListener(new NavClickListener(this, 0));
        this.titleText.setVisibility(View.GONE);
        // The countdown, with arguments 3000, 1000 and 0, starts only when consent is not
        // blocking; the title is shown during it only if showCountdown is set.
        if (!AppConfig.consentRequired || agreed) {
            this.titleText.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            new TimerCountdown(MainActivity.this, 3000L, 1000L, 0).start();
        }
    }

    @Override
    public final void onDestroy() {
        Handler handler = this.delayHandler;
        if (handler != null) {
            // Removing every pending message and callback keeps queued work from reaching this
            // activity after it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        ViewGroup viewGroup = this.currentView;
        if (viewGroup != null) {
            if (viewGroup instanceof BaseWebView) {
                // Only the active web view is destroyed; a null currentView destroys neither.
                this.x5WebView.destroy();
            } else {
                this.nativeWebView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs only while BrowserApp.started is true, and clears that flag first, so this branch
        // runs once each time another part of the app sets the flag again.
        if (keyCode == KeyEvent.KEYCODE_BACK && BrowserApp.started) {
            BrowserApp.started = false;
            String orientation = AppConfig.orientation;
            if (!"".equals(orientation)) {
                String currentOrientation = AppConfig.orientation;
                noOpString();
                noOpLog("", "");
                setRequestedOrientation(decodeText("").equals(currentOrientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // Restores the configured orientation and fullscreen state before any back navigation.
            setFullscreen(AppConfig.fullscreen);

            if (AppConfig.backNavigatesWeb) {
                ViewGroup viewGroup = this.currentView;
                if (viewGroup instanceof BaseWebView) {
                    if (viewGroup == null || !this.x5WebView.canGoBack()) {
                        return super.onKeyDown(keyCode, event);
                    }
                    this.x5WebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        // After stepping back, the button alpha is refreshed to match the new
                        // history; returning true tells the system the key was handled.
                        updateNavButtons();
                    }
                    return true;
                }
                if (viewGroup == null || !this.nativeWebView.canGoBack()) {
                    return super.onKeyDown(keyCode, event);
                }
                this.nativeWebView.goBack();
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    updateNavButtons();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Loads the data URL of an intent delivered to this running instance, but only once a web
        // view is active; getIntent() still returns the original intent.
        if (!(intent == null || this.currentView == null || intent.getData() == null)) {
            loadUrl(intent.getData().toString());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /** @noinspection all */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result is read: grantResults [0, -1] gives true, and an empty array,
            // from an interrupted request, gives false.
            this.permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    static {
        // Runs once when the class loads; decodeText is static and needs no instance, so it can be
        // used here.
        String[] decodedSchemes = new String[2];
        decodedSchemes[0] = StringDecoder.decodeSegment(decodeText(""));
        noOpString();
        decodedSchemes[1] = StringDecoder.decodeSegment(decodeText(""));
        schemes = decodedSchemes;
    }
}
