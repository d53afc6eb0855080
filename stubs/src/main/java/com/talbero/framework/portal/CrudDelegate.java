/* Stand-in for the platform's com.talbero.framework.portal.CrudDelegate, which is not in this tree. */
package com.talbero.framework.portal;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.List;
import java.util.function.BiConsumer;

/** Runs queries, updates and business requests for a user, each in its own transaction, answering a BizResponse. */
public class CrudDelegate {
    private CrudDelegate() {
    }

    /** Runs the query; the response holds its result and, when it found a row, the first row as the response's value object. */
    public static BizResponse doDomainQuery(UserContext inUserContext, DomainQuery inQuery) {
        BizResponse response = new BizResponse();
        run(inUserContext, response, () -> {
            response.setQueryResult(HibernateApi.getInstance().findValuesByDomainQuery(inQuery));
            if (response.getQueryResult().getTotalResultCount() > 0) {
                response.setValueObject((ValueObject) response.getQueryResult().getValueHolder(0));
            }
        });
        return response;
    }

    /** The named fields of the entity inEntityName with key inKey, or null when there is none. */
    public static ValueObject retrieveValueObjectForEntity(UserContext inUserContext, String inEntityName, Serializable inKey,
                                                           String[] inFieldIds) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.pkEq(inKey));
        for (String fieldId : inFieldIds) {
            dq.addDqField(MetafieldIdFactory.valueOf(fieldId));
        }
        BizResponse response = doDomainQuery(inUserContext, dq);
        if (response.hasError()) {
            throw BizFailure.create(response.toCompactString());
        }
        return response.getQueryResult().getTotalResultCount() == 0 ? null : (ValueObject) response.getQueryResult().getValueHolder(0);
    }

    /** Applies inChanges to the entity and validates them (validateChanges; refused, they are undone), then applies the changes its preProcessUpdate adds. */
    public static BizResponse requestUpdate(UserContext inUserContext, String inEntityName, Serializable inKey, FieldChanges inChanges) {
        BizResponse response = new BizResponse();
        run(inUserContext, response, () -> {
            DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.pkEq(inKey));
            List entities = HibernateApi.getInstance().findEntitiesByDomainQuery(dq.setFilter(row -> true));
            if (entities.isEmpty()) {
                throw BizFailure.create("No " + inEntityName + " with key " + inKey);
            }
            HibernatingEntity entity = (HibernatingEntity) entities.get(0);
            FieldChanges before = new FieldChanges();
            for (MetafieldId fieldId : inChanges.getFieldIds()) {
                before.setFieldChange(fieldId, entity.getFieldValue(fieldId));
            }
            // the entity checks itself as changed (its rules read its fields); a refused update leaves it as it was
            entity.applyFieldChanges(inChanges);
            BizViolation violation = entity.validateChanges(inChanges);
            if (violation != null) {
                entity.applyFieldChanges(before);
                response.registerExceptions(violation);
                return;
            }
            // preProcessUpdate runs on the changed entity (overrides read the new values, e.g. a block's polygon) and may add changes
            FieldChanges moreChanges = new FieldChanges();
            entity.preProcessUpdate(inChanges, moreChanges);
            for (MetafieldId fieldId : moreChanges.getFieldIds()) {
                inChanges.setFieldChange(moreChanges.getFieldChange(fieldId));
            }
            entity.applyFieldChanges(moreChanges);
            HibernateApi.getInstance().update(entity);
        });
        return response;
    }

    /** Creates an entity of inEntityName with the given field values, through its preProcessInsert and validateChanges. */
    public static BizResponse requestCreate(UserContext inUserContext, String inEntityName, FieldChanges inChanges) {
        BizResponse response = new BizResponse();
        run(inUserContext, response, () -> {
            Class<?> entityClass = HiberCache.getEntityClass(inEntityName);
            if (entityClass == null) {
                throw BizFailure.create("No entity " + inEntityName);
            }
            HibernatingEntity entity;
            try {
                java.lang.reflect.Constructor<?> constructor = entityClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = (HibernatingEntity) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw BizFailure.wrap(e);
            }
            // preProcessInsert runs on the entity with its values set (overrides read them, e.g. a name table's owning bin)
            entity.applyFieldChanges(inChanges);
            FieldChanges moreChanges = new FieldChanges();
            entity.preProcessInsert(moreChanges);
            for (MetafieldId fieldId : moreChanges.getFieldIds()) {
                if (!inChanges.hasFieldChange(fieldId)) {
                    inChanges.setFieldChange(moreChanges.getFieldChange(fieldId));
                }
            }
            // the new entity checks itself with its values set (its rules read its fields); refused, it is not saved
            entity.applyFieldChanges(inChanges);
            BizViolation violation = entity.validateChanges(inChanges);
            if (violation != null) {
                response.registerExceptions(violation);
                return;
            }
            HibernateApi.getInstance().save(entity);
            response.setReturnValue(entity.getPrimaryKey());
        });
        return response;
    }

    /** Deletes the entity of inEntityName with key inKey, through its preProcessDelete. */
    public static BizResponse requestDelete(UserContext inUserContext, String inEntityName, Serializable inKey) {
        BizResponse response = new BizResponse();
        run(inUserContext, response, () -> {
            DomainQuery dq = QueryUtils.createDomainQuery(inEntityName).addDqPredicate(PredicateFactory.pkEq(inKey));
            List entities = HibernateApi.getInstance().findEntitiesByDomainQuery(dq.setFilter(row -> true));
            if (entities.isEmpty()) {
                throw BizFailure.create("No " + inEntityName + " with key " + inKey);
            }
            HibernatingEntity entity = (HibernatingEntity) entities.get(0);
            entity.preProcessDelete(new FieldChanges());
            HibernateApi.getInstance().delete(entity);
        });
        return response;
    }

    /**
     * Runs the business task bound in the Spring context under inRequestName: a bean that takes the request and
     * fills in the response.
     */
    @SuppressWarnings("unchecked")
    public static BizResponse executeBizRequest(BizRequest inRequest, String inRequestName) {
        BizResponse response = new BizResponse();
        run(inRequest.getUserContext(), response, () -> {
            Object task = Roastery.getBean(inRequestName);
            if (!(task instanceof BiConsumer)) {
                throw BizFailure.create("Bean " + inRequestName + " is not a business task");
            }
            ((BiConsumer<BizRequest, BizResponse>) task).accept(inRequest, response);
        });
        return response;
    }

    private static void run(UserContext inUserContext, BizResponse inResponse, Runnable inWork) {
        PersistenceTemplate<Object> template = new PersistenceTemplate<>(inUserContext);
        List messages = template.invoke(new CarinaPersistenceCallback<Object>() {
            @Override
            protected void doInTransaction() {
                inWork.run();
            }
        }).getMessages();
        for (Object message : messages) {
            inResponse.appendMessage((com.talbero.framework.util.internationalization.UserMessage) message);
        }
    }
}
