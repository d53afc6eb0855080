/* Stand-in for the platform's com.talbero.framework.portal.cache.AbstractCacheBasedFinder, which is not in this tree. */
package com.talbero.framework.portal.cache;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A cache based finder for the entities named in _supportedEntities; subclasses answer each entity's cached values. */
public abstract class AbstractCacheBasedFinder implements ICacheBasedFinder {
    protected final Set<String> _supportedEntities = new LinkedHashSet<>();

    /** The cached values of inEntityName visible to inUserContext. */
    protected abstract Collection<ValueHolder> getCacheValues(UserContext inUserContext, String inEntityName);

    protected void validateEntityIsSupported(String inEntityName) {
        if (!_supportedEntities.contains(inEntityName)) {
            throw BizFailure.createProgrammingFailure(getClass().getSimpleName() + " does not support entity " + inEntityName
                    + "; supported: " + _supportedEntities);
        }
    }

    @Override
    public List<ValueHolder> findValuesByDomainQuery(UserContext inUserContext, MessageCollector inOutMc, DomainQuery inDomainQuery) {
        try {
            Collection<ValueHolder> values = getCacheValues(inUserContext, inDomainQuery.getEntityName());
            return ICacheBasedFinder.findValuesByDomainQuery(inUserContext, inOutMc, inDomainQuery, values);
        } catch (Exception e) {
            ICacheBasedFinder.handleException(inUserContext, inOutMc, e);
            return new ArrayList<>();
        }
    }
}
