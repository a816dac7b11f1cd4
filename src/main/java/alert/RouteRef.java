package alert;

import com.webapp.main.MainActivity;

// Links a route back to the activity that owns it.
public final class RouteRef {
    public final MainActivity owner;

    public RouteRef(MainActivity owner) {
        this.owner = owner;
    }
}
