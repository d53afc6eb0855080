/*
 * Starts the platform and builds a bin model with a stow block S1 and a transfer-zone block TZ9
 * linked by an association. It makes sure the TZ decking lock type exists, then runs the ArgoLock
 * post-initializer by hand. The result is read back as ArgoLock rows by qualifier: one for the
 * transfer-zone block and none for the stow block.
 */
package com.talbero.yard.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.XpsImportStateEnum;
import com.talbero.argo.business.model.ArgoLockType;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.atoms.LockTypeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.spatial.BinField;
import com.talbero.yard.YardField;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The start-up hooks the start runs, each checked through what it leaves behind.
 */
public class YardStartupHooksTest {

    @Test
    public void testArgoLocksCreatedForTransferZones() {
        // The started Spring context is kept, because the post-initializer is fetched from it and
        // handed it.
        ClassPathXmlApplicationContext context = YardPlatform.start();
        Yard yard = ContextHelper.getThreadYard();
        yard.setYrdXpsImportState(XpsImportStateEnum.READY);
        // The nanoTime name keeps the model new on each run.
        YardBinModel model = YardBinModel.findOrCreateYardBinModel("TZM" + System.nanoTime(), yard);
        yard.setYrdBinModel(model);
        IYardManager manager = (IYardManager) Roastery.getBean("yardManager");
        StackBlock stow = manager.createStackBlock(model, YardBizFacadeTest.blockChanges("S1"), null, null);
        FieldChanges tzChanges = YardBizFacadeTest.blockChanges("TZ9");
        // The block type marks TZ9 as a transfer zone; S1 keeps the plain block changes.
        tzChanges.setFieldChange(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
        StackBlock tz = manager.createStackBlock(model, tzChanges, 5000.0, 0.0);
        TransferZoneAssociation.createTransferZoneAssociation(model, stow, tz, "G1", TZBlockAssociationEnum.ROWLOW, 1L, 2L);
        // The lock type row is made to exist before the hook runs.
        ArgoLockType.findOrCreateArgoLockType(LockTypeEnum.TZ_DECKING);

        ((ArgoLockPostInitializer) context.getBean(ArgoLockPostInitializer.BEAN_ID)).postInitialize(context);

        // Locks are found by block name in lockQualifier, and the transfer-zone block has exactly
        // one.
        Assert.assertEquals(1, HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ArgoLock")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("lockQualifier"), "TZ9"))).size());
        // The stow block at the other end of the association gets none.
        Assert.assertEquals(0, HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ArgoLock")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("lockQualifier"), "S1"))).size());
    }
}
