/*
 * Rebuilds one adjacent block location from an adjacent-block-location element. The required
 * block, adjacent-block and yard-model-code attributes choose the yard model and both blocks
 * within it. createAdjacentBlockLocation builds the record from the two blocks, and the optional
 * attributes then fill the sequence, offsets, angle and life-cycle state.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.util.BizViolation;
import com.talbero.yard.YardField;

import org.jdom.Element;

/**
 * SNX importer for "adjacent-block-location".
 */
public class SnxAdjacentBlockLocationImporter extends AbstractSnxEntityImporter implements SnxAdjacentBlockLocationBase
{

    /**
     * Imports SNX XML for adjacent-block-location element.
     *
     * @param inElement : XML element to be parsed
     */
    public void parseElement(Element inElement) throws BizViolation
    {
    	// All three required attributes are read before any lookup.
    	String blockCode = getRequiredAttributeStringValue(inElement, A_BLOCK);
        String adjBlockCode = getRequiredAttributeStringValue(inElement, A_ADJACENT_BLOCK);
    	String yardModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardModelCode);

    	// Both blocks are found in the single model named by yard-model-code, which the exporter
    	// writes from the adjacent block's parent.
    	AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);
        AbstractYardBlock adjacentBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, adjBlockCode);
    	AdjacentBlockLocation ajl = AdjacentBlockLocation.createAdjacentBlockLocation(block, adjacentBlock);

        // The sequence is parsed as an Integer; the offsets and angle below are parsed as doubles.
        setOptionalProperty(inElement, A_BLOCK_SEQUENCE, ajl, YardField.AJL_BLOCK_SEQUENCE, Integer.class);
        setOptionalDoubleProperty(inElement, A_RELATIVE_X_CM, ajl, YardField.AJL_RELATIVE_X_CM);
        setOptionalDoubleProperty(inElement, A_RELATIVE_Y_CM, ajl, YardField.AJL_RELATIVE_Y_CM);
        setOptionalDoubleProperty(inElement, A_RELATIVE_ANGLE_DEG, ajl, YardField.AJL_RELATIVE_ANGLE_DEG);
        setOptionalProperty(inElement, "life-cycle-state", ajl, YardField.AJL_LIFE_CYCLE_STATE);
    }
}
