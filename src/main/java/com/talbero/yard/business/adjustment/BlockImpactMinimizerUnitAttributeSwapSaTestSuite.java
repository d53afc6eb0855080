/*
 * Runs the unit attribute swap of a block impact solve strategy on two work instructions taken
 * from the data provider's block impact map. The provider and the strategy each get a mock problem
 * solver built from the same test config provider, and the swap is called through Groovy. Apart
 * from requiring at least two WIs, the test passes when the swap call completes without throwing.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.external.optimization.AbstractDataProvider;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.moves.WorkInstruction;

import groovy.lang.GroovyObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockImpactMinimizerUnitAttributeSwapSaTestSuite extends BlockImpactMinimizerBaseTest
{
    /**
     * Setup this test suite with the JUnit infrastructure and specify
     * the Excel workbook with the test cases.
     *
     * @param inS
     */
    public BlockImpactMinimizerUnitAttributeSwapSaTestSuite(String inS)
    {
        super(inS, "testdata/excel/BlockImpactMacroEnabled - small.xlsm");
    }


    /**
     * Creates a data provider, then creates solve strategy
     * Swap with the first 2 WIs found in the block impact map.
     * @throws BizViolation
     */
    public void testUnitAttributeSwapping() throws BizViolation
    {
        // Opens the Hibernate session for yard 1111, which endHibernate closes at the end.
        startHibernateAtYard1111();
        IBlockImpactMinimizerDataProvider dataProvider = getBlockImpactAnalyzerDataProvider();
        dataProvider.initialize();
        ((AbstractDataProvider) dataProvider).setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(_testConfigProvider));

        IBlockImpactMinimizerSolveStrategy ss = BlockImpactMinimizerTestUtils.createTestSolveStrategy();
        ss.setProblemSolver(BlockImpactMinimizerTestUtils.getMockProblemSolver(dataProvider, _testConfigProvider));


        List<Serializable> wis = new ArrayList<Serializable>();

        // Only the first map in each entry's list is read, and its keys are added until the total
        // reaches two. For example, if the first entry has one key and the second has three, the
        // list ends with four keys.
        for (Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> valueHolderListEntry : dataProvider.getFullBlockImpactMap().entrySet())
        {
            Map<Serializable, ValueHolder> wisForPeriod = valueHolderListEntry.getValue().get(0);

            if( wisForPeriod != null )
            {
                for (Serializable wiGkey : wisForPeriod.keySet())
                {
                    wis.add(wiGkey);
                }
            }

            if( wis.size() >= 2)
            {
                break;
            }
        }

        assertTrue(wis.size() >= 2);

        GroovyObject ssGroovy = (GroovyObject) ss;

        // The arguments are the first WI's primary key followed by the UFVs of the first and
        // second WIs.
        ssGroovy.invokeMethod("swapUnitAttributes", new Object[] {WorkInstruction.hydrate(wis.get(0)).getPrimaryKey(),
                              WorkInstruction.hydrate(wis.get(0)).getWiUfv(),
                                  WorkInstruction.hydrate(wis.get(1)).getWiUfv()} );

        endHibernate();
    }

    /**
     * Each instance builds its own config provider, and both mock solvers share it.
     */
    private final IBlockImpactMinimizerConfigProvider _testConfigProvider = BlockImpactMinimizerTestUtils.createTestConfigProvider();
}
