/*
 * Holds the persistent yard-specific state of a block on top of AbstractBlock: labelling strings,
 * rotation, code characters, type and purpose, grouping, icon, road access delay and a set of
 * adjacent block locations. Getters are public and setters protected, so outside code can read the
 * values but only subclasses and classes in this package can change them.
 */
package com.talbero.yard.business.model;

import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import java.io.Serializable;
import java.util.Set;

public abstract class AbstractYardBlockHbr extends AbstractBlock implements Serializable
{
	/**
	 * These label fields are exported as the label-scheme-host and label-u_i_* attributes of a
	 * block element.
	 */
	private String ayblkLabelSchemeHost;

	private String ayblkLabelUIFullPosition;

	private String ayblkLabelUIRowOnly;

	private String ayblkLabelUIColOnly;

	private String ayblkLabelUITierOnly;

	/**
	 * Boxed, so null means no rotation was stored, which is distinct from 0.0.
	 */
	private Double ayblkAngleRotation;

	/**
	 * Kept as plain text here; the block exporter writes it out Base64-encoded.
	 */
	private String ayblkCodeChars;

	private YardBlockTypeEnum ayblkBlockType;

	private YardBlockPurposeEnum ayblkBlockPurpose;

	private String ayblkSubYardCode;

	private String ayblkBlockGroup;

	/**
	 * Boxed Integer, so an unset icon stays null rather than 0.
	 */
	private Integer ayblkIconId;

	/**
	 * Neither this value nor the adjacent location set is among the fields the block exporter
	 * queries or writes.
	 */
	private Integer ayblkRoadAccessDelaySecs;

	/**
	 * This is a raw Set whose element type is not declared here, so elements come out as Object
	 * and callers cast them themselves.
	 */
	private Set ayblkAdjacentBlockLocationSet;

	public String getAyblkLabelSchemeHost()
	{
		return ayblkLabelSchemeHost;
	}

	protected void setAyblkLabelSchemeHost( String ayblkLabelSchemeHost )
	{
		this.ayblkLabelSchemeHost = ayblkLabelSchemeHost;
	}

	public String getAyblkLabelUIFullPosition()
	{
		return ayblkLabelUIFullPosition;
	}

	protected void setAyblkLabelUIFullPosition( String ayblkLabelUIFullPosition )
	{
		this.ayblkLabelUIFullPosition = ayblkLabelUIFullPosition;
	}

	public String getAyblkLabelUIRowOnly()
	{
		return ayblkLabelUIRowOnly;
	}

	protected void setAyblkLabelUIRowOnly( String ayblkLabelUIRowOnly )
	{
		this.ayblkLabelUIRowOnly = ayblkLabelUIRowOnly;
	}

	public String getAyblkLabelUIColOnly()
	{
		return ayblkLabelUIColOnly;
	}

	protected void setAyblkLabelUIColOnly( String ayblkLabelUIColOnly )
	{
		this.ayblkLabelUIColOnly = ayblkLabelUIColOnly;
	}

	public String getAyblkLabelUITierOnly()
	{
		return ayblkLabelUITierOnly;
	}

	protected void setAyblkLabelUITierOnly( String ayblkLabelUITierOnly )
	{
		this.ayblkLabelUITierOnly = ayblkLabelUITierOnly;
	}

	public Double getAyblkAngleRotation()
	{
		return ayblkAngleRotation;
	}

	protected void setAyblkAngleRotation( Double ayblkAngleRotation )
	{
		this.ayblkAngleRotation = ayblkAngleRotation;
	}

	public String getAyblkCodeChars()
	{
		return ayblkCodeChars;
	}

	protected void setAyblkCodeChars( String ayblkCodeChars )
	{
		this.ayblkCodeChars = ayblkCodeChars;
	}

	public YardBlockTypeEnum getAyblkBlockType()
	{
		return ayblkBlockType;
	}

	protected void setAyblkBlockType( YardBlockTypeEnum ayblkBlockType )
	{
		this.ayblkBlockType = ayblkBlockType;
	}

	public YardBlockPurposeEnum getAyblkBlockPurpose()
	{
		return ayblkBlockPurpose;
	}

	protected void setAyblkBlockPurpose( YardBlockPurposeEnum ayblkBlockPurpose )
	{
		this.ayblkBlockPurpose = ayblkBlockPurpose;
	}

	public String getAyblkSubYardCode()
	{
		return ayblkSubYardCode;
	}

	protected void setAyblkSubYardCode( String ayblkSubYardCode )
	{
		this.ayblkSubYardCode = ayblkSubYardCode;
	}

	public String getAyblkBlockGroup()
	{
		return ayblkBlockGroup;
	}

	protected void setAyblkBlockGroup( String ayblkBlockGroup )
	{
		this.ayblkBlockGroup = ayblkBlockGroup;
	}

	public Integer getAyblkIconId()
	{
		return ayblkIconId;
	}

	protected void setAyblkIconId( Integer ayblkIconId )
	{
		this.ayblkIconId = ayblkIconId;
	}

	public Integer getAyblkRoadAccessDelaySecs()
	{
		return ayblkRoadAccessDelaySecs;
	}

	protected void setAyblkRoadAccessDelaySecs( Integer ayblkRoadAccessDelaySecs )
	{
		this.ayblkRoadAccessDelaySecs = ayblkRoadAccessDelaySecs;
	}

	public Set getAyblkAdjacentBlockLocationSet()
	{
		return ayblkAdjacentBlockLocationSet;
	}

	/**
	 * Stores the given set reference as is, and the getter returns that same reference, so changes
	 * made through either side are shared.
	 */
	protected void setAyblkAdjacentBlockLocationSet( Set ayblkAdjacentBlockLocationSet )
	{
		this.ayblkAdjacentBlockLocationSet = ayblkAdjacentBlockLocationSet;
	}
}
