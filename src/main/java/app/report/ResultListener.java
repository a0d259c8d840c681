/*
 * Callback contract that hands a JSON response to its receiver.
 */
package app.report;

import org.json.JSONObject;

public interface ResultListener {
    void onResult(JSONObject response);
}
