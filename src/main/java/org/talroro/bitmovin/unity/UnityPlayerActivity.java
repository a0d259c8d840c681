/*
 * Hosts a UnityPlayer view and forwards lifecycle, input, memory, focus and configuration events
 * to it. onCreate sets up SessionManager, rewrites one intent extra through processIntentExtra,
 * creates the player with this activity as its lifecycle listener and then calls
 * SessionManager.onStart. SessionManager.onLaunch is called from onResume. The player's quit
 * callback kills the process, and its unload callback moves the task to the background.
 */
package org.talroro.bitmovin.unity;

import app.callback.SessionCallback;

import app.session.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import decoder.StringDecoder;

// Activity hosting the Unity player.
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer unityPlayer;

    /**
     * Subclass hook; by default it returns the extra unchanged, including null when the extra is
     * absent.
     */
    protected String processIntentExtra(String str) {
        return str;
    }

    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only ACTION_MULTIPLE events are injected here; other key events take the normal path
        // into onKeyDown and onKeyUp.
        if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            UnityPlayer player = this.unityPlayer;
            if (player != null) {
                return player.injectEvent(keyEvent);
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        UnityPlayer player = this.unityPlayer;
        if (player != null) {
            player.configurationChanged(configuration);
        }
    }

    protected void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        super.onCreate(bundle);

        // Finish when brought to the front on top of an existing task
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            // Returning here leaves unityPlayer null and skips all SessionManager setup; the
            // null-checking callbacks then leave the player alone.
            return;
        }

        SessionManager.getInstance().init(this, new SessionCallback());

        Intent intent = getIntent();
        // The extra is read, passed through the hook and stored back under the same key, so later
        // getIntent readers see the processed value.
        String processedStr = processIntentExtra(intent.getStringExtra(StringDecoder.StringDecryptor.decrypt("","")));
        getIntent().putExtra(StringDecoder.StringDecryptor.decrypt("",""), processedStr);

        // The second argument registers this activity for the onUnityPlayerQuitted and
        // onUnityPlayerUnloaded callbacks.
        this.unityPlayer = new UnityPlayer(this, this);
        setContentView(this.unityPlayer);
        this.unityPlayer.requestFocus();

        SessionManager.getInstance().onStart(this);
    }

    protected void onDestroy() {
        // If destroy throws, quit is attempted as a fallback; exceptions from it and from
        // super.onDestroy are swallowed.
        try {
            UnityPlayer player = this.unityPlayer;
            if (player != null) {
                try {
                    player.destroy();
                } catch (Exception ignored) {
                    try {
                        this.unityPlayer.quit();
                    } catch (Exception ignoredQuit) {
                    }
                }
            }
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // The return value reports whether the player consumed the event; these handlers assume
        // onCreate created the player.
        return this.unityPlayer.injectEvent(motionEvent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    public void onLowMemory() {
        super.onLowMemory();
        UnityPlayer player = this.unityPlayer;
        if (player != null) {
            player.lowMemory();
        }
    }

    protected void onNewIntent(Intent intent) {
        // Storing the new intent first keeps getIntent consistent with what the player receives.
        setIntent(intent);
        UnityPlayer player = this.unityPlayer;
        if (player != null) {
            player.newIntent(intent);
        }
    }

    protected void onPause() {
        super.onPause();
        UnityPlayer player = this.unityPlayer;
        if (player != null) {
            player.pause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
        UnityPlayer player = this.unityPlayer;
        if (player != null) {
            player.resume();
        }
        // Called on every resume, after the player has resumed.
        SessionManager.getInstance().onLaunch(this);
    }

    protected void onStart() {
        // onStart and onStop do not touch the player; it is resumed and paused only through
        // onResume and onPause.
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.unityPlayer.injectEvent(motionEvent);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only RUNNING_CRITICAL is passed to the player as lowMemory; other trim levels only reach
        // the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            UnityPlayer player = this.unityPlayer;
            if (player != null) {
                player.lowMemory();
            }
        }
    }

    public void onUnityPlayerQuitted() {
        // A player quit ends the whole process, not just this activity.
        Process.killProcess(Process.myPid());
    }

    public void onUnityPlayerUnloaded() {
        // After an unload the task goes to the background while the activity stays alive.
        moveTaskToBack(true);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnityPlayer player = this.unityPlayer;
        if (player != null) {
            player.windowFocusChanged(hasFocus);
        }
    }
}
