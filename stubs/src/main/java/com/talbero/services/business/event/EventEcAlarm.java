/* Stand-in for the platform's com.talbero.services.business.event.EventEcAlarm (the EC alarm of a service event), which is not in this tree. */
package com.talbero.services.business.event;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The alarm a service event raised with equipment control (EC); open until it is resolved. */
public class EventEcAlarm extends HibernatingEntity {
    private Long _eeaGkey;
    private Event _eeaEvent;
    private Date _eeaResolved;

    public EventEcAlarm() {
    }

    public EventEcAlarm(Event inEvent) {
        _eeaEvent = inEvent;
    }

    /** The EC alarms raised with the event. */
    public static List<EventEcAlarm> findEcAlarmsForEvent(Event inEvent) {
        List<EventEcAlarm> alarms = new ArrayList<>();
        for (Object each : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EventEcAlarm"))) {
            if (((EventEcAlarm) each)._eeaEvent == inEvent) {
                alarms.add((EventEcAlarm) each);
            }
        }
        return alarms;
    }

    /** Resolves the alarm now, unless it already is. */
    public void resolve() {
        if (_eeaResolved == null) {
            _eeaResolved = new Date();
            HibernateApi.getInstance().update(this);
        }
    }

    @Override
    public Serializable getPrimaryKey() {
        return _eeaGkey;
    }

    public Long getEeaGkey() {
        return _eeaGkey;
    }

    public Event getEeaEvent() {
        return _eeaEvent;
    }

    public Date getEeaResolved() {
        return _eeaResolved;
    }
}
