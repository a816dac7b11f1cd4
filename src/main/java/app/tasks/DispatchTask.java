/*
 * Bundles one deferred action as a Runnable. The constructors store a numeric kind and two untyped
 * objects, and run() switches on kind, casting target and payload to whatever types that branch
 * expects. The branches cover window transitions, lifecycle callback wiring, a reflective call,
 * registry lookups, pool release, URL loading, web permission requests, a file dialog and a toast
 * fallback. Kinds 8 and 9 can post a FollowUpTask that wraps this same instance to the activity's
 * UI handler. decodeText supplies the literals that several branches compare against or display,
 * so a change to its input format affects each branch that calls it.
 */
package app.tasks;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.activity.FollowUpTask;
import androidx.fragment.app.PromptJob;

import app.browser.DownloadStartListener;
import app.web.BrowserChromeClient;
import app.web.WebChromeHandler;
import ui.ViewRegistry;

import com.webapp.main.StringDecoder;
import com.webapp.main.MainActivity;

import session.Session;
import session.SessionListener;
import compat.LifecycleRef;
import app.compat.CompatUtils;
import compat.ReflectCache;
import alert.AlertBuilder;
import alert.AlertParams;
import alert.RouteRef;
import listeners.DialogListener;
import pool.Pool;
import pool.Registry;
import pool.Entry;
import app.ui.AppHelper;
import jobs.Job;
import jobs.TaskSink;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import client.app.R;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 12 have their own cases, and any other value falls
     * to the toast branch, which then requires target to be a String and payload a Context.
     */
    public final int kind;
    /**
     * The type depends on kind, for example a WindowTask for 0, a Pool for 5 or a File for 12. A
     * cast in run() throws ClassCastException if the stored object does not match kind.
     */
    public final Object target;
    public final Object payload;

    /**
     * Arguments come in the order owner, kind, extra. The next constructor takes the same values
     * in another order, and both store owner as target and extra as payload.
     */
    public DispatchTask(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.target = owner;
        this.payload = extra;
        empty();
    }

    public DispatchTask(Object extra, Object owner, int kind) {
        this.kind = kind;
        this.payload = extra;
        this.target = owner;
        empty();
    }

    /**
     * Always builds kind 6, pairing the sink with a new ViewRegistry(10) as payload, so run()
     * later passes that registry's current job to this sink.
     */
    public DispatchTask(TaskSink sink) {
        this.kind = 6;
        this.target = sink;
        this.payload = new ViewRegistry(10);
        empty();
    }

    public static String empty() {
        return "";
    }

    // Runs the action selected by kind on target and payload.
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 first notifies the session listener when both the session and its
                // listener exist. It then installs the payload transition only if the anchor view
                // is still attached to a window.
                WindowTask w = (WindowTask) this.target;
                Session session = w.session;
                if (session != null) {
                    SessionListener listener = session.listener;
                    if (listener != null) {
                        listener.onChanged(session);
                    }
                }
                View anchorView = (View) w.anchorView;
                // getWindowToken() returns null once the view is detached, so no transition is
                // started or stored for a view that has left its window.
                if (anchorView != null && anchorView.getWindowToken() != null) {
                    Transition t = (Transition) this.payload;
                    boolean isReady = t.isReady();
                    // A transition that is not ready but has content is started at offset (0, 0)
                    // with both flags false and then counted as ready. One with no content is
                    // dropped, and w.transition keeps its old value.
                    if (!isReady) {
                        if (t.content != null) {
                            t.start(0, 0, false, false);
                            isReady = true;
                        }
                    }
                    if (isReady) {
                        w.transition = t;
                    }
                }
                // Cleared on every path through this case, including a missing anchor, so the
                // pending slot is emptied whether or not a transition was installed.
                w.pending = null;
                return;
            case 1:
                // Kind 1 links the lifecycle reference to target, and kind 2 removes a
                // LifecycleRef from the Application passed as payload.
                LifecycleRef lifecycleRef = (LifecycleRef) this.payload;
                lifecycleRef.target = this.target;
                return;
            case 2:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((LifecycleRef) this.target);
                return;
            case 3:
                try {
                    // Kind 3 calls a cached reflective method on payload. The primary form passes
                    // target, false and a decoded string, while the fallback passes only target
                    // and false. The choice depends only on whether ReflectCache.primary is
                    // non-null.
                    Method primaryMethod = ReflectCache.primary;
                    Object target = this.target;
                    Object arg = this.payload;
                    if (primaryMethod != null) {
                        empty();
                        Object[] args = new Object[]{target, false, StringDecoder.decodeSegment(decodeText(""))};
                        primaryMethod.invoke(arg, args);
                    } else {
                        ReflectCache.fallback.invoke(arg, new Object[]{target, false});
                    }
                } catch (RuntimeException runtimeError) {
                    // Only an exception whose class is exactly RuntimeException, with a message
                    // that starts with a decoded prefix, is rethrown. Subclasses and other plain
                    // RuntimeExceptions are dropped here without logging.
                    if (runtimeError.getClass() == RuntimeException.class && runtimeError.getMessage() != null) {
                        String message = runtimeError.getMessage();
                        empty();
                        if (message.startsWith(StringDecoder.decodeSegment(decodeText("")))) {
                            throw runtimeError;
                        }
                    }
                } catch (Throwable error) {
                    // Everything else, including the InvocationTargetException that Method.invoke
                    // uses to wrap failures, is logged with a decoded tag and message and is not
                    // rethrown.
                    empty();
                    String tag = StringDecoder.decodeSegment(decodeText(""));
                    empty();
                    Log.e(tag, StringDecoder.decodeSegment(decodeText("")), error);
                }
                return;
            case 4:
                ViewRegistry owner2 = (ViewRegistry) this.target;
                PromptJob prompt = (PromptJob) this.payload;
                if (prompt != null) {
                    empty();
                    // Kind 4 looks up a plugin list under a decoded key. A miss on the unlocked
                    // read is retried once while holding the lock on the interned key string. If
                    // both reads return null, the prompt is not attached and no error is raised.
                    String raw = StringDecoder.decodeSegment(decodeText(""));
                    LinkedList plugins = owner2.map.get(raw);
                    if (plugins == null) {
                        synchronized (raw.intern()) {
                            plugins = owner2.map.get(raw);
                        }
                    }
                    if (plugins != null) {
                        ViewRegistry.attach(plugins, prompt);
                    }
                    return;
                }
                // Reached only when payload is null. getClass() throws NullPointerException first
                // if target is also null; otherwise an IllegalArgumentException with a decoded
                // message is thrown.
                owner2.getClass();
                empty();
                ignore("", "");
                String errorMsg = StringDecoder.decodeSegment(decodeText(""));
                throw new IllegalArgumentException(errorMsg);
            case 5:
                // Kind 5 hands the entry back to the parent's registry before dropping it from
                // this pool's own entries.
                Pool pool = (Pool) this.target;
                Registry registry = pool.parent.registry;
                Entry entry = (Entry) this.payload;
                registry.release(entry);
                // Boxing the id selects remove(Object). If entries is a List, this removes the
                // element equal to the id: for id 3 it removes the value 3, not the fourth
                // element.
                pool.entries.remove(Integer.valueOf(entry.id));
                return;
            case 6:
                // Kind 6 passes the current job, if there is one, to the sink. With no current job
                // it throws IllegalStateException rather than skipping quietly.
                Job task = ((ViewRegistry) this.payload).current();
                if (task != null) {
                    ((TaskSink) this.target).accept(task);
                    return;
                }
                empty();
                ignore("", "");
                String errorMsg2 = StringDecoder.decodeSegment(decodeText(""));
                throw new IllegalStateException(errorMsg2);
            case 7:
                ((MainActivity) this.target).loadUrl((String) this.payload);
                return;
            case 8:
                RouteRef ref = (RouteRef) this.target;
                MainActivity browser = (MainActivity) ref.owner;
                // Kinds 8 and 9 first offer the URL to handleUrlRequest. Only when that returns
                // false do they post a FollowUpTask of kind 10 or 11, carrying this task, to the
                // UI handler, so the follow-up runs later on that handler's thread and not inline.
                if (!browser.handleUrlRequest(browser.activityRef, (String) this.payload)) {
                    ((MainActivity) ref.owner).uiHandler.post(new FollowUpTask(10, this));
                    return;
                }
                return;
            case 9:
                DownloadStartListener dl = (DownloadStartListener) this.target;
                MainActivity mainActivity = dl.owner;
                if (!mainActivity.handleUrlRequest(mainActivity.activityRef, (String) this.payload)) {
                    dl.owner.uiHandler.post(new FollowUpTask(11, this));
                    return;
                }
                return;
            case 10:
                BrowserChromeClient client = (BrowserChromeClient) this.target;
                PermissionRequest request = (PermissionRequest) this.payload;
                String[] resources = request.getResources();
                // Kind 10 maps the requested resource names to at most one runtime permission.
                // Each resource is tested against decoded substrings, and later matches overwrite
                // earlier ones, so the permission kept is the one from the last resource that
                // matched.
                int i = BrowserChromeClient.DEFAULT_ORIENTATION;
                client.getClass();
                int length = resources.length;
                empty();
                ignore("", "");
                String result = "";
                for (int i2 = 0; i2 < length; i2++) {
                    String perm = resources[i2];
                    empty();
                    ignore("", "");
                    if (!perm.contains(StringDecoder.decodeSegment(decodeText("")))) {
                        empty();
                        ignore("", "");
                        if (perm.contains(StringDecoder.decodeSegment(decodeText("")))) {
                            empty();
                            ignore("", "");
                            result = StringDecoder.decodeSegment(decodeText(""));
                        }
                    } else {
                        empty();
                        ignore("", "");
                        result = StringDecoder.decodeSegment(decodeText(""));
                    }
                    empty();
                    ignore("", "");
                    // This second test runs for every resource, whatever the first test found.
                    // When either substring matches, it overwrites result again, so within one
                    // resource it takes precedence over the first test.
                    if (!perm.contains(StringDecoder.decodeSegment(decodeText("")))) {
                        empty();
                        ignore("", "");
                        if (!perm.contains(StringDecoder.decodeSegment(decodeText("")))) {
                            continue;
                        }
                    }
                    empty();
                    result = StringDecoder.decodeSegment(decodeText(""));
                }
                // If result still holds its initial value, no resource matched and the
                // runtime-permission check is skipped.
                if (!"".equals(result)) {
                    Context context = client.owner.context;
                    ArrayList<String> list = new ArrayList<>();
                    list.add(result);
                    String[] permissions = list.toArray(new String[list.size()]);
                    if (context != null) {
                        boolean isAllGranted = true;
                        // Below API 23, isAllGranted stays true, so there is no request and no
                        // message. From 23 on, a missing permission triggers a request through the
                        // context, which must then be a MainActivity or the cast fails.
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean isAllGranted2 = true;
                            for (String permission : permissions) {
                                if (CompatUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                                    isAllGranted2 = false;
                                    break;
                                }
                            }
                            if (isAllGranted2) {
                                isAllGranted = isAllGranted2;
                            } else {
                                CompatUtils.requestPermissions((MainActivity) context, permissions);
                                isAllGranted = false;
                            }
                        }
                        // The message is shown right after the request is issued, before the user
                        // has answered it.
                        if (!isAllGranted) {
                            Context context2 = client.owner.context;
                            empty();
                            AppHelper.showMessage(context2, StringDecoder.decodeSegment(decodeText("")));
                        }
                    }
                }
                // The web request is granted for all its resources on every path, whether the
                // runtime permission is held, was just requested, or was never looked up.
                request.grant(request.getResources());
                return;
            case 11:
                WebChromeHandler handler = (WebChromeHandler) this.target;
                // Kind 11 repeats kind 10's mapping, check and grant for the other web engine's
                // PermissionRequest type, taking the context from handler.host instead of
                // client.owner.
                com.tencent.smtt.export.external.interfaces.PermissionRequest request2 =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] resources2 = request2.getResources();
                handler.getClass();
                int length2 = resources2.length;
                empty();
                ignore("", "");
                String result3 = "";
                for (int i3 = 0; i3 < length2; i3++) {
                    String perm2 = resources2[i3];
                    empty();
                    if (!perm2.contains(StringDecoder.decodeSegment(decodeText("")))) {
                        empty();
                        ignore("", "");
                        if (perm2.contains(StringDecoder.decodeSegment(decodeText("")))) {
                            empty();
                            ignore("", "");
                            result3 = StringDecoder.decodeSegment(decodeText(""));
                        }
                    } else {
                        empty();
                        ignore("", "");
                        result3 = StringDecoder.decodeSegment(decodeText(""));
                    }
                    empty();
                    ignore("", "");
                    if (!perm2.contains(StringDecoder.decodeSegment(decodeText("")))) {
                        empty();
                        ignore("", "");
                        if (!perm2.contains(StringDecoder.decodeSegment(decodeText("")))) {
                            continue;
                        }
                    }
                    empty();
                    result3 = StringDecoder.decodeSegment(decodeText(""));
                }
                if (!"".equals(result3)) {
                    Context context3 = handler.host.context;
                    ArrayList<String> list2 = new ArrayList<>();
                    list2.add(result3);
                    String[] permissions2 = list2.toArray(new String[list2.size()]);
                    if (context3 != null) {
                        boolean isAllGranted3 = true;
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean isAllGranted4 = true;
                            for (String permission2 : permissions2) {
                                if (CompatUtils.checkSelfPermission(context3, permission2) != PackageManager.PERMISSION_GRANTED) {
                                    isAllGranted4 = false;
                                    break;
                                }
                            }
                            if (isAllGranted4) {
                                isAllGranted3 = isAllGranted4;
                            } else {
                                CompatUtils.requestPermissions((MainActivity) context3, permissions2);
                                isAllGranted3 = false;
                            }
                        }
                        if (!isAllGranted3) {
                            Context context4 = handler.host.context;
                            empty();
                            ignore("", "");
                            AppHelper.showMessage(context4, StringDecoder.decodeSegment(decodeText("")));
                        }
                    }
                }
                request2.grant(request2.getResources());
                return;
            case 12:
                Context context5 = (Context) this.payload;
                File file = (File) this.target;
                Uri data = Uri.fromFile(file);
                empty();
                ignore("", "");
                String action = StringDecoder.decodeSegment(decodeText(""));
                context5.sendBroadcast(new Intent(action, data));
                AlertBuilder alert = new AlertBuilder(context5);
                AlertParams params = alert.params;
                params.title = params.context.getText(R.string.file_dialog_title);
                // The message pattern is filled with the File object itself, so its toString(),
                // the path, is what appears in the text.
                String message = String.format(context5.getString(R.string.file_dialog_message), file);
                params.message = message;
                // Both listeners receive this task, with 1 for the positive button and 0 for
                // cancel, so a listener can tell the two outcomes apart and still reach target and
                // payload.
                DialogListener positiveListener = new DialogListener(this, 1);
                params.positiveText = params.context.getText(R.string.file_dialog_positive);
                params.positiveListener = positiveListener;
                alert.setOnCancel(new DialogListener(this, 0));
                Dialog dialog = alert.create();
                // Set on the created Dialog, this stops dismissal by back press or outside touch,
                // so the positive button is the only way to close it.
                dialog.setCancelable(false);
                dialog.show();
                return;
            default:
                // Any kind above 12 or below 0 shows target as a long toast in the payload
                // context.
                Toast.makeText((Context) this.payload, (String) this.target, Toast.LENGTH_LONG).show();
                return;
        }
    }

    // Decodes a packed string literal; returns the input unchanged if it cannot be decoded.
    public static String decodeText(String b64) {
        // Base64 flag 0 is the default alphabet. The decoded bytes become a String in the platform
        // default charset, and the second segment after the split is kept.
        String result;
        try {
            System.currentTimeMillis();
            byte[] decodeBytes = Base64.decode(b64, 0);
            VelocityTracker.obtain();
            String params = new String(decodeBytes);
            empty();
            Thread.yield();
            String full = params.split("")[1];
            TimeUnit.values();
            result = full;
        } catch (Exception exc) {
            empty();
            return b64;
        }
        Runtime.getRuntime();
        empty();
        System.nanoTime();
        empty();
        String c = "'";
        ignore("'", c);
        // Turns each backslash-quote pair back into a plain quote, so \'x\' becomes 'x'.
        String result2 = result.replace("\\'", c);
        ViewConfiguration.getPressedStateDuration();
        empty();
        Runtime.getRuntime();
        empty();
        String c2 = "\n";
        ignore("\n", c2);
        String result3 = result2.replace("", c2);
        ViewConfiguration.getPressedStateDuration();
        empty();
        String c3 = "";
        ignore("", c3);
        empty();
        TimeUnit.values();
        String result4 = result3.replace(c3, c3);
        empty();
        return result4;
    }

    public static void ignore(String cond, String val) {
    }
}
