package galritix.appli;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
