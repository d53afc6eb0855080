/*
 * Imports a berth element into a Berth. parseBin finds or creates the berth by its name in the
 * yard model named by the parent-name attribute. parseBinElement copies the optional berth
 * attributes onto the given bin and, when a paired-berth attribute is present, links the berth to
 * the paired berth found or created in the same model.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * SNX importer for "berth".
 */
public class SnxBerthImporter extends AbstractBinImporter implements SnxBerthBase
{

    @Override
    protected void parseBinElement(Element inBinElement,AbstractBin inBin) throws BizViolation
    {

    setOptionalProperty(inBinElement,
                A_BTH_1D_SEQUENCE,
                inBin,
                YardField.BTH1_D_SEQUENCE,
                Integer.class);

    setOptionalDoubleProperty(inBinElement, A_BTH_METER_MARK_CM, inBin, YardField.BTH_METER_MARK_CM);

    setOptionalBooleanProperty(inBinElement, A_BTH_SHOW_CONFLICTS, inBin, YardField.BTH_SHOW_CONFLICTS);

    setOptionalProperty(inBinElement, A_BTH_DYNAMIC_TRAFFIC_MODE, inBin, YardField.BTH_DYNAMIC_TRAFFIC_MODE);

    setOptionalDoubleProperty(inBinElement, A_BTH_FACING_DIRECTION_DEG, inBin, YardField.BTH_FACING_DIRECTION_DEG);

    // With no paired-berth attribute the default is null and the current pairing is left as it is.
    String pairedBerthCode = getOptionalAttributeString(inBinElement, A_BTH_PAIRED_BERTH, null);
    if (pairedBerthCode != null)
    {
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(getRequiredAttributeStringValue(inBinElement, "parent-name"));
        // Finding or creating means a pair can be imported in either order: if berth A names B
        // before B's element arrives, B is created here and is then found by name when its own
        // element is parsed.
        Berth pairedBerth = Berth.findOrCreateBerth(yardBinModel, pairedBerthCode);
        // setBthPairedBerth exists only on Berth, so the AbstractBin argument is downcast first.
        Berth berth = (Berth)HibernateApi.getInstance().downcast(inBin, Berth.class);
        berth.setBthPairedBerth(pairedBerth);
    }

    }

    @Override
    protected AbstractBin parseBin(Element inBinElement) throws BizViolation
    {
        // parent-name names the yard model, and name is the berth code within it.
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(getRequiredAttributeStringValue(inBinElement, "parent-name"));
        String berthCode = getRequiredAttributeStringValue(inBinElement, "name");
        return Berth.findOrCreateBerth(yardBinModel, berthCode);
    }

}
