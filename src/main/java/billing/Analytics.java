/*
 * Builds a JSON record for a billing-related event and hands it to the EventBatcher singleton,
 * along with two helpers that build small JSON strings. Calls to logEvent pass an index of -1
 * through to logEventWithIndex. That method drops events whose non-empty transaction id lacks a
 * required prefix, then adds each optional field only when its value is present, positive or
 * matches a gate string. For one event name, convertToUsd divides the value by a rate from a
 * static map, which is filled on the first lookup. The public static strings are mutable shared
 * state and are read again on every call.
 */
package billing;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import strings.StringDecoder;
import analytics2.EventBatcher;

public class Analytics
{
    public static final String defaultEventName = StringDecoder.decrypt("", "");
    /**
     * Compared against productType in logEventWithIndex; only an exact match lets the
     * caller-supplied converted value, offer id and base plan id into the record.
     */
    public static final String purchaseCategory = StringDecoder.decrypt("", "");

    /**
     * Maps a code to a divisor used by convertToUsd. It starts empty and loadRateTable fills it on
     * the first conversion; being final, the reference itself never changes.
     */
    private static final Map<String, Double> rateTable = new HashMap<>();

    /**
     * These fields are public and non-final, so other code can reassign them. logEventWithIndex
     * reads appVersion, revenueEventName and indexEventName on every call, so a reassignment
     * affects only events logged afterwards.
     */
    public static String appKey = StringDecoder.decrypt("", "");
    public static String trackingName = StringDecoder.decrypt("","");
    public static String trackingPrefix = StringDecoder.decrypt("", "");
    public static String extraKey = StringDecoder.decrypt("","");
    public static String currencyCode = StringDecoder.decrypt("","");
    public static String revenueEventName = StringDecoder.decrypt("","");
    public static String channelName = StringDecoder.decrypt("","");
    public static String indexEventName = StringDecoder.decrypt("", "");
    public static String userIdKey = StringDecoder.decrypt("","");
    public static String appVersion = StringDecoder.decrypt("", "");
    public static String deviceId = StringDecoder.decrypt("", "");

    /**
     * The index of -1 is the sentinel logEventWithIndex treats as "no index", so records built
     * through this entry point never carry an index field.
     */
    public static void logEvent(String eventName, String resultJson, String productId, String productType, long eventTime,
        String transactionId, double eventValue, String currency, double eventValueUsd, String basePlanId, String offerId)
    {
        logEventWithIndex(eventName, resultJson, productId, productType, eventTime, transactionId, eventValue, currency, eventValueUsd, basePlanId, offerId, -1);
    }

    /**
     * Returns nothing and reports no failure to the caller; an event is either passed to the
     * batcher or silently skipped, by the prefix check or by an exception.
     */
    public static void logEventWithIndex(String eventName, String resultJson, String productId, String productType,
        long eventTime, String transactionId, double eventValue, String currency, double eventValueUsd, String basePlanId, String offerId, int index)
    {

        // Only a non-empty transactionId is checked. A null or empty id passes on and simply omits
        // the id field, while an id such as "abc" without the required prefix ends the call with
        // nothing logged.
        if(!TextUtils.isEmpty(transactionId) && !transactionId.startsWith(StringDecoder.decrypt("","")))
            return;

        // JSONObject.put throws JSONException for a NaN or infinite double, among other cases; the
        // catch prints the trace and the whole event is dropped rather than sent partially.
        try
        {
            JSONObject jobj = new JSONObject();
            // With Android's JSONObject, putting a null value removes the key, so a null eventName
            // yields a record without this field rather than a failure.
            jobj.put(StringDecoder.decrypt("", ""), eventName);

            if(!TextUtils.isEmpty(resultJson))
                jobj.put(StringDecoder.decrypt("",""), resultJson);

            if(!TextUtils.isEmpty(productId))
                jobj.put(StringDecoder.decrypt("",""), productId);

            if(!TextUtils.isEmpty(productType))
                jobj.put(StringDecoder.decrypt("", ""), productType);

            // Zero and negative times are treated as absent, so a caller without a timestamp can
            // pass 0.
            if(eventTime > 0)
                jobj.put(StringDecoder.decrypt("", ""), eventTime);

            if(!TextUtils.isEmpty(transactionId))
                jobj.put(StringDecoder.decrypt("", ""), transactionId);

            // Always written, even when appVersion holds an empty string, because it is not
            // checked the way the other optional fields are.
            jobj.put(StringDecoder.decrypt("", ""), appVersion);

            // Only strictly positive values are recorded; 0.0 or a refund expressed as a negative
            // number produces no value field and no conversion.
            if(eventValue > 0.0)
            {
                jobj.put(StringDecoder.decrypt("",""), eventValue);

                // The comparison is called on the static field, so a null eventName gives false
                // instead of throwing. A null currency reaches convertToUsd, where the HashMap
                // lookup returns null and the value passes through unconverted.
                if(revenueEventName.equals(eventName))
                    jobj.put(StringDecoder.decrypt("", ""), convertToUsd(currency, eventValue));
            }

            if(!TextUtils.isEmpty(currency))
                jobj.put(StringDecoder.decrypt("",""), currency);

            // This is the caller's own converted figure, separate from the one computed above from
            // the rate table. It is recorded only for the purchase category and only when
            // positive.
            if(purchaseCategory.equals(productType) && eventValueUsd > 0.0)
                jobj.put(StringDecoder.decrypt("", ""), eventValueUsd);

            if(purchaseCategory.equals(productType) && !TextUtils.isEmpty(offerId))
                jobj.put(StringDecoder.decrypt("", ""), offerId);

            if(purchaseCategory.equals(productType) && !TextUtils.isEmpty(basePlanId))
                jobj.put(StringDecoder.decrypt("", ""), basePlanId);

            // Both conditions must hold: the index is recorded only for the one event name held in
            // indexEventName. Any value other than -1, including other negatives, is written.
            if(index != -1 && indexEventName.equals(eventName))
                jobj.put(StringDecoder.decrypt("", ""), index);

            // The record is handed off under a single event name from StringDecoder; when and how
            // it is sent is up to EventBatcher.
            EventBatcher.getInstance().logEvent(StringDecoder.decrypt("",""), jobj);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the table if needed, then divides by the stored rate. For example, 50.0 with a rate of
     * 2.0 gives 25.0. An unknown or null code returns eventValue unchanged, and so does a rate of
     * 1.0.
     */
    public static double convertToUsd(String currencyCode, double eventValue)
    {
        // Needed before the lookup: without it the first conversion would find an empty map and
        // return the input unchanged.
        loadRateTable();

        // The lookup uses the parameter currencyCode, which shadows the static field of the same
        // name, so the static field plays no part here.
        Double rate = rateTable.get(currencyCode);
        if(rate != null)
        {
            return eventValue / rate;
        }
        else
        {
            return eventValue;
        }
    }

    // Fills the rate table on first use only
    private static void loadRateTable()
    {
        // The isEmpty check makes the fill happen once; after the first fill the map is never
        // cleared in this class, so later calls skip the block.
        if(rateTable != null && rateTable.isEmpty())
        {
            // Each value is the amount in that code equal to one converted unit. For example,
            // 136.197019 divided by this rate gives exactly 1.0. If two keys come out equal,
            // HashMap keeps the later value.
            rateTable.put(StringDecoder.decrypt("", ""), 136.197019);
            rateTable.put(StringDecoder.decrypt("", ""), 18.569987);
            rateTable.put(StringDecoder.decrypt("", ""), 11.204737);
            rateTable.put(StringDecoder.decrypt("", ""), 30.896601);
            rateTable.put(StringDecoder.decrypt("", ""), 1.813219);
            rateTable.put(StringDecoder.decrypt("", ""), 1.000422);
            rateTable.put(StringDecoder.decrypt("", ""), 55.890503);
            rateTable.put(StringDecoder.decrypt("", ""), 6.913325);
            rateTable.put(StringDecoder.decrypt("", ""), 6.908024);
            rateTable.put(StringDecoder.decrypt("", ""), 13.429442);
            rateTable.put(StringDecoder.decrypt("", ""), 15004.39915);
            rateTable.put(StringDecoder.decrypt("", ""), 2377.000118);
            rateTable.put(StringDecoder.decrypt("", ""), 23502.50124);
            rateTable.put(StringDecoder.decrypt("", ""), 681.988535);
            rateTable.put(StringDecoder.decrypt("", ""), 4119.999901);
            rateTable.put(StringDecoder.decrypt("", ""), 3.640503);
            rateTable.put(StringDecoder.decrypt("", ""), 0.833747);
            rateTable.put(StringDecoder.decrypt("", ""), 4.82501);
            rateTable.put(StringDecoder.decrypt("", ""), 36.951301);
            rateTable.put(StringDecoder.decrypt("", ""), 0.70940);
            rateTable.put(StringDecoder.decrypt("", ""), 1.8);
            rateTable.put(StringDecoder.decrypt("", ""), 3.749762);
            rateTable.put(StringDecoder.decrypt("", ""), 0.92693);
            rateTable.put(StringDecoder.decrypt("", ""), 7.834381);
            rateTable.put(StringDecoder.decrypt("", ""), 0.905935);
            rateTable.put(StringDecoder.decrypt("", ""), 0.800724);
            rateTable.put(StringDecoder.decrypt("", ""), 19600.00104);
            rateTable.put(StringDecoder.decrypt("", ""), 111.300718);
            rateTable.put(StringDecoder.decrypt("", ""), 2.525815);
            rateTable.put(StringDecoder.decrypt("", ""), 356.999847);
            rateTable.put(StringDecoder.decrypt("", ""), 6.976112);
            rateTable.put(StringDecoder.decrypt("", ""), 177.720352);
            rateTable.put(StringDecoder.decrypt("", ""), 34.701502);
            rateTable.put(StringDecoder.decrypt("", ""), 607.736206);
            rateTable.put(StringDecoder.decrypt("", ""), 1.341369);
            rateTable.put(StringDecoder.decrypt("", ""), 54.946476);
            rateTable.put(StringDecoder.decrypt("", ""), 38.746081);
            rateTable.put(StringDecoder.decrypt("", ""), 36.59661);
            rateTable.put(StringDecoder.decrypt("", ""), 18195.00120);
            rateTable.put(StringDecoder.decrypt("", ""), 2512.522336);
            rateTable.put(StringDecoder.decrypt("", ""), 10.1425);
            rateTable.put(StringDecoder.decrypt("", ""), 63.250475);
            rateTable.put(StringDecoder.decrypt("", ""), 250.349741);
            rateTable.put(StringDecoder.decrypt("", ""), 18.629951);
            rateTable.put(StringDecoder.decrypt("", ""), 131.845119);
            rateTable.put(StringDecoder.decrypt("", ""), 321.999609);
            rateTable.put(StringDecoder.decrypt("", ""), 463.496255);
            rateTable.put(StringDecoder.decrypt("", ""), 541.985363);
            rateTable.put(StringDecoder.decrypt("", ""), 3.673);
            rateTable.put(StringDecoder.decrypt("", ""), 0.79363);
            rateTable.put(StringDecoder.decrypt("", ""), 1017.496381);
            rateTable.put(StringDecoder.decrypt("", ""), 6.79103);
            rateTable.put(StringDecoder.decrypt("", ""), 307.661678);
            rateTable.put(StringDecoder.decrypt("", ""), 287.558202);
            rateTable.put(StringDecoder.decrypt("", ""), 343.237012);
            rateTable.put(StringDecoder.decrypt("", ""), 1.0);
            rateTable.put(StringDecoder.decrypt("", ""), 18.570095);
            rateTable.put(StringDecoder.decrypt("", ""), 3491.641969);
            rateTable.put(StringDecoder.decrypt("", ""), 387.210011);
            rateTable.put(StringDecoder.decrypt("", ""), 3721.736266);
            rateTable.put(StringDecoder.decrypt("", ""), 0.751018);
            rateTable.put(StringDecoder.decrypt("", ""), 154.501118);
            rateTable.put(StringDecoder.decrypt("", ""), 2.605031);
            rateTable.put(StringDecoder.decrypt("", ""), 1.216750);
            rateTable.put(StringDecoder.decrypt("", ""), 86.999922);
            rateTable.put(StringDecoder.decrypt("", ""), 2100.996549);
            rateTable.put(StringDecoder.decrypt("", ""), 900.029735);
            rateTable.put(StringDecoder.decrypt("", ""), 23.634299);
            rateTable.put(StringDecoder.decrypt("", ""), 108.400085);
            rateTable.put(StringDecoder.decrypt("", ""), 7.167701);
            rateTable.put(StringDecoder.decrypt("", ""), 139.567426);
            rateTable.put(StringDecoder.decrypt("", ""), 19750.00120);
            rateTable.put(StringDecoder.decrypt("", ""), 4509.132923);
            rateTable.put(StringDecoder.decrypt("", ""), 1.803122);
            rateTable.put(StringDecoder.decrypt("", ""), 172.402226);
            rateTable.put(StringDecoder.decrypt("", ""), 1140.00006);
            rateTable.put(StringDecoder.decrypt("", ""), 10.663191);
            rateTable.put(StringDecoder.decrypt("", ""), 8.072081);
            rateTable.put(StringDecoder.decrypt("", ""), 82.314154);
            rateTable.put(StringDecoder.decrypt("", ""), 17.211098);
            rateTable.put(StringDecoder.decrypt("", ""), 22.077702);
            rateTable.put(StringDecoder.decrypt("", ""), 10.930148);
            // A rate below 1 enlarges the result: 1.0 divided by 0.000039 is about 25641.
            rateTable.put(StringDecoder.decrypt("", ""), 0.000039);
            rateTable.put(StringDecoder.decrypt("", ""), 82.403177);
            rateTable.put(StringDecoder.decrypt("", ""), 4178.530221);
            rateTable.put(StringDecoder.decrypt("", ""), 4.616961);
            rateTable.put(StringDecoder.decrypt("", ""), 3.510001);
            rateTable.put(StringDecoder.decrypt("", ""), 46.098159);
            rateTable.put(StringDecoder.decrypt("", ""), 14872.00079);
            rateTable.put(StringDecoder.decrypt("", ""), 24.523435);
            rateTable.put(StringDecoder.decrypt("", ""), 2.217398);
            rateTable.put(StringDecoder.decrypt("", ""), 137.840053);
            rateTable.put(StringDecoder.decrypt("", ""), 3.635983);
            rateTable.put(StringDecoder.decrypt("", ""), 2.016687);
            rateTable.put(StringDecoder.decrypt("", ""), 3.559901);
            rateTable.put(StringDecoder.decrypt("", ""), 54.601627);
            rateTable.put(StringDecoder.decrypt("", ""), 0.800724);
            rateTable.put(StringDecoder.decrypt("", ""), 17.823691);
            rateTable.put(StringDecoder.decrypt("", ""), 1.000524);
            rateTable.put(StringDecoder.decrypt("", ""), 10.720798);
            rateTable.put(StringDecoder.decrypt("", ""), 9001.200882);
            rateTable.put(StringDecoder.decrypt("", ""), 0.800724);
            rateTable.put(StringDecoder.decrypt("", ""), 1.478820);
            rateTable.put(StringDecoder.decrypt("", ""), 37.973005);
            rateTable.put(StringDecoder.decrypt("", ""), 26.500002);
            rateTable.put(StringDecoder.decrypt("", ""), 0.029268);
            rateTable.put(StringDecoder.decrypt("", ""), 2.020040);
            rateTable.put(StringDecoder.decrypt("", ""), 457.824982);
            rateTable.put(StringDecoder.decrypt("", ""), 1270.620281);
            rateTable.put(StringDecoder.decrypt("", ""), 59.298424);
            // A large rate shrinks the result: 2744467.077 divided by this entry gives 1.0, and
            // smaller amounts give fractions well below 1.
            rateTable.put(StringDecoder.decrypt("", ""), 2744467.077);
            rateTable.put(StringDecoder.decrypt("", ""), 0.800724);
            rateTable.put(StringDecoder.decrypt("", ""), 1.0);
            rateTable.put(StringDecoder.decrypt("", ""), 807.602595);
            rateTable.put(StringDecoder.decrypt("", ""), 18.983385);
            rateTable.put(StringDecoder.decrypt("", ""), 2.952740);
            rateTable.put(StringDecoder.decrypt("", ""), 98.966976);
            rateTable.put(StringDecoder.decrypt("", ""), 2.702550);
            rateTable.put(StringDecoder.decrypt("", ""), 448.804149);
            rateTable.put(StringDecoder.decrypt("", ""), 83.879916);
            rateTable.put(StringDecoder.decrypt("", ""), 0.042304);
            rateTable.put(StringDecoder.decrypt("", ""), 2370.000151);
            rateTable.put(StringDecoder.decrypt("", ""), 4.59960);
            rateTable.put(StringDecoder.decrypt("", ""), 0.384970);
            rateTable.put(StringDecoder.decrypt("", ""), 4.862202);
            rateTable.put(StringDecoder.decrypt("", ""), 8.354803);
            rateTable.put(StringDecoder.decrypt("", ""), 4.156191);
            rateTable.put(StringDecoder.decrypt("", ""), 7247.881053);
            rateTable.put(StringDecoder.decrypt("", ""), 139.498049);
            rateTable.put(StringDecoder.decrypt("", ""), 57.025848);
            rateTable.put(StringDecoder.decrypt("", ""), 1.700254);
            rateTable.put(StringDecoder.decrypt("", ""), 2.355650);
            rateTable.put(StringDecoder.decrypt("", ""), 15.360166);
            rateTable.put(StringDecoder.decrypt("", ""), 118.938177);
            rateTable.put(StringDecoder.decrypt("", ""), 8655.000845);
            rateTable.put(StringDecoder.decrypt("", ""), 2.722362);
            rateTable.put(StringDecoder.decrypt("", ""), 1309.500070);
            rateTable.put(StringDecoder.decrypt("", ""), 15.000001);
            rateTable.put(StringDecoder.decrypt("", ""), 1.812042);
            rateTable.put(StringDecoder.decrypt("", ""), 13.373379);
            rateTable.put(StringDecoder.decrypt("", ""), 1.331140);
            rateTable.put(StringDecoder.decrypt("", ""), 104.999744);
            rateTable.put(StringDecoder.decrypt("", ""), 0.307350);
            rateTable.put(StringDecoder.decrypt("", ""), 2835.000150);
            rateTable.put(StringDecoder.decrypt("", ""), 3.596626);
            rateTable.put(StringDecoder.decrypt("", ""), 568.499661);
            rateTable.put(StringDecoder.decrypt("", ""), 30.654801);
            rateTable.put(StringDecoder.decrypt("", ""), 1.342635);
            rateTable.put(StringDecoder.decrypt("", ""), 11470.95263);
            rateTable.put(StringDecoder.decrypt("", ""), 20697.98210);
            rateTable.put(StringDecoder.decrypt("", ""), 42250.00209);
            rateTable.put(StringDecoder.decrypt("", ""), 8.754465);
            rateTable.put(StringDecoder.decrypt("", ""), 607.741836);
            rateTable.put(StringDecoder.decrypt("", ""), 3.105967);
            rateTable.put(StringDecoder.decrypt("", ""), 211.599585);
            rateTable.put(StringDecoder.decrypt("", ""), 1.628119);
            rateTable.put(StringDecoder.decrypt("", ""), 0.800724);
            rateTable.put(StringDecoder.decrypt("", ""), 0.604890);
            rateTable.put(StringDecoder.decrypt("", ""), 1.0);
            rateTable.put(StringDecoder.decrypt("", ""), 87.589897);
            rateTable.put(StringDecoder.decrypt("", ""), 247.121611);
            rateTable.put(StringDecoder.decrypt("", ""), 18.564982);
            rateTable.put(StringDecoder.decrypt("", ""), 7.838977);
            rateTable.put(StringDecoder.decrypt("", ""), 108.660133);
            rateTable.put(StringDecoder.decrypt("", ""), 0.376998);
            rateTable.put(StringDecoder.decrypt("", ""), 140.289004);
            rateTable.put(StringDecoder.decrypt("", ""), 600.999997);
            rateTable.put(StringDecoder.decrypt("", ""), 0.000515);
            rateTable.put(StringDecoder.decrypt("", ""), 22.606541);
            // The last entry; from here on the map is non-empty and the guard above keeps this
            // block from running again.
            rateTable.put(StringDecoder.decrypt("", ""), 26.987238);
        }
    }

    /**
     * Wraps a single message in a JSON object string. A null or empty message yields "{}" rather
     * than null.
     */
    public static String buildJsonObject(String message)
    {
        try
        {
            JSONObject jobj = new JSONObject();

            // The message is added only when it is non-empty, so "" and null give the same output.
            if(!TextUtils.isEmpty(message))
                jobj.put(StringDecoder.decrypt("",""), message);

            return jobj.toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Callers receive null on any failure and must handle it; on success the result is
            // never null.
            return null;
        }
    }

    /**
     * The response code is always written, including 0 or a negative code, while the debug message
     * is optional. For example, code 3 with a null message gives a one-key object.
     */
    public static String buildJsonObjectWithId(int responseCode, String debugMessage)
    {
        try
        {
            JSONObject jobj = new JSONObject();
            jobj.put(StringDecoder.decrypt("",""), responseCode);

            if(!TextUtils.isEmpty(debugMessage))
                jobj.put(StringDecoder.decrypt("",""), debugMessage);

            return jobj.toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // As in buildJsonObject, null signals failure, so callers must check for it before
            // using the string.
            return null;
        }
    }

}
