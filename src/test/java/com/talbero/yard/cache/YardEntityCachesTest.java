/*
 * Checks that the CHE cache is filled once a Groovy library extension names a cache configuration
 * that covers CHEs. The test runs without the harness fixtures and starts the platform itself. It
 * gives the thread's yard a bin model and a CHE, and turns on live data caching. Only after that
 * does it register the extension and ask the provider for the cache.
 */
package com.talbero.yard.cache;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.extension.business.Extension;
import com.talbero.framework.FrameworkConfig;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

/** A yard-scoped entity cache, built from the store when the yard's cache configuration names its entity. */
public class YardEntityCachesTest {

    @Test
    public void cheCacheHoldsTheYardsChes() {
        YardPlatform.start();
        Yard yard = ContextHelper.getThreadYard();
        // The yard is given the bin model "YC" before the CHE is created and the cache is built.
        yard.setYrdBinModel(YardBinModel.findOrCreateYardBinModel("YC", yard));
        Che che = Che.findOrCreateChe("RTG9", yard, false);
        ((ConfigProvider) Roastery.getBean("configProvider")).persistConfigSetting(ContextHelper.getThreadUserContext(),
                FrameworkConfig.ENABLE_LIVE_DATA_CACHING, true, 1, null);
        // The library's source declares only a class with CheCachingConfiguration's package and
        // name.
        Extension.createOrUpdate("YardLivePositionableCacheConfiguration", ExtensionLanguageEnum.GROOVY, "LIBRARY",
                "package com.talbero.yard.cache\nclass CheCachingConfiguration".getBytes(StandardCharsets.UTF_8), null);
        IYardCacheProvider provider = (IYardCacheProvider) PortalApplicationContext.getBean(IYardCacheProvider.BEAN_ID);
        // The cache is fetched through the same provider bean as the live positionable cache, for
        // this yard's gkey.
        ICheCache cache = provider.getCheCache(yard.getYrdGkey(), true).get();
        // The CHE is looked up by its gkey, and its cached short name must be the one it was
        // created with.
        Assert.assertEquals("RTG9", cache.get(che.getCheGkey()).get().getFieldValue(com.talbero.argo.ArgoField.CHE_SHORT_NAME));
    }
}
