/*
 * Extends BaseWebView, so it inherits the clickable inner view and the ViewTouchListener with
 * index 3. It adds its own horizontal-scroll test and touch routing that decides when parents may
 * intercept a gesture. Each touch event goes first to the listener stored by
 * setOnTouchListenerWebview, then through the intercept rule, then to the normal dispatch. It also
 * holds a static decodeContent2 helper that Base64-decodes a string, keeps the text after a
 * separator, and unescapes quotes and line breaks.
 */
package app.client.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import app.ui.AppHelper;

import app.client.main.web.BaseWebView;
import com.webapp.main.MainActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TouchWebView extends BaseWebView {

    public View.OnTouchListener touchListener;
    /**
     * Raw screen X recorded on ACTION_DOWN and compared on every ACTION_MOVE of the same gesture.
     */
    public float touchStartX;


    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        String token = token2();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String token = token2();
    }

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String token = token2();
    }

    public void setParent(int parent) {
        String token = token2();
    }

    public void setWebViewPage(MainActivity page) {
        String token = token2();
    }
    public static void ignoreArgs2(String o, String o2) {
    }
    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Offset is compared with scroll range minus visible extent. For example, range 800 and
        // extent 500 give 300: left is scrollable while the offset is above 0, and right while it
        // is below 299.
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        return direction < 0 ? (offset > 0) : (offset < range - 1);
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        this.touchListener = listener;
        String token = token2();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Parent interception is disallowed for every event before the action is examined. Only a
        // move can undo that.
        requestDisallowInterceptTouchEvent(true);
        if (null != touchListener) {
            // The stored listener sees the event before this view does, and its return value does
            // not stop dispatch.
            touchListener.onTouch(this, ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that started in the leftmost fifth of AppHelper.counter lets parents
                // intercept its moves. For example, with a counter of 720 the limit is 144: a
                // start at x=50 releases the gesture, and a start at x=300 keeps it.
                requestDisallowInterceptTouchEvent(!(touchStartX < 1.0F * AppHelper.counter / 5));
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    public static String token2() {
        String tk = "i_sb8q_83k8w9g12omt48j1vxqzceb3r8n837om9p";
        return tk;
    }

    // Takes the text after the separator and unescapes quotes and line breaks
    public static String decodeContent2(String string) {
        String payload;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            System.nanoTime();
            String decoded_content = new String(bytes);
            token2();
            VelocityTracker.obtain();
            // A split that yields no second piece makes split[1] throw, and the catch returns the
            // input unchanged.
            String[] split = decoded_content.split("b\u016b\u0105");
            Thread.yield();
            payload = split[1];
        } catch (Exception e) {
            token2();
            return string;
        }
        token2();
        token2();
        ignoreArgs2("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Calendar.getInstance();
        token2();
        ignoreArgs2("\\n", "\\n");
        token2();
        ignoreArgs2("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        token2();
        ignoreArgs2("\\r", "\\r");
        token2();
        ignoreArgs2("", "");
        // Carriage-return escapes are removed last, after quote and newline escapes have been
        // converted.
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        token2();
        return result;
    }

}
