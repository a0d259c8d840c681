package report;

/**
 * Plain data holder: eight string fields plus a start and end time as longs, with no checks or
 * behavior.
 */
public class ReportRecord {
     public String name;
     public String value;
     public String description;
     public String type;
     public String key;
     public String extra;
     public String version;
     public String category;

     public long startTime;
     public long endTime;
}
