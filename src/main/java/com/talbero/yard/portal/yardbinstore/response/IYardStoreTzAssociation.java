package com.talbero.yard.portal.yardbinstore.response;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.io.Serializable;

/**
 * Pairs a tz block with a stow block. IYardStore looks these up from either side: one association
 * per tz block, and a list per stow block.
 */
public interface IYardStoreTzAssociation {

    /**
     * returns ID for TZA instance
     * @return
     */
    Serializable getTzaGKey();

    /**
     * return the block location of the trucking process;
     * this is the LHS of the relation
     *
     * @return
     */
    TZBlockAssociationEnum getTzLocation();

    /**
     * returns the Gkey stow block,
     * this is to be checked propably against the Gkey, AltName and the OperativeSeriesCodeBlock//ToDo revise this
     * @return
     */
    Serializable getStowBlockGKey();

    /**
     * returns the Gkey trucking block,
     * this is to be checked propably against the Gkey, AltName and the OperativeSeriesCodeBlock//ToDo revise this
     * @return
     */
    Serializable getTzBlockGKey();

    /**
     * return the field value
     * @param inField
     * @return
     */
    Object getFieldValue(MetafieldId inField);

    /**
     * set the field value
     * @param inFieldId
     * @param inValue
     */
    void setFieldValue(MetafieldId inFieldId, Object inValue);
}
