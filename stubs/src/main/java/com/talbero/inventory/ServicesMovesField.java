/* Stand-in for the platform's com.talbero.inventory.ServicesMovesField, which is not in this tree. */
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Move event fields. */
public interface ServicesMovesField {
    MetafieldId MVE_FROM_POSITION = MetafieldIdFactory.valueOf("mveFromPosition");
    MetafieldId MVE_TO_POSITION = MetafieldIdFactory.valueOf("mveToPosition");
}
