/* Stand-in for the platform's com.talbero.inventory.business.imdg.Hazards, which is not in this tree. */
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The hazards of a unit's goods: a list of hazard items.
 */
public class Hazards extends HibernatingEntity {

    private Long _hzrdGkey;
    private final List<HazardItem> _hzrdItems = new ArrayList<>();

    public Hazards() {
    }

    /** A new, saved, empty hazards record. */
    public static Hazards createHazardsEntity() {
        Hazards hazards = new Hazards();
        HibernateApi.getInstance().save(hazards);
        return hazards;
    }

    @Override
    public Serializable getPrimaryKey() {
        return _hzrdGkey;
    }

    public Long getHzrdGkey() {
        return _hzrdGkey;
    }

    protected void setHzrdGkey(Long inHzrdGkey) {
        _hzrdGkey = inHzrdGkey;
    }

    public List<HazardItem> getHzrdItems() {
        return _hzrdItems;
    }

    public Iterator<HazardItem> getHazardItemsIterator() {
        return new ArrayList<>(_hzrdItems).iterator();
    }

    /** Adds (and saves) an item of the class with the UN number. */
    public HazardItem addHazardItem(ImdgClass inImdgClass, String inUnNbr) {
        HazardItem item = new HazardItem(this, inImdgClass, inUnNbr);
        _hzrdItems.add(item);
        HibernateApi.getInstance().save(item);
        return item;
    }

    /** The first item of the class, or null. */
    public HazardItem findHazardItem(ImdgClass inImdgClass) {
        for (HazardItem item : _hzrdItems) {
            if (item.getHzrdiImdgClass() == inImdgClass) {
                return item;
            }
        }
        return null;
    }
}
