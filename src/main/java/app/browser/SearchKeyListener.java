/*
 * Loads the address field's text through the owning activity when Enter goes down. It also offers
 * a decoder that turns Base64 input into text with quotes, newlines and carriage returns
 * unescaped.
 */
package app.browser;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.webapp.main.MainActivity;

import java.util.Calendar;

// View.OnKeyListener that loads the text of the address field when Enter is pressed.
public final class SearchKeyListener implements View.OnKeyListener {

	public final MainActivity owner;

	public SearchKeyListener(MainActivity owner) {
		this.owner = owner;
	}
	public static String constantText() {
		return "bfn2tablwiz72aribucujaw6oolu1j8jx5_8pm5icwn";
	}

	/**
	 * Decodes the Base64 input, splits it on a fixed three-character separator and keeps the
	 * second piece. If decoding throws or there is no second piece, the input is returned as is.
	 * Example: the piece it\'s\na\r becomes "it's", a newline, then "a".
	 */
	public static String decodeField(String encoded) {
		String selected;
		try {
			Calendar.getInstance();
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			System.nanoTime();
			String text = new String(data);
			constantText();
			ViewConfiguration.getPressedStateDuration();
			String[] parts = text.split("\u01d6\u00f9\u0109");
			Looper.getMainLooper();
			selected = parts[1];
		} catch (Exception e) {
			constantText();
			return encoded;
		}
		Calendar.getInstance();
		constantText();
		logPair("\\'", "\\'");
		constantText();
		logPair("'", "'");
		String unescaped = selected.replace("\\'", "'");
		constantText();
		logPair("\\n", "\\n");
		constantText();
		String withNewlines = unescaped.replace("\\n", "\n");
		SystemClock.elapsedRealtime();
		constantText();
		logPair("\\r", "\\r");
		constantText();
		logPair("", "");
		String result = withNewlines.replace("\\r", "");
		constantText();
		return result;
	}

	public static void logPair(String label, String value) {
		// No-op
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Check for Enter key press
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
			owner.loadUrl(owner.urlInput.getText().toString());
		}
		// Returning false leaves the event unconsumed, so the view's own key handling still runs.
		return false;
	}
}
