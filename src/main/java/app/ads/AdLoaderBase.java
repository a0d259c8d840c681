/*
 * Base for ad-format loaders, holding a show counter persisted in SecurePrefs under the key from
 * getAdUnitId and checked against a limit. Subclasses add to the counter when an ad closes and
 * consult isLimitReached in isReady.
 */
package app.ads;

import app.model.ModelListener;
import core.StringDecryptor;
import app.util.Logger;
import app.util.SecurePrefs;

import android.app.Activity;

public abstract class AdLoaderBase {

    protected ModelListener listener;
    protected int count = 0;
    private int limit;

    public AdLoaderBase(ModelListener listener) {
        this.listener = listener;
        // This runs before subclass fields are initialized, so getAdUnitId must not depend on
        // them.
        count = readStoredCount();
    }

    private int readStoredCount() {
        return SecurePrefs.getInt(getAdUnitId(), 0);
    }

    abstract String getAdUnitId();

    public void incrementCount() {
        count++;
        SecurePrefs.putInt(getAdUnitId(), count);
    }

    public abstract boolean isReady();

    // A limit of -1 means the count is never limited
    public boolean isLimitReached() {
        // limit stays 0 until setLimit runs, so any count counts as reached; for example, limit 3
        // and count 3 gives true.
        boolean reached = (count >= limit && limit != -1);
        Logger.debug(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + getName() + StringDecryptor.decrypt("", "") + reached + StringDecryptor.decrypt("", "") + count + StringDecryptor.decrypt("", "") + limit);
        return reached;
    }

    public void setLimit(int maxLimit) {
        this.limit = maxLimit;
    }

    public abstract String getName();

    public abstract void show(Activity activity, String placement);

}
