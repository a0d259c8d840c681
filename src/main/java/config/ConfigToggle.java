package config;

import app.model.AdItem;

public class ConfigToggle {

    private boolean enabled;        /** 当前开关状态（true=开启，false=关闭）*/
    private AdItem config;         /** 当前项目 */

    public ConfigToggle(boolean enabled, AdItem config) {
        this.enabled = enabled;
        this.config  = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AdItem getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
