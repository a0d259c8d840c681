/*
 * Plain holder of ten public string fields, all null until set, with no methods or validation.
 */
package events;

public class EventParams {

    public String name = null;
    public String id = null;
    public String token = null;
    public String key = null;
    public String value = null;
    public String label = null;
    public String extra = null;
    public String category = null;
    public String source = null;
    public String target = null;

}
