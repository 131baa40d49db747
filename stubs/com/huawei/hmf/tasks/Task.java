package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for Huawei's task: runs its work at once and hands the result, or the exception, to
 * the listeners from the main looper. A listener added after that is called at once.
 */
public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /**
     * The work runs inside this constructor on the caller's thread, unlike Huawei's tasks, which
     * complete asynchronously.
     */
    public Task(Callable<T> work) {
        try {
            result = work.call();
        } catch (Exception e) {
            exception = e;
        }
        new Handler(Looper.getMainLooper()).post(this::finish);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        whenComplete(() -> {
            if (exception == null) listener.onSuccess(result);
        });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) listener.onFailure(exception);
        });
        return this;
    }

    private void whenComplete(Runnable call) {
        if (complete) call.run();
        else waiting.add(call);
    }

    private void finish() {
        complete = true;
        for (Runnable call : waiting) call.run();
        waiting.clear();
    }
}
