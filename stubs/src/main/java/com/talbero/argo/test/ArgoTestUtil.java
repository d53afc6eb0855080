/* Stand-in for the platform's com.talbero.argo.test.ArgoTestUtil, which is not in this tree. */
package com.talbero.argo.test;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.ChePool;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.SharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParameters;
import com.talbero.argo.business.xps.model.XpeSharedParametersParameters;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import groovy.lang.GroovyClassLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Test helpers: Groovy scripts, shared parameters, CHEs and unique ids, working in the thread's yard. */
public class ArgoTestUtil {
    private static final AtomicLong UNIQUE = new AtomicLong(System.currentTimeMillis());

    private ArgoTestUtil() {
    }

    /** The class the Groovy script inPath (class path or disk) defines. */
    public static Class getGroovyClass(String inPath) {
        String source = ArgoUtils.loadFileAsString(inPath);
        return new GroovyClassLoader(ArgoTestUtil.class.getClassLoader()).parseClass(source, inPath.replaceAll(".*/", ""));
    }

    /** A new instance (no-argument constructor) of the class of the Groovy script inPath. */
    public static Object createGroovyClassInstance(String inPath) {
        try {
            return getGroovyClass(inPath).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot instantiate Groovy script " + inPath + ": " + e, e);
        }
    }

    /** Sets the parameters of inParamId (default strategy) of the thread's yard to inParameters. */
    public static XpeSharedParameters createOrUpdateSharedParameters(String inParamId, Map<String, String> inParameters) {
        return createOrUpdateSharedParameters(inParamId, inParameters, null);
    }

    /** Sets the parameters of inParamId / strategy inStrategyName of the thread's yard to inParameters. */
    public static XpeSharedParameters createOrUpdateSharedParameters(String inParamId, Map<String, String> inParameters, String inStrategyName) {
        Yard yard = ContextHelper.getThreadYard();
        String name = SharedParameters.resolveSharedParamName(inStrategyName);
        Serializable key = SharedParameters.findSharedParametersForParamName(inParamId, name, yard.getYrdGkey());
        XpeSharedParameters parameters = key == null ? null : HibernateApi.getInstance().get(XpeSharedParameters.class, key);
        if (parameters == null) {
            parameters = new XpeSharedParameters();
            parameters.setSharedparametersId(inParamId);
            parameters.setSharedparametersName(name);
            parameters.setSharedparametersYard(yard);
            HibernateApi.getInstance().save(parameters);
        }
        List<XpeSharedParametersParameters> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : inParameters.entrySet()) {
            XpeSharedParametersParameters parameter = new XpeSharedParametersParameters();
            parameter.setName(entry.getKey());
            parameter.setValue(entry.getValue());
            HibernateApi.getInstance().save(parameter);
            list.add(parameter);
        }
        parameters.setSharedparametersParameters(list);
        return parameters;
    }

    /** The automated horizontal transport CHEs (AGVs, ASHs) of the thread's yard. */
    public static List<Che> findAllAhtsInYard() {
        List<Che> ahts = new ArrayList<>();
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Che")
                .addDqPredicate(PredicateFactory.eq(ArgoField.CHE_YARD, ContextHelper.getThreadYardKey()))
                .addDqPredicate(PredicateFactory.in(ArgoField.CHE_KIND_ENUM, Che.AHT_CHE_KINDS)))) {
            ahts.add((Che) o);
        }
        return ahts;
    }

    /** The CHE pool inName of the thread's yard, made when missing. */
    public static ChePool findOrCreateChePool(String inName) {
        Yard yard = ContextHelper.getThreadYard();
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("ChePool")
                .addDqPredicate(PredicateFactory.eq(ArgoField.POOL_NAME, inName))
                .addDqPredicate(PredicateFactory.eq(ArgoField.POOL_YARD, yard.getYrdGkey())));
        if (!found.isEmpty()) {
            return (ChePool) found.get(0);
        }
        ChePool pool = new ChePool();
        pool.setPoolName(inName);
        pool.setPoolYard(yard);
        HibernateApi.getInstance().save(pool);
        return pool;
    }

    /** The CHE inShortName of the thread's yard (made when missing) of kind inKind, in pool inPool, at point of work inPow. */
    public static Che findOrCreateChe(String inShortName, CheKindEnum inKind, ChePool inPool, PointOfWork inPow) {
        Che che = Che.findOrCreateChe(inShortName, ContextHelper.getThreadYard(), false);
        che.setCheKindEnum(inKind);
        che.setChePool(inPool);
        if (inPow != null) {
            che.setChePointOfWork(inPow);
        }
        return che;
    }

    /** inPrefix followed by inDigits digits, different on each call of the run. */
    public static String getUniqueId(String inPrefix, int inDigits) {
        long modulus = (long) Math.pow(10, inDigits);
        return inPrefix + String.format("%0" + inDigits + "d", Math.floorMod(UNIQUE.incrementAndGet(), modulus));
    }
}
