package app.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.webapp.main.MainActivity;
import com.webapp.main.R;

import app.client.main.web.BaseWebView;
import app.compat.CompatUtils;
import app.ui.AppHelper;

/**
 * Dialog buttons of MainActivity. Kinds 0-2: storage permission dialog (0 opens the all-files
 * access settings, 1 closes it, 2 asks for the write permission); 3: options items on the current
 * page (0 share, 1 copy link, 2 open in browser); 4: exit dialog cancel; 5: exit the app.
 */
public final class ShareChoiceListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ShareChoiceListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            case 2:
                CompatUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                break;
            case 3:
                String url = activity.currentView instanceof BaseWebView
                        ? activity.x5WebView.getUrl() : activity.nativeWebView.getUrl();
                if (which == 0) {
                    share(activity, url);
                } else if (which == 1) {
                    copy(activity, url);
                } else {
                    MainActivity.openInBrowser(activity, url);
                }
                break;
            case 5:
                activity.finish();
                System.exit(0);
                break;
            default:
                // 1 and 4: just close the dialog.
                dialog.dismiss();
        }
    }

    // Sends the text through the system share sheet.
    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share)));
    }

    // Puts the link on the clipboard and says so.
    public static void copy(Activity activity, String link) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        AppHelper.showMessage(activity, "Link copied");
    }
}
