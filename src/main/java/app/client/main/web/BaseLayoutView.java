/*
 * Supplies a BaseLayout subclass that only forwards its constructor, plus a static decodeContent
 * helper. The helper Base64-decodes a string, keeps the text after a fixed separator, and turns
 * escaped quote, newline and carriage-return sequences into plain text.
 */
package app.client.main.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;

import app.tasks.BaseLayout;

import java.util.Collections;

public class BaseLayoutView extends BaseLayout {

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Takes the text after the separator and unescapes quotes and line breaks
    public static String decodeContent(String string) {
        String payload;
        try {
            Runtime.getRuntime();
            // Both invalid Base64 and a missing separator land in the catch: the separator case
            // because split[1] is out of range. The catch returns the input as given.
            byte[] data = Base64.decode(string, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded_content = new String(data);
            token();
            String[] split = decoded_content.split("\u01dcc\u0103");
            Parcel.obtain();
            payload = split[1];
        } catch (Exception e) {
            token();
            return string;
        }
        Collections.emptySet();
        token();
        ignoreArgs("\\'", "\\'");
        token();
        ignoreArgs("'", "'");
        String unquoted = payload.replace("\\'", "'");
        token();
        ignoreArgs("\\n", "\\n");
        token();
        ignoreArgs("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Resources.getSystem();
        token();
        ignoreArgs("\\r", "\\r");
        token();
        ignoreArgs("", "");
        // Replacements run in a fixed order: backslash-quote becomes a quote, backslash-n becomes
        // a newline, and backslash-r is removed. For example, a\'b\nc\r becomes a'b, a line break,
        // then c.
        String result = withNewlines.replace("\\r", "");
        Resources.getSystem();
        token();
        return result;
    }
    public static String token() {
        String tk = "sxgpme8lc9jk6gn8a7n4ousgclbmnvonve";
        return tk;
    }

    public static void ignoreArgs(String o1, String o2) {
    }
}
