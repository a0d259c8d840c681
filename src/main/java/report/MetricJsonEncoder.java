package report;

import org.json.JSONObject;
import decoder.StringDecoder;

/**
 * Serializes the stat field as a nested JSON object placed under a single root key.
 */
public class MetricJsonEncoder {
    public static class Metric{
        public double amount;
        public String unit;
        public String label;
        public String tag;
    }

    public Metric stat;

    /**
     * The nested object is added to root only after all four puts succeed. A null stat, or a NaN
     * or infinite amount that JSONObject rejects, therefore yields "{}".
     */
    public String toJson(){
        JSONObject root = new JSONObject();
        try{
            JSONObject metric = new JSONObject();
            metric.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.amount);
            // JSONObject.put with a null value removes the key, so a null unit, tag or label is
            // simply left out of the output.
            metric.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.unit);
            metric.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.tag);
            metric.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.label);

            root.put(StringDecoder.StringDecryptor.decrypt("", ""), metric);
        }catch (Exception e){

        }
        return root.toString();
    }
}
