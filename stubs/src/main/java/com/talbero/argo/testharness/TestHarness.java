/* Stand-in for the platform's com.talbero.argo.testharness.TestHarness, which is not in this tree. */
package com.talbero.argo.testharness;

import com.google.common.eventbus.Subscribe;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.models.N4SetupModel;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The harness of one test: the fixtures attached to it, the scope it works in (facility and yard, by default
 * FCY111 / YRD1111 of OPR1 / CPX11) and sessions as the test user at that yard. writeModel hands a model to the
 * fixtures' methods annotated with @Subscribe that take it; their exceptions reach the caller.
 */
public class TestHarness {
    private static final Logger LOGGER = Logger.getLogger(TestHarness.class);
    public static final String TEST_USER_ID = "testuser";
    private static final String OPERATOR_ID = "OPR1";
    private static final String COMPLEX_ID = "CPX11";

    private final List<TestFixture> _fixtures;
    private String _facilityId = "FCY111";
    private String _yardId = "YRD1111";
    private final Session _session = new Session();
    private final Set<Object> _written = Collections.newSetFromMap(new IdentityHashMap<>());

    public TestHarness(List<TestFixture> inFixtures) {
        _fixtures = Collections.unmodifiableList(new ArrayList<>(inFixtures));
    }

    /** The fixtures and their dependencies, dependencies first. */
    public static List<TestFixture> withDependencies(Iterable<TestFixture> inFixtures) {
        Set<TestFixture> ordered = new LinkedHashSet<>();
        for (TestFixture fixture : inFixtures) {
            addWithDependencies(fixture, ordered, new LinkedHashSet<>());
        }
        return new ArrayList<>(ordered);
    }

    private static void addWithDependencies(TestFixture inFixture, Set<TestFixture> inOut, Set<TestFixture> inVisiting) {
        if (inFixture == null || inOut.contains(inFixture)) {
            return;
        }
        if (!inVisiting.add(inFixture)) {
            throw new IllegalStateException("fixture dependency cycle at " + inFixture);
        }
        for (TestFixture dependency : inFixture.getDependencies()) {
            addWithDependencies(dependency, inOut, inVisiting);
        }
        inOut.add(inFixture);
    }

    public List<TestFixture> getFixtures() {
        return _fixtures;
    }

    /** Attaches the fixtures, dependencies first. */
    public void start() {
        for (TestFixture fixture : _fixtures) {
            fixture.setHarness(this);
        }
    }

    /** Detaches the fixtures (last first) and purges the data of their purge groups. */
    public void destroy() {
        Set<PurgeGroup> groups = new LinkedHashSet<>();
        List<TestFixture> reversed = new ArrayList<>(_fixtures);
        Collections.reverse(reversed);
        try {
            for (TestFixture fixture : reversed) {
                groups.addAll(fixture.getPurgeGroups());
                fixture.clearHarness();
            }
        } finally {
            session().openAndRun(() -> {
                for (PurgeGroup group : PurgeGroup.values()) {
                    if (groups.contains(group)) {
                        group.purge();
                    }
                }
            });
        }
    }

    // ---- scope ----

    public void setFacility(String inFacilityId) {
        _facilityId = inFacilityId;
    }

    public void setYard(String inYardId) {
        _yardId = inYardId;
    }

    /** The harness facility, made (under OPR1 / CPX11) when missing. */
    public Facility getFacility() {
        Facility fcy = Facility.findFacility(_facilityId);
        if (fcy == null) {
            Complex cpx = Complex.findOrCreateComplex(COMPLEX_ID, COMPLEX_ID, Operator.findOrCreateOperator(OPERATOR_ID, OPERATOR_ID), "CST6CDT");
            fcy = Facility.findOrCreateFacility(_facilityId, _facilityId, cpx, RoutingPoint.findOrCreateRoutingPoint("RP1", "RP001"));
        }
        return fcy;
    }

    /** The harness yard, made when missing. */
    public Yard getYard() {
        return Yard.findOrCreateYard(_yardId, _yardId, getFacility());
    }

    /** The test user at the harness yard. */
    public UserContext getUserForYard() {
        UserContext system = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, getYard().getYrdGkey());
        return new UserContext(TEST_USER_ID, system.getScopeCoordinate());
    }

    public Session session() {
        return _session;
    }

    // ---- models ----

    /**
     * Writes inModel: first its sub-models (N4SetupModel) not yet written through this harness, then the model
     * itself, handed to every fixture method annotated with @Subscribe whose parameter accepts it (one at least).
     */
    public void writeModel(Object inModel) {
        if (inModel instanceof N4SetupModel) {
            for (N4SetupModel subModel : ((N4SetupModel) inModel).getSubModels()) {
                if (subModel != null && !_written.contains(subModel)) {
                    writeModel(subModel);
                }
            }
        }
        dispatch(inModel);
        _written.add(inModel);
    }

    private void dispatch(Object inModel) {
        boolean handled = false;
        for (TestFixture fixture : _fixtures) {
            for (Method method : fixture.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(inModel)) {
                    handled = true;
                    invoke(fixture, method, inModel);
                }
            }
        }
        if (!handled) {
            throw new IllegalStateException("no fixture of this test writes " + inModel.getClass().getName() + " (fixtures: " + _fixtures + ")");
        }
    }

    public void writeModels(Object... inModels) {
        for (Object model : inModels) {
            writeModel(model);
        }
    }

    private static void invoke(Object inTarget, Method inMethod, Object inArg) {
        try {
            inMethod.setAccessible(true);
            inMethod.invoke(inTarget, inArg);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A unit of work in the store run as the harness user; exceptions reach the caller. */
    @FunctionalInterface
    public interface Work {
        void run() throws Exception;
    }

    /** A unit of work answering a value. */
    @FunctionalInterface
    public interface ValueWork<T> {
        T get() throws Exception;
    }

    /** Opens sessions (transactions bound to the thread) as the test user at the harness yard. */
    public class Session {
        public void openAndRun(Work inWork) {
            openAndGet(() -> {
                inWork.run();
                return null;
            });
        }

        /** Runs inWork in a new session, flushes, and answers its value; a severe message left in the session fails it. */
        public <T> T openAndGet(ValueWork<T> inWork) {
            MessageCollector mc = MessageCollectorFactory.createMessageCollector();
            TransactionParms previous = TransactionParms.bind(new TransactionParms(getUserForYard(), mc));
            try {
                T result = inWork.get();
                HibernateApi.getInstance().flush();
                if (mc.hasError()) {
                    throw BizFailure.create("session ended with errors: " + mc.toCompactString());
                }
                return result;
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Exception e) {
                LOGGER.debug("session failed", e);
                throw new IllegalStateException(e);
            } finally {
                TransactionParms.bind(previous);
            }
        }
    }
}
