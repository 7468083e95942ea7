/*
 * Starts each AsyncTask on AsyncTask.THREAD_POOL_EXECUTOR with its arguments, so tasks can run
 * side by side instead of queuing one after another.
 */
package com.fennetra.tmzs.scan.android.common.executor;

import android.os.AsyncTask;

/**
 * Runs the task on the pool executor, so tasks do not wait for each other.
 */
public final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

  @Override
  public <T> void execute(AsyncTask<T,?,?> task, T... args) {
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
  }

}
