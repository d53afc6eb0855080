package com.talbero.yard.portal.yardbinstore.response;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;
import com.talbero.yard.portal.store.IStoreBin;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * C is the type of child bin. Sections hold IYardStoreStack children, stacks hold YardSlot
 * children, and slots have no children.
 */
public interface IYardStoreBin <C extends IStoreBin> extends IStoreBin, ValueSource {

    /**
     * a unique ID for the object within ots parent and children hierarchy.
     * In terms of yard-store, this represents a unique yard-bin object.
     *
     * @return
     */
    Long getBinGKey();

    /**
     * add a parent association
     * @param inAncestorBins
     */
    void addAncestorBins(IStoreBin... inAncestorBins);

    /**
     * The gkey of the bin directly above this one in the hierarchy.
     */
    Long getParentBinGKey();

    /**
     * returns the bin identifier
     *
     * @return
     */
    String getBinName();

    /**
     * Never null per the annotation, so a bin with no children gives an empty list.
     */
    @NotNull List<C> getChildrenBins();

    /**
     * return the field value
     *
     * @param inField
     * @return
     */
    @Override
    Object getFieldValue(MetafieldId inField);

    /**
     * Method to add the childBin
     * @param inChildBin
     */
    void addChildBin(C inChildBin);

    /**
     * set the field value
     *
     * @param inFieldId
     * @param inValue
     */
    void setFieldValue(MetafieldId inFieldId, Object inValue);

    /**
     * return the owning location type for the bin
     *
     * @return
     */
    LocTypeEnum getOwningLocType();

    /**
     * return the owning location gkey for the bin
     *
     * @return
     */
    Long getOwningLocGkey();
}
