package env;

import android.text.TextUtils;

import app.ads2.Session;
import app.session.SessionManager;

import com.zenvirex.force.android.BuildConfig;

/**
 * Build and variant checks. Each one reads state the app already holds:
 * - isLocalFlagSet / matchesExpected: SessionManager.matchesFlavor(), the flavor the game set
 *   through configure() against the MAX flavor (true while the game has set none in this build).
 * - matchesFlag: the game set a flavor, and it is not the MAX one.
 * - matchesPrimary: the game set no flavor, and the MAX flavor is not the empty one.
 * - isReleaseVariant: the game's debug switch (SessionManager.setDebug), negated.
 * - checkBuildType: BuildConfig.DEBUG, negated (release build).
 * - isFirstSession: not app.ads2.Session.isFirstLaunch(), which is set once the app has come back to
 *   the foreground (a later session).
 * - getTokenName / getDefaultValue: the identity the game set through SessionManager.setIdentity
 *   (app id / app path).
 */
public class EnvironmentChecks {

    public static boolean isLocalFlagSet() {
        return SessionManager.getInstance().matchesFlavor();
    }

    public static boolean matchesFlag() {
        return !SessionManager.getInstance().matchesFlavor()
                && !TextUtils.isEmpty(SessionManager.getInstance().getFlavor());
    }

    public static boolean matchesPrimary() {
        return !SessionManager.getInstance().matchesFlavor()
                && TextUtils.isEmpty(SessionManager.getInstance().getFlavor());
    }

    public static boolean matchesExpected() {
        return SessionManager.getInstance().matchesFlavor();
    }

    public static boolean isReleaseVariant() {
        return !SessionManager.getInstance().isDebug();
    }

    public static boolean checkBuildType() {
        return !BuildConfig.DEBUG;
    }

    public static boolean isFirstSession() {
        return !Session.isFirstLaunch();
    }

    public static String getTokenName() {
        return SessionManager.getInstance().getAppId();
    }

    public static String getDefaultValue() {
        return SessionManager.getInstance().getAppPath();
    }
}
