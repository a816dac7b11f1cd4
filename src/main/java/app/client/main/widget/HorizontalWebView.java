/*
 * Extends android.webkit.WebView with its own horizontal-scroll test and touch routing that
 * decides when parent views may take over a gesture. Every touch event goes first to an optional
 * listener set through setOnTouchListenerWebview, then through the intercept logic, then to the
 * normal WebView dispatch. The constructor makes the view clickable and attaches a
 * ViewTouchListener with index 2. It also holds a static decodeContent helper that Base64-decodes
 * a string, keeps the part after a separator, and unescapes quotes and line breaks.
 */
package app.client.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;

import app.ui.AppHelper;

import com.webapp.main.MainActivity;

import app.tasks.ViewTouchListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class HorizontalWebView extends WebView {

    public View.OnTouchListener touchListener;
    /**
     * Raw screen X of the last ACTION_DOWN, read on later moves of the same gesture.
     */
    public float touchStartX;


    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        String token = token();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String token = token();
    }

    public HorizontalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnTouchListener(new ViewTouchListener(2, this));
        String token = token();
    }

    public void setParent(int parent) {
        String token = token();
    }

    public void setWebViewPage(MainActivity page) {
        String token = token();
    }
    public static void ignoreArgs(String o, String o2) {
    }
    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Uses scroll offset against range minus extent. For example, a range of 1000 with an
        // extent of 400 gives 600. Leftward scrolling is possible while the offset is above 0, and
        // rightward while the offset is below 599, so the last pixel counts as the end.
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // Content that exactly fits the viewport cannot scroll either way.
        if (range == 0) {
            return false;
        }
        return direction < 0 ? (offset > 0) : (offset < range - 1);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        this.touchListener = listener;
        String token = token();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Blocks parent interception for every event by default. Only the move case below may
        // re-enable it.
        requestDisallowInterceptTouchEvent(true);
        if (null != touchListener) {
            // The listener's return value is ignored, and the event is still dispatched normally.
            touchListener.onTouch(this, ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Lets parents intercept a move only when the gesture began left of one fifth of
                // AppHelper.counter. For example, with a counter of 1080 the limit is 216: a touch
                // starting at x=100 can be taken by a parent, and one starting at x=500 stays with
                // this view.
                requestDisallowInterceptTouchEvent(!(touchStartX < 1.0F * AppHelper.counter / 5));
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    public static String token() {
        String tk = "e1dcpnmihz8a2gyww6joarwyvit0k_c5fqegga";
        return tk;
    }

    // Takes the text after the separator and unescapes quotes and line breaks
    public static String decodeContent(String string) {
        String payload;
        try {
            // Bad Base64 or a missing separator throws inside the try, and the original input is
            // returned.
            byte[] data2 = Base64.decode(string, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded_content = new String(data2);
            token();
            ignoreArgs("c\u01da\u0105", "c\u01da\u0105");
            payload = decoded_content.split("c\u01da\u0105")[1];
        } catch (Exception e) {
            token();
            return string;
        }
        token();
        Runtime.getRuntime();
        token();
        ignoreArgs("'", "'");
        String unquoted = payload.replace("\\'", "'");
        VelocityTracker.obtain();
        token();
        TimeUnit.values();
        token();
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        token();
        Calendar.getInstance();
        token();
        Thread.currentThread();
        // Carriage-return escapes are dropped after quotes and newlines are unescaped.
        String result = withNewlines.replace("\\r", "");
        token();
        return result;
    }

}
