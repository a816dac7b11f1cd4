package ui;

import androidx.fragment.app.u_2;

import java.util.HashMap;
import java.util.LinkedList;

import jobs.Job;

// Lists of prompts by key; the newest one is the current job.
public final class ViewRegistry {
    public final HashMap<String, LinkedList<u_2>> map;

    public ViewRegistry(int capacity) {
        map = new HashMap<>(capacity);
    }

    public static void attach(LinkedList<u_2> list, u_2 prompt) {
        synchronized (list) {
            list.add(prompt);
        }
    }

    // The last prompt of the first non-empty list, or null.
    public final Job current() {
        for (LinkedList<u_2> list : map.values()) {
            synchronized (list) {
                if (!list.isEmpty()) {
                    return list.getLast();
                }
            }
        }
        return null;
    }
}
