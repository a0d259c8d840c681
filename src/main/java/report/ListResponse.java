package report;

import cache.CacheEntry;

import java.util.List;

/**
 * A CacheEntry specialized to PageData, which holds two lists of entries. Each entry pairs a
 * Detail title with a long count. ListItem and PageItem have the same fields but are separate
 * types.
 */
public class ListResponse extends CacheEntry<ListResponse.PageData> {
    public static class ListItem {
        public Detail detail;
        public long count;
    }

    public static class Detail {
        public String title;
    }

    public static class PageData {
        public List<ListItem> listItems;
        public List<PageItem> pageItems;
    }

    public static class PageItem {
        public Detail detail;
        public long count;
    }
}
