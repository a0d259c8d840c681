package config;

import model.AppItem;

public class ConfigToggle {

    private boolean enabled;        /** 当前开关状态（true=开启，false=关闭）*/
    private AppItem config;         /** 当前项目 */

    public ConfigToggle(boolean enabled, AppItem config) {
        this.enabled = enabled;
        this.config  = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public AppItem getConfig() {
        return config;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
