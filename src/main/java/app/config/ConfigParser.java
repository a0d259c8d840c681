/*
 * Builds a ConfigModels.Config from one JSON text by reading a fixed series of top-level sections,
 * each found under a key returned by StringDecoder.decode, and copying their values into the
 * matching model objects. Sections are read in a fixed order inside a single try block. Most
 * sections are optional: if one is absent or is not a JSON object, its Config field is left
 * unassigned. Any exception raised along the way throws away the partial result, and parse returns
 * null.
 */
package app.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.ConfigModels;
import app.strings.StringDecoder;

public class ConfigParser {
    /**
     * Parses the JSON string into a structured Config object.
     *
     * @param jsonString the raw JSON string
     * @return parsed Config object or null if invalid
     */
    public ConfigModels.Config parse(String jsonString) {
        // A single try block covers everything below. Any failure, whether a JSONException from
        // org.json or a ClassCastException from the header cast, therefore returns null rather
        // than a half-filled Config.
        try {
            // This throws when the text is null or is not a JSON object, which reaches the catch
            // and returns null.
            JSONObject root = new JSONObject(jsonString);
            ConfigModels.Config config = new ConfigModels.Config();


            JSONObject volume = root.optJSONObject(StringDecoder.decode("", ""));
            if (volume != null) {
                ConfigModels.Volume volumeObj = new ConfigModels.Volume();
                // optDouble returns NaN when the key is missing or not numeric, so the stored
                // level can be NaN rather than zero.
                volumeObj.level = (float) volume.optDouble(StringDecoder.decode("", ""));
                config.volume = volumeObj;
            }

            // Required: getJSONObject throws when the key is missing
            JSONObject headers = root.getJSONObject(StringDecoder.decode("", ""));
            if (headers != null) {
                // Each header entry becomes an inner map with exactly one entry, so outerMap maps
                // each header key to a single decoded name paired with that header's text value.
                Iterator<String> headerKeys = headers.keys();
                Map<String, Map<String, String>> outerMap = new HashMap<>();

                while (headerKeys.hasNext()) {
                    String headerKey = headerKeys.next();
                    Map<String, String> headerTypesMap = new HashMap<>();
                    // The cast throws ClassCastException when a header value is not a JSON object,
                    // as in {"a": 5}, and that one entry makes the whole parse return null.
                    JSONObject header = (JSONObject) headers.get(headerKey);

                    headerTypesMap.put(StringDecoder.decode("", ""),
                            header.optString(StringDecoder.decode("", "")));
                    outerMap.put(headerKey, headerTypesMap);
                }
                config.headers = outerMap;
            }

            // Extras (dynamic values)
            JSONObject extras = root.optJSONObject(StringDecoder.decode("", ""));
            if (extras != null) {
                Map<String, Object> extrasMap = new HashMap<>();
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are stored exactly as org.json returns them. Nested objects and
                    // arrays stay JSONObject and JSONArray instances, and a JSON null arrives as
                    // JSONObject.NULL rather than Java null.
                    extrasMap.put(key, extras.get(key));
                }
                config.extras = extrasMap;
            }


            JSONObject slotsNode = root.optJSONObject(StringDecoder.decode("", ""));

            // Initialize Slots object
            ConfigModels.Slots slotsObj = new ConfigModels.Slots();
            if (slotsNode != null) {
                // raw keeps the whole slots node, so callers can still read keys that this parser
                // does not map into fields.
                slotsObj.raw = slotsNode;

                JSONArray dimensionsArray = slotsNode.optJSONArray(StringDecoder.decode("", ""));
                // An absent or empty array leaves dimensions unassigned instead of setting an
                // empty list, so readers of Slots must handle both cases.
                if (dimensionsArray != null && dimensionsArray.length() > 0) {
                    List<ConfigModels.Dimension> dimensions = new ArrayList<>();
                    for (int i = 0; i < dimensionsArray.length(); i++) {
                        ConfigModels.Dimension dim = new ConfigModels.Dimension();
                        // getJSONObject throws when an element is not an object, so a single bare
                        // number in the array voids the entire parse.
                        JSONObject dimObj = dimensionsArray.getJSONObject(i);
                        // Missing integer keys read as 0 and missing text keys as empty text, so
                        // an element {} becomes a 0 by 0 Dimension with an empty name.
                        dim.width = dimObj.optInt(StringDecoder.decode("", ""));
                        dim.name = dimObj.optString(StringDecoder.decode("", ""));
                        dim.height = dimObj.optInt(StringDecoder.decode("", ""));
                        dimensions.add(dim);
                    }
                    slotsObj.dimensions = dimensions;
                }

                JSONArray bidsArray = slotsNode.optJSONArray(StringDecoder.decode("", ""));
                if (bidsArray != null && bidsArray.length() > 0) {
                    List<ConfigModels.PriceBid> bids = new ArrayList<>();
                    for (int i = 0; i < bidsArray.length(); i++) {
                        JSONObject bidObj = bidsArray.getJSONObject(i);
                        ConfigModels.PriceBid priceBid = new ConfigModels.PriceBid();
                        priceBid.code = bidObj.optString(StringDecoder.decode("", ""));
                        // A missing or non-numeric price reads as NaN, and a check such as price >
                        // 0 is then false.
                        priceBid.price = bidObj.optDouble(StringDecoder.decode("", ""));
                        priceBid.currency = bidObj.optString(StringDecoder.decode("", ""));
                        bids.add(priceBid);
                    }
                    slotsObj.bids = bids;
                }

                // Attach Slots to Config
                config.slots = slotsObj;
            }

            // Networks follows the Slots pattern: the node is kept in raw, each adapters entry
            // becomes a Creative holding only width and url, and bids use the same PriceBid
            // mapping as in slots.
            ConfigModels.Networks networksObj = new ConfigModels.Networks();
            JSONObject networksNode = root.optJSONObject(StringDecoder.decode("", ""));

            if (networksNode != null) {
                networksObj.raw = networksNode;

                JSONArray adaptersArray = networksNode.optJSONArray(StringDecoder.decode("", ""));
                if (adaptersArray != null && adaptersArray.length() > 0) {
                    List<ConfigModels.Creative> adapters = new ArrayList<>();
                    for (int i = 0; i < adaptersArray.length(); i++) {
                        ConfigModels.Creative creative = new ConfigModels.Creative();
                        JSONObject creativeObj = adaptersArray.getJSONObject(i);
                        // An adapter with no width key gets width 0, and one with no url key gets
                        // empty text.
                        creative.width = creativeObj.optInt(StringDecoder.decode("", ""));
                        creative.url = creativeObj.optString(StringDecoder.decode("", ""));
                        adapters.add(creative);
                    }
                    networksObj.adapters = adapters;
                }

                JSONArray bidsArray = networksNode.optJSONArray(StringDecoder.decode("", ""));
                if (bidsArray != null && bidsArray.length() > 0) {
                    List<ConfigModels.PriceBid> bids = new ArrayList<>();
                    for (int i = 0; i < bidsArray.length(); i++) {
                        JSONObject bidObj = bidsArray.getJSONObject(i);
                        ConfigModels.PriceBid priceBid = new ConfigModels.PriceBid();
                        priceBid.code = bidObj.optString(StringDecoder.decode("", ""));
                        priceBid.price = bidObj.optDouble(StringDecoder.decode("", ""));
                        priceBid.currency = bidObj.optString(StringDecoder.decode("", ""));
                        bids.add(priceBid);
                    }
                    networksObj.bids = bids;
                }

                // Attach to config
                config.networks = networksObj;
            }

            // Placements repeats the same structure. Each list is assigned only when its array is
            // non-empty, and config.placements is set only when the node is present.
            ConfigModels.Placements placementsObj = new ConfigModels.Placements();
            JSONObject placementsNode = root.optJSONObject(StringDecoder.decode("", ""));

            if (placementsNode != null) {
                placementsObj.raw = placementsNode;

                JSONArray creativesArray = placementsNode.optJSONArray(StringDecoder.decode("", ""));
                if (creativesArray != null && creativesArray.length() > 0) {
                    List<ConfigModels.Creative> creatives = new ArrayList<>();
                    for (int i = 0; i < creativesArray.length(); i++) {
                        ConfigModels.Creative creative = new ConfigModels.Creative();
                        JSONObject creativeObj = creativesArray.getJSONObject(i);
                        creative.width = creativeObj.optInt(StringDecoder.decode("", ""));
                        creative.url = creativeObj.optString(StringDecoder.decode("", ""));
                        creatives.add(creative);
                    }
                    placementsObj.creatives = creatives;
                }

                JSONArray bidsArray = placementsNode.optJSONArray(StringDecoder.decode("", ""));
                if (bidsArray != null && bidsArray.length() > 0) {
                    List<ConfigModels.PriceBid> bids = new ArrayList<>();
                    for (int i = 0; i < bidsArray.length(); i++) {
                        ConfigModels.PriceBid priceBid = new ConfigModels.PriceBid();
                        // As with the other bid arrays, a non-object element here makes the whole
                        // parse return null.
                        JSONObject bidObj = bidsArray.getJSONObject(i);
                        priceBid.code = bidObj.optString(StringDecoder.decode("", ""));
                        priceBid.price = bidObj.optDouble(StringDecoder.decode("", ""));
                        priceBid.currency = bidObj.optString(StringDecoder.decode("", ""));
                        bids.add(priceBid);
                    }
                    placementsObj.bids = bids;
                }

                // Attach to config
                config.placements = placementsObj;
            }

            JSONObject metadata = root.optJSONObject(StringDecoder.decode("", ""));
            if (metadata != null) {
                Iterator<String> keys = metadata.keys();
                // The copy matches extras: it is one level deep and keeps raw org.json values, and
                // because it uses a HashMap the key order from the JSON is not kept.
                Map<String, Object> metadataMap = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    metadataMap.put(key, metadata.get(key));
                }
                config.metadata = metadataMap;
            }

            // The parsed label object is not attached to the config
            JSONObject label = root.optJSONObject(StringDecoder.decode("", ""));
            if (label != null) {
                new ConfigModels.Label().label = label.optString(StringDecoder.decode("", ""));
            }

            JSONObject layout = root.optJSONObject(StringDecoder.decode("", ""));
            if (layout != null) {
                ConfigModels.Layout layoutObj = new ConfigModels.Layout();
                layoutObj.raw = layout;
                // Each layout field reads as 0 when its key is missing or not numeric, and raw
                // keeps the node for any other layout keys.
                layoutObj.gravity = layout.optInt(StringDecoder.decode("", ""));
                layoutObj.paddingLeft = layout.optInt(StringDecoder.decode("", ""));
                layoutObj.paddingTop = layout.optInt(StringDecoder.decode("", ""));
                layoutObj.paddingRight = layout.optInt(StringDecoder.decode("", ""));
                config.layout = layoutObj;
            }

            // The value is read only when it is a JSON object. A plain string or number under this
            // key gives null here, which leaves adUnitId unassigned.
            JSONObject adUnitId = root.optJSONObject(StringDecoder.decode("", ""));
            if (adUnitId != null) {
                // toString stores the object as compact JSON text, not as a single field from
                // inside it.
                config.adUnitId = adUnitId.toString();
            }

            // The null default makes requestId null when the key is absent, unlike the other
            // optString calls, which fall back to empty text.
            config.requestId = root.optString(StringDecoder.decode("", ""), null);
            return config;

        } catch (Exception e) {
            // The exception detail is dropped, so callers cannot tell malformed JSON, a missing
            // headers section and a wrongly typed element apart; all of them return null.
            return null;
        }
    }
}
