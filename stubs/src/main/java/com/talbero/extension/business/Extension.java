/* Stand-in for the platform's com.talbero.extension.business.Extension, which is not in this tree. */
package com.talbero.extension.business;

import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A code extension stored at a scope: name, language, type and code.
 */
public class Extension extends HibernatingEntity implements IExtension {

    private Long _extGkey;
    private String _extName;
    private ExtensionLanguageEnum _extLanguage;
    private String _extType;
    private byte[] _extContents;
    private Long _extScopeLevel;
    private String _extScopeGkey;

    public Extension() {
    }

    /** The stored extensions with that name (at any scope). */
    public static List<Extension> findExtensions(String inName) {
        List<Extension> result = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Extension"))) {
            if (Objects.equals(inName, ((Extension) each)._extName)) {
                result.add((Extension) each);
            }
        }
        return result;
    }

    /** Creates the extension at the scope, or updates language, type and code of the one with that name there. */
    public static Extension createOrUpdate(String inName, ExtensionLanguageEnum inLanguage, String inType, byte[] inContents,
                                           ScopeCoordinates inScope) {
        long level = scopeLevelOf(inScope);
        Serializable levelKey = inScope == null || level == 0 ? null : inScope.getScopeLevelCoord((int) level);
        String scopeGkey = levelKey == null ? null : levelKey.toString();
        Extension extension = null;
        for (Extension each : findExtensions(inName)) {
            if (Objects.equals(each._extScopeLevel, level) && Objects.equals(each._extScopeGkey, scopeGkey)) {
                extension = each;
            }
        }
        if (extension == null) {
            extension = new Extension();
            extension._extName = inName;
            extension._extScopeLevel = level;
            extension._extScopeGkey = scopeGkey;
        }
        extension._extLanguage = inLanguage;
        extension._extType = inType;
        extension._extContents = inContents == null ? null : inContents.clone();
        HibernateApi.getInstance().saveOrUpdate(extension);
        return extension;
    }

    /** As {@link #createOrUpdate}; the scope given is the level the extension is kept at. */
    public static Extension createOrUpdateAtHighLevel(String inName, ExtensionLanguageEnum inLanguage, String inType, byte[] inContents,
                                                      ScopeCoordinates inScope) {
        return createOrUpdate(inName, inLanguage, inType, inContents, inScope);
    }

    private static long scopeLevelOf(ScopeCoordinates inScope) {
        long level = 0;
        for (int i = 1; inScope != null && i <= 4; i++) {
            if (inScope.getScopeLevelCoord(i) != null) {
                level = i;
            }
        }
        return level;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _extGkey;
    }

    public Long getExtGkey() {
        return _extGkey;
    }

    protected void setExtGkey(Long inValue) {
        _extGkey = inValue;
    }

    @Override
    public String getExtName() {
        return _extName;
    }

    public ExtensionLanguageEnum getExtLanguage() {
        return _extLanguage;
    }

    @Override
    public String getExtType() {
        return _extType;
    }

    public void setExtType(String inValue) {
        _extType = inValue;
    }

    @Override
    public byte[] getExtContents() {
        return _extContents == null ? null : _extContents.clone();
    }

    public Long getExtScopeLevel() {
        return _extScopeLevel;
    }

    public String getExtScopeGkey() {
        return _extScopeGkey;
    }
}
