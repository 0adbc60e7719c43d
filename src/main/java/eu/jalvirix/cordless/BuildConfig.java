package eu.jalvirix.cordless;

public final class BuildConfig {
}
