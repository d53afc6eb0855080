/* Stand-in for the platform's com.talbero.framework.business.model.PurgeQuery, which is not in this tree. */
package com.talbero.framework.business.model;

import com.talbero.framework.configuration.Config;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.ArrayList;
import java.util.List;

/** What a purge job deletes: the query finding the entities, its description and the settings deciding its cutoff. */
public class PurgeQuery {
    private final DomainQuery _domainQuery;
    private final PropertyKey _description;
    private final List<Config> _configSettings;

    public PurgeQuery(DomainQuery inDomainQuery, PropertyKey inDescription, List<Config> inConfigSettings) {
        _domainQuery = inDomainQuery;
        _description = inDescription;
        _configSettings = new ArrayList<>(inConfigSettings);
    }

    public DomainQuery getDomainQuery() {
        return _domainQuery;
    }

    public PropertyKey getDescription() {
        return _description;
    }

    public List<Config> getConfigSettings() {
        return _configSettings;
    }
}
