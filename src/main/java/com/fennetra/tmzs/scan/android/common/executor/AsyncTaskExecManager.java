package com.fennetra.tmzs.scan.android.common.executor;

import com.fennetra.tmzs.scan.android.common.PlatformSupportManager;

/**
 * Public accessor for the platform support-specific implementation of
 * {@link AsyncTaskExecInterface}.
 * 
 */
public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {

  /**
   * Gives the superclass the interface type and a DefaultAsyncTaskExecInterface instance.
   */
  public AsyncTaskExecManager() {
    super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
  }

}
