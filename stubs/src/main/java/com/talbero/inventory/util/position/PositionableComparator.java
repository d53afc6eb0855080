/* Stand-in for the platform's com.talbero.inventory.util.position.PositionableComparator, which is not in this tree. */
package com.talbero.inventory.util.position;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders positionables top to bottom: by stack name, then highest tier first, then by type and key so that distinct
 * positionables in one slot never compare equal.
 */
public class PositionableComparator implements Comparator<IPositionable>, Serializable {

    @Override
    public int compare(IPositionable inFirst, IPositionable inSecond) {
        int result = compareStacks(inFirst, inSecond);
        if (result == 0) {
            result = Long.compare(tierOf(inSecond.getPosSlot()), tierOf(inFirst.getPosSlot()));
        }
        return result != 0 ? result : inFirst.compareTo(inSecond);
    }

    static int compareStacks(IPositionable inFirst, IPositionable inSecond) {
        String first = Positionable.binNameOf(inFirst.getPosSlot());
        String second = Positionable.binNameOf(inSecond.getPosSlot());
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareTo(second);
    }

    /** The tier of a slot: the number after its last '.', or 0 when the slot names no tier. */
    static long tierOf(String inSlot) {
        if (inSlot == null) {
            return 0;
        }
        int dot = inSlot.lastIndexOf('.');
        if (dot < 0 || dot == inSlot.length() - 1) {
            return 0;
        }
        String tier = inSlot.substring(dot + 1);
        StringBuilder digits = new StringBuilder();
        for (char c : tier.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
    }
}
