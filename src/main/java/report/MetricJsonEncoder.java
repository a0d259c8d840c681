package report;

import org.json.JSONObject;
import decoder.StringDecoder;

public class MetricJsonEncoder {
    public static class Metric{
        public double amount;
        public String unit;
        public String label;
        public String tag;
    }

    public Metric stat;

    public String toJson(){
        JSONObject root = new JSONObject();
        try{
            JSONObject metri = new JSONObject();
            metri.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.amount);
            metri.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.unit);
            metri.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.tag);
            metri.put(StringDecoder.StringDecryptor.decrypt("", ""), stat.label);

            root.put(StringDecoder.StringDecryptor.decrypt("", ""), metri);
        }catch (Exception e){

        }
        return root.toString();
    }
}
