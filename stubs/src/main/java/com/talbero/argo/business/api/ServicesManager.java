/* Stand-in for the platform's com.talbero.argo.business.api.ServicesManager, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.services.business.event.Event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Services (events, holds ...) of argo entities (bean "servicesManager"). */
public class ServicesManager {
    private static final PropertyKey ENTITY_NOT_STORED = PropertyKeyFactory.keyWithFormat("SERVICES_ENTITY_NOT_STORED", "{0} is not stored");

    /** The events recorded against the entity, newest first (an entity that is not stored is a violation). */
    public List<Event> getEventHistory(HibernatingEntity inEntity) throws BizViolation {
        if (inEntity == null || inEntity.getPrimaryKey() == null) {
            throw BizViolation.create(ENTITY_NOT_STORED, null, inEntity);
        }
        List<Event> events = new ArrayList<>();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eventAppliedToGkey"), inEntity.getPrimaryKey())))) {
            Event event = (Event) o;
            if (inEntity.getEntityName().equals(event.getEvntAppliedToEntityName()) || event.getEvntAppliedToEntityName() == null) {
                events.add(event);
            }
        }
        events.sort(Comparator.comparing((Event e) -> e.getEvntCreated() == null ? new Date(0) : e.getEvntCreated()).reversed()
                .thenComparing(e -> e.getEvntGkey() == null ? 0L : e.getEvntGkey(), Comparator.reverseOrder()));
        return events;
    }
}
