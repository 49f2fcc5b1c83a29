/*
 * Continuation that ignores the finished task and returns a task that completes when every task in
 * the stored collection has finished.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;

final class WhenAllContinuation implements Continuation {
    final Collection tasks;

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        ArrayList arrayList = new ArrayList();
        // The collection is copied when then runs, so changes to it after that point do not affect
        // the returned task.
        arrayList.addAll(tasks);
        return Tasks.whenAll(arrayList);
    }

    WhenAllContinuation(Collection collection) {
        this.tasks = collection;
    }
}
