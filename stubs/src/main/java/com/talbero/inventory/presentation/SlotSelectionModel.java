/* Stand-in for the platform's com.talbero.inventory.presentation.SlotSelectionModel, which is not in this tree. */
package com.talbero.inventory.presentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The yard slots selected in a user's session (session bean "slotSelectionModel"), in selection order.
 */
public class SlotSelectionModel {

    private static final String EVENT_TYPE = "onSlotSelectionChange";

    private final Set<String> _slots = new LinkedHashSet<>();

    /** The name of the event views publish when this selection changes. */
    public String getEventType() {
        return EVENT_TYPE;
    }

    public synchronized Collection<String> get() {
        return new ArrayList<>(_slots);
    }

    public synchronized String[] getAsArray() {
        return _slots.toArray(new String[0]);
    }

    public synchronized void addAll(List<String> inSlots) {
        _slots.addAll(inSlots);
    }

    public synchronized void replaceAll(List<String> inSlots) {
        _slots.clear();
        _slots.addAll(inSlots);
    }

    public synchronized void clear() {
        _slots.clear();
    }
}
