/* Stand-in for the platform's com.talbero.framework.presentation.FrameworkPresentationUtils, which is not in this tree. */
package com.talbero.framework.presentation;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventFilter;
import com.talbero.framework.persistence.event.AbstractTxnCommitEntityEventInterceptor;
import com.talbero.framework.persistence.event.ITxnCommitEntityEventVOCallback;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Helpers the UI code uses to reach the user, translations, entities and security. */
public class FrameworkPresentationUtils {

    private static final Logger LOGGER = Logger.getLogger(FrameworkPresentationUtils.class);
    private static final CarinaUIEventManager EVENT_MANAGER = new CarinaUIEventManager();

    private FrameworkPresentationUtils() {
    }

    /** The user of the current UI request, else the user bound to the thread. */
    public static UserContext getUserContext() {
        RequestContext rc = PresentationContextUtils.getRequestContext();
        UserContext uc = rc == null ? null : rc.getUserContext();
        return uc != null ? uc : ContextHelper.getThreadUserContext();
    }

    /** The text of inKey (with its parameters) in the current user's language. */
    public static String getTranslation(PropertyKey inKey, Object... inParms) {
        RequestContext rc = PresentationContextUtils.getRequestContext();
        MessageTranslator translator = rc != null ? rc.getMessageTranslator() : MessageTranslator.forLocale(Locale.getDefault());
        return translator.getMessage(inKey, inParms);
    }

    /** The long label of a field: the text of key "field.&lt;fieldId&gt;" in the message bundle, else the field id. */
    public static String getFieldLongLabel(MetafieldId inFieldId) {
        return getTranslation(PropertyKeyFactory.keyWithFormat("field." + inFieldId.getFieldId(), inFieldId.getFieldId()));
    }

    /**
     * The title of a form view: inTitle, else the variform's title, with each "{name}" replaced by the value of
     * name in inSubstitutions (a null value leaves the placeholder out).
     */
    public static String createFormViewTitle(RequestContext inContext, VariformUiCommand.Definition inVariform,
                                             FormAction inAction, Map<String, String> inSubstitutions, String inTitle) {
        String title = inTitle != null ? inTitle : inVariform != null ? inVariform.getTitle() : "";
        if (inSubstitutions != null) {
            for (Map.Entry<String, String> entry : inSubstitutions.entrySet()) {
                title = title.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return title;
    }

    /** The value of field inFieldId of the entity inEntityName with primary key inGkey (a referenced entity as its key), or null if there is none. */
    public static Object getEntityFieldValue(String inEntityName, Serializable inGkey, MetafieldId inFieldId) {
        if (inGkey == null) {
            return null;
        }
        List entities = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntityName));
        for (Object entity : entities) {
            HibernatingEntity he = (HibernatingEntity) entity;
            if (inGkey.equals(he.getPrimaryKey())) {
                Object value = he.getFieldValue(inFieldId);
                return value instanceof HibernatingEntity ? ((HibernatingEntity) value).getPrimaryKey() : value;
            }
        }
        return null;
    }

    /** Whether the current user may perform inAction in the view inVariformId: any logged-in user may. */
    public static boolean isGrantedBySecurity(UserAction inAction, String inVariformId) {
        boolean granted = getUserContext() != null;
        if (!granted) {
            LOGGER.info("no user: " + inAction + " refused in " + inVariformId);
        }
        return granted;
    }

    /** Live data caching is on unless system property "framework.liveDataCaching" is "false". */
    public static boolean isLiveDataCachingEnabled() {
        return Boolean.parseBoolean(System.getProperty("framework.liveDataCaching", "true"));
    }

    public static CarinaUIEventManager getCarinaUIEventManager() {
        return EVENT_MANAGER;
    }

    /** Hands UI events to the listeners subscribed in the current ZK desktop (its tables reload on entity events). */
    public static class CarinaUIEventManager {
        public void publishEvent(CarinaUIEvent inEvent) {
            LOGGER.debug("UI event from " + inEvent.getSource());
            for (ICarinaEventListener listener : new ArrayList<>(listeners())) {
                listener.actionPerformed(inEvent);
            }
        }

        public void subscribe(ICarinaEventListener inListener) {
            HibernateApi.getInstance().addEntityEventInterceptor(OBSOLETED);
            listeners().add(inListener);
        }

        /** The store's entities made obsolete (as a delete does to one that others refer to) leave the tables: theirs reload, as after a delete. */
        private static final AbstractTxnCommitEntityEventInterceptor<AuditEvent, ?, ?> OBSOLETED = new AbstractTxnCommitEntityEventInterceptor<AuditEvent,
                AbstractTxnCommitEntityEventFilter<AuditEvent>, ITxnCommitEntityEventVOCallback>() {
            @Override
            public void receiveEntityAuditEvents(List<AuditEvent> inAuditEvents) {
                for (AuditEvent event : inAuditEvents) {
                    FieldChange state = event.getFieldChanges().getFieldChange(MetafieldIdFactory.valueOf("lifeCycleState"));
                    if (state != null && LifeCycleStateEnum.OBSOLETE.equals(state.getNewValue())) {
                        EVENT_MANAGER.publishEvent(new CarinaEntityUIEvent(this, FrameworkUserActions.DELETE, event.getEntity().getEntityName(),
                                new Serializable[]{event.getEntity().getPrimaryKey()}));
                    }
                }
            }
        };

        @SuppressWarnings("unchecked")
        private static List<ICarinaEventListener> listeners() {
            org.zkoss.zk.ui.Execution exec = org.zkoss.zk.ui.Executions.getCurrent();
            if (exec == null) {
                return new ArrayList<>();
            }
            List<ICarinaEventListener> listeners = (List<ICarinaEventListener>) exec.getDesktop().getAttribute("carinaUIEventListeners");
            if (listeners == null) {
                listeners = new ArrayList<>();
                exec.getDesktop().setAttribute("carinaUIEventListeners", listeners);
            }
            return listeners;
        }
    }

    /** Reads entities for views through the CRUD delegate; bound as bean "presentationHelper". */
    public static class PresentationHelper implements IPresentationHelper {
        @Override
        public ValueHolder getEntityFieldValues(String inEntityName, Serializable inPrimaryKey, MetafieldIdList inFields, boolean inFailIfMissing) {
            String[] fields = new String[inFields.size()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = inFields.get(i).getFieldId();
            }
            ValueHolder values = CrudDelegate.retrieveValueObjectForEntity(getUserContext(), inEntityName, inPrimaryKey, fields);
            if (values == null && inFailIfMissing) {
                throw new IllegalArgumentException("no " + inEntityName + " with key " + inPrimaryKey);
            }
            return values;
        }
    }
}
