package com.talbero.yard.portal.yardbinstore;

/**
 * Lists the kinds of data kept in the yard bin store, one constant per entity type.
 */
public enum YardBinStoreEntityEnum {

    /**
     * This enum represents Yard Hierarchical Bin Models
     */
    BIN,

    /**
     * This enum represents Transfer Zones in the Yard.
     */
    TZ_ASSOCIATION,

    /**
     * This enum represents Stack status
     */
    STACK_STATUS,

    /**
     * This entity represents kinds of move allowed on the stack. Ex: LOAD, DIS, etc.
     */
    MOVE_KIND_ALLOWED,

    /**
     * This entity represents Unit and Che presence on Yard.
     */
    POSITIONABLE,

    /**
     * This entity represents Yard Slots and its Availability
     */
    YARD_SLOT
}
