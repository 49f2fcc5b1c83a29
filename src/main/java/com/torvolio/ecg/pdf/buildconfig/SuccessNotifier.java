/*
 * Runnable that hands a task's result to the owner's success listener, if one is set, while
 * holding the owner's lock, so the null check and the call see the same listener as long as other
 * code changes it under that lock.
 */
package com.torvolio.ecg.pdf.buildconfig;

final class SuccessNotifier implements Runnable {
    final TaskOwner owner;
    final ResultTask task;

    @Override
    public final void run() {
        synchronized (TaskOwner.getLock(this.owner)) {
            TaskOwner owner = this.owner;
            if (TaskOwner.getListener(owner) != null) {
                TaskOwner.getListener(owner).onSuccess(task.getResult());
            }
        }
    }

    SuccessNotifier(TaskOwner owner, ResultTask task) {
        this.owner = owner;
        this.task = task;
    }
}
