package com.fennetra.tmzs.scan.android.common.executor;

import android.os.AsyncTask;

/**
 * Built-in AsyncTask executors have some quirks. This is a simple interface that will allow a
 * platform-specific implementation to fix up those quirks.
 * 
 */
public interface AsyncTaskExecInterface {

  <T>void execute(AsyncTask<T, ?, ?> task, T... args);

}
