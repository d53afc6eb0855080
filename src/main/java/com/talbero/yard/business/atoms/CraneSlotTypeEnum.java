/*
 * Defines five slot constants, PortalTrolley, MainTrolley, Platform, Backreach and Apron, as
 * instances of an AtomizedEnum subclass. Static accessors forward this class object to the
 * inherited static helpers for lookup by name and for map, list and iterator views.
 * getMappingClassName reports the persistence mapping class name.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Yard Enum class
 */



public  class CraneSlotTypeEnum  extends  AtomizedEnum 
{

	/*
	 * Static methods
	 */

	public static CraneSlotTypeEnum getEnum(String inName)
	{
		// Invoking this static method initializes the class, so the five constants exist before
		// the base lookup; a null from the base survives the cast as null.
		return (CraneSlotTypeEnum)getEnum(CraneSlotTypeEnum.class, inName);
	}

	public static Map getEnumMap()
	{
		return getEnumMap(CraneSlotTypeEnum.class);
	}

	public static List getEnumList()
	{
		return getEnumList(CraneSlotTypeEnum.class);
	}

	public static Collection getList()
	{
		// Returns exactly what getEnumList returns, typed as Collection.
		return getEnumList(CraneSlotTypeEnum.class);
	}

	public static Iterator iterator()
	{
		return iterator(CraneSlotTypeEnum.class);
	}

	
	
	/*
	 * Static fields
	 */

	
	

    public static final CraneSlotTypeEnum PortalTrolley = new CraneSlotTypeEnum("PORTAL_TROLLEY", "atom.CraneSlotTypeEnum.PortalTrolley.description", "atom.CraneSlotTypeEnum.PortalTrolley.code", "darkorange", "", "");
    	    
    /**
     * Unlike the other files, the key passed first is upper case with underscores, such as
     * MAIN_TROLLEY, while the field and both resource keys use the mixed-case name MainTrolley, so
     * the two spellings must not be confused when adding or renaming a constant.
     */
    public static final CraneSlotTypeEnum MainTrolley = new CraneSlotTypeEnum("MAIN_TROLLEY", "atom.CraneSlotTypeEnum.MainTrolley.description", "atom.CraneSlotTypeEnum.MainTrolley.code", "chartreuse", "", "");
    	    
    public static final CraneSlotTypeEnum Platform = new CraneSlotTypeEnum("PLATFORM", "atom.CraneSlotTypeEnum.Platform.description", "atom.CraneSlotTypeEnum.Platform.code", "darkgoldenrod", "", "");
    	    
    public static final CraneSlotTypeEnum Backreach = new CraneSlotTypeEnum("BACKREACH", "atom.CraneSlotTypeEnum.Backreach.description", "atom.CraneSlotTypeEnum.Backreach.code", "deepskyblue", "", "");
    	    
    /**
     * There is no UNKNOWN constant here, unlike the berth and origin types.
     */
    public static final CraneSlotTypeEnum Apron = new CraneSlotTypeEnum("APRON", "atom.CraneSlotTypeEnum.Apron.description", "atom.CraneSlotTypeEnum.Apron.code", "crimson", "", "");

	
 	
	// Constructor
	protected CraneSlotTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath)
	{
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}


	// Persistence mapping class for this enum.
	@Override
	public String getMappingClassName()
	{
		// A plain string the compiler does not verify; it must track any rename or move of that
		// persistence class.
		return "com.talbero.yard.persistence.atoms.UserTypeCraneSlotTypeEnum";
	}


	
}
