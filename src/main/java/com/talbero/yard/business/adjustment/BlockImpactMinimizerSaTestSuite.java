/*
 * Checks the block impact data provider against the workbook data set passed to the base test,
 * inside a Hibernate session at yard 1111 that the finally block always closes. It finds block
 * 08M's list of time periods in the full impact map and checks how many periods there are against
 * the window and interval sizes. Each WI's estimated move time must fall inside its period. The WI
 * total across periods must equal the provider's per-block count, and threshold filtering is then
 * checked at 0, 4 and 100.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.MovesField;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class BlockImpactMinimizerSaTestSuite extends BlockImpactMinimizerBaseTest {


    private static final Logger LOGGER = Logger.getLogger(BlockImpactMinimizerSaTestSuite.class);



    public BlockImpactMinimizerSaTestSuite(String inS) {
        super(inS, "testdata/excel/BlockImpactAnalysisSimpleBlockData.xlsx");
    }

    public void testDataProviderFunctionality() {
        try {
            startHibernateAtYard1111();
            IBlockImpactMinimizerDataProvider dataProvider =  getBlockImpactAnalyzerDataProvider();
            Calendar approxStart = Calendar.getInstance();
            // Start reference is now plus the configured offset in seconds; the long offset is
            // cast to int before it is added.
            approxStart.add(Calendar.SECOND,(int) getTestConfigProvider().getBlockImpactOffsetSec() );


            Date approxStartTime = approxStart.getTime();
            // The move time source is set before initialize() runs.
            _helper.setSetting(InventoryConfig.MOVE_TIME_SOURCE, "QUAY_COMMANDER_EMT");


            dataProvider.initialize();

            String block = "08M";
            List<Map<Serializable, ValueHolder>> wisByTImePeriod = null;

            Map<ValueHolder, List<Map<Serializable, ValueHolder>>> map = dataProvider.getFullBlockImpactMap();
            for(Map.Entry<ValueHolder, List<Map<Serializable, ValueHolder>>> valueHolderListEntry :  map.entrySet()) {
                // The first key whose block name equals 08M wins; if no key matches, the list
                // stays null and the assertNotNull below fails.
                if(valueHolderListEntry.getKey().getFieldValue(BinField.ABN_NAME).equals(block)) {
                    wisByTImePeriod = valueHolderListEntry.getValue();
                    break;
                }
            }


            assertNotNull(wisByTImePeriod);

            BigDecimal[] calc = new BigDecimal(getTestConfigProvider().getBlockImpactWindowSizeSec()).divideAndRemainder(new BigDecimal(
                    getTestConfigProvider().getBlockImpactIntervalSizeSec()));
            // Example: a 3600 s window and a 900 s interval give quotient 4 and remainder 0, so 4
            // periods are expected.
            int timeFrames = calc[0].intValue() + calc[1].intValue();

            assertEquals(timeFrames, wisByTImePeriod.size());//Ensure we have the correct # of time periods


            int totalWis = 0;


            Calendar cal = Calendar.getInstance();
            // cal begins at the start reference and moves forward one interval for each period, so
            // inside the loop it marks the end of the period being examined.
            cal.setTime(approxStartTime);//Calendar to make 0 the start

            LOGGER.info("Using base start time of "  + cal.getTime());

            int minuteToAdd;
            for(Map<Serializable, ValueHolder> wisForPeriod : wisByTImePeriod) { //Examine each time period

                totalWis += wisForPeriod.keySet().size();
                // toMinutes truncates, so a 90 s interval advances cal by only 1 minute.
                minuteToAdd = (int) TimeUnit.SECONDS.toMinutes(getTestConfigProvider().getBlockImpactIntervalSizeSec());
                cal.add(Calendar.MINUTE,minuteToAdd);

                for(Map.Entry<Serializable, ValueHolder> entrySet : wisForPeriod.entrySet()){//Examine each WI contained within that time period
                    Serializable wiGkey = entrySet.getKey();
                    Date wiEmt = (Date) wisForPeriod.get(wiGkey).getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME);
                    // The lower bound is always the overall start reference, not the start of the
                    // period; the upper bound is the running period end held in cal.
                    assertTrue("WI assert failed timecheck - WI EMT " + wiEmt + " fell before the start time of "+ approxStartTime+ " for WI gkey " + wiGkey, isDateBeforeOrEqualToForSecPrecision(approxStartTime,wiEmt));
                    assertTrue("WI assert failed timecheck - WI EMT "+ wiEmt + " fell after the end time of the first time period " + cal.getTime() + " for WI gkey "+ wiGkey, isDateBeforeOrEqualToForSecPrecision(wiEmt,cal.getTime()));
                }
            }

            // Validate that we got the correct number of WIs for the block
            Map<String,Integer> wiForBlock = dataProvider.getBlockNameToWiCountMappings(Arrays.asList(block));
            assertEquals(1 , wiForBlock.keySet().size());
            assertTrue(wiForBlock.keySet().contains("08M"));
            // The WI total summed over all periods must equal the provider's count for the single
            // requested block.
            assertEquals(totalWis, wiForBlock.get(wiForBlock.keySet().iterator().next()).intValue());

            //Now Assert that the threshold functionality is correct - Here we set it to 0 and expect that we will get all the WIs(5)
            getTestConfigProvider().setBlockImpactThreshold(0l);
            // Threshold 0: a block must be reported, and the first key's map must hold the 5 WIs
            // of the data set.
            Map<ValueHolder,Map<Serializable, ValueHolder>> impactMap = dataProvider.getBlockImpactOverThresholdForCurrentTimePeriod();
            assertFalse(impactMap.keySet().isEmpty());
            Map<Serializable,ValueHolder> wis = impactMap.get(impactMap.keySet().iterator().next());
            assertEquals(5, wis.keySet().size());

            //Now Assert that the threshold functionality is correct - Here we set it to 4 and expect that we will get all the WIs(5)
            getTestConfigProvider().setBlockImpactThreshold(4l);
            // Threshold 4 still reports a block with all 5 WIs.
            Map<ValueHolder,Map<Serializable, ValueHolder>> impactMap1 = dataProvider.getBlockImpactOverThresholdForCurrentTimePeriod();
            assertFalse(impactMap1.keySet().isEmpty());
            Map<Serializable,ValueHolder> wis1 = impactMap1.get(impactMap1.keySet().iterator().next());
            assertEquals(5, wis1.keySet().size());


            //Now Assert that the threshold functionality is correct - Here we set it to 100 and expect that no block is over the threshold
            getTestConfigProvider().setBlockImpactThreshold(100l);
            // Threshold 100: no block may be reported.
            Map<ValueHolder,Map<Serializable, ValueHolder>> impactMap2 = dataProvider.getBlockImpactOverThresholdForCurrentTimePeriod();
            assertTrue(impactMap2.keySet().isEmpty());


        } catch (BizViolation inBizViolation) {
            // Any exception, business or otherwise, is turned into a test failure that carries its
            // message.
            fail(inBizViolation.getLocalizedMessage());
        } catch (Exception inE) {
            fail(inE.getLocalizedMessage());
        } finally {
            endHibernate();
        }
    }




    /**
     * Returns true when inDate1 is earlier than or equal to inDate2 after both are truncated to
     * whole seconds. For example, 10:00:00.900 and 10:00:00.100 both truncate to 10:00:00, so the
     * result is true.
     */
    private boolean isDateBeforeOrEqualToForSecPrecision(@NotNull Date inDate1, @NotNull Date inDate2) {
        Date date1 = DateUtils.truncate(inDate1,Calendar.SECOND);
        Date date2 = DateUtils.truncate(inDate2,Calendar.SECOND);

        if(date1.before(date2) || date1.equals(date2)) {
            return true;
        }
        return false;
    }


}
