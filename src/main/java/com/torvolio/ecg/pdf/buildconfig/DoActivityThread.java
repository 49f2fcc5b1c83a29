package com.torvolio.ecg.pdf.buildconfig;

/**
 * Runs the do-activities of a composite state, in order, with the event that entered it. When they
 * have run (and the state was not left), the machine is given a completion event.
 */
public class DoActivityThread extends Thread {
    public final CompositeState state;
    public final Object event;
    public final Object[] args;

    public DoActivityThread(final CompositeState state, final ThreadGroup group, final Object event, final Object[] args) {
        super(group, "do:" + state.name);
        this.state = state;
        this.event = event;
        this.args = args;
    }

    @Override
    public void run() {
        final TimedEventHandler.TimerHandle timer = state.doActivityState;
        for (TimedEventHandler activity : state.doActivities) {
            if (timer.isCancelled()) {
                break;
            }
            try {
                activity.handle(timer, event, args);
            } catch (Exception ex) {
                jp.co.ixdadex.healthcare.communicationlibrary.utility.LogUtils.logWithThrowable("State", "doAction",
                        jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog.eLogKind.M, ex, state.name);
            }
        }
        timer.finish();
        if (!timer.isCancelled()) {
            state.machine.handler.post(state.completionRunnable);
        }
    }
}
