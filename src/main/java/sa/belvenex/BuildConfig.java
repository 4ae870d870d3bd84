package sa.belvenex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
