package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language to a context's resources. The application applies the default
 * language at start; activities apply the current one again, since their configuration may come
 * from the system.
 */
public class LanguageUtils {

	public static final String DEFAULT_LANGUAGE = "en";

	/** The language applied last. */
	public static String CURRENT_LANGUAGE = DEFAULT_LANGUAGE;

	public static void applyLanguage(Context context, String language) {
		if (context == null || language == null || language.isEmpty()) {
			return;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		CURRENT_LANGUAGE = language;
	}
}
