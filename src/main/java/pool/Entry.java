package pool;

// A pooled item, known by its id.
public final class Entry {
    public final int id;

    public Entry(int id) {
        this.id = id;
    }
}
