/*
 * Process-wide singleton that stores session values (activity, listener, app id and path, flavor,
 * debug flag, extra object) and turns activity lifecycle callbacks into ActivityHandler calls and
 * analytics events. Each lifecycle method builds a fresh ActivityHandler. onCreate, onPause,
 * onStop, onDestroy and onFinish each forward to one handler method, while onStart, onLaunch and
 * init send a simple analytics event. Run init before relying on getActivity or getListener: until
 * then the activity is null and the listener is a stub.
 */
package app.session;

import android.app.Activity;
import android.text.TextUtils;

import text.StubStringMatcher;

import events.EventParams;

import analytics2.AnalyticsTracker;

import core.StringDecryptor;

public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private Activity activity;
    private text.StringMatcher listener;
    private Object extra;
    private String appId;
    private String appPath;
    private boolean debug;
    private String flavor;
    private EventParams lifecycle;
    private text.TextSettings pageHandler;

    /**
     * These defaults keep the string getters, listener, lifecycle and page handler from returning
     * null; only activity and extra start null.
     */
    private SessionManager() {
        this.listener = new StubStringMatcher();
        this.lifecycle = new EventParams();
        this.pageHandler = new text.TextSettings();
        this.appId = "";
        this.appPath = "";
        this.debug = false;
        this.flavor = "";
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public text.TextSettings getPageHandler() {
        return pageHandler;
    }

    public void setExtra(Object o) {
        extra = o;
    }

    public boolean isDebug() {
        return debug;
    }

    public void onCreate(Activity a){
        new ActivityHandler().onActivityCreate(a);
    }

    public String getAppId(){
        return appId;
    }

    public void onStart(Activity a){
        AnalyticsTracker.getInstance().trackSimpleEvent(StringDecryptor.decrypt("", ""));
    }

    public void onPause(Activity a){
        new ActivityHandler().onActivityDestroy(a);
    }

    public void onStop(Activity a){
        // onStop goes to ActivityHandler.onForeground, which acts only when a single activity is
        // on the stack.
        new ActivityHandler().onForeground(a);
    }

    public void onDestroy(Activity a){
        new ActivityHandler().onBackground(a);
    }

    public String getAppPath(){
        return appPath;
    }

    public void onFinish(Activity a){
        new ActivityHandler().initSdks(a);
    }

    public EventParams getLifecycle() {
        return lifecycle;
    }

    public text.StringMatcher getListener() {
        return listener;
    }

    public void onLaunch(Activity a){
        AnalyticsTracker.getInstance().trackSimpleEvent(StringDecryptor.decrypt("", ""));
        adbanner.AdBanner.bindActivity(a);
    }

    public void setIdentity(String id, String path) {
        appId = id;
        appPath = path;
    }

    /**
     * gate is tracked with iv and secondary with secret. A call is skipped if the flavor matches
     * neither branch or if its decrypted key is empty.
     */
    public void configure(String flavor, String secret, String iv, int mode){
        this.flavor = flavor;
        // Event keys depend on the flavor; unknown flavors report nothing.
        String gate = "";
        String secondary = "";

        if(TextUtils.equals(StringDecryptor.decrypt("", ""), flavor)) {
            gate = StringDecryptor.decrypt("", "");
            secondary = StringDecryptor.decrypt("", "");
        } else if(TextUtils.equals(StringDecryptor.decrypt("", ""), flavor)) {
            gate = StringDecryptor.decrypt("", "");
            secondary = StringDecryptor.decrypt("", "");
        }
        if(!TextUtils.isEmpty(gate)) {
            AnalyticsTracker.getInstance().trackGatedEvent(gate, iv);
        }
        if(!TextUtils.isEmpty(secondary)) {
            AnalyticsTracker.getInstance().trackGatedEvent(secondary, secret);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getFlavor() {
        return flavor;
    }

    public boolean matchesFlavor(){
        return TextUtils.equals(StringDecryptor.decrypt("", ""), flavor);
    }

    public Object getExtra() {
        return extra;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The analytics event is sent before the listener and activity are stored, so it runs even
     * when l is null.
     */
    public void init(Activity a, text.StringMatcher l) {
        AnalyticsTracker.getInstance().trackSimpleEvent(StringDecryptor.decrypt("", ""));
        this.listener = l;
        this.activity = a;
    }

    public void setActivity(Activity a) {
        activity = a;
    }
}
