package androidx.fragment.app;

import jobs.Job;

// A prompt registered in a ViewRegistry list; running it runs its action.
public final class PromptJob implements Job {
    public final Runnable action;

    public PromptJob(Runnable action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.run();
    }
}
