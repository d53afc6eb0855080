/* Stand-in for the platform's com.talbero.spatial.business.model.BinCopyableUtils, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Copying of the entities of a bin tree into another tree. An entity's counterpart in the other tree is the
 * entity of the same class, under the other top bin, with the same natural key (its getKeyFields(), or the key
 * of the spatial entity kind).
 */
public class BinCopyableUtils {

    private BinCopyableUtils() {
    }

    /** Whether the entity is active once the changes are applied. */
    public static boolean isLifeCycleStateActive(Object inEntity, FieldChanges inChanges, MetafieldId inLifeCycleField) {
        Object state = inChanges != null && inChanges.hasFieldChange(inLifeCycleField)
                ? inChanges.getFieldChange(inLifeCycleField).getNewValue() : readPath(inEntity, inLifeCycleField.getFieldId());
        return state == null || LifeCycleStateEnum.ACTIVE.equals(state);
    }

    /** The counterpart of the object in the tree under the other top bin, or null. */
    public static IBinCopyable findBinCopyable(Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inFromObj) {
        if (inFromObj == null || inToTopBinGkey == null) {
            return null;
        }
        if (inFromObj instanceof AbstractBin && ((AbstractBin) inFromObj).getBinLevel() == inTopBinLevel) {
            return (IBinCopyable) HibernateApi.getInstance().get(AbstractBin.class, inToTopBinGkey);
        }
        MetafieldId topField = inFromObj.getTopBinField(inTopBinLevel);
        List candidates = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inFromObj.getClass().getSimpleName())
                .addDqPredicate(PredicateFactory.eq(topField, inToTopBinGkey)));
        List<Object> key = naturalKey(inFromObj);
        for (Object candidate : candidates) {
            if (candidate != inFromObj && candidate.getClass() == inFromObj.getClass() && key.equals(naturalKey(candidate))) {
                return (IBinCopyable) candidate;
            }
        }
        return null;
    }

    public static BinNameTable findBinCopyable(Serializable inToTopBinGkey, long inTopBinLevel, BinNameTable inFromTable) {
        return (BinNameTable) findBinCopyable(inToTopBinGkey, inTopBinLevel, (IBinCopyable) inFromTable);
    }

    /**
     * Copies the persistent fields of one object onto another, except its gkey and collections; references to
     * entities of the source tree are replaced by their counterparts under the target top bin.
     */
    public static void shallowCopy(Class inClass, IBinCopyable inFromObj, Serializable inToTopBinGkey, IBinCopyable inToObj, long inTopBinLevel) {
        for (Field field : persistentFields(inClass)) {
            if (isPrimaryKey(field, inFromObj)) {
                continue;
            }
            Object value = get(field, inFromObj);
            if (value instanceof IBinCopyable) {
                IBinCopyable counterpart = findBinCopyable(inToTopBinGkey, inTopBinLevel, (IBinCopyable) value);
                if (counterpart != null) {
                    value = counterpart;
                }
            }
            set(field, inToObj, value);
        }
    }

    /** Whether the two objects hold the same values, references compared through their counterparts. */
    public static boolean binCopyableFieldsMatch(Class inClass, IBinCopyable inRefObj, Serializable inOtherTopBinGkey, long inTopBinLevel,
                                                 IBinCopyable inOtherObj) {
        for (Field field : persistentFields(inClass)) {
            if (isPrimaryKey(field, inRefObj)) {
                continue;
            }
            Object refValue = get(field, inRefObj);
            Object otherValue = get(field, inOtherObj);
            if (refValue instanceof IBinCopyable && refValue != otherValue) {
                refValue = findBinCopyable(inOtherTopBinGkey, inTopBinLevel, (IBinCopyable) refValue);
            }
            if (!valuesMatch(refValue, otherValue)) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ helpers shared with BinCopier

    /** Natural key of an entity: values of its key fields, or of the fields that identify a spatial entity. */
    static List<Object> naturalKey(Object inObj) {
        List<Object> key = new ArrayList<Object>();
        List<MetafieldId> keyFields = keyFields(inObj);
        if (keyFields != null) {
            for (MetafieldId field : keyFields) {
                key.add(readPath(inObj, field.getFieldId()));
            }
        } else if (inObj instanceof AbstractBin) {
            AbstractBin bin = (AbstractBin) inObj;
            key.addAll(Arrays.asList(bin.getAbnName(), bin.getAbnBinType(), bin.getAbnParentBin() == null ? null : bin.getAbnParentBin().getAbnName(),
                    bin.getBinLevel()));
        } else if (inObj instanceof BinNameTable) {
            key.add(((BinNameTable) inObj).getBntTableIndex());
        } else if (inObj instanceof BinName) {
            BinName name = (BinName) inObj;
            key.addAll(Arrays.asList(name.getBnmNameTable() == null ? null : name.getBnmNameTable().getBntTableIndex(), name.getBnmLogicalPosition()));
        } else if (inObj instanceof BinGroup) {
            key.add(((BinGroup) inObj).getBgpName());
        } else if (inObj instanceof Graph) {
            key.add(((Graph) inObj).getGrgName());
        } else if (inObj instanceof GraphVertex) {
            GraphVertex vertex = (GraphVertex) inObj;
            key.addAll(Arrays.asList(vertex.getGrvOwningGraph() == null ? null : vertex.getGrvOwningGraph().getGrgName(), vertex.getGrvId()));
        } else if (inObj instanceof GraphPath) {
            GraphPath path = (GraphPath) inObj;
            key.addAll(Arrays.asList(path.getGreOwningGraph() == null ? null : path.getGreOwningGraph().getGrgName(),
                    path.getGreFromVertex() == null ? null : path.getGreFromVertex().getGrvId(),
                    path.getGreToVertex() == null ? null : path.getGreToVertex().getGrvId()));
        } else {
            for (Field field : persistentFields(inObj.getClass())) {
                Object value = get(field, inObj);
                if (!isPrimaryKey(field, inObj) && !(value instanceof HibernatingEntity)) {
                    key.add(value instanceof Geometry ? ((Geometry) value).toText() : value);
                }
            }
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    private static List<MetafieldId> keyFields(Object inObj) {
        try {
            Method method = inObj.getClass().getMethod("getKeyFields");
            return (List<MetafieldId>) method.invoke(inObj);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("getKeyFields failed on " + inObj, e);
        }
    }

    /** Reads a dotted path of getters ("abnParentBin.abnName"); null when a step is null. */
    static Object readPath(Object inObj, String inPath) {
        Object value = inObj;
        for (String step : inPath.split("\\.")) {
            if (value == null) {
                return null;
            }
            try {
                Method getter = value.getClass().getMethod("get" + Character.toUpperCase(step.charAt(0)) + step.substring(1));
                value = getter.invoke(value);
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot read " + inPath + " of " + inObj, e);
            }
        }
        return value;
    }

    /** The persistent fields of the class and its superclasses below HibernatingEntity: no static, transient or collection fields. */
    static List<Field> persistentFields(Class inClass) {
        List<Field> result = new ArrayList<Field>();
        for (Class c = inClass; c != null && c != HibernatingEntity.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || Collection.class.isAssignableFrom(field.getType()) || Map.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    static boolean isPrimaryKey(Field inField, Object inObj) {
        if (!inField.getName().toLowerCase().endsWith("gkey") || !(inObj instanceof HibernatingEntity)) {
            return false;
        }
        Object value = get(inField, inObj);
        return value != null && value.equals(((HibernatingEntity) inObj).getPrimaryKey());
    }

    static Object get(Field inField, Object inObj) {
        try {
            return inField.get(inObj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field inField, Object inObj, Object inValue) {
        try {
            inField.set(inObj, inValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean valuesMatch(Object inLhs, Object inRhs) {
        if (inLhs instanceof Geometry && inRhs instanceof Geometry) {
            return ((Geometry) inLhs).equalsExact((Geometry) inRhs);
        }
        return Objects.equals(inLhs, inRhs);
    }
}
