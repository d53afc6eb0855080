/*
 * Recreates a yard stack from an SNX element. It resolves the bin model, then the block within it,
 * then the section at row-index in that block, and creates the stack at col-index in that section.
 * parseBinElement adds nothing beyond the superclass.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;

import org.jdom.Element;

public class SnxYardStackImporter extends AbstractCtrStackImporter implements SnxYardStackBase {

    protected void parseBinElement(Element inElement, AbstractBin inBin) throws BizViolation {
        super.parseBinElement(inElement, inBin);
    }

    protected AbstractBin parseBin(Element inElement) throws BizViolation {
        String yardBlockCode = getRequiredAttributeStringValue(inElement, A_YARD_BLOCK_CODE);
        String yardBinModelCode = getRequiredAttributeStringValue(inElement, "yard-model-code");
        YardBinModel yardBinModel = SnxYardBinModelImporter.getYardBinModel(yardBinModelCode);
        AbstractYardBlock yardBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, yardBlockCode);
        // The row index is interpreted within the block just found, so block and row together pick
        // the section.
        Long rowIndex = getRequiredAttributeLongValue(inElement, A_SN_ROW_INDEX);
        YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(yardBlock, rowIndex);
        Long colIndex = getRequiredAttributeLongValue(inElement, "col-index");
        // colIndex is unboxed here, so the stack is created from its primitive column value.
        YardStack yardStack = YardStack.createYardStack(yardSection, colIndex.longValue());
        return yardStack;
    }
}
