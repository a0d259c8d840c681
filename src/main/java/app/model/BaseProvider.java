/*
 * Defines the shared base for an ad back end: subclasses implement loading, showing and state
 * checks, while this class routes ad events to app code. Each of four ModelListener objects
 * forwards every event to the delegate registered through its matching setter, and writes a debug
 * line on errors and clicks. An onFinish that arrives while no delegate is set is parked in that
 * channel's pending toggle and replayed once when the setter is next called. The providers map
 * holds adapters that attachActivity updates together, and retryTask calls reconnect when run.
 */
package app.model;

import app.util.AppContextHolder;
import app.util.Logger;
import config.ConfigToggle;
import adapter.BaseAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import decoder.StringDecoder;

public abstract class BaseProvider {
    protected int initAttempts;

    /**
     * Adapters keyed by string, filled by subclasses; the reference is final but the contents are
     * not, and null values are tolerated because attachActivity skips them.
     */
    protected final Map<String, BaseAdapter> providers = new HashMap<>();

    /**
     * Target of secondListener; until setSecondDelegate runs, events other than onFinish reach no
     * app code.
     */
    private ModelListener secondDelegate;
    /**
     * Holds at most one finish event for the second channel; a later onFinish with no delegate
     * replaces it, so only the newest item is replayed.
     */
    private ConfigToggle pendingSecond = null;

    /**
     * The same delegate and pending pair is repeated for the first, third and fourth channels,
     * each fed only by its own listener.
     */
    private ModelListener firstDelegate;
    private ConfigToggle pendingFirst = null;

    private ModelListener thirdDelegate;
    private ConfigToggle pendingThird = null;

    private ModelListener fourthDelegate;
    private ConfigToggle pendingFourth = null;

    public abstract void handleCode(int code);

    public abstract void renderAt(Activity activity, int x, int y, int z);

    public abstract void loadPlacement(Activity activity, String placementId);

    public abstract void onReceiveExtras(Bundle extras, Map<String, String> stringMap);

    /**
     * Empty by default, so subclasses override it only if they react when the app comes to the
     * foreground.
     */
    public void onForeground() {
    }

    public abstract void reconnect();

    public abstract void showPlacement(Activity activity, String placementId);

    public abstract boolean isReady();

    public abstract void showMediationDebugger();

    public abstract boolean isShowing();

    public abstract boolean isSupported();

    public abstract void preparePlacement(Activity activity, String placementId);

    public abstract boolean isLoaded();

    /**
     * Channel listener: each callback checks firstDelegate at call time, so a delegate set or
     * cleared later takes effect on the next event without re-registering.
     */
    protected final ModelListener firstListener = new ModelListener() {
        @Override
        public void onError(int code, String message) {
            if (firstDelegate != null) {
                firstDelegate.onError(code, message);
            }
            // The log line is written even when no delegate is attached, so errors still appear in
            // debug output.
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg + code + "  " + message);
        }

        @Override
        public void onShow(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onShow(adItem);
            }
        }

        @Override
        public void onClose(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onClose(adItem);
            }
        }

        @Override
        public void onClick(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onClick(adItem);
            }
            // Clicks are logged with the tag alone and carry no item details.
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg);
        }

        @Override
        public void onReady(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onReady(adItem);
            }
        }

        @Override
        public void onComplete(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onComplete(adItem);
            }
        }

        @Override
        public void onSkip(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onSkip(adItem);
            }
        }

        @Override
        public void onFinish(AdItem adItem) {
            // onFinish is the only event kept while no delegate is set; show, close, click and the
            // rest are dropped.
            if (firstDelegate != null) {
                firstDelegate.onFinish(adItem);
            } else {
                // Example: onFinish(itemA) then onFinish(itemB) with no delegate leaves only itemB
                // pending, and a later setFirstDelegate(L) calls L.onFinish(itemB) once.
                pendingFirst = new ConfigToggle(true, adItem);
            }
        }

        @Override
        public void onLoad(AdItem adItem) {
            if (firstDelegate != null) {
                firstDelegate.onLoad(adItem);
            }
        }
    };

    /**
     * Registers the first channel's delegate and replays a parked finish to it straight away, so
     * the listener must be non-null whenever a finish may be pending.
     */
    public void setFirstDelegate(ModelListener listener) {
        firstDelegate = listener;
        if (pendingFirst != null && pendingFirst.isEnabled()) {
            firstDelegate.onFinish(pendingFirst.getAdItem());
            // Disabling and clearing the toggle means a second call to this setter finds nothing
            // to replay, so one finish is never delivered twice.
            pendingFirst.setEnabled(false);
            pendingFirst = null;
        }
    }

    /**
     * Second channel listener; it behaves like firstListener but reads secondDelegate and parks
     * finishes in pendingSecond.
     */
    protected final ModelListener secondListener = new ModelListener() {
        @Override
        public void onError(int code, String message) {
            if (secondDelegate != null) {
                secondDelegate.onError(code, message);
            }
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg + code + "  " + message);
        }

        @Override
        public void onShow(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onShow(adItem);
            }
        }

        @Override
        public void onClose(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onClose(adItem);
            }
        }

        @Override
        public void onClick(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onClick(adItem);
            }
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg);
        }

        @Override
        public void onReady(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onReady(adItem);
            }
        }

        @Override
        public void onComplete(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onComplete(adItem);
            }
        }

        @Override
        public void onSkip(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onSkip(adItem);
            }
        }

        @Override
        public void onFinish(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onFinish(adItem);
            } else {
                pendingSecond = new ConfigToggle(true, adItem);
            }
        }

        @Override
        public void onLoad(AdItem adItem) {
            if (secondDelegate != null) {
                secondDelegate.onLoad(adItem);
            }
        }
    };

    /**
     * Same replay rule as setFirstDelegate: any pending second-channel finish goes to this
     * delegate once, then is discarded.
     */
    public void setSecondDelegate(ModelListener delegate) {
        this.secondDelegate = delegate;
        if (pendingSecond != null && pendingSecond.isEnabled()) {
            secondDelegate.onFinish(pendingSecond.getAdItem());
            pendingSecond.setEnabled(false);
            pendingSecond = null;
        }
    }

    /**
     * Registers the fourth channel delegate and replays a finish that was parked in pendingFourth,
     * at most once.
     */
    public void setFourthDelegate(ModelListener listener) {
        fourthDelegate = listener;
        if (pendingFourth != null && pendingFourth.isEnabled()) {
            fourthDelegate.onFinish(pendingFourth.getAdItem());
            pendingFourth.setEnabled(false);
            pendingFourth = null;
        }
    }

    /**
     * Fourth channel listener, forwarding to fourthDelegate and parking unclaimed finishes in
     * pendingFourth.
     */
    protected final ModelListener fourthListener = new ModelListener() {
        @Override
        public void onError(int code, String message) {
            if (fourthDelegate != null) {
                fourthDelegate.onError(code, message);
            }
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg + code + "  " + message);
        }

        @Override
        public void onShow(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onShow(adItem);
            }
        }

        @Override
        public void onClose(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onClose(adItem);
            }
        }

        @Override
        public void onClick(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onClick(adItem);
            }
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg);
        }

        @Override
        public void onReady(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onReady(adItem);
            }
        }

        @Override
        public void onComplete(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onComplete(adItem);
            }
        }

        @Override
        public void onSkip(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onSkip(adItem);
            }
        }

        @Override
        public void onFinish(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onFinish(adItem);
            } else {
                pendingFourth = new ConfigToggle(true, adItem);
            }
        }

        @Override
        public void onLoad(AdItem adItem) {
            if (fourthDelegate != null) {
                fourthDelegate.onLoad(adItem);
            }
        }
    };

    /**
     * Registers the third channel delegate and replays a parked finish once, as the other setters
     * do.
     */
    public void setThirdDelegate(ModelListener listener) {
        thirdDelegate = listener;
        if (pendingThird != null && pendingThird.isEnabled()) {
            thirdDelegate.onFinish(pendingThird.getAdItem());
            pendingThird.setEnabled(false);
            pendingThird = null;
        }
    }

    /**
     * Third channel listener; only its error log differs from the others.
     */
    protected final ModelListener thirdListener = new ModelListener() {
        @Override
        public void onError(int code, String message) {
            if (thirdDelegate != null) {
                thirdDelegate.onError(code, message);
            }
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            // Code and message are joined with a second decoded separator here, where the other
            // channels use a literal two spaces.
            String msg2 = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg + code + msg2 + message);
        }

        @Override
        public void onShow(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onShow(adItem);
            }
        }

        @Override
        public void onClose(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onClose(adItem);
            }
        }

        @Override
        public void onClick(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onClick(adItem);
            }
            String msg = StringDecoder.StringDecryptor.decrypt("", "");
            Logger.debug(getTag(), msg);
        }

        @Override
        public void onReady(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onReady(adItem);
            }
        }

        @Override
        public void onComplete(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onComplete(adItem);
            }
        }

        @Override
        public void onSkip(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onSkip(adItem);
            }
        }

        @Override
        public void onFinish(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onFinish(adItem);
            } else {
                pendingThird = new ConfigToggle(true, adItem);
            }
        }

        @Override
        public void onLoad(AdItem adItem) {
            if (thirdDelegate != null) {
                thirdDelegate.onLoad(adItem);
            }
        }
    };

    /**
     * Supplies the log tag that every listener in this class uses for its debug lines.
     */
    public abstract String getTag();

    /**
     * Walks the keys and looks each one up, passing the activity to every non-null adapter; an
     * empty map makes this a no-op.
     */
    public void attachActivity(Activity activity) {
        for (String key : providers.keySet()) {
            BaseAdapter interstitialAd = providers.get(key);
            if (interstitialAd != null) {
                interstitialAd.attachActivity(activity);
            }
        }
    }

    /**
     * Context comes from the app-wide holder rather than from any activity, so it is available
     * before attachActivity has been called.
     */
    public Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    /**
     * One fixed Runnable per provider, so the same object can be scheduled and later removed by
     * reference; each run calls reconnect.
     */
    public final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };
}
