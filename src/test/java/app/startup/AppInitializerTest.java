/*
 * Tests AppInitializer's component discovery and dependency order. Initializers named in a
 * registered InitializationProvider's metadata are created after their dependencies, each at most
 * once, and later calls return the stored value. Entries with another metadata value are skipped,
 * and a dependency cycle fails with StartupException. The static created list records each create
 * call in order.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInitializerTest {

  /**
   * Static so that initializers created by AppInitializer itself can report into it; setUp clears
   * it before each test.
   */
  static final List<String> created = new ArrayList<>();

  /**
   * Records and returns its simple class name, so each subclass logs and returns its own name,
   * such as "First".
   */
  public static class Base implements Initializer<String> {
    @Override public String create(Context context) {
      created.add(getClass().getSimpleName());
      return getClass().getSimpleName();
    }

    @Override public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.emptyList();
    }
  }

  public static class First extends Base {
    @Override public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.singletonList(Base.class);
    }
  }

  /**
   * Second depends on Base both directly and through First, so Base is reached twice and must
   * still be created once.
   */
  public static class Second extends Base {
    @Override public List<Class<? extends Initializer<?>>> dependencies() {
      return Arrays.asList(Base.class, First.class);
    }
  }

  /**
   * Ping and Pong depend on each other, forming a cycle.
   */
  public static class Ping extends Base {
    @Override public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.singletonList(Pong.class);
    }
  }

  public static class Pong extends Base {
    @Override public List<Class<? extends Initializer<?>>> dependencies() {
      return Collections.singletonList(Ping.class);
    }
  }

  private Context context;

  @Before
  public void setUp() {
    created.clear();
    // Resetting the singleton means no component created by an earlier test is still stored.
    AppInitializer.sInstance = null;
    context = RuntimeEnvironment.getApplication();
  }

  /**
   * Registers an InitializationProvider for this package with the given metadata, under the
   * authority of the package name plus ".androidx-startup", so discoverComponents can find it
   * through the package manager.
   */
  private void registerProvider(Bundle metadata) {
    ProviderInfo info = new ProviderInfo();
    info.packageName = context.getPackageName();
    info.name = InitializationProvider.class.getName();
    info.authority = context.getPackageName() + ".androidx-startup";
    info.metaData = metadata;
    shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
  }

  @Test
  public void discoverComponentsCreatesDependenciesFirstAndOnce() {
    Bundle metadata = new Bundle();
    // Each initializer is keyed by its class name with "androidx.startup" as the value; Second is
    // put before First to show that order comes from dependencies.
    metadata.putString(Second.class.getName(), "androidx.startup");
    metadata.putString(First.class.getName(), "androidx.startup");
    registerProvider(metadata);

    AppInitializer.getInstance(context).discoverComponents();

    // Base, then First, then Second: dependencies come first, and Base is created once although
    // two initializers need it.
    assertEquals(Arrays.asList("Base", "First", "Second"), created);
    // Asking again returns the stored "Second" without calling create, so the list stays at 3.
    assertEquals("Second", AppInitializer.getInstance(context).initializeComponent(Second.class));
    assertEquals(3, created.size());
  }

  @Test
  public void metadataKeyWithAnotherValueIsSkipped() {
    Bundle metadata = new Bundle();
    // The key names a real initializer, but a value other than "androidx.startup" keeps it from
    // being created.
    metadata.putString(First.class.getName(), "something.else");
    registerProvider(metadata);

    AppInitializer.getInstance(context).discoverComponents();

    assertTrue(created.isEmpty());
  }

  @Test
  public void dependencyCycleEndsInStartupException() {
    AppInitializer initializer = AppInitializer.getInstance(context);
    // Ping needs Pong, which needs Ping again; initializing throws StartupException before any
    // create runs.
    assertThrows(StartupException.class, () -> initializer.initializeComponent(Ping.class));
    assertTrue(created.isEmpty());
  }
}
