/*
 * Two-level FIFO queue that appends each item to a high or a low list by priority. peek and poll
 * serve the oldest high item first and fall back to the oldest low item only when the high list is
 * empty. Each method that reads or changes the lists synchronizes on the queue instance, so the
 * emptiness check and the take inside one call see the same state. Example: add A with LOW, B with
 * HIGH and C with LOW, and three polls return B, A, C.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import androidx.annotation.NonNull;

import java.util.LinkedList;

public class PriorityQueue<E> {
    public enum Priority {
        HIGH,
        LOW;
    }

    public final LinkedList<E> highQueue = new LinkedList<>();
    public final LinkedList<E> lowQueue = new LinkedList<>();

    /**
     * A null priority drops the item without any error, while a null item is stored like any
     * other.
     */
    public void add(E item, Priority priority) {
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.S, priority == null ? "null" : priority.name() );
        if (priority == null) {
            return;
        }

        synchronized (this) {
            switch (priority) {
                case HIGH:
                    highQueue.add(item);
                    break;
                case LOW:
                    lowQueue.add(item);
                    break;
            }
        }
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E );
    }

    public void clear() {
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.S );
        synchronized (this) {
            highQueue.clear();
            lowQueue.clear();
        }
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E );
    }

    public boolean contains(E item) {
        synchronized (this) {
            return highQueue.contains(item) || lowQueue.contains(item);
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.SE, "high=[", highQueue.size(), "] low=[", lowQueue.size(), "]" );
            return (highQueue.isEmpty() && lowQueue.isEmpty());
        }
    }

    /**
     * Returns null when both lists are empty, which looks the same as a stored null item.
     */
    public E peek() {
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.S );
        synchronized (this) {
            if (highQueue.size() > 0) {
                LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E, "high" );
                return highQueue.peek();
            } else if (lowQueue.size() > 0) {
                LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E, "low" );
                return lowQueue.peek();
            }
        }
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E, "null" );
        return null;
    }

    public E poll() {
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.S );
        synchronized (this) {
            if (highQueue.size() > 0) {
                LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E, "high" );
                return highQueue.poll();
            } else if (lowQueue.size() > 0) {
                LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E, "low" );
                return lowQueue.poll();
            }
        }
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.E, "null" );
        return null;
    }

    /**
     * Removes only the first equal occurrence and checks the high list first; the low list is
     * searched only if nothing was removed from high.
     */
    public boolean remove(E item) {
        LogUtils.logQuiet( "PriorityQueue", DebugLog.eLogKind.SE );
        synchronized (this) {
            return (highQueue.remove(item) || lowQueue.remove(item));
        }
    }

    @Override
    @NonNull
    public String toString() {
        synchronized (this) {
            return "[" + highQueue + "/" + lowQueue + "]";
        }
    }
}
