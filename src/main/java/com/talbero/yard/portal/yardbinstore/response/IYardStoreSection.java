package com.talbero.yard.portal.yardbinstore.response;

public interface IYardStoreSection extends IYardStoreBin<IYardStoreStack>, Comparable<IYardStoreSection> {

    /**
     * returns the block gross soi/row index af this section.
     *
     * @return
     */
    Long getRowIndex();

    /**
     * YardSlot follows this reference to put the block in its ancestor list.
     */
    YardStoreBlock getBlock();

}
