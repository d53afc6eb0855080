/* Stand-in for the platform's com.talbero.spatial.business.model.BinCopier, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.block.BlockRange;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;

/**
 * Copies a bin with everything it owns (in the bin's copy order), or merges one bin tree into another.
 * Observers are told the progress in percent.
 */
public class BinCopier extends Observable {

    private static final Logger LOGGER = Logger.getLogger(BinCopier.class);

    /** Creates a copy of the bin and what it owns, with the changes applied to the copy of the bin; returns its gkey. */
    public Serializable createDeepBinCopy(UserContext inUserContext, Serializable inSourceBinGkey, FieldChanges inFieldChanges,
                                          IBinOwnedEntitiesFilter inOwnedEntitiesFilter, MessageCollector inMessageCollector) {
        AbstractBin source = HibernateApi.getInstance().get(AbstractBin.class, inSourceBinGkey);
        if (source == null) {
            LOGGER.error("createDeepBinCopy: no bin with gkey " + inSourceBinGkey);
            return null;
        }
        List<Object> objects = objectsInCopyOrder(source, inOwnedEntitiesFilter);
        Map<Object, Object> copies = new IdentityHashMap<Object, Object>();
        AbstractBin topCopy = null;
        String oldName = source.getAbnName();
        for (int i = 0; i < objects.size(); i++) {
            Object original = objects.get(i);
            Object copy = newInstanceOf(original.getClass());
            copies.put(original, copy);
            copyFields(original, copy, copies);
            if (original == source) {
                topCopy = (AbstractBin) copy;
                applyChanges(topCopy, inFieldChanges);
            }
            HibernateApi.getInstance().save(copy);
            progress(i + 1, objects.size());
        }
        remapReferences(copies);
        finishTree(topCopy, oldName, inMessageCollector);
        return topCopy.getAbnGkey();
    }

    /**
     * Makes the other bin's tree match the source bin's tree: counterparts are updated, missing objects are created,
     * objects of the other tree without a counterpart in the source become obsolete.
     */
    public void mergeBinIntoOtherBin(UserContext inUserContext, Serializable inSourceBinGkey, Serializable inTargetBinGkey,
                                     IBinOwnedEntitiesFilter inOwnedEntitiesFilter, MessageCollector inMessageCollector) {
        AbstractBin source = HibernateApi.getInstance().get(AbstractBin.class, inSourceBinGkey);
        AbstractBin target = HibernateApi.getInstance().get(AbstractBin.class, inTargetBinGkey);
        if (source == null || target == null) {
            LOGGER.error("mergeBinIntoOtherBin: missing bin " + (source == null ? inSourceBinGkey : inTargetBinGkey));
            return;
        }
        long topLevel = source.getBinLevel();
        List<Object> objects = objectsInCopyOrder(source, inOwnedEntitiesFilter);
        Map<Object, Object> counterparts = new IdentityHashMap<Object, Object>();
        counterparts.put(source, target);
        for (int i = 0; i < objects.size(); i++) {
            Object original = objects.get(i);
            if (original != source) {
                Object counterpart = original instanceof IBinCopyable
                        ? BinCopyableUtils.findBinCopyable(inTargetBinGkey, topLevel, (IBinCopyable) original) : original instanceof BinName
                        ? counterpartName((BinName) original, counterparts) : null;
                boolean isNew = counterpart == null;
                if (isNew) {
                    counterpart = newInstanceOf(original.getClass());
                }
                counterparts.put(original, counterpart);
                copyFields(original, counterpart, counterparts);
                setLifeCycleState(counterpart, LifeCycleStateEnum.ACTIVE);
                if (isNew) {
                    HibernateApi.getInstance().save(counterpart);
                }
            }
            progress(i + 1, objects.size());
        }
        remapReferences(counterparts);
        List<Object> matched = new ArrayList<Object>(counterparts.values());
        for (Object targetObj : objectsInCopyOrder(target, inOwnedEntitiesFilter)) {
            if (!containsIdentical(matched, targetObj)) {
                setLifeCycleState(targetObj, LifeCycleStateEnum.OBSOLETE);
            }
        }
        AbstractBin.generateBinAncestorsForAllDescendants(target.getAbnGkey(), inMessageCollector);
    }

    /** A name's counterpart: the name at its position in its table's counterpart (the table comes before its names). */
    private static BinName counterpartName(BinName inName, Map<Object, Object> inCounterparts) {
        BinNameTable table = (BinNameTable) inCounterparts.get(inName.getBnmNameTable());
        return table == null ? null : BinName.findBinNameFromTableAndPosition(table, inName.getBnmLogicalPosition());
    }

    private static List<Object> objectsInCopyOrder(AbstractBin inBin, IBinOwnedEntitiesFilter inFilter) {
        List<HibernatingObjRef> refs = new ArrayList<HibernatingObjRef>();
        inBin.addOwnedObjectKeysToListInCopyOrder(refs, inFilter);
        List<Object> objects = new ArrayList<Object>();
        for (HibernatingObjRef ref : refs) {
            Object obj = ref.resolve();
            if (obj != null && !containsIdentical(objects, obj)) {
                objects.add(obj);
            }
        }
        return objects;
    }

    /**
     * Copies the persistent fields but the gkey; references to objects already copied point to their copies. A block
     * range is a component kept in its entity's own row: the copy gets its own, on the block's copy.
     */
    private static void copyFields(Object inFrom, Object inTo, Map<Object, Object> inCopies) {
        for (Field field : BinCopyableUtils.persistentFields(inFrom.getClass())) {
            if (BinCopyableUtils.isPrimaryKey(field, inFrom)) {
                continue;
            }
            Object value = BinCopyableUtils.get(field, inFrom);
            Object copied = value == null ? null : inCopies.get(value);
            if (value instanceof BlockRange) {
                copied = newInstanceOf(value.getClass());
                copyFields(value, copied, inCopies);
            }
            BinCopyableUtils.set(field, inTo, copied != null ? copied : value);
        }
    }

    /** Points references that were copied before their targets at the copies of those targets. */
    private static void remapReferences(Map<Object, Object> inCopies) {
        for (Object copy : inCopies.values()) {
            for (Field field : BinCopyableUtils.persistentFields(copy.getClass())) {
                Object value = BinCopyableUtils.get(field, copy);
                Object mapped = value == null ? null : inCopies.get(value);
                if (mapped != null && mapped != value) {
                    BinCopyableUtils.set(field, copy, mapped);
                }
            }
        }
    }

    private static void applyChanges(HibernatingEntity inEntity, FieldChanges inFieldChanges) {
        if (inFieldChanges == null) {
            return;
        }
        for (MetafieldId field : inFieldChanges.getFieldIds()) {
            inEntity.setFieldValue(field, inFieldChanges.getFieldChange(field).getNewValue());
        }
    }

    /** Ancestor rows for the new tree, and names again below a top bin that was renamed. */
    private static void finishTree(AbstractBin inTopCopy, String inOldName, MessageCollector inMessageCollector) {
        AbstractBin.generateBinAncestorsForAllDescendants(inTopCopy.getAbnGkey(), inMessageCollector);
        if (inOldName != null && !inOldName.equals(inTopCopy.getAbnName()) && !inTopCopy.findOwnedBins(null).isEmpty()) {
            for (AbstractBin descendant : inTopCopy.findAllDescendants()) {
                descendant.updateCachedBinName();
            }
        }
    }

    private static Object newInstanceOf(Class<?> inClass) {
        try {
            Constructor<?> constructor = inClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create a " + inClass.getName(), e);
        }
    }

    private static void setLifeCycleState(Object inObj, LifeCycleStateEnum inState) {
        try {
            Method setter = inObj.getClass().getMethod("setLifeCycleState", LifeCycleStateEnum.class);
            setter.invoke(inObj, inState);
        } catch (NoSuchMethodException e) {
            LOGGER.debug("no life cycle state on " + inObj.getClass().getSimpleName());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean containsIdentical(List<Object> inList, Object inObj) {
        for (Object obj : inList) {
            if (obj == inObj) {
                return true;
            }
        }
        return false;
    }

    private void progress(int inDone, int inTotal) {
        setChanged();
        notifyObservers(Integer.valueOf(Math.round(inDone * 100f / Math.max(inTotal, 1))));
    }
}
