package cat.aat.crowncapssoccer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
