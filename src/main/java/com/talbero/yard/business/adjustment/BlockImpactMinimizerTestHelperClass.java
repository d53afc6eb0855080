/*
 * Package-private test base whose constructor passes the test name to AbstractInventoryTestCase.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.inventory.business.units.AbstractInventoryTestCase;

class BlockImpactMinimizerTestHelperClass extends AbstractInventoryTestCase {

    BlockImpactMinimizerTestHelperClass(String inS) {
        super(inS);
    }
}
