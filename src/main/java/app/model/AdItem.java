/*
 * Holds the data for one ad entry as a mutable bean: an id fixed at construction, display text,
 * several URLs, a tag, a count, a price, an enabled flag and a free-form extra string. Callers
 * fill it through setters after construction and read it back through getters. No field is
 * validated, so any of the string fields may stay null.
 */
package app.model;

public class AdItem {

    private String id;
    private String title;
    private String subtitle;
    private String author;
    private String summary;
    private String description;
    private String category;
    private String targetUrl;
    private String landingUrl;
    private String iconUrl;
    private String coverUrl;
    private String tag;
    /**
     * Count and price start at 0 until set, and no range is enforced, so negative values are
     * stored as given.
     */
    private int count;
    private double price;
    /**
     * Starts false and changes only through setEnabled.
     */
    private boolean enabled;
    /**
     * Free-form string; this class imposes no structure on it.
     */
    private String extraInfo;

    /**
     * The id is the only value set here and has no setter, so it keeps whatever was passed, null
     * included; enabled is written false explicitly, matching the field default.
     */
    public AdItem(String adId) {
        this.enabled = false;
        this.id = adId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public double getPrice() {
        return price;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCount() {
        return count;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
