package app.startup;

public final class StartupResources {

  // String resource whose value marks initializer entries in the provider metadata
  public static final int androidx_startup = 2131886111;
}
