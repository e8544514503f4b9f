/*
 * Holds the server-sent endpoint and config beans in one process-wide instance. Both stay null
 * until set, so readers must handle null, as getFeedBackUnReadNumCoroutine does with ?.
 */
package com.dralatec.gamesdk.common.utils_business.config;

import android.text.TextUtils;

import com.dralatec.gamesdk.common.utils_base.bean.ConfigBean;
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean;

/**
 * The addresses and settings the SDK server sends back at init.
 */
public class UrlConfig {

    public static final UrlConfig instance = new UrlConfig();

    private InterfaceApiBean interfaceBean;

    private ConfigBean configBean;

    public static UrlConfig getInstance() {
        return instance;
    }

    public InterfaceApiBean getInterfaceBean() {
        return interfaceBean;
    }

    public void setInterfaceBean(InterfaceApiBean interfaceBean) {
        this.interfaceBean = interfaceBean;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
    }

    /**
     * False while the config is unset or its ali_app_id is empty.
     */
    public boolean hasAliAppId() {
        return configBean != null && !TextUtils.isEmpty(configBean.getAli_app_id());
    }
}
