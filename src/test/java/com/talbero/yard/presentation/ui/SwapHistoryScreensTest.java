/*
 * Records a BIM swap history entry with a detail map, then reads the swap history table and checks
 * that the formatted details for this entry's row show the impacted block and the swapped unit. It
 * also checks that the form opened for the same entry shows identical text, so the table and the
 * form must format the details the same way.
 */
package com.talbero.yard.presentation.ui;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.server.YardPlatform;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.model.SwapHistory;
import org.junit.Assert;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static com.talbero.yard.business.adjustment.BimSwapHistoryDataParser.*;
import static com.talbero.yard.presentation.ui.YardFormsTest.open;
import static com.talbero.yard.presentation.ui.YardModelFormsTest.column;

/** Swap history recorded by the project's code, shown with its synthesized details in its table and form. */
public class SwapHistoryScreensTest {

    @Test
    public void testSwapHistoryTableAndForm() throws Exception {
        YardPlatform.start();
        // The nanosecond suffix makes the unit id unique to this run, so indexOf on the unit
        // column finds this test's row and not one left by an earlier run.
        String unit = "T" + System.nanoTime();
        SwapHistory history = SwapHistory.create(SwapHistory.SwapType.BIM, ContextHelper.getThreadYard(), "S1", "", unit, "",
                null, null, null, null, null, null, Map.of(SOLUTION_START_TIME, 1700000000000L,
                IMPACT_WINDOW_SIZE_SEC, 900, TARGET_BLOCK_TIME_PERIOD, 1, IMPACTED_BLOCK_NAME, "A1", TARGET_PREFIX + UNIT_ID, unit));
        // Both columns come from the same table listing, so the unit's index in the first column
        // is also the row of its details in the second.
        List<Object> units = column("TABLE_SWAP_HISTORY", YardField.SH_TARGET_UNIT_ID, Map.of());
        String details = (String) column("TABLE_SWAP_HISTORY", YardBizMetafield.SH_FORMATTED_SWAP_DETAILS, Map.of())
                .get(units.indexOf(unit));
        // The (?s) flag lets .* cross line breaks, so each expected line may sit anywhere in the
        // multi-line text: a label, one or more spaces, two tabs, the value, then a newline.
        Assert.assertTrue(details, details.matches("(?s).*High Impact Block +\t\tA1\n.*Swapped with +\t\t" + unit + "\n.*"));
        Assert.assertEquals(details, open("FORM_SWAP_HISTORY", "entityGkey", history.getShGkey())
                .getFormWidget(YardBizMetafield.SH_FORMATTED_SWAP_DETAILS).getValue());
    }
}
