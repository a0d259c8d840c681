package adbanner;

import app.util.AppContextHolder;
import app.util.DeviceUtils;

import com.applovin.impl.mediation.v.TouchForwardingLayout;
import com.applovin.impl.mediation.v.SinglePointerLayout;
import com.applovin.impl.mediation.v.OverlayItemView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the touch-forwarding overlay over the game view: one TouchForwardingLayout laid over the game view and
 * forwarding every touch to it, holding one SinglePointerLayout (with its OverlayItemView) per item id.
 */
public class AdBannerManager {

    private static AdBannerManager instance;

    private final Map<Integer, SinglePointerLayout> items = new HashMap<>();
    private TouchForwardingLayout overlay;
    private boolean blocked = false;

    public static AdBannerManager getInstance() {
        if (instance == null) {
            synchronized (AdBannerManager.class) {
                if (instance == null) instance = new AdBannerManager();
            }
        }
        return instance;
    }

    // Installs the overlay over the activity's game view (once per activity) and moves the items into it.
    public void attachActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (overlay != null && overlay.getParent() == content) {
            return;
        }
        View game = content.getChildAt(0);
        overlay = new TouchForwardingLayout(activity, game instanceof FrameLayout ? (FrameLayout) game : null);
        // The overlay takes the whole gesture, so the game view gets each touch once, through the overlay.
        overlay.setClickable(true);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (SinglePointerLayout item : items.values()) {
            addToOverlay(item);
        }
    }

    // Adds item id, or brings it into the current overlay. Views change on the main thread.
    public void loadConfig(final int id, String name, String params) {
        DeviceUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SinglePointerLayout item = items.get(id);
                if (item == null) {
                    Context context = overlay != null
                            ? overlay.getContext() : AppContextHolder.getInstance().getContext();
                    item = new SinglePointerLayout(context);
                    item.addView(new OverlayItemView(context), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    item.setBlocked(blocked);
                    items.put(id, item);
                }
                if (overlay != null) {
                    addToOverlay(item);
                }
            }
        });
    }

    private void addToOverlay(SinglePointerLayout item) {
        if (item.getParent() == overlay) {
            return;
        }
        if (item.getParent() != null) {
            ((ViewGroup) item.getParent()).removeView(item);
        }
        overlay.addView(item, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // App in the background: the items' touches are blocked.
    public void pause() {
        blocked = true;
        for (SinglePointerLayout item : items.values()) {
            item.setBlocked(true);
        }
    }

    // App in the foreground again: the items' touches are unblocked.
    public void resume() {
        blocked = false;
        for (SinglePointerLayout item : items.values()) {
            item.setBlocked(false);
        }
    }
}
