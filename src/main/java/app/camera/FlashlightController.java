/*
 * Looks up the hidden hardware service and its setFlashlightEnabled(boolean) method through
 * reflection, once, in a static initializer. If any step fails, both service and enableMethod are
 * null, so callers must check them before use. invoke() calls a method and swallows whatever it
 * throws.
 */
package app.camera;

import android.os.IBinder;

import java.lang.reflect.Method;

// The old system flashlight service (IHardwareService.setFlashlightEnabled), where the system still has it.
public final class FlashlightController {
    public static final Object service;
    public static final Method enableMethod;

    static {
        Object found = null;
        Method method = null;
        try {
            Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
            Object binder = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "hardware");
            found = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            method = found.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Exception | LinkageError notAvailable) {
            found = null;
            method = null;
        }
        service = found;
        enableMethod = method;
    }

    /**
     * Static-only helper; it is never instantiated.
     */
    private FlashlightController() {
    }

    public static void invoke(Method method, Object target, Object[] args) {
        try {
            method.invoke(target, args);
        } catch (Exception ignored) {
        }
    }
}
