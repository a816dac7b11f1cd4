package app.tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// FrameLayout base of the layout views inflated from XML.
public class BaseLayout extends FrameLayout {

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
