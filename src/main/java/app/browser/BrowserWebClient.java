/*
 * Serves as the WebViewClient for two kinds of host, picked by mode: 0 treats host as a
 * MainActivity and 1 as a WebViewController, and each callback casts host accordingly, so the pair
 * must match or a ClassCastException follows. For the activity it schedules a delayed handler
 * message and injects scripts when a page finishes, and routes links into the view, to an external
 * browser or to an intent. For the controller it mirrors the URL and title into the activity,
 * cancels on certificate errors, and either loads a link in place behind a progress animation or
 * hands it to another app.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.webapp.main.MainActivity;
import com.webapp.main.StringDecoder;
import config.AppConfig;
import app.web.WebViewController;


// WebView client shared by the main activity (mode 0) and the web view controller (mode 1)
public final class BrowserWebClient extends WebViewClient {

	/**
	 * Switches test either for 0 or for 1 and send everything else to the other branch.
	 */
	public final int mode;
	/**
	 * Kept as Object and cast in each callback to the type that mode implies.
	 */
	public final Object host;

	public BrowserWebClient(int mode, Object host) {
		super();
		this.mode = mode;
		this.host = host;
		emptyText();
	}
	public static String emptyText() {
		return "";
	}

	public static void traceArgs(String decodedValue, String constant) {
		// No-op
	}

	/**
	 * Base64-decodes the input, splits the text and keeps the second piece, then applies a fixed
	 * series of replacements. If decoding throws or the split yields fewer than two pieces, the
	 * catch returns the input unchanged.
	 */
	public static String decodeSegment(String encoded) {
		String selected;
		try {
			System.nanoTime();
			// Decode Base64, then take the text after the separator
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			String decoded = new String(data);
			emptyText();
			SystemClock.elapsedRealtime();
			String[] parts = decoded.split("");
			Parcel.obtain();
			selected = parts[1];
		} catch (Exception e) {
			emptyText();
			return encoded; // Fallback to original
		}
		Looper.getMainLooper();
		emptyText();
		traceArgs("\\'", "\\'");
		emptyText();
		traceArgs("'", "'");
		// Turns escaped single quotes back into plain quotes before the later replacements run.
		String unescaped = selected.replace("\\'", "'");
		Thread.yield();
		emptyText();
		traceArgs("", "");
		emptyText();
		traceArgs("\n", "\n");
		String withNewlines = unescaped.replace("", "\n");
		emptyText();
		traceArgs("", "");
		emptyText();
		String result = withNewlines.replace("", "");
		Thread.currentThread();
		emptyText();
		return result;
	}

	/**
	 * The controller sends the URL to the String overload below. The activity gets the platform
	 * default, which also calls that overload.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		switch (mode) {
		    case 1: // WebViewController
			    return shouldOverrideUrlLoading(view, request.getUrl().toString());
		    default: // MainActivity
			    return super.shouldOverrideUrlLoading(view, request);
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		switch (mode) {
		    case 1: { // WebViewController
			// Mirrors each URL that starts loading into the activity. It is skipped when the
			// controller has no activity.
			MainActivity activity = ((WebViewController) host).activity;
			if (activity != null) activity.setUrlAndLoad(url);
			emptyText();
			break;
		    }
		    default: // MainActivity
			    super.onPageStarted(view, url, favicon);
			    emptyText();
			    break;
		}
	}

	@Override
	public final void onPageFinished(WebView view, final String url) {
		switch (mode) {
		    case 0: { // MainActivity
			MainActivity activity = (MainActivity) host;
			super.onPageFinished(view, url);
			
			// Post a delayed message to the activity's handler
			activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
			
			// Parses the SDK version string, so the nav buttons are refreshed only on API 16 or
			// later.
			if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
			activity.updateNavButtons();
			}
			// Run the configured page script, if any
			String pageScript = AppConfig.customScript;
			emptyText();
			String extraScript = "";
			traceArgs("", "");
			// Runs the configured script only when it is not the empty string.
			if (!"".equals(pageScript)) {
			activity.nativeWebView.evaluateJavascript(AppConfig.customScript, null);
			}

			if (!AppConfig.skipDefaultScript) {
			WebView target = activity.nativeWebView;
			emptyText();
			traceArgs("", "");
			target.evaluateJavascript(StringDecoder.decodeSegment(decodeSegment("")), null);
			}

			WebView webView = activity.nativeWebView;
			emptyText();
			// Builds one script from a base piece, the optional extra piece and a trailing piece,
			// in that order. It is evaluated in a single call, so the extra part sits between the
			// other two.
			StringBuilder script = new StringBuilder(StringDecoder.decodeSegment(decodeSegment("")));
			if (AppConfig.includeExtraScript) {
			emptyText();
			extraScript = StringDecoder.decodeSegment(decodeSegment(""));
			}
			script.append(extraScript);
			emptyText();
			traceArgs("", "");
			webView.evaluateJavascript(script.append(StringDecoder.decodeSegment(decodeSegment(""))).toString(), null);
			emptyText();
			break;
		    }
		    default: { // WebViewController
			// Hides the progress bar and shows the view once loading ends, undoing what the String
			// overload set up. The page title, not the URL, then goes to the activity.
			WebViewController ctrl = (WebViewController) host;
			ctrl.progressBar.setVisibility(View.GONE);
			ctrl.webView.setVisibility(View.VISIBLE);
			MainActivity activity = ctrl.activity;
			if (activity != null) activity.setUrlAndLoad(view.getTitle());
			super.onPageFinished(view, url);
			emptyText();
			break;
		    }
		}
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		switch (mode) {
		    case 1: // WebViewController
			    super.onLoadResource(view, url);
			    emptyText();
			    break;
		    default: // MainActivity
			    super.onLoadResource(view, url);
			    emptyText();
			    break;
		}
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		switch (mode) {
		    case 1: // WebViewController
			    emptyText();
			    // Returning null lets the WebView fetch every controller request itself.
			    return null;
		    default: // MainActivity
			    WebResourceResponse response = super.shouldInterceptRequest(view, url);
			    emptyText();
			    return response;
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		switch (mode) {
		    case 1: // WebViewController
			    super.onReceivedError(view, errorCode, description, failingUrl);
			    emptyText();
			    break;
		    default: // MainActivity
			    super.onReceivedError(view, errorCode, description, failingUrl);
			    emptyText();
			    break;
		}
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		switch (mode) {
		    case 1: // WebViewController
			    // Refuse pages whose certificate fails validation
			    handler.cancel();
			    emptyText();
			    break;
		    default: // MainActivity
			    super.onReceivedSslError(view, handler, error);
			    emptyText();
			    break;
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		switch (mode) {
		    case 0: { // MainActivity
			MainActivity activity = (MainActivity) host;
			boolean override = true;
			if (MainActivity.hasKnownPrefix(activity, url.toLowerCase())) {
			String urls = AppConfig.inAppUrlKeywords;
			emptyText();
			traceArgs("", "");
			if (!urls.equals("")) {
			emptyText();
			traceArgs(",", ",");
			boolean matched = false;
			// Matching is a case-insensitive substring test on each comma-separated entry. The
			// first hit ends the loop.
			for (String pattern : AppConfig.inAppUrlKeywords.split(",")) {
			if (url.toLowerCase().contains(pattern.toLowerCase())) {
			matched = true;
			break;
			}
			}
			// URLs matching none of the patterns open outside the app
			if (!matched) {
			MainActivity.openInBrowser(activity.activityRef, url);
			return true;
			}
			}
			override = false;
		} else MainActivity.openIntentUri(activity, url);
			return override;
		    }
		    default: { // WebViewController
			// Any break out of this block means the WebView loads the URL itself, with the
			// progress animation below. That covers the listed prefixes, URLs without a scheme,
			// and any exception during these checks.
			loadInView: {
			Uri uri;
			boolean matched;
			try {
				// These URLs are loaded by the WebView itself
				emptyText();
				traceArgs("", "");
				if (url.startsWith(StringDecoder.decodeSegment(decodeSegment("")))) break loadInView;
				emptyText();
				if (url.startsWith(StringDecoder.decodeSegment(decodeSegment("")))) break loadInView;
				emptyText();
				traceArgs("ftp", "ftp");
				if (url.startsWith("ftp")) break loadInView;

				uri = Uri.parse(url);
				if (TextUtils.isEmpty(uri.getScheme())) break loadInView;

				emptyText();
				traceArgs("", "");
				matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
			} catch (Exception e) {
				break loadInView;
			}
			emptyText();
			traceArgs("", "");
			// Computed once, before the chain, for use as an extra prefix in one of the later
			// checks.
			String scheme = StringDecoder.decodeSegment(decodeSegment(""));
			try {
				// Other known schemes are handed to an external activity
				if (!matched) {
					emptyText();
					traceArgs("", "");
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
				}
				if (!matched) {
					emptyText();
					traceArgs("", "");
					matched = url.startsWith("");
				}
				if (!matched) {
					emptyText();
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
				}
				if (!matched) {
					emptyText();
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
				}
				if (!matched) {
					emptyText();
					traceArgs("", "");
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
				}
				if (!matched) {
					emptyText();
					traceArgs("", "");
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
				}
				if (!matched) {
					emptyText();
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment(""))) || url.startsWith(scheme);
				}
				if (!matched) {
					emptyText();
					matched = url.startsWith(StringDecoder.decodeSegment(decodeSegment("")));
				}
				// A URL with a scheme that fits none of the prefixes is consumed, and nothing
				// loads.
				if (!matched) return true;

				emptyText();
				traceArgs("", "");
				// Opens the matched URL in another activity through an intent built from a decoded
				// action string and the parsed Uri.
				Intent i = new Intent(StringDecoder.decodeSegment(decodeSegment("")), uri);
				((WebViewController) host).context.startActivity(i);
				return true;
			} catch (Exception e) {
				// no app takes the scheme: the page stays as it is
				return true;
			}
			}
			// Start loading animation
			WebViewController ctrl = (WebViewController) host;
			// Resets the bar to zero before animating from 0 to 95, so a new load never starts
			// from the previous page's value. onPageFinished later hides the bar.
			ctrl.progress = 0;
			ctrl.progressBar.setProgress(0);
			ctrl.progressBar.setVisibility(View.VISIBLE);
			ctrl.animateProgress(0, 95, 400);
			return false;
		    }
		}
	}
}
