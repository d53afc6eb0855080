/* Stand-in for the platform's com.talbero.spatial.business.model.AbstractBinHbr, which is not in this tree. */
package com.talbero.spatial.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of a bin: getters public, setters protected, gkey assigned by the store on save.
 */
public abstract class AbstractBinHbr extends HibernatingEntity implements Serializable {

    private Long _abnGkey;
    private String _abnName;
    private String _abnNameAlt;
    private String _abnLongName;
    private String _abnSubType;
    private AbstractBin _abnParentBin;
    private BinType _abnBinType;
    private Long _abnBinLevel;
    private Geometry _abnPolygon;
    private Geometry _abnCenterline;
    private Double _abnGeodeticAnchorLatitude;
    private Double _abnGeodeticAnchorLongitude;
    private Double _abnGeodeticAnchorOrientation;
    private Long _abnZIndexMin;
    private Long _abnZIndexMax;
    private Double _abnVerticalMin;
    private Double _abnVerticalMax;
    private LifeCycleStateEnum _abnLifeCycleState = LifeCycleStateEnum.ACTIVE;
    private Date _abnCreated;
    private String _abnCreator;
    private Date _abnChanged;
    private String _abnChanger;

    public Long getAbnGkey() {
        return _abnGkey;
    }

    protected void setAbnGkey(Long inAbnGkey) {
        _abnGkey = inAbnGkey;
    }

    public String getAbnName() {
        return _abnName;
    }

    protected void setAbnName(String inAbnName) {
        _abnName = inAbnName;
    }

    public String getAbnNameAlt() {
        return _abnNameAlt;
    }

    protected void setAbnNameAlt(String inAbnNameAlt) {
        _abnNameAlt = inAbnNameAlt;
    }

    public String getAbnLongName() {
        return _abnLongName;
    }

    protected void setAbnLongName(String inAbnLongName) {
        _abnLongName = inAbnLongName;
    }

    public String getAbnSubType() {
        return _abnSubType;
    }

    protected void setAbnSubType(String inAbnSubType) {
        _abnSubType = inAbnSubType;
    }

    public AbstractBin getAbnParentBin() {
        return _abnParentBin;
    }

    protected void setAbnParentBin(AbstractBin inAbnParentBin) {
        _abnParentBin = inAbnParentBin;
    }

    public BinType getAbnBinType() {
        return _abnBinType;
    }

    protected void setAbnBinType(BinType inAbnBinType) {
        _abnBinType = inAbnBinType;
    }

    public Long getAbnBinLevel() {
        return _abnBinLevel;
    }

    protected void setAbnBinLevel(Long inAbnBinLevel) {
        _abnBinLevel = inAbnBinLevel;
    }

    public Geometry getAbnPolygon() {
        return _abnPolygon;
    }

    protected void setAbnPolygon(Geometry inAbnPolygon) {
        _abnPolygon = inAbnPolygon;
    }

    public Geometry getAbnCenterline() {
        return _abnCenterline;
    }

    protected void setAbnCenterline(Geometry inAbnCenterline) {
        _abnCenterline = inAbnCenterline;
    }

    public Double getAbnGeodeticAnchorLatitude() {
        return _abnGeodeticAnchorLatitude;
    }

    protected void setAbnGeodeticAnchorLatitude(Double inValue) {
        _abnGeodeticAnchorLatitude = inValue;
    }

    public Double getAbnGeodeticAnchorLongitude() {
        return _abnGeodeticAnchorLongitude;
    }

    protected void setAbnGeodeticAnchorLongitude(Double inValue) {
        _abnGeodeticAnchorLongitude = inValue;
    }

    public Double getAbnGeodeticAnchorOrientation() {
        return _abnGeodeticAnchorOrientation;
    }

    protected void setAbnGeodeticAnchorOrientation(Double inValue) {
        _abnGeodeticAnchorOrientation = inValue;
    }

    public Long getAbnZIndexMin() {
        return _abnZIndexMin;
    }

    protected void setAbnZIndexMin(Long inValue) {
        _abnZIndexMin = inValue;
    }

    public Long getAbnZIndexMax() {
        return _abnZIndexMax;
    }

    protected void setAbnZIndexMax(Long inValue) {
        _abnZIndexMax = inValue;
    }

    public Double getAbnVerticalMin() {
        return _abnVerticalMin;
    }

    protected void setAbnVerticalMin(Double inValue) {
        _abnVerticalMin = inValue;
    }

    public Double getAbnVerticalMax() {
        return _abnVerticalMax;
    }

    protected void setAbnVerticalMax(Double inValue) {
        _abnVerticalMax = inValue;
    }

    public LifeCycleStateEnum getAbnLifeCycleState() {
        return _abnLifeCycleState;
    }

    public void setAbnLifeCycleState(LifeCycleStateEnum inValue) {
        _abnLifeCycleState = inValue;
    }

    public Date getAbnCreated() {
        return _abnCreated;
    }

    protected void setAbnCreated(Date inValue) {
        _abnCreated = inValue;
    }

    public String getAbnCreator() {
        return _abnCreator;
    }

    protected void setAbnCreator(String inValue) {
        _abnCreator = inValue;
    }

    public Date getAbnChanged() {
        return _abnChanged;
    }

    protected void setAbnChanged(Date inValue) {
        _abnChanged = inValue;
    }

    public String getAbnChanger() {
        return _abnChanger;
    }

    protected void setAbnChanger(String inValue) {
        _abnChanger = inValue;
    }
}
