// Stand-in for the Unity player (com.unity3d.player), which this build cannot have: the Unity engine
// and the game are not part of this tree. It is the view the activities show and forward their
// lifecycle and input to; it keeps that state where a caller can read it, and quit() tells the
// lifecycle listener the player has quit, as the real player does.
// For tests: UnitySendMessage records every message in sentMessages ({gameObject, method, message}),
// since there is no game here to receive it.
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    // Messages handed to the game, in order: {gameObject, method, message}. For tests.
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    private final IUnityPlayerLifecycleEvents lifecycleEvents;

    public boolean started;
    public boolean paused;
    public boolean destroyed;
    public boolean quitted;
    public boolean windowFocused;
    public int lowMemoryCount;
    public Configuration lastConfiguration;
    public Intent lastIntent;
    public InputEvent lastEvent;
    public int injectedEventCount;

    public UnityPlayer(Context context) {
        this(context, null);
    }

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        this.lifecycleEvents = lifecycleEvents;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }

    // The player takes input until it is destroyed.
    public boolean injectEvent(KeyEvent event) {
        return take(event);
    }

    public boolean injectEvent(MotionEvent event) {
        return take(event);
    }

    private boolean take(InputEvent event) {
        if (destroyed) {
            return false;
        }
        lastEvent = event;
        injectedEventCount++;
        return true;
    }

    public void configurationChanged(Configuration configuration) {
        lastConfiguration = configuration;
    }

    public void destroy() {
        destroyed = true;
        started = false;
    }

    public void quit() {
        destroyed = true;
        quitted = true;
        if (lifecycleEvents != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lifecycleEvents.onUnityPlayerQuitted();
                }
            });
        }
    }

    public void lowMemory() {
        lowMemoryCount++;
    }

    public void newIntent(Intent intent) {
        lastIntent = intent;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }
}
