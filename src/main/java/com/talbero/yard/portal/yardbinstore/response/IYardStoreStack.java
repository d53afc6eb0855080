package com.talbero.yard.portal.yardbinstore.response;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The YardSlot constructors call getSection().getBlock() on the stack, so the section and its
 * block must be set before any slot is created for it.
 */
public interface IYardStoreStack extends IYardStoreBin<YardSlot>, Comparable<IYardStoreStack> {

    /**
     * returns the block bay/column index af this stack
     *
     * @return
     */
    Long getColumnIndex();

    /**
     * the parent section ot a stack is always assumed to be set, thus there is no `@NOTNULL` annotation.
     * Without a parent section (/`Row`/gross soi) a stack (/`Column`/gross bay) is meaningless.
     *
     * @return
     */
    IYardStoreSection getSection();

    /**
     * return the block of the sectionOwningStatck
     *
     * @return
     */
    YardStoreBlock getBlock();

    /**
     * Method to add the childSlot
     * @param inChildSlot
     */
    void addChildSlot(YardSlot inChildSlot);

    /**
     * Holds the same kind of child as getChildrenBins, which is YardSlot for a stack.
     */
    List<YardSlot> getChildSlots();

    /**
     * return the maximum abnZIndex or tier index for this stack if present, null otherwise
     *
     * @return
     */
    @Nullable
    Long getAbnZIndexMax();

    /**
     * return the minimum abnZIndex or tier index associated with this stack if present, otherwise return null
     *
     * @return
     */
    @Nullable
    Long getAbnZIndexMin();
}
