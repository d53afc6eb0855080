package com.talbero.yard.business.model;

import com.talbero.yard.business.atoms.HeapCheKindEnum;

import java.io.Serializable;

/**
 * Persisted fields for non-stack blocks; the setters are protected, so only subclasses and this
 * package change them.
 */
public abstract class NonStackBlockHbr extends AbstractYardBlock implements Serializable {

    /**
     * Nullable Integer, so an unset capacity is null rather than 0.
     */
    private Integer nsblkTeuCapacity; // Capacity of this heap in TEU slots.
    private HeapCheKindEnum nsblkCheKind1; // First type of CHE that can handle, or service, this heap
    private HeapCheKindEnum nsblkCheKind2; // Second type of CHE that can handle, or service, this heap

    public Integer getNsblkTeuCapacity() {
        return nsblkTeuCapacity;
    }

    protected void setNsblkTeuCapacity(Integer nsblkTeuCapacity) {
        this.nsblkTeuCapacity = nsblkTeuCapacity;
    }

    public HeapCheKindEnum getNsblkCheKind1() {
        return nsblkCheKind1;
    }

    protected void setNsblkCheKind1(HeapCheKindEnum nsblkCheKind1) {
        this.nsblkCheKind1 = nsblkCheKind1;
    }

    public HeapCheKindEnum getNsblkCheKind2() {
        return nsblkCheKind2;
    }

    protected void setNsblkCheKind2(HeapCheKindEnum nsblkCheKind2) {
        this.nsblkCheKind2 = nsblkCheKind2;
    }

}
