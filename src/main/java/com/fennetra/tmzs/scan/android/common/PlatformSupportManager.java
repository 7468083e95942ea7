/*
 * Keeps the default implementation of T passed to the constructor in a private final field, set
 * once. The managedInterface argument is accepted but not stored.
 */
package com.fennetra.tmzs.scan.android.common;

/**
 * Holds the implementation of an interface that suits the platform; only the default one exists.
 * 
 * @param <T> the interface which specialized implementations will implement.
 */
public abstract class PlatformSupportManager<T> {

  private final T defaultImplementation;

  protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
    this.defaultImplementation = defaultImplementation;
  }

}
