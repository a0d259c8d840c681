/*
 * Parses a JSON response into ListResponse.PageData. parseResponse reads a code and a key from the
 * root, returns null when the code is non-zero or the text is not valid JSON, and otherwise fills
 * a PageData from the nested data object through parseEntries and then parseItems. Each helper
 * reads one array of objects holding a count and an optional detail title; a missing or empty
 * array leaves its list field unset.
 */
package parser;

import decoder.StringDecoder;
import report.ListResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListResponseParser {
    /**
     * A non-object element leaves itemJson null, so the next call throws and the catch drops the
     * whole list, leaving data.listItems unset.
     */
    private void parseItems(JSONObject dataJson, ListResponse.PageData data) {
        if (dataJson == null) {
            return;
        }
        try {
            JSONArray array = dataJson.optJSONArray(StringDecoder.decrypt("", ""));
            if (array == null || array.length() <= 0) {
                return;
            }
            List<ListResponse.ListItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ListResponse.ListItem listItem = new ListResponse.ListItem();
                JSONObject itemJson = array.optJSONObject(i);
                listItem.count = itemJson.optLong(StringDecoder.decrypt("", ""));
                JSONObject detailJson = itemJson.optJSONObject(StringDecoder.decrypt("", ""));
                if (detailJson != null) {
                    ListResponse.Detail detail = new ListResponse.Detail();
                    detail.title = detailJson.optString(StringDecoder.decrypt("", ""));
                    listItem.detail = detail;
                }
                items.add(listItem);
            }
            data.listItems = items;
        } catch (Exception ignored) {
        }
    }

    public ListResponse.PageData parseResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);

            ListResponse result = new ListResponse();
            result.code = root.optInt(StringDecoder.decrypt("", ""));
            result.key = root.optString(StringDecoder.decrypt("", ""));

            // A missing code field reads as 0 and is treated as success; any other value returns
            // null.
            if (result.code != 0) {
                return null;
            }

            ListResponse.PageData data = new ListResponse.PageData();
            JSONObject dataJson = root.optJSONObject(StringDecoder.decrypt("", ""));
            parseEntries(dataJson, data);
            parseItems(dataJson, data);

            // The wrapper holds the data, but only the PageData is returned.
            result.value = data;

            return data;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void parseEntries(JSONObject dataJson, ListResponse.PageData data) {
        if (dataJson == null) {
            return;
        }
        try {
            JSONArray array = dataJson.optJSONArray(StringDecoder.decrypt("", ""));

            if (array == null || array.length() <= 0) {
                return;
            }

            List<ListResponse.PageItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                // Non-object elements are skipped, so the list can be shorter than the array, e.g.
                // three elements with one null give two items.
                if (itemJson == null) continue;

                ListResponse.PageItem pageItem = new ListResponse.PageItem();
                // A missing count reads as 0 and a missing title as an empty string; detail stays
                // null when its object is absent.
                pageItem.count = itemJson.optLong(StringDecoder.decrypt("", ""));
                JSONObject detailJson = itemJson.optJSONObject(StringDecoder.decrypt("", ""));
                if (detailJson != null) {
                    ListResponse.Detail detail = new ListResponse.Detail();
                    detail.title = detailJson.optString(StringDecoder.decrypt("", ""));
                    pageItem.detail = detail;
                }
                items.add(pageItem);
            }
            data.pageItems = items;

        } catch (Exception ignored) {
        }
    }
}
