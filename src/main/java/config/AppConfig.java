package config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import app.compat.CompatUtils;
import app.shell.R;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import web.ExpiryClickListener;

// App settings. Empty strings mean "off"; server addresses come from system properties
// (app.homeUrl, app.remoteUrl, app.expiryUrl) so a run can point them at this machine.
public final class AppConfig {
    // Start page(s): several separated by commas are picked at random.
    public static String homeUrl = System.getProperty("app.homeUrl", "http://localhost:8080/");
    // Remote settings: the server answers with a URL to open.
    public static boolean remoteEnabled = false;
    public static String remoteUrl = System.getProperty("app.remoteUrl", "http://localhost:8080/remote");
    public static boolean remoteFullScreen = false;
    // Expiry check: the server answers with the expiry date (yyyy-MM-dd).
    public static boolean expiryCheckEnabled = false;
    public static String expiryUrl = System.getProperty("app.expiryUrl", "http://localhost:8080/expiry");
    public static String expiryTip = "";

    // true: X5 view (TouchWebView + LoadingHolder); false: system view (HorizontalWebView + WebViewController).
    public static boolean useX5 = true;

    // Launch page, consent and notice.
    public static boolean launchPageEnabled = true;
    public static boolean showCountdown = true;
    public static boolean consentRequired = false;
    public static boolean overlayEnabled = false;
    public static boolean noticeEnabled = false;
    public static String noticeContent = "";
    public static String noticeLink = "";
    public static boolean noticeForce = false;

    // Screen.
    public static boolean fullscreen = false;
    public static boolean fullscreenDisabled = false;
    public static String orientation = "";
    public static String statusBarColor = "";
    public static String themeColor = "";
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean popupKept = false;
    public static boolean allowScreenshots = true;
    public static boolean confirmExit = false;
    public static boolean backNavigatesWeb = true;
    public static boolean menuEnabled = true;

    // Page.
    public static String userAgent = "";
    public static boolean useDefaultCache = true;
    public static String customScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean includeExtraScript = false;
    public static String inAppUrlKeywords = "";
    public static boolean downloadEnabled = true;

    // Start-up permissions: four "true"/"false" flags separated by commas.
    public static boolean requestPermissionsOnStart = false;
    public static String permissionFlags = "";
    public static String umengAppKey = "";

    // Stored text zoom (opened by the page view wrappers).
    public static SharedPreferences prefs;

    // Closes the soft keyboard before a dialog is shown over the page.
    public static void applyTo(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // Same preparation before a long-press menu.
    public static void prepareMenu(Activity activity) {
        applyTo(activity);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (CompatUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Writes the Base64 body of a data: URL to the file.
    public static void saveContent(String base64, String path) throws IOException {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    // Today's date stamp: the expiry check runs at most once a day with it.
    public static String currentStamp(Context context) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // Asks the expiry server off the UI thread. It answers with the expiry date; the date and
    // today's stamp are stored under the keys MainActivity reads. A refused or failed check, an
    // unreadable answer or a past date counts as expired: the expired dialog closes the app.
    public static void checkExpiry(final Activity activity, final String url, final String tip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date expiry = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() == 200) {
                        String body = readBody(connection.getInputStream()).trim();
                        expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(body);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    expiry = null;
                }
                final boolean expired = expiry == null || expiry.compareTo(new Date()) <= 0;
                if (expiry != null) {
                    String dateKey = StringDecoder.decodeSegment(MainActivity.decodeText(""));
                    String stampKey = StringDecoder.decodeSegment(MainActivity.decodeText(""));
                    String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(expiry);
                    activity.getPreferences(0).edit()
                            .putString(stampKey, currentStamp(activity))
                            .putString(dateKey, date)
                            .commit();
                }
                if (expired) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing()) {
                                return;
                            }
                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                            dialog.setTitle(activity.getString(R.string.dialog_title));
                            dialog.setMessage("".equals(tip) ? "This app has expired." : tip);
                            dialog.setCancelable(false);
                            dialog.setButton(-2, activity.getString(R.string.confirm),
                                    new ExpiryClickListener(activity, url, tip));
                            dialog.show();
                        }
                    });
                }
            }
        }).start();
    }

    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
