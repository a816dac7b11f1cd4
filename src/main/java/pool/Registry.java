package pool;

import java.util.LinkedList;

// Keeps released entries for reuse.
public final class Registry {
    public final LinkedList<Entry> free = new LinkedList<>();

    public final synchronized void release(Entry entry) {
        free.add(entry);
    }
}
