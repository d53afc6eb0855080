/*
 * Stores named XY origin shifts that belong to a yard bin model and turns one shift into rotation
 * and translation transforms. The static finders query by the owning bin model's gkey, and
 * optionally by shift id, and can be narrowed to active records. The find-or-create path saves a
 * new shift only when the active-only lookup returns null. getXYShiftAffineTransformation reads
 * one active shift and returns forward and inverse transforms under the four string keys, or an
 * empty map when the shift or its coordinates are missing. Before a shift is deleted, every crane
 * track pointing at it is unlinked and deleted.
 */
package com.talbero.yard.business.model;

import com.talbero.extension.model.persistence.IDataModelNotExtensible;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCopyableUtils;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.business.model.IBinCopyable;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YardOriginTransform extends YardOriginTransformHbr implements IBinCopyable, IObsoleteable, IDataModelNotExtensible {

    /**
     * New shifts start ACTIVE, so once saved they are visible to the default active-only finders.
     */
    public YardOriginTransform() {
        setXyshiftLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    public static List<YardOriginTransform> findYardOriginTransformsForYardModel(YardBinModel inYardBinModel) {
        // By default, include only Active XYShifts
        return findYardOriginTransformsForYardModel(inYardBinModel, true);
    }

    /**
     * Passing false sets no filter on the query, so obsolete shifts come back alongside active
     * ones.
     */
    public static List<YardOriginTransform> findYardOriginTransformsForYardModel(YardBinModel inYardBinModel, boolean inIncludeActiveFilter) {
        DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform").addDqPredicate(
                PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, inYardBinModel.getAbnGkey()));

        if(inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }

        return (List<YardOriginTransform>)(Roastery.getHibernateApi().findEntitiesByDomainQuery(dq));
    }

	/**
	 * Get the YardOriginTransform GKeys by parent yard
	 * @param inYardBinModel
     * @param inIncludeActiveFilter
	 * @return
	 */
    public static Serializable[] findYardOriginTransformGkeysForYardModel(YardBinModel inYardBinModel, boolean inIncludeActiveFilter) {
        // Runs the same query as findYardOriginTransformsForYardModel but asks only for primary
        // keys, cast to Serializable[].
        DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform").addDqPredicate(
                PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL, inYardBinModel.getAbnGkey()));

        if(inIncludeActiveFilter) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }

        return (Serializable[]) (Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq));
    }

    /**
     * Matches only active shifts, because this calls the overload that defaults inFilterByActive
     * to true.
     */
    public static YardOriginTransform findOriginTransform(YardBinModel inYardBinModel, String inXyShiftId) {
        return findOriginTransformFromParentBinAndId(inYardBinModel.getAbnGkey(), inXyShiftId);
    }

    /**
     * The lookup is active-only, so an inactive shift with the same id and bin model does not stop
     * a new one being created and saved here.
     */
    public static YardOriginTransform findOrCreateOriginTransform(YardBinModel inYardBinModel, String inXyShiftId) {
        YardOriginTransform originTransform = findOriginTransform(inYardBinModel, inXyShiftId);
        if(originTransform == null) {
            originTransform = createOriginTransform(inYardBinModel, inXyShiftId);
        }
        return originTransform;
    }

    /**
     * Any AbstractBin can be the parent. The new shift is saved immediately and is ACTIVE from the
     * constructor.
     */
    public static YardOriginTransform createOriginTransform(AbstractBin inParentBin, String inXyShiftId) {
        YardOriginTransform originTransform = new YardOriginTransform();
        originTransform.setXyshiftBinModel(inParentBin);
        originTransform.setXyshiftId(inXyShiftId);
        HibernateApi.getInstance().save(originTransform);
        return originTransform;
    }


    /**
     * Find a Yard OriginTransform given a BinModelGkey and OriginTransformId,
     * Note: we only return active XYOrigins.
     * @param inYardBinModelGkey The GKey of the YardBinModel.
     * @param inOriginTransformId The Id of an originTransform.
     * @return A YardOriginTransform if one exist with the data, null otherwise.
     */
    public static YardOriginTransform findOriginTransformFromParentBinAndId(Serializable inYardBinModelGkey, String inOriginTransformId) {
        return findOriginTransformFromParentBinAndId(inYardBinModelGkey, inOriginTransformId, true);
    }


    /**
     * Both the bin model and id predicates must match. An empty result gives null. Several matches
     * only log a warning, and the first row in the query's result order is returned.
     */
    public static YardOriginTransform findOriginTransformFromParentBinAndId(Serializable inYardBinModelGkey, String inOriginTransformId, boolean inFilterByActive) {

        YardOriginTransform result = null;
        DomainQuery dq = QueryUtils.createDomainQuery("YardOriginTransform")
                .addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_BIN_MODEL,inYardBinModelGkey))
                .addDqPredicate(PredicateFactory.eq(YardField.XYSHIFT_ID, inOriginTransformId));

        if(inFilterByActive) {
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        }

        List<YardOriginTransform> allOriginTransforms = (List<YardOriginTransform>)(Roastery.getHibernateApi().findEntitiesByDomainQuery(dq));
        if(!allOriginTransforms.isEmpty()) {
            if(!(allOriginTransforms.size() == 1)) {
                LOGGER.warn("More than one YardOriginTransform was found for a given OriginTransformId and a YardBinModel");
            }
            result = allOriginTransforms.get(0);
        }
        return result;
    }

    @NotNull
    public static YardOriginTransform hydrate(@NotNull Serializable inOriginTransformGkey) {
        return (YardOriginTransform)(Roastery.getHibernateApi().load(YardOriginTransform.class, inOriginTransformGkey));
    }

	/**
	 * The natural key pairs the shift id with the owning bin model's name, reached through a
	 * compound field.
	 */
	public List<MetafieldId> getKeyFields() {
        List<MetafieldId> naturalKeyFields = new ArrayList<MetafieldId>();
        naturalKeyFields.add(YardField.XYSHIFT_ID);
        // Compound
        naturalKeyFields.add(YardCompoundField.XYSHIFT_BIN_MODEL_NAME);

        return naturalKeyFields;
	}


    public void shallowCopy(Class inClass, Serializable inToTopBinGkey, long inTopBinLevel, IBinCopyable inObjToCopyTo) {
        BinCopyableUtils.shallowCopy(inClass , this, inToTopBinGkey, inObjToCopyTo, inTopBinLevel);
    }

    /**
     * Crane tracks whose YCT_ORIGIN is this shift's key are found with the show-all filter, so
     * obsolete tracks are included. Each one has its origin cleared and is then deleted before
     * super.preDelete runs, so no crane track is left referring to the removed origin.
     */
    @Override
    public void preDelete() {
        HibernateApi ha = Roastery.getHibernateApi();
        // Clear out any back links to this (for CraneTracks)
        DomainQuery dq = QueryUtils.createDomainQuery("CraneTrack").addDqPredicate(
                PredicateFactory.eq(YardField.YCT_ORIGIN, getPrimaryKey()));
        dq.setFilter(ObsoletableFilterFactory.createShowAllFilter());
        @SuppressWarnings("unchecked")
        List<CraneTrack> ctList = ha.findEntitiesByDomainQuery(dq);
        for(CraneTrack ct : ctList) { 	// unlink each crane track from this origin and delete it
            ct.setYctOrigin(null);
            HibernateApi.getInstance().delete(ct);
        }

        // continue with the delete
        super.preDelete();
    }

    /**
     * Adds only this shift's own key; the filter is not consulted and no other owned objects are
     * listed.
     */
    public void addOwnedObjectKeysToListInCopyOrder(List<HibernatingObjRef> inOutKeysToCopy, IBinOwnedEntitiesFilter inOwnedEntitiesFilter) {
        inOutKeysToCopy.add(new HibernatingObjRef(YardOriginTransform.class, getXyshiftGkey()));
    }

    // KEYS FOR TRANSFORMS
    public static final String ROTATION_AFF_TRANS = "rotationAffTrans";
    public static final String ROTATION_AFF_TRANS_INVERSE = "rotationAffTransInverse";
    public static final String TRANSLATION_AFF_TRANS = "translationAffTrans";
    public static final String TRANSLATION_AFF_TRANS_INVERSE = "translationAffTransInverse";

    /**
     * Example: rotation 90, X 100, Y 50 gives an angle of pi/2, rotations by pi/2 and -pi/2, and
     * translations by (100, 50) and (-100, -50). A null angle becomes 0, so both rotations are
     * identity but are still added. A null X or Y, or no active shift, leaves the map empty, so
     * callers must check that a key is present.
     */
    static public Map<String, AffineTransformation> getXYShiftAffineTransformation(Serializable inYardBinModelGkey, String inYardOriginId) {
        Map<String, AffineTransformation> transformationMap = new HashMap<String, AffineTransformation>();
        YardOriginTransform originTransform = findOriginTransformFromParentBinAndId(inYardBinModelGkey, inYardOriginId);

        if (originTransform != null) {

            Double rotationAngleInDeg = originTransform.getXyshiftRotationAngleDeg();
            Double shiftedOriginPointX = originTransform.getXyshiftXCoord();
            Double shiftedOriginPointY = originTransform.getXyshiftYCoord();

            double xyAxisRotationAngle = 0.0;
            if(rotationAngleInDeg != null) {
                xyAxisRotationAngle = Math.toRadians(rotationAngleInDeg);
            }

            // Translation to an origin can only be done if it has X Y
            if(shiftedOriginPointX != null && shiftedOriginPointY != null) {

                // JTS rotationInstance rotates about (0, 0), so the rotation does not depend on
                // the shifted origin point.
                AffineTransformation rotationAffTrans = AffineTransformation.rotationInstance(xyAxisRotationAngle);
                transformationMap.put(ROTATION_AFF_TRANS, rotationAffTrans);
                AffineTransformation rotationAffTransInverse = AffineTransformation.rotationInstance(-xyAxisRotationAngle);
                transformationMap.put(ROTATION_AFF_TRANS_INVERSE, rotationAffTransInverse);

                AffineTransformation translationAffTrans = AffineTransformation.translationInstance(shiftedOriginPointX, shiftedOriginPointY);
                transformationMap.put(TRANSLATION_AFF_TRANS, translationAffTrans);
                AffineTransformation translationAffTransInverse = AffineTransformation.translationInstance(-shiftedOriginPointX, -shiftedOriginPointY);
                transformationMap.put(TRANSLATION_AFF_TRANS_INVERSE, translationAffTransInverse);
            }
        }

        return transformationMap;
    }

	/**
	 * If this class has a top lvl bin which is used to organize them, return its MetafieldId.
	 * @param inTopBinLevel - the level to grab from
	 * @return
	 */
    @Nullable
    public MetafieldId getTopBinField(long inTopBinLevel) {
        // The field is built by reaching through XYSHIFT_BIN_MODEL to the bin's own top-bin field.
        // The shift must have a bin model, or this line throws NullPointerException.
        AbstractBin owningBin = getXyshiftBinModel();
        MetafieldId topBinGkeyField = owningBin.getTopBinField(inTopBinLevel);
        return MetafieldIdFactory.getCompoundMetafieldId(YardField.XYSHIFT_BIN_MODEL, topBinGkeyField);
    }

    public boolean hasNamingScheme() { return false; }


    /**
     * IObsoleteable lifecycle state is stored in the shift's own xyshiftLifeCycleState field.
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setXyshiftLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum getLifeCycleState() {
        return getXyshiftLifeCycleState();
    }

    private static final Logger LOGGER = Logger.getLogger(YardOriginTransform.class);
}
