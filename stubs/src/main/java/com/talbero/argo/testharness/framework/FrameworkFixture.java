/* Stand-in for the platform's com.talbero.argo.testharness.framework.FrameworkFixture, which is not in this tree. */
package com.talbero.argo.testharness.framework;

import com.google.common.eventbus.Subscribe;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.argo.business.model.ArgoLockType;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.TestHarness;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.config.ConfigModel;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.ConfigProvider;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The base fixture: system reference data (lock types) and configuration settings (ConfigModel), which are cleared after the test. */
public class FrameworkFixture extends BaseTestFixture {
    public static final TestFixture INSTANCE = new FrameworkFixture();
    private final ConfigProvider _configProvider = new ConfigProvider();
    private final Set<Config<?>> _configsSet = new LinkedHashSet<>();

    private FrameworkFixture() {
    }

    @Subscribe
    public void writeConfig(ConfigModel inModel) {
        harness().session().openAndRun(() -> {
            for (Map.Entry<Config<?>, Object> setting : inModel.getSettings().entrySet()) {
                _configProvider.persistConfigSetting(harness().getUserForYard(), setting.getKey(), setting.getValue(), 0, null);
                _configsSet.add(setting.getKey());
            }
        });
    }

    /** The system reference data every test relies on: the application lock types. */
    @Override
    protected void setHarnessProtected(TestHarness inHarness) {
        inHarness.session().openAndRun(() -> ArgoLockType.findOrCreateArgoLockType(LockTypeEnum.TZ_DECKING));
    }

    @Override
    protected void clearHarnessProtected() {
        for (Config<?> config : _configsSet) {
            _configProvider.clearConfigSetting(null, config);
        }
        _configsSet.clear();
    }
}
