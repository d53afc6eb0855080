package com.talbero.yard.portal.yardbinstore.response;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.optimization.portal.solver.ilog.BasicOptionalProperties;
import com.talbero.yard.portal.store.IStoreBin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides an abstract implementation of the basic properties of the yard store's bin hierarchy.
 * Each specific subclass represents the individual Bin Categories.
 *
 * @param <C> type that represents the immediate child bins of this bin.
 */
public abstract class YardStoreBin<C extends IStoreBin>
        extends BasicOptionalProperties
        implements IYardStoreBin<C> {

    private Long                _binGKey;
    private String              _binName;
    private List<C>             _childrenBins;

    private Long                _parentBinGKey;
    private List<IStoreBin>     _ancestorBins;
    private LocTypeEnum         _owningLocType;
    private Long                _owningLocGkey;

    public YardStoreBin(Long inBinGKey, String inBinName, Long inParentBinGKey, LocTypeEnum inOwningLocType, Long inOwningLocGkey) {
        super();
        _binGKey = inBinGKey;
        _binName = inBinName;
        // Both lists start with capacity 1, since most bins hold only a few children and one or
        // two ancestors.
        this._childrenBins = new ArrayList<>(1);
        this._ancestorBins = new ArrayList<>(1);

        this._parentBinGKey = inParentBinGKey;
        this._owningLocType = inOwningLocType;
        this._owningLocGkey = inOwningLocGkey;
    }

    /**
     * @return global identifier for the Store's Bin entity.
     */
    @Override
    public Long getBinGKey() {
        return _binGKey;
    }

    /**
     * @return bin name of the Store's Bin entity.
     */
    @Override
    public String getBinName() {
        return _binName;
    }

    /**
     * @return list of child bins present in the Store's Bin entity {@link C}
     */
    @Override
    @NotNull
    public List<C> getChildrenBins() {
        // Callers get a read-only view that still follows later addChildBin calls; adding through
        // the returned list throws UnsupportedOperationException.
        return Collections.unmodifiableList(_childrenBins);
    }

    /**
     * Read-only view of the ancestors, ordered nearest first as subclasses add them: a stack holds
     * its section, then its block.
     */
    @Override
    public List<IStoreBin> getAncestorBins() {
        return Collections.unmodifiableList(_ancestorBins);
    }


    /**
     * @param inChildBin adds a child bin as part of bin hierarchy.
     */
    @Override
    public final void addChildBin(C inChildBin) {
        _childrenBins.add(inChildBin);
    }

    /**
     * Appends in the given order without checking for duplicates, so calling it twice with the
     * same bin lists that bin twice.
     */
    @Override
    public final void addAncestorBins(IStoreBin... inAncestorBin) {
        _ancestorBins.addAll(Arrays.asList(inAncestorBin));
    }

    /**
     * @return bin model gkey of immediate parent bin to this bin.
     * null when this bin is the root bin
     */
    @Override
    public Long getParentBinGKey() {
        return _parentBinGKey;
    }

    /**
     * Field Id {@link MetafieldId}.
     * Get field value against the get parameter {@link MetafieldId}.
     *
     * @param inFieldId field Id value
     *
     * @return the field value {@link Object}.
     */
    @Override
    @Nullable
    public Object getFieldValue(MetafieldId inFieldId) {
        return getOptionalProperty(inFieldId.getQualifiedId());
    }

    /**
     * Set the field value against field Id {@link MetafieldId}.
     *
     * @param inFieldId field Id.
     */
    @Override
    public void setFieldValue(MetafieldId inFieldId, Object inValue) {
        setOptionalProperty(inFieldId.getQualifiedId(), inValue);
    }

    /**
     * @return LocTypeEnum (e.g. could be a yard or vessel type) of the root bin of yard store hierarchy
     */
    @Override
    public LocTypeEnum getOwningLocType() {
        return _owningLocType;
    }

    /**
     * @return Long id (e.g. could be a yard gkey or vessel id) of the root bin of yard store hierarchy.
     */
    @Override
    public Long getOwningLocGkey() {
        return _owningLocGkey;
    }

    /**
     * Identity is the bin gkey together with the owning location type and gkey. The name, parent,
     * children and optional properties are not compared, so one bin copied under another owning
     * gkey is a different bin.
     */
    @Override
    public boolean equals(Object inO) {
        if(this == inO) {
            return true;
        } else if(!(inO instanceof YardStoreBin)) {
            return false;
        } else {
            YardStoreBin that = (YardStoreBin)inO;
            // Throws NullPointerException when this bin's gkey is null.
            if(!_binGKey.equals(that.getBinGKey())) {
                return false;
            } else if(_owningLocType != null && _owningLocType.equals(that.getOwningLocType())) {
                if(_owningLocGkey != null && _owningLocGkey.equals(that.getOwningLocGkey())) {
                    return true;
                } else {
                    return _owningLocGkey == null && that.getOwningLocGkey() == null;
                }
            } else {
                return _owningLocType == null && that.getOwningLocType() == null;
            }
        }
    }

    /**
     * Hashes the same three fields that equals compares, so equal bins hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{_binGKey, _owningLocType, _owningLocGkey});
    }

    @Override
    public String toString() {
        return "{_binGKey=" + _binGKey + ", _binName=\'" + _binName + '\'' + ", _parentBinGKey=" + _parentBinGKey + ", _owningLocType=" +
               _owningLocType + ", _owningLocGkey=" + _owningLocGkey + '}';
    }
}
