/*
 * Declares five fixed values of an AtomizedEnum subclass: NONE plus a low and a high variant for
 * row and for column. Each constant is built from its key and a description and a code resource
 * key of the form atom.TZBlockAssociationEnum.<KEY>.description and .code, with the colour and
 * icon arguments left empty. The static accessors pass this class literal to inherited class-keyed
 * methods, and getMappingClassName links the type to a persistence class by its name.
 */
package com.talbero.yard.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the serial warning the compiler gives for a Serializable subtype that declares no
 * serialVersionUID.
 */
@SuppressWarnings("serial")
public class TZBlockAssociationEnum extends AtomizedEnum {


    /**
     * NONE is the only value without a row or column direction.
     */
    public static final TZBlockAssociationEnum NONE = new TZBlockAssociationEnum("NONE", "atom.TZBlockAssociationEnum.NONE.description",
            "atom.TZBlockAssociationEnum.NONE.code", "", "", "");
    
    public static final TZBlockAssociationEnum ROWLOW = new TZBlockAssociationEnum("ROWLOW", "atom.TZBlockAssociationEnum.ROWLOW.description",
            "atom.TZBlockAssociationEnum.ROWLOW.code", "", "", "");
    
    public static final TZBlockAssociationEnum ROWHIGH = new TZBlockAssociationEnum("ROWHIGH", "atom.TZBlockAssociationEnum.ROWHIGH.description",
            "atom.TZBlockAssociationEnum.ROWHIGH.code", "", "", "");
    
    public static final TZBlockAssociationEnum COLLOW = new TZBlockAssociationEnum("COLLOW", "atom.TZBlockAssociationEnum.COLLOW.description",
            "atom.TZBlockAssociationEnum.COLLOW.code", "", "", "");
    
    public static final TZBlockAssociationEnum COLHIGH = new TZBlockAssociationEnum("COLHIGH", "atom.TZBlockAssociationEnum.COLHIGH.description",
            "atom.TZBlockAssociationEnum.COLHIGH.code", "", "", "");
    
    /**
     * Narrows the inherited class-keyed lookup's result to this type by cast.
     */
    public static TZBlockAssociationEnum getEnum(String inName)
    {
        return (TZBlockAssociationEnum)getEnum(TZBlockAssociationEnum.class, inName);
    }
    public static Map getEnumMap()
    {
        return getEnumMap(TZBlockAssociationEnum.class);
    }
    public static List getEnumList()
    {
        return getEnumList(TZBlockAssociationEnum.class);
    }
    /**
     * Returns the same result as getEnumList, typed as a Collection.
     */
    public static Collection getList()
    {
        return getEnumList(TZBlockAssociationEnum.class);
    }
    public static Iterator iterator()
    {
        return iterator(TZBlockAssociationEnum.class);
    }

    /**
     * Protected, limiting construction to this package and subclasses; the final three arguments
     * are background colour, foreground colour and icon path.
     */
    protected TZBlockAssociationEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Names the persistence class as a string, so this class needs no compile-time reference to
     * it.
     */
    public String getMappingClassName()
    {
        return "com.talbero.yard.persistence.atoms.UserTypeTZBlockAssociationEnum";
    }

}
