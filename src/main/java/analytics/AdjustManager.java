/*
 * Wires the Adjust attribution SDK into the app's own analytics. start() tags every Adjust
 * callback with global parameters, sends the third-party-sharing options, builds a config with
 * deeplink, attribution and failure listeners, and only then initialises the SDK. The callbacks
 * forward Adjust data to AnalyticsTracker, EventBatcher, SessionManager and SecurePrefs. Two
 * values persist across runs in SecurePrefs and link the callbacks: the attribution delay written
 * by the attribution listener, which readAttribution() needs before it reports anything, and the
 * filtered attribution JSON.
 */
package analytics;

import app.util.JsonWriter;
import app.util.AppContextHolder;
import app.util.DeviceInfo;
import app.util.DeviceUtils;
import app.util.SecurePrefs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnSdkVersionReadListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;

import org.json.JSONObject;

import analytics2.AnalyticsTracker;
import analytics2.EventBatcher;
import app.session.SessionManager;
import env.EnvironmentChecks;
import strings.StringDecoder;

public class AdjustManager
{

	/**
	 * Reads the SDK version asynchronously and reports it through the tracker's gated-event call
	 * once Adjust answers.
	 */
	private void logSdkVersion() {
        Adjust.getSdkVersion(new OnSdkVersionReadListener() {
            @Override
            public void onSdkVersionRead(String sdkVersion) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
				tracker.trackGatedEvent(StringDecoder.decode("", ""), sdkVersion);
            }
        });
    }
	
	/**
	 * Does nothing on a null config. Otherwise it hands every deferred deeplink to the tracker,
	 * even a null one, and routes non-null links to the session's page handler.
	 */
	private void setDeeplinkListener(AdjustConfig config)
	{
		if (config == null)
		{			
			return;
		}
		
		config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() 
		{
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink)
			{
				AnalyticsTracker trk = AnalyticsTracker.getInstance();
                trk.trackDeeplink(deeplink);
				
				if (deeplink != null)
				{
					String deeplinkUrl = deeplink.toString();
					SessionManager.getInstance().getPageHandler().handleDeeplink(deeplinkUrl);
				}

                // Returning false tells Adjust not to open the link itself, so the page handler is
                // the only place the deeplink is acted on.
                return false;
            }
        });
	}
	
	/**
	 * Sends one fixed, decoded key/value pair to the tracker straight after SDK initialisation.
	 */
	private void reportSetupInfo()
	{			
		AnalyticsTracker trk = AnalyticsTracker.getInstance();
		String key = StringDecoder.decode("", "");	
		String val = StringDecoder.decode("", "");
		trk.sendStringPairEvent(key, val);
	}
	
		
	/**
	 * TextUtils.isEmpty is true for both null and "", so neither kind of value overwrites what is
	 * already stored.
	 */
	private static void saveString(String s)
	{
	    if (!TextUtils.isEmpty(s))
		{
		    SecurePrefs.putString(StringDecoder.decode("", ""), s);
		}
	}
	

	/**
	 * Registers the attribution-change callback. It builds an event from every attribution field
	 * plus the delay since registration, logs it, and persists a filtered copy.
	 */
	private void setAttributionListener(AdjustConfig config)
	{
		if (config == null)
		{			
			return;
		}

		// Captured when the listener is registered, which start() does before Adjust.initSdk. dt
		// therefore covers SDK start-up plus the network round trip.
		final long started = System.currentTimeMillis();

		config.setOnAttributionChangedListener(new OnAttributionChangedListener()
		{
			@Override
			public void onAttributionChanged(AdjustAttribution atrb)
			{
				if (atrb != null)
				{
					try
					{
						JSONObject event = new JSONObject();

						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.trackerName);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.trackerToken);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.adgroup);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.network);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.campaign);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.clickLabel);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.creative);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.costType);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.costCurrency);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.fbInstallReferrer);
						// costAmount is written as an object rather than a string, so a missing
						// amount is handed to JsonWriter as null instead of being converted to
						// text.
						JsonWriter.putObject(event, StringDecoder.decode("", ""), atrb.costAmount);

						// time between config setup and the attribution callback
						long dt = System.currentTimeMillis() - started;

						// Only a positive delay is persisted. readAttribution() treats a stored
						// value of 0 or less as no attribution yet and then sends nothing.
						if (dt > 0)
						{
							SecurePrefs.putLong(StringDecoder.decode("", ""), dt);
						}

						String key = StringDecoder.decode("", "");
						JsonWriter.putLong(event, key, dt);

						EventBatcher batch = EventBatcher.getInstance();		
						batch.logEvent(StringDecoder.decode("", ""), event);

						// A string saved earlier under the decoded key is forwarded only when
						// non-empty. On first install it may be absent, and the default of ""
						// skips the send.
						String str = SecurePrefs.getString(StringDecoder.decode("", ""), "");

						if (!TextUtils.isEmpty(str))
						{
							AnalyticsTracker trk = AnalyticsTracker.getInstance();
							trk.sendStringPair(StringDecoder.decode("", ""), str);
						}

						// copy of the event holding only the listed keys
						JSONObject pick = new JSONObject(event, new String[] {
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", "")});
						// The JSONObject(JSONObject, String[]) constructor copies only the listed
						// names that hold non-null values, so fields Adjust left null are dropped
						// before saving.
						saveString(pick.toString());
						// The adid is fetched after attribution arrives. Any exception thrown
						// earlier in this block lands in the empty catch, and the adid read and
						// later steps are then skipped without notice.
						readAdid();					
					}
					catch (Exception exc) { }
				}
			}
		});
	}
    
    /**
     * Entry point. An empty or null token returns before any global parameter or SDK call is made.
     */
    public void start(String token)
	{
		if (TextUtils.isEmpty(token))
		{
			return;
		}

		// Global callback parameters must be added before initSdk so they are attached to the
		// first session as well as later ones.
		Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), EnvironmentChecks.getTokenName());

		String cnst = StringDecoder.decode("", "");
		String code = StringDecoder.decode("", "");
		Adjust.addGlobalCallbackParameter(cnst, code);

		String android_id = DeviceInfo.getAndroidId();
		Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), android_id);

		// Runs before initSdk. The sharing options come from stored preferences, so they reflect
		// whatever was saved on an earlier run.
		applyThirdPartySharing();

		AdjustConfig config;
		String env;
		// Debuggable builds get a different environment string and verbose logging. Release builds
		// keep the SDK's default log level.
		boolean dbg = DeviceUtils.isDebuggable();
		
		if (dbg)
		{
			env = StringDecoder.decode("", "");
		}
		else
		{
			env = StringDecoder.decode("", "");
		}
		
		Context ctx = AppContextHolder.getInstance().getContext();
		config = new AdjustConfig(ctx, token, env);

		// Lets the SDK keep sending queued packages while the app is in the background.
		config.enableSendingInBackground();

		if (dbg)
		{
			config.setLogLevel(LogLevel.VERBOSE);
		}

		// All listeners must be attached before Adjust.initSdk(config), since the SDK reads them
		// from the config at initialisation.
		setDeeplinkListener(config);
		setAttributionListener(config);
		setFailureListeners(config);

		Adjust.initSdk(config);

		reportSetupInfo();
		readAttribution();
		logSdkVersion();
	}
	
	
	/**
	 * Reads the current attribution. An event is emitted only when the attribution is non-null,
	 * its network is non-empty and a positive delay was persisted earlier. A fresh install
	 * therefore reports nothing here until the attribution listener has stored dt.
	 */
	private void readAttribution()
	{
	    Adjust.getAttribution(new OnAttributionReadListener() {
	        @Override
	        public void onAttributionRead(AdjustAttribution atrb)
			{
                try
				{
					long dt = SecurePrefs.getLong(StringDecoder.decode("", ""), 0);

					if ((atrb != null) && (!TextUtils.isEmpty(atrb.network)) && (dt > 0))
					{
						JSONObject event = new JSONObject ();

						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.network);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.trackerToken);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.trackerName);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.adgroup);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.clickLabel);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.campaign);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.creative);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.costType);
						JsonWriter.putObject(event, StringDecoder.decode("", ""), atrb.costAmount);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.fbInstallReferrer);
						JsonWriter.putString(event, StringDecoder.decode("", ""), atrb.costCurrency);
						JsonWriter.putLong(event, StringDecoder.decode("", ""), dt);

						// copy of the event holding only the listed keys
						event = new JSONObject(event, new String[] {
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", ""),
								StringDecoder.decode("", "")});
						// The delay is written again after filtering, so the logged event carries
						// it whether or not its key is in the list.
						JsonWriter.putLong(event, StringDecoder.decode("", ""), dt);
						EventBatcher batch = EventBatcher.getInstance();
						batch.logEvent(StringDecoder.decode("", ""), event);
					}
                }
				catch (Exception exc) { }
            }
        });
    }	

    /**
     * Persists whatever adid Adjust returns under a decoded preference key. The call is
     * asynchronous, so the value appears later than the attribution event.
     */
    private void readAdid()
	{
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid)
			{
                SecurePrefs.putString(StringDecoder.decode("", ""), adid);
            }
        });
    }

    /**
     * Sends granular third-party-sharing options. The null constructor argument leaves the overall
     * sharing on/off state unchanged and sends only the options.
     */
    public static void applyThirdPartySharing()
	{
		AdjustThirdPartySharing sharing = new AdjustThirdPartySharing(null);

        // A stored value of -1 means unset. Only 0 or 1 produce this option, sent as "0" or "1".
        // Any other number, or no stored value, omits it.
        int pref_value = SecurePrefs.getInt(StringDecoder.decode("", ""), -1);

        if ((pref_value == 1) || (pref_value == 0))
		{
			String partner_name = StringDecoder.decode("", "");
			String option_key = StringDecoder.decode("", "");
			String val = String.valueOf(pref_value);
            sharing.addGranularOption(partner_name, option_key, val);
        }

		// These two options are added on every call, whatever is stored in preferences.
		String partner_name = StringDecoder.decode("", "");
		String option_key = StringDecoder.decode("", "");
		String val = StringDecoder.decode("", "");
        sharing.addGranularOption(partner_name, option_key, val);

		partner_name = StringDecoder.decode("", "");
		option_key = StringDecoder.decode("", "");
		val = StringDecoder.decode("", "");
        sharing.addGranularOption(partner_name, option_key, val);

        Adjust.trackThirdPartySharing(sharing);
    }

	
	/**
	 * Forwards session and event tracking failures to the tracker through the same commerce-event
	 * call. Session failures pass null for the event token and callback id, which only event
	 * failures have.
	 */
	private void setFailureListeners(AdjustConfig config)
	{
		if (config == null)
		{
		    return;
		}

		config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener()
		{
		    @Override
		    public void onSessionTrackingFailed(AdjustSessionFailure failure)
			{
		        if (failure != null)
				{
					boolean will_retry = failure.willRetry;
					String adid = failure.adid;
					String msg = failure.message;
					String tstamp = failure.timestamp;
					JSONObject json = failure.jsonResponse;

					AnalyticsTracker trk = AnalyticsTracker.getInstance();
					trk.trackCommerceEvent(StringDecoder.decode("", ""), will_retry, adid, msg, tstamp, null, null, json);
		        }
		    }
		});

		config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener()
		{
		    @Override
		    public void onEventTrackingFailed(AdjustEventFailure failure)
			{
		        // Null failures are ignored. The retry flag, adid, message, timestamp and raw JSON
		        // response are passed on unchanged.
		        if (failure != null)
				{
					boolean will_retry = failure.willRetry;
					String adid = failure.adid;
					String msg = failure.message;
					String tstamp = failure.timestamp;
					String event_token = failure.eventToken;
					String callback_id = failure.callbackId;
					JSONObject json = failure.jsonResponse;

					AnalyticsTracker trk = AnalyticsTracker.getInstance();
					trk.trackCommerceEvent(StringDecoder.decode("", ""), will_retry, adid, msg, tstamp, event_token, callback_id, json);
		        }
		    }
		});
	}

}
