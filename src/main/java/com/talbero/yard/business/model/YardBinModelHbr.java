/*
 * Holds a yard model's persistent state: its model name, its map image bytes, the image's update
 * time and its owning yard. Reads and writes of the map image go through Hibernate's javassist
 * FieldHandler whenever one is set; the other fields are plain.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.model.Yard;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.bytecode.javassist.FieldHandled;
import org.hibernate.bytecode.javassist.FieldHandler;

@SuppressWarnings({"unused", "serial"})
public abstract class YardBinModelHbr extends AbstractBin implements Serializable, FieldHandled {

	private String yrdmdlModelName;
	private byte[] yrdmdlMapImage;
	private Date   yrdmdlMapImageUpdateTime;
	private Yard   yrdmdlOwningYard;

	public FieldHandler getFieldHandler() {
		return _fieldHandler;
	}

	public void setFieldHandler(FieldHandler inFieldHandler) {
		_fieldHandler = inFieldHandler;
	}

	public String getYrdmdlModelName() {
		return yrdmdlModelName;
	}

	protected void setYrdmdlModelName(String yrdmdlModelName) {
		this.yrdmdlModelName = yrdmdlModelName;
	}

	// With no handler the field is returned directly; otherwise the handler's readObject supplies
	// the value and may fetch it.
	public byte[] getYrdmdlMapImage() {
		return (byte[]) (getFieldHandler()==null ? yrdmdlMapImage :
				getFieldHandler().readObject(this,"yrdmdlMapImage",yrdmdlMapImage));
	}

	protected void setYrdmdlMapImage(byte[] yrdmdlMapImage) {
		if (getFieldHandler()==null) {
			this.yrdmdlMapImage = yrdmdlMapImage;
		} else {
			// writeObject receives both the old and the new image, and its return value is what
			// gets stored.
			this.yrdmdlMapImage =
					(byte[]) getFieldHandler().writeObject(this,"yrdmdlMapImage",this.yrdmdlMapImage,yrdmdlMapImage);
		}
	}

	public Date getYrdmdlMapImageUpdateTime() {
		return yrdmdlMapImageUpdateTime;
	}

	protected void setYrdmdlMapImageUpdateTime(Date yrdmdlMapImageUpdateTime) {
		this.yrdmdlMapImageUpdateTime = yrdmdlMapImageUpdateTime;
	}

	public Yard getYrdmdlOwningYard() {
		return yrdmdlOwningYard;
	}

	protected void setYrdmdlOwningYard(Yard yrdmdlOwningYard) {
		this.yrdmdlOwningYard = yrdmdlOwningYard;
	}
	// Transient, so after Java deserialization it is null and the image accessors use the field
	// directly.
	private transient FieldHandler _fieldHandler;
}
