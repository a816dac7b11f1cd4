package pool;

import java.util.HashMap;

// Entries in use by id; the root pool's registry takes released ones.
public final class Pool {
    public final Pool parent;
    public final Registry registry;
    public final HashMap<Integer, Entry> entries = new HashMap<>();

    // A root pool (parent null) is its own parent.
    public Pool(Pool parent, Registry registry) {
        this.parent = parent == null ? this : parent;
        this.registry = registry;
    }
}
