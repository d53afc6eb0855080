/* Stand-in for the platform's com.talbero.inventory.zk.view.icons.ScanSlotIcon, which is not in this tree. */
package com.talbero.inventory.zk.view.icons;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.atoms.IconFormatEnum;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.zk.view.icons.provider.IModelRenderProvider;

import java.awt.Rectangle;

/**
 * A slot icon of the section scan view, where several positionables may share the slot.
 */
public class ScanSlotIcon extends SlotIcon {

    private final int _occupantCount;

    protected ScanSlotIcon(IconFormatEnum inIconFormat, IPositionable inPositionable, ValueObject inPosVao, Rectangle inRectangle,
                           TimeFrame inTimeFrame, MetafieldId inDisplayByField, boolean inHangingUnit, boolean inSelected,
                           int inOccupantCount, IModelRenderProvider inRenderer) {
        super(inIconFormat, inPositionable, inPosVao, inRectangle, inTimeFrame, inDisplayByField, inHangingUnit, inSelected, inRenderer);
        _occupantCount = inOccupantCount;
    }

    @Override
    public int getOccupantCount() {
        return _occupantCount;
    }
}
