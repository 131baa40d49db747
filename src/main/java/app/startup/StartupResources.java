package app.startup;

import com.alvoro.background.changer.remover.autobackground.changer.R;

public final class StartupResources {

  // String resource whose value marks initializer entries in the provider metadata
  public static final int androidx_startup = R.string.androidx_startup;
}
