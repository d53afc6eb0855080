/*
 * Holds one transfer-zone association as an association key, a location enum and two block keys,
 * all set by the constructor and replaceable through setters. Any other metafield value lives in
 * the inherited optional property store. getFieldValue and setFieldValue both key that store by
 * the field's qualified id, so a value written through one is read back through the other.
 */
package com.talbero.yard.portal.yardbinstore.response;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.optimization.portal.solver.ilog.BasicOptionalProperties;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class YardStoreTzAssociation extends BasicOptionalProperties implements IYardStoreTzAssociation {

	/**
	 * The association's own key; like the two block keys it is held as Serializable, so any key
	 * type can be carried.
	 */
	private Serializable _tzaGKey;

	private TZBlockAssociationEnum _tzLocation;
	private Serializable _stowBlockGKey;
	private Serializable _tzBlockGKey;

    public YardStoreTzAssociation(Serializable inTzaGKey, TZBlockAssociationEnum inTzLocation, Serializable inStowBlockGKey, Serializable inTzBlockGKey) {
		_tzaGKey = inTzaGKey;

		_tzLocation = inTzLocation;
		_stowBlockGKey = inStowBlockGKey;
		_tzBlockGKey = inTzBlockGKey;
	}

    @Override
    public Serializable getTzaGKey() {
        return _tzaGKey;
    }

    public void setTzaGKey(Serializable inTzaGKey) {
        _tzaGKey = inTzaGKey;
    }

    @Override
	public TZBlockAssociationEnum getTzLocation() {
		return _tzLocation;
	}

	public void setTzLocation(TZBlockAssociationEnum inTzLocation) {
		_tzLocation = inTzLocation;
	}

	@Override
	public Serializable getStowBlockGKey() {
		return _stowBlockGKey;
	}

	public void setStowBlockGKey(Serializable inStowBlockGKey) {
		_stowBlockGKey = inStowBlockGKey;
	}

	@Override
	public Serializable getTzBlockGKey() {
		return _tzBlockGKey;
	}

	public void setTzBlockGKey(Serializable inTzBlockGKey) {
		_tzBlockGKey = inTzBlockGKey;
	}

	@Override
	@Nullable
	public Object getFieldValue(MetafieldId inFieldId) {
		// The result may be null, as marked, for example for an id under which nothing was stored.
		return getOptionalProperty(inFieldId.getQualifiedId());
	}

	@Override
	public void setFieldValue(MetafieldId inFieldId, Object inValue) {
		setOptionalProperty(inFieldId.getQualifiedId(), inValue);
	}
}
