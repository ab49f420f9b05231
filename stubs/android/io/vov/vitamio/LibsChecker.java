// Stand-in for Vitamio's io.vov.vitamio.LibsChecker (Vitamio is not served by any repository).
// Vitamio checked for its native decoder libraries; this MediaPlayer uses the framework's player, which is always there.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
