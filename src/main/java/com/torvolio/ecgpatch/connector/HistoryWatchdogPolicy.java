package com.torvolio.ecgpatch.connector;

/**
 * Pure timeout decision for history wait loops.
 *
 * <p>Reports {@link Result#SCHEDULER_RESUMED} when the gap since the previous
 * check exceeds the stall threshold, otherwise {@link Result#TIMED_OUT} when
 * nothing was received within the receive timeout.
 */
public final class HistoryWatchdogPolicy
{
    public static final long RECEIVE_TIMEOUT_MS = 5 * 1000;
    public static final long SCHEDULER_STALL_MS = 2 * 1000;

    public enum Result
    {
        KEEP_WAITING,
        SCHEDULER_RESUMED,
        TIMED_OUT
    }

    public static Result evaluateWatchdog(long nowMs, long lastReceiveMs, long lastCheckMs)
    {
        // The stall check comes first, so a long gap since the last check wins over a receive
        // timeout. A lastCheckMs of 0 or less skips it. E.g. 10000 - 7500 = 2500 > 2000 returns
        // SCHEDULER_RESUMED.
        if (lastCheckMs > 0 && nowMs - lastCheckMs > SCHEDULER_STALL_MS)
        {
            return Result.SCHEDULER_RESUMED;
        }
        // The comparison is strict, so a gap of exactly 5000 ms still keeps waiting.
        if (nowMs - lastReceiveMs > RECEIVE_TIMEOUT_MS)
        {
            return Result.TIMED_OUT;
        }
        return Result.KEEP_WAITING;
    }

    private HistoryWatchdogPolicy()
    {
    }
}
