package app.base;

import android.app.Activity;

// Base of the app's own plain activities (the scanner screen).
public abstract class BaseActivity extends Activity {
}
