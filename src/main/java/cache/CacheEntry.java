/*
 * Holds one cached value with its string key and a long code.
 */
package cache;

public class CacheEntry<T> {

    public String key;
    public T value;
    public long code;

}
