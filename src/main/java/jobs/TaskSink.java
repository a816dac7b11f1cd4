package jobs;

// Receives jobs to run.
public interface TaskSink {
    void accept(Job job);
}
