/*
 * Pairs an AdItem with a mutable on/off flag: the item is set once in the constructor and only
 * read afterwards, while setEnabled can flip the flag.
 */
package config;

import app.model.AdItem;

public class ConfigToggle {

    private boolean enabled;        /** 当前开关状态（true=开启，false=关闭）*/
    private AdItem adItem;         /** 当前项目 */

    public ConfigToggle(boolean enabled, AdItem adItem) {
        this.enabled = enabled;
        this.adItem = adItem;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
