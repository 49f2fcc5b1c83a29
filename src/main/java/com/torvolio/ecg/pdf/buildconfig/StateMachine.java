package com.torvolio.ecg.pdf.buildconfig;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;

/**
 * The top region of a hierarchical state machine. Events are processed one at a time: issueEvent
 * on the caller's thread, postEvent on the machine's own handler thread. While an event is
 * processed, event and args hold it for the guards and actions.
 */
public class StateMachine extends StateMachine2 {
    public final String name;
    public final HandlerThread thread;
    /** Runs posted events, timed transitions and completion after do-activities. */
    public final Handler handler;
    /** Group of the do-activity threads of this machine. */
    public final ThreadGroup executor;
    /** The event being processed and its arguments. */
    public Object event = null;
    public Object[] args = new Object[0];

    private volatile boolean running = false;
    private boolean processing = false;
    private final ArrayList<Object[]> deferred = new ArrayList<>();

    public StateMachine(final String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * @param priority priority of the machine's handler thread (android.os.Process)
     */
    public StateMachine(final String name, final int priority) {
        super(null);
        this.name = name;
        this.executor = new ThreadGroup(name);
        this.thread = new HandlerThread(name, priority);
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * Enters the initial state (and, through completion transitions, as far as it leads).
     */
    public final synchronized void start() {
        running = true;
        final ArrayList<ArrayList<StateEvent>> messageQueue = new ArrayList<>();
        enterInitialState(messageQueue);
        processMessages(messageQueue);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Processes the event now. An event issued by an action while another is processed is
     * processed right after it.
     */
    public final synchronized EIssueEventResult issueEvent(final Object e, final Object... arguments) {
        if (!running || currentState == null) {
            return EIssueEventResult.NOT_STARTED;
        }
        if (processing) {
            deferred.add(new Object[]{e, arguments});
            return EIssueEventResult.SUCCESS;
        }
        processing = true;
        try {
            final EIssueEventResult result = process(e, arguments);
            while (!deferred.isEmpty()) {
                final Object[] next = deferred.remove(0);
                process(next[0], (Object[]) next[1]);
            }
            return result;
        } finally {
            processing = false;
            event = null;
            args = new Object[0];
        }
    }

    private EIssueEventResult process(final Object e, final Object[] arguments) {
        event = e;
        args = arguments == null ? new Object[0] : arguments;
        final ArrayList<ArrayList<StateEvent>> messageQueue = new ArrayList<>();
        return handleEvent(e, messageQueue) ? EIssueEventResult.SUCCESS : EIssueEventResult.NOT_HANDLED;
    }

    /**
     * Processes the event on the machine's thread; listener (if any) is told the result there.
     */
    public final void postEvent(final Object e, final EventListener listener, final Object... arguments) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final EIssueEventResult result = issueEvent(e, arguments);
                if (listener != null) {
                    listener.onResult(e, result);
                }
            }
        });
    }

    /**
     * True when args holds exactly one value per type, each null or of that type.
     */
    public static boolean matchesTypes(final Class<?>[] types, final Object[] args) {
        if (types == null || args == null || types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
