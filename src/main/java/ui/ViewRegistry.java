package ui;

import androidx.fragment.app.PromptJob;

import java.util.HashMap;
import java.util.LinkedList;

import jobs.Job;

// Lists of prompts by key; the newest one is the current job.
public final class ViewRegistry {
    public final HashMap<String, LinkedList<PromptJob>> map;

    public ViewRegistry(int capacity) {
        map = new HashMap<>(capacity);
    }

    public static void attach(LinkedList<PromptJob> list, PromptJob prompt) {
        synchronized (list) {
            list.add(prompt);
        }
    }

    // The last prompt of the first non-empty list, or null.
    public final Job current() {
        for (LinkedList<PromptJob> list : map.values()) {
            synchronized (list) {
                if (!list.isEmpty()) {
                    return list.getLast();
                }
            }
        }
        return null;
    }
}
