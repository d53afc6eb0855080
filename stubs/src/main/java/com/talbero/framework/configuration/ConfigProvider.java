/* Stand-in for the platform's com.talbero.framework.configuration.ConfigProvider, which is not in this tree. */
package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

/** Sets and clears configuration settings (bean "configProvider"). The stand-in keeps one value per setting. */
public class ConfigProvider {

    @SuppressWarnings("unchecked")
    public void persistConfigSetting(UserContext inUserContext, Config inConfig, Object inValue, int inScopeLevel, Serializable inScopeKey) {
        inConfig.setSetting(inValue);
    }

    public void clearConfigSetting(UserContext inUserContext, Config inConfig) {
        inConfig.setSetting(null);
    }
}
