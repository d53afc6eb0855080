package com.talbero.yard.business.adjustment;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.external.optimization.AbstractDataProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockImpactMinimizerUnitAttributeSwapTwoVesselsSaTestSuite extends BlockImpactMinimizerBaseTest
{
    /**
     * Setup this test suite with the JUnit infrastructure and specify
     * the Excel workbook with the test cases.
     *
     * @param inS
     */
    public BlockImpactMinimizerUnitAttributeSwapTwoVesselsSaTestSuite(String inS)
    {
        super(inS, "testdata/excel/BlockImpactMacroEnabled - small-2.xlsm");
    }

    /**
     * Based on BlockImpactMinimizerUnitAttributeSwapSaTestSuite test. Creates a data provider, then creates solve strategy
     * Swap with the first 2 WIs found in the block impact map, make sure they get swapped.
     * Test to ensure that Unit Attributes from different vessel gets swapped. Essentially to verify that Unit Routing
     * and actual OB CV are also being swapped.
     * @throws BizViolation
     */
    public void testUnitAttributeSwappingDifferentVessels() throws BizViolation
    {


        sessionForYard1111().invokeRunnable( () -> {

            IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
            // The move time source is set before initialize(), so the provider builds its data
            // with this setting.
            _helper.setSetting( InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT" );

            dataProvider.initialize();
            ((AbstractDataProvider) dataProvider).setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

            IBlockImpactMinimizerSolveStrategy ss = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
            ss.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(dataProvider, _testConfigProvider));


            List<Serializable> wis = new ArrayList<Serializable>();

            for( Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> valueHolderListEntry : dataProvider.getFullBlockImpactMap().entrySet())
            {
                // Only the first period's WIs are gathered, and collection stops once at least two
                // gkeys are held.
                Map<Serializable, ValueHolder> wisForPeriod = valueHolderListEntry.getValue().get(0);

                if( wisForPeriod != null )
                {
                    for( Serializable wiGkey : wisForPeriod.keySet() )
                    {
                        wis.add( wiGkey );
                    }
                }

                if( wis.size() >= 2 )
                {
                    break;
                }
            }

            assertTrue( wis.size() >= 2 );
            GroovyObject ssGroovy = (GroovyObject) ss;
            WorkInstruction wi1 = WorkInstruction.hydrate( wis.get( 0 ) );
            assertNotNull(wi1 );
            WorkInstruction wi2 = WorkInstruction.hydrate( wis.get( 1 ) );
            assertNotNull( wi2 );

            // Ensure unit attr on both Units swapped =======================================================================

            UnitFacilityVisit ufv1 = wi1.getWiUfv();
            UnitFacilityVisit ufv2 = wi2.getWiUfv();

            Serializable ufv1Gkey = ufv1.getPrimaryKey();
            Serializable ufv2Gkey = ufv2.getPrimaryKey();


            // These values are captured before the swap because the same entities are changed in
            // place; reloaded copies are compared against them.
            CarrierVisit ufv1ActualObCvBeforeSwap = ufv1.getUfvActualObCv();
            CarrierVisit ufv1IntendedObCvBeforeSwap = ufv1.getUfvIntendedObCv();
            Routing ufv1RoutingBeforeSwap = ufv1.getUfvUnit().getUnitRouting();


            CarrierVisit ufv2ActualObCvBeforeSwap = ufv2.getUfvActualObCv();
            CarrierVisit ufv2IntendedObCvBeforeSwap = ufv2.getUfvIntendedObCv();
            Routing ufv2RoutingBeforeSwap = ufv2.getUfvUnit().getUnitRouting();

            //----------------------------------------------------------------------------------------------------------------------------
            ssGroovy.invokeMethod("swapUnitAttributes", new Object[] {wi1.getPrimaryKey(),
                    wi1.getWiUfv(),
                    wi2.getWiUfv()} );

            // Flushed so the swap is written before the visits are fetched again by primary key.
            HibernateApi.getInstance().flush();

            UnitFacilityVisit ufv1Reloaded = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufv1Gkey);
            UnitFacilityVisit ufv2Reloaded = (UnitFacilityVisit) HibernateApi.getInstance().get(UnitFacilityVisit.class, ufv2Gkey);

            // ufvActualOBCV for ufv1 and ufv2 should get swapped
            assertFalse(ufv1ActualObCvBeforeSwap.equals(ufv1Reloaded.getUfvActualObCv()));
            assertFalse(ufv2ActualObCvBeforeSwap.equals(ufv2Reloaded.getUfvActualObCv()));

            // Each unit must carry exactly the other unit's previous outbound visit, not just some
            // different one.
            assertTrue(ufv1Reloaded.getUfvActualObCv().equals(ufv2ActualObCvBeforeSwap));
            assertTrue(ufv2Reloaded.getUfvActualObCv().equals(ufv1ActualObCvBeforeSwap));


            // ufvIntendedOBCV for ufv1 and ufv2 should get swapped
            assertFalse(ufv1IntendedObCvBeforeSwap.equals(ufv1Reloaded.getUfvIntendedObCv()));
            assertFalse(ufv2IntendedObCvBeforeSwap.equals(ufv2Reloaded.getUfvIntendedObCv()));

            assertTrue(ufv1Reloaded.getUfvIntendedObCv().equals(ufv2IntendedObCvBeforeSwap));
            assertTrue(ufv2Reloaded.getUfvIntendedObCv().equals(ufv1IntendedObCvBeforeSwap));


            // each unit's routing differs from its routing before the swap
            assertFalse(ufv1RoutingBeforeSwap.equals(ufv1Reloaded.getUfvUnit().getUnitRouting()));
            assertFalse(ufv2RoutingBeforeSwap.equals(ufv2Reloaded.getUfvUnit().getUnitRouting()));

            // each unit's routing equals the other unit's routing before the swap
            assertTrue(ufv1Reloaded.getUfvUnit().getUnitRouting().equals(ufv2RoutingBeforeSwap));
            assertTrue(ufv2Reloaded.getUfvUnit().getUnitRouting().equals(ufv1RoutingBeforeSwap));


        } ).throwIfError();



    }

    private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();

}
