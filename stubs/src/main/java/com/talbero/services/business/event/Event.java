/* Stand-in for the platform's com.talbero.services.business.event.Event, which is not in this tree. */
package com.talbero.services.business.event;

import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Date;

/**
 * A service event recorded against an entity (the entity it is applied to), optionally about a related entity, with a
 * note and the field changes that came with it. It stays open until acknowledged.
 */
public class Event extends HibernatingEntity {

    private Long _evntGkey;
    private EventType _evntEventType;
    private String _evntAppliedToEntityName;
    private Serializable _evntAppliedToPrimaryKey;
    private String _evntRelatedEntityName;
    private Serializable _evntRelatedEntityGkey;
    private String _evntNote;
    private FieldChanges _evntFieldChanges;
    private Date _evntCreated = new Date();
    private Date _evntAcknowledged;
    private String _evntAcknowledgedBy;

    public Event() {
    }

    public Event(EventType inEventType, HibernatingEntity inAppliedTo, HibernatingEntity inRelated, FieldChanges inFieldChanges,
                 String inNote) {
        _evntEventType = inEventType;
        if (inAppliedTo != null) {
            _evntAppliedToEntityName = inAppliedTo.getEntityName();
            _evntAppliedToPrimaryKey = inAppliedTo.getPrimaryKey();
        }
        if (inRelated != null) {
            _evntRelatedEntityName = inRelated.getEntityName();
            _evntRelatedEntityGkey = inRelated.getPrimaryKey();
        }
        _evntFieldChanges = inFieldChanges;
        _evntNote = inNote;
    }

    public static Event findEventByGkey(Long inGkey) {
        return inGkey == null ? null : HibernateApi.getInstance().get(Event.class, inGkey);
    }

    @Override
    public Serializable getPrimaryKey() {
        return _evntGkey;
    }

    public Long getEvntGkey() {
        return _evntGkey;
    }

    protected void setEvntGkey(Long inEvntGkey) {
        _evntGkey = inEvntGkey;
    }

    public Serializable getEventGKey() {
        return _evntGkey;
    }

    public EventType getEvntEventType() {
        return _evntEventType;
    }

    /** The id of the event type (the key of its EventEnum). */
    public String getEventTypeId() {
        return _evntEventType == null ? null : _evntEventType.getId();
    }

    /** The kind of entity the event is applied to, where it has a logical entity (yards and units). */
    public LogicalEntityEnum getEventAppliedToClass() {
        if ("Yard".equals(_evntAppliedToEntityName)) {
            return LogicalEntityEnum.YARD;
        }
        if ("Unit".equals(_evntAppliedToEntityName) || "UnitFacilityVisit".equals(_evntAppliedToEntityName)) {
            return LogicalEntityEnum.CTR;
        }
        return null;
    }

    public String getEvntAppliedToEntityName() {
        return _evntAppliedToEntityName;
    }

    public Serializable getEventAppliedToGkey() {
        return _evntAppliedToPrimaryKey;
    }

    public String getEvntRelatedEntityName() {
        return _evntRelatedEntityName;
    }

    public Serializable getEvntRelatedEntityGkey() {
        return _evntRelatedEntityGkey;
    }

    public String getEvntNote() {
        return _evntNote;
    }

    public FieldChanges getEvntFieldChanges() {
        return _evntFieldChanges;
    }

    /** The note of the event followed by its field changes. */
    public String getEventFieldChangesString() {
        StringBuilder text = new StringBuilder();
        if (_evntNote != null) {
            text.append(_evntNote);
        }
        if (_evntFieldChanges != null) {
            text.append(text.length() > 0 ? " " : "").append(_evntFieldChanges);
        }
        return text.toString();
    }

    public Date getEvntCreated() {
        return _evntCreated;
    }

    public Date getEvntAcknowledged() {
        return _evntAcknowledged;
    }

    public String getEvntAcknowledgedBy() {
        return _evntAcknowledgedBy;
    }

    /** Acknowledges the event now, by the given party, and saves it. */
    public void updateEventAcknowledged(String inAcknowledgedBy) {
        _evntAcknowledged = new Date();
        _evntAcknowledgedBy = inAcknowledgedBy;
        HibernateApi.getInstance().update(this);
    }

    @Override
    public String toString() {
        return "Event[" + _evntGkey + " " + _evntEventType + " on " + _evntAppliedToEntityName + ":" + _evntAppliedToPrimaryKey + "]";
    }
}
