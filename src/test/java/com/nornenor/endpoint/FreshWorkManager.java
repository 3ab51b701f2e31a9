package com.nornenor.endpoint;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test host (a Robolectric plugin, listed in META-INF/services): Robolectric starts a new
 * Application for each test, but keeps WorkManager's process-wide instance from the first test
 * that started one, bound to that test's app and database. Dropping it before each app start lets
 * WorkManager start again from the app's own configuration (EndpointApp), as in a new process.
 */
public final class FreshWorkManager implements TestEnvironmentLifecyclePlugin {
  @Override
  public void onSetupApplicationState() {
    try {
      Class<?> workManager = Class.forName("androidx.work.impl.WorkManagerImpl", true,
          Thread.currentThread().getContextClassLoader());
      for (String instance : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
        Field field = workManager.getDeclaredField(instance);
        field.setAccessible(true);
        field.set(null, null);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
