/*
 * Maps the device's default language to one of a fixed list of nine language codes, falling back
 * to "en".
 */
package com.tallano.clinic;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleManager {
	
	private static final List<String> SUPPORTEDLANGUAGES;

	static{
		SUPPORTEDLANGUAGES = new ArrayList<String>();
		SUPPORTEDLANGUAGES.add("en");
		SUPPORTEDLANGUAGES.add("de");
		SUPPORTEDLANGUAGES.add("es");
		SUPPORTEDLANGUAGES.add("fr");
		SUPPORTEDLANGUAGES.add("it");
		SUPPORTEDLANGUAGES.add("ru");
		SUPPORTEDLANGUAGES.add("zh");
		SUPPORTEDLANGUAGES.add("ja");
		SUPPORTEDLANGUAGES.add("ko");
	}

	/**
	 * get a supported locale
	 * 
	 * @return en by default
	 */
	public static String getLocale() {
		String result = "en";
		final Locale locale = Locale.getDefault();
		if (locale != null) {
			// Only the language part counts, so German in Austria gives "de".
			final String language = locale.getLanguage();
			if (language != null && language.length() > 0) {
				// An unlisted language, such as "pt", keeps the "en" default.
				if (SUPPORTEDLANGUAGES.contains(language)) {
					result = language;
				}
			}
		}
		return result;
	}
}
