/* Stand-in for the platform's com.talbero.argo.ContextHelper, which is not in this tree. */
package com.talbero.argo;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;

/**
 * The current user context and its scope. The scope coordinates of a user context hold the keys of
 * operator (level 1), complex (2), facility (3) and yard (4). A thread works under the context set for it,
 * else under the default context that the start sets (the scope the platform always has).
 */
public class ContextHelper {
    public static final String SYSTEM_USER_ID = "-system-";
    private static final int OPERATOR_LEVEL = 1;
    private static final int COMPLEX_LEVEL = 2;
    private static final int FACILITY_LEVEL = 3;
    private static final int YARD_LEVEL = 4;

    private static volatile UserContext _defaultUserContext;
    private static final ThreadLocal<UserContext> THREAD_USER_CONTEXT = new ThreadLocal<>();
    private static final ThreadLocal<MessageCollector> THREAD_MESSAGE_COLLECTOR = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> THREAD_SUPPRESS_NOTICES = new ThreadLocal<>();

    private ContextHelper() {
    }

    /** Sets the context every thread works under unless it has its own. */
    public static void setDefaultUserContext(UserContext inUserContext) {
        _defaultUserContext = inUserContext;
    }

    /** Sets (or with null clears) the context of the current thread. */
    public static void setThreadUserContext(UserContext inUserContext) {
        if (inUserContext == null) {
            THREAD_USER_CONTEXT.remove();
        } else {
            THREAD_USER_CONTEXT.set(inUserContext);
        }
    }

    /** The context of the running transaction, else the one set for the thread, else the default one. */
    public static UserContext getThreadUserContext() {
        TransactionParms parms = TransactionParms.getBoundParms();
        if (parms != null && parms.getUserContext() != null) {
            return parms.getUserContext();
        }
        UserContext uc = THREAD_USER_CONTEXT.get();
        return uc != null ? uc : _defaultUserContext;
    }

    /** A system user's context at the scope of the entity inKey of level inScope (yard, facility, ...). */
    public static UserContext getSystemUserContextForScope(ScopeEnum inScope, Serializable inScopeKey) {
        Long inKey = inScopeKey == null ? null : ((Number) inScopeKey).longValue();
        Serializable[] coords;
        if (inScope == null || ScopeEnum.GLOBAL.equals(inScope) || inKey == null) {
            return new UserContext(SYSTEM_USER_ID, ScopeCoordinates.GLOBAL_SCOPE);
        } else if (ScopeEnum.YARD.equals(inScope)) {
            Yard yard = Yard.loadByGkey(inKey);
            Facility fcy = yard == null ? null : yard.getYrdFacility();
            coords = coordsOf(fcy == null ? null : fcy.getFcyComplex(), fcy, inKey);
        } else if (ScopeEnum.FACILITY.equals(inScope)) {
            Facility fcy = HibernateApi.getInstance().get(Facility.class, inKey);
            coords = coordsOf(fcy == null ? null : fcy.getFcyComplex(), fcy, null);
            coords[FACILITY_LEVEL - 1] = inKey;
        } else if (ScopeEnum.COMPLEX.equals(inScope)) {
            Complex cpx = Complex.loadByGkey(inKey);
            coords = new Serializable[]{cpx == null || cpx.getCpxOperator() == null ? null : cpx.getCpxOperator().getOprGkey(), inKey};
        } else {
            coords = new Serializable[]{inKey};
        }
        return new UserContext(SYSTEM_USER_ID, new ScopeCoordinates(coords));
    }

    private static Serializable[] coordsOf(Complex inComplex, Facility inFacility, Serializable inYardKey) {
        Serializable[] coords = new Serializable[inYardKey == null ? 3 : 4];
        coords[OPERATOR_LEVEL - 1] = inComplex == null || inComplex.getCpxOperator() == null ? null : inComplex.getCpxOperator().getOprGkey();
        coords[COMPLEX_LEVEL - 1] = inComplex == null ? null : inComplex.getCpxGkey();
        coords[FACILITY_LEVEL - 1] = inFacility == null ? null : inFacility.getFcyGkey();
        if (inYardKey != null) {
            coords[YARD_LEVEL - 1] = inYardKey;
        }
        return coords;
    }

    private static Serializable keyAt(UserContext inUserContext, int inLevel) {
        return inUserContext == null || inUserContext.getScopeCoordinate() == null ? null
                : inUserContext.getScopeCoordinate().getScopeLevelCoord(inLevel);
    }

    public static Serializable getYardKey(UserContext inUserContext) {
        return keyAt(inUserContext, YARD_LEVEL);
    }

    public static Serializable getYardKey(RequestContext inRequestContext) {
        return getYardKey(inRequestContext == null ? null : inRequestContext.getUserContext());
    }

    public static Serializable getFacilityKey(UserContext inUserContext) {
        return keyAt(inUserContext, FACILITY_LEVEL);
    }

    public static Serializable getThreadYardKey() {
        return getYardKey(getThreadUserContext());
    }

    public static Serializable getThreadFacilityKey() {
        return getFacilityKey(getThreadUserContext());
    }

    public static Serializable getThreadComplexKey() {
        return keyAt(getThreadUserContext(), COMPLEX_LEVEL);
    }

    public static Yard getThreadYard() {
        Serializable key = getThreadYardKey();
        return key == null ? null : Yard.loadByGkey(key);
    }

    /** The thread's yard, or when the thread works at facility level, the facility's active yard. */
    public static Yard getThreadDefaultYard() {
        Yard yard = getThreadYard();
        if (yard == null) {
            Facility fcy = getThreadFacility();
            try {
                yard = fcy == null ? null : fcy.getActiveYard();
            } catch (BizViolation bv) {
                yard = null; // no single active yard
            }
        }
        return yard;
    }

    public static String getThreadYardId() {
        Yard yard = getThreadYard();
        return yard == null ? null : yard.getYrdId();
    }

    public static Facility getThreadFacility() {
        Serializable key = getThreadFacilityKey();
        return key == null ? null : HibernateApi.getInstance().get(Facility.class, key);
    }

    public static String getThreadFacilityId() {
        Facility fcy = getThreadFacility();
        return fcy == null ? null : fcy.getFcyId();
    }

    public static Complex getThreadComplex() {
        Serializable key = getThreadComplexKey();
        return key == null ? null : HibernateApi.getInstance().get(Complex.class, key);
    }

    public static Operator getThreadOperator() {
        Serializable key = keyAt(getThreadUserContext(), OPERATOR_LEVEL);
        return key == null ? null : HibernateApi.getInstance().get(Operator.class, key);
    }

    /** The running transaction's message collector, else the thread's one, made on first use. */
    public static MessageCollector getThreadMessageCollector() {
        TransactionParms parms = TransactionParms.getBoundParms();
        if (parms != null && parms.getMessageCollector() != null) {
            return parms.getMessageCollector();
        }
        MessageCollector mc = THREAD_MESSAGE_COLLECTOR.get();
        if (mc == null) {
            mc = MessageCollectorFactory.createMessageCollector();
            THREAD_MESSAGE_COLLECTOR.set(mc);
        }
        return mc;
    }

    public static void setThreadMessageCollector(MessageCollector inMessageCollector) {
        THREAD_MESSAGE_COLLECTOR.set(inMessageCollector);
    }

    /** True when the thread's user is a person, not the system. */
    public static boolean isUpdateFromHumanUser() {
        UserContext uc = getThreadUserContext();
        return uc != null && !SYSTEM_USER_ID.equals(uc.getUserId());
    }

    public static void setThreadSuppressNotices(boolean inSuppress) {
        THREAD_SUPPRESS_NOTICES.set(inSuppress);
    }

    public static boolean isThreadSuppressNotices() {
        return Boolean.TRUE.equals(THREAD_SUPPRESS_NOTICES.get());
    }

    private static final ThreadLocal<DataSourceEnum> THREAD_DATA_SOURCE = new ThreadLocal<>();

    /** Where the thread's changes come from (automation, testing ...). */
    public static void setThreadDataSource(DataSourceEnum inDataSource) {
        THREAD_DATA_SOURCE.set(inDataSource);
    }

    public static DataSourceEnum getThreadDataSource() {
        return THREAD_DATA_SOURCE.get();
    }
}
