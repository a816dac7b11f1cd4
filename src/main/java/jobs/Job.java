package jobs;

// A unit of work handed to a TaskSink.
public interface Job extends Runnable {
}
