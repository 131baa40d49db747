/*
 * Runs startup initializers. discoverComponents reads the metadata of the app's
 * InitializationProvider, and each key whose value equals the androidx_startup string and names an
 * Initializer class goes through doInitialize, which creates that component's dependencies
 * depth-first before the component itself. Results are cached in mInitialized, so a component is
 * created once per AppInitializer, and a per-chain initializing set detects dependency cycles.
 * getInstance hands out one shared instance, and sLock serializes both singleton creation and
 * every initialization.
 */
package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {

  /**
   * Guards singleton creation and every doInitialize call; Java monitors are reentrant, so the
   * recursive dependency calls can take the lock again.
   */
  public static final Object sLock = new Object();

  /**
   * Declared volatile so that the unlocked first check in getInstance sees a fully constructed
   * instance.
   */
  public static volatile AppInitializer sInstance;

  public final Context mContext;
  public final Set<Class<? extends Initializer<?>>> mDiscovered;
  /**
   * Maps each initializer class to the object its create returned; a key is present only after
   * creation succeeded.
   */
  public final Map<Class<?>, Object> mInitialized;

  public AppInitializer(Context context) {
    mContext = context.getApplicationContext();
    mDiscovered = new HashSet<>();
    mInitialized = new HashMap<>();
  }

  public static AppInitializer getInstance(
      Context context
  ) {
    // Double-checked locking: the outer check skips the lock once the instance is set, and the
    // inner one stops two threads that both saw null from creating two instances. The context
    // passed on later calls is ignored.
    if (sInstance == null) {
      synchronized (sLock) {
        if (sInstance == null) {
          sInstance = new AppInitializer(context);
        }
      }
    }
    return sInstance;
  }

  @SuppressWarnings("unchecked")
  public void discoverComponents() {
    try {
      Trace.beginSection("Startup");
      ComponentName provider =
          new ComponentName(mContext.getPackageName(), InitializationProvider.class.getName());
      ProviderInfo providerInfo =
          mContext.getPackageManager().getProviderInfo(provider, PackageManager.GET_META_DATA);
      Bundle metadata = providerInfo.metaData;
      String startup = mContext.getString(StartupResources.androidx_startup);
      if (metadata != null) {
        Class<Initializer> initializerClass = Initializer.class;
        Set<Class<?>> initializing = new HashSet<>();
        for (String key : metadata.keySet()) {
          String value = metadata.getString(key, null);
          // Only metadata entries whose value equals this string are treated as initializers; keys
          // with any other value, or with no string value, are skipped.
          if (startup.equals(value)) {
            // A key that names no loadable class throws ClassNotFoundException, which is rethrown
            // as StartupException; a loadable class that is not an Initializer is skipped without
            // error.
            Class<?> clazz = Class.forName(key);
            if (initializerClass.isAssignableFrom(clazz)) {
              mDiscovered.add((Class<? extends Initializer<?>>) clazz);
              doInitialize((Class<? extends Initializer<?>>) clazz, initializing);
            }
          }
        }
      }
    } catch (PackageManager.NameNotFoundException | ClassNotFoundException exception) {
      throw new StartupException(exception);
    } finally {
      Trace.endSection();
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T doInitialize(
      Class<? extends Initializer<?>> component,
      Set<Class<?>> initializing) {
    synchronized (sLock) {
      boolean isTracingEnabled = Trace.isEnabled();
      try {
        if (isTracingEnabled) {
          Trace.beginSection(component.getSimpleName());
        }
        // A component that is still being initialized further up the chain means a dependency cycle
        if (initializing.contains(component)) {
          String message = String.format(
              "Cannot initialize %s. Cycle detected.", component.getName()
          );
          throw new IllegalStateException(message);
        }
        Object result;
        if (!mInitialized.containsKey(component)) {
          initializing.add(component);
          try {
            Object instance = component.getDeclaredConstructor().newInstance();
            Initializer<?> initializer = (Initializer<?>) instance;
            List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
            if (!dependencies.isEmpty()) {
              for (Class<? extends Initializer<?>> clazz : dependencies) {
                if (!mInitialized.containsKey(clazz)) {
                  doInitialize(clazz, initializing);
                }
              }
            }
            result = initializer.create(mContext);
            initializing.remove(component);
            mInitialized.put(component, result);
          } catch (Throwable throwable) {
            throw new StartupException(throwable);
          }
        } else {
          result = mInitialized.get(component);
        }
        return (T) result;
      } finally {
        Trace.endSection();
      }
    }
  }

  public <T> T initializeComponent(
      Class<? extends Initializer<T>> component) {
    return doInitialize(component, new HashSet<>());
  }
}
