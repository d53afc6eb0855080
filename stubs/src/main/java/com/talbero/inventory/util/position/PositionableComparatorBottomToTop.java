/* Stand-in for the platform's com.talbero.inventory.util.position.PositionableComparatorBottomToTop, which is not in this tree. */
package com.talbero.inventory.util.position;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders positionables bottom to top: by stack name, then lowest tier first, then by type and key.
 */
public class PositionableComparatorBottomToTop implements Comparator<IPositionable>, Serializable {

    @Override
    public int compare(IPositionable inFirst, IPositionable inSecond) {
        int result = PositionableComparator.compareStacks(inFirst, inSecond);
        if (result == 0) {
            result = Long.compare(PositionableComparator.tierOf(inFirst.getPosSlot()),
                    PositionableComparator.tierOf(inSecond.getPosSlot()));
        }
        return result != 0 ? result : inFirst.compareTo(inSecond);
    }
}
