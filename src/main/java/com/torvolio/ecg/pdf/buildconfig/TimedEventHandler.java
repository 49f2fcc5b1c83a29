package com.torvolio.ecg.pdf.buildconfig;

/**
 * A do-activity of a state: it runs on its own thread while the state is active and gets a
 * TimerHandle that is cancelled when the state is left.
 */
public interface TimedEventHandler {
    void handle(TimerHandle timer, Object event, Object... args);

    /**
     * Shared by the do-activities of one state entry: waits end early when the state is left.
     */
    final class TimerHandle {
        private boolean cancelled = false;
        private boolean finished = false;

        /** Waits up to ms milliseconds; returns at once, or early, when cancelled. */
        public synchronized void waitMillis(final long ms) {
            final long end = System.currentTimeMillis() + ms;
            long left = ms;
            while (!cancelled && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    cancelled = true;
                    break;
                }
                left = end - System.currentTimeMillis();
            }
        }

        public synchronized void cancel() {
            cancelled = true;
            notifyAll();
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        public synchronized void finish() {
            finished = true;
        }

        public synchronized boolean isFinished() {
            return finished;
        }
    }
}
