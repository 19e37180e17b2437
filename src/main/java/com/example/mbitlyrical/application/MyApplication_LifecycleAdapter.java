/*
 * Passes lifecycle events from the observed owner to MyApplication. Only ON_START does anything,
 * and it calls onMoveToForeground. ON_ANY dispatches and every other event return without effect.
 */
package com.example.mbitlyrical.application;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
  public final MyApplication application;

  public MyApplication_LifecycleAdapter(MyApplication application) {
    this.application = application;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // When a logger is given, it decides by method name and call type 1 whether
      // onMoveToForeground runs for this dispatch.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        application.onMoveToForeground();
      }
      return;
    }
  }
}
