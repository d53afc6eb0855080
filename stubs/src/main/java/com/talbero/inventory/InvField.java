/* Stand-in for the platform's com.talbero.inventory.InvField, which is not in this tree. */
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Inventory field ids as used by the yard (same ids as InventoryField / UnitField). */
public interface InvField {
    MetafieldId AG_YARD = MetafieldIdFactory.valueOf("agYard");
    MetafieldId AR_ACTIVE = MetafieldIdFactory.valueOf("arActive");
    MetafieldId AR_OWNER_REF = MetafieldIdFactory.valueOf("arOwnerRef");
    MetafieldId AR_SEL_BLOCK = MetafieldIdFactory.valueOf("arSelBlock");
    MetafieldId AR_YARD = MetafieldIdFactory.valueOf("arYard");
    MetafieldId POS_BIN = MetafieldIdFactory.valueOf("posBin");
    MetafieldId TBDU_IS_OOG = MetafieldIdFactory.valueOf("tbduIsOog");
    MetafieldId TBDU_OOG_BACK_CM = MetafieldIdFactory.valueOf("tbduOogBackCm");
    MetafieldId TBDU_OOG_FRONT_CM = MetafieldIdFactory.valueOf("tbduOogFrontCm");
    MetafieldId TBDU_OOG_LEFT_CM = MetafieldIdFactory.valueOf("tbduOogLeftCm");
    MetafieldId TBDU_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("tbduOogRightCm");
    MetafieldId TBDU_OOG_TOP_CM = MetafieldIdFactory.valueOf("tbduOogTopCm");
    MetafieldId TBDU_REQUIRES_POWER = MetafieldIdFactory.valueOf("tbduRequiresPower");
    MetafieldId UFV_ARRIVE_POSITION = MetafieldIdFactory.valueOf("ufvArrivePosition");
    MetafieldId UFV_LAST_KNOWN_POSITION = MetafieldIdFactory.valueOf("ufvLastKnownPosition");
    MetafieldId UFV_RESTOW_TYPE = MetafieldIdFactory.valueOf("ufvRestowType");
    MetafieldId UFV_SECTION_FACTOR = MetafieldIdFactory.valueOf("ufvSectionFactor");
    MetafieldId UFV_UYV_LIST = MetafieldIdFactory.valueOf("ufvUyvList");
    MetafieldId UNIT_CATEGORY = MetafieldIdFactory.valueOf("unitCategory");
    MetafieldId UNIT_GKEY = MetafieldIdFactory.valueOf("unitGkey");
}
