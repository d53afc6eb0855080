/* Stand-in for the platform's com.talbero.spatial.business.model.BinCoordinateDetail, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.spatial.BinField;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Detail row of one coordinate (by sequence, 1-based) of a bin's polygon or centerline. */
public class BinCoordinateDetail extends HibernatingEntity implements Serializable {

    private Long _bcdGkey;
    private AbstractBin _bcdOwnerBin;
    private Integer _bcdSequence;
    private String _bcdId;
    private String _bcdGeometryType;

    public static BinCoordinateDetail createCoordinateDetail(int inSequence, String inId, AbstractBin inOwnerBin, String inGeometryType) {
        if (inOwnerBin == null) {
            return null;
        }
        BinCoordinateDetail detail = new BinCoordinateDetail();
        detail.setBcdSequence(inSequence);
        detail.setBcdId(inId);
        detail.setBcdOwnerBin(inOwnerBin);
        detail.setBcdGeometryType(inGeometryType);
        HibernateApi.getInstance().save(detail);
        return detail;
    }

    /** Makes sure the bin has one detail per coordinate of the geometry; returns them by sequence. */
    public static List<BinCoordinateDetail> findOrCreateCoordinateDetails(Geometry inGeometry, AbstractBin inOwnerBin) {
        List<BinCoordinateDetail> details = findCoordinateDetailsForBin(inOwnerBin);
        if (inGeometry == null) {
            return details;
        }
        int count = inGeometry.getNumPoints();
        for (int seq = 1; seq <= count; seq++) {
            boolean found = false;
            for (BinCoordinateDetail detail : details) {
                found |= detail.getBcdSequence() != null && detail.getBcdSequence() == seq;
            }
            if (!found) {
                details.add(createCoordinateDetail(seq, String.valueOf(seq), inOwnerBin, inGeometry.getGeometryType()));
            }
        }
        sortBySequence(details);
        return details;
    }

    public static List<BinCoordinateDetail> findCoordinateDetailsForBin(AbstractBin inOwnerBin) {
        List<BinCoordinateDetail> result = new ArrayList<BinCoordinateDetail>();
        if (inOwnerBin == null || inOwnerBin.getAbnGkey() == null) {
            return result;
        }
        for (Object obj : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("BinCoordinateDetail")
                .addDqPredicate(PredicateFactory.eq(BinField.BCD_OWNER_BIN, inOwnerBin.getAbnGkey())))) {
            result.add((BinCoordinateDetail) obj);
        }
        sortBySequence(result);
        return result;
    }

    private static void sortBySequence(List<BinCoordinateDetail> inDetails) {
        Collections.sort(inDetails, new Comparator<BinCoordinateDetail>() {
            @Override
            public int compare(BinCoordinateDetail inLhs, BinCoordinateDetail inRhs) {
                return Integer.compare(inLhs.getBcdSequence() == null ? 0 : inLhs.getBcdSequence(),
                        inRhs.getBcdSequence() == null ? 0 : inRhs.getBcdSequence());
            }
        });
    }

    @Override
    public Serializable getPrimaryKey() {
        return _bcdGkey;
    }

    public Long getBcdGkey() {
        return _bcdGkey;
    }

    protected void setBcdGkey(Long inValue) {
        _bcdGkey = inValue;
    }

    public AbstractBin getBcdOwnerBin() {
        return _bcdOwnerBin;
    }

    protected void setBcdOwnerBin(AbstractBin inValue) {
        _bcdOwnerBin = inValue;
    }

    public Integer getBcdSequence() {
        return _bcdSequence;
    }

    protected void setBcdSequence(Integer inValue) {
        _bcdSequence = inValue;
    }

    public String getBcdId() {
        return _bcdId;
    }

    protected void setBcdId(String inValue) {
        _bcdId = inValue;
    }

    public String getBcdGeometryType() {
        return _bcdGeometryType;
    }

    protected void setBcdGeometryType(String inValue) {
        _bcdGeometryType = inValue;
    }
}
