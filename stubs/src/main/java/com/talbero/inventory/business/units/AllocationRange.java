/* Stand-in for the platform's com.talbero.inventory.business.units.AllocationRange, which is not in this tree. */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A range of a yard block (rows, columns, tiers) allocated to an allocation group.
 */
public class AllocationRange extends HibernatingEntity {

    private Long _arGkey;
    private Long _arPkey;
    private Yard _arYard;
    private Long _arOwnerRef;
    private String _arSelBlock;
    private Long _arOrdFirstRow;
    private Long _arOrdLastRow;
    private Long _arOrdFirstColumn;
    private Long _arOrdLastColumn;
    private Long _arSelFirstRow;
    private Long _arSelLastRow;
    private Long _arSelFirstColumn;
    private Long _arSelLastColumn;
    private Long _arMinTier;
    private Long _arTierLimit;
    private Boolean _arActive = Boolean.TRUE;
    private String _arEDStrategy;

    public AllocationRange() {
    }

    public AllocationRange(Long inPkey, Yard inYard) {
        _arPkey = inPkey;
        _arYard = inYard;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _arGkey;
    }

    public Long getArGkey() {
        return _arGkey;
    }

    protected void setArGkey(Long inValue) {
        _arGkey = inValue;
    }

    public Long getArPkey() {
        return _arPkey;
    }

    public Yard getArYard() {
        return _arYard;
    }

    /** The XPS key (agPkey) of the allocation group owning the range. */
    public Long getArOwnerRef() {
        return _arOwnerRef;
    }

    public void setArOwnerRef(Long inValue) {
        _arOwnerRef = inValue;
    }

    public String getArSelBlock() {
        return _arSelBlock;
    }

    public void setArSelBlock(String inValue) {
        _arSelBlock = inValue;
    }

    public Long getArOrdFirstRow() {
        return _arOrdFirstRow;
    }

    public void setArOrdFirstRow(Long inValue) {
        _arOrdFirstRow = inValue;
    }

    public Long getArOrdLastRow() {
        return _arOrdLastRow;
    }

    public void setArOrdLastRow(Long inValue) {
        _arOrdLastRow = inValue;
    }

    public Long getArOrdFirstColumn() {
        return _arOrdFirstColumn;
    }

    public void setArOrdFirstColumn(Long inValue) {
        _arOrdFirstColumn = inValue;
    }

    public Long getArOrdLastColumn() {
        return _arOrdLastColumn;
    }

    public void setArOrdLastColumn(Long inValue) {
        _arOrdLastColumn = inValue;
    }

    public Long getArSelFirstRow() {
        return _arSelFirstRow;
    }

    public void setArSelFirstRow(Long inValue) {
        _arSelFirstRow = inValue;
    }

    public Long getArSelLastRow() {
        return _arSelLastRow;
    }

    public void setArSelLastRow(Long inValue) {
        _arSelLastRow = inValue;
    }

    public Long getArSelFirstColumn() {
        return _arSelFirstColumn;
    }

    public void setArSelFirstColumn(Long inValue) {
        _arSelFirstColumn = inValue;
    }

    public Long getArSelLastColumn() {
        return _arSelLastColumn;
    }

    public void setArSelLastColumn(Long inValue) {
        _arSelLastColumn = inValue;
    }

    public Long getArMinTier() {
        return _arMinTier;
    }

    public void setArMinTier(Long inValue) {
        _arMinTier = inValue;
    }

    public Long getArTierLimit() {
        return _arTierLimit;
    }

    public void setArTierLimit(Long inValue) {
        _arTierLimit = inValue;
    }

    public Boolean getArActive() {
        return _arActive;
    }

    public void setArActive(Boolean inValue) {
        _arActive = inValue;
    }

    /** The name of the decking strategy used in the range. */
    public String getArEDStrategy() {
        return _arEDStrategy;
    }

    public void setArEDStrategy(String inValue) {
        _arEDStrategy = inValue;
    }
}
