/*
 * Models a single tier slot inside a yard stack. It builds on StackViewModel by adding a tier
 * index and tier name. It also replaces the compressed field list, so the serialized name carries
 * the tier. Instances come from the constructor, from create, or from a YardSlot. The slot's stack
 * gives the name and column, and its section gives the bin gkey and row.
 */
package com.talbero.ngpc.presentation.view;

import com.google.common.collect.Lists;
import com.talbero.yard.portal.yardbinstore.response.YardSlot;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

public class SlotViewModel extends StackViewModel {

    private final Long _tierIndex;
    private final String _tierName;

    public static final String DEFAULT_TIER_SEPARATOR = ".";
    /**
     * Yields the same text as getNameWithTier, e.g. String.format(NAME_WITH_CODE_FORMAT, "A01",
     * "3") gives "A01.3".
     */
    public static final String NAME_WITH_CODE_FORMAT = "%s" + DEFAULT_TIER_SEPARATOR + "%s";

    public SlotViewModel(@NotNull String inName, @NotNull Long inTargetViewBinGkey,
                         @NotNull Long inColumn, @NotNull Long inRow, @NotNull Long inTierIndex,
                         @NotNull String inTierName, boolean inSelected) {

        // The super constructor fills a five-value compressed list, which is overwritten just
        // below.
        super(inColumn, inRow, inName, inTargetViewBinGkey, inSelected);

        // The replacement list holds seven values in this order: gkey, name joined with tier,
        // column, row, tier index, tier name, selected.
        _tierIndex = inTierIndex;
        _tierName = inTierName;

        // Override the parent's compressible field values with the tier-aware name and tier fields.
        _compressibleModelFieldValues = Lists.newArrayList((Serializable) _targetViewBinGkey, getNameWithTier(_name, _tierName),
                _column, _row, _tierIndex, _tierName, _selected);
    }

    public static SlotViewModel create(@NotNull String inName, @NotNull Long inTargetViewBinGkey,
                                       @NotNull Long inColumn, @NotNull Long inRow, @NotNull Long inTierIndex,
                                       @NotNull String inTierName, boolean inSelected) {

        return new SlotViewModel(inName, inTargetViewBinGkey, inColumn, inRow, inTierIndex, inTierName, inSelected);
    }

    /**
     * The target bin gkey and the row both come from the slot's section, while the name and column
     * come from its stack.
     */
    public static SlotViewModel from(@NotNull YardSlot inYardSlot, boolean inIsSelected) {
        return new SlotViewModel(inYardSlot.getStack().getBinName(), inYardSlot.getSection().getBinGKey(),
                inYardSlot.getStack().getColumnIndex(), inYardSlot.getSection().getRowIndex(),
                inYardSlot.getTier(), inYardSlot.getTierName(), inIsSelected);
    }

    /**
     * For example, "B12" and "3" give "B12.3"; a null argument appears as the text "null" through
     * string concatenation.
     */
    public static String getNameWithTier(String inName, String inTier) {
        return inName + DEFAULT_TIER_SEPARATOR + inTier;
    }

    public Long getTierIndex() {
        return _tierIndex;
    }

    public String getTierName() {
        return _tierName;
    }

    @Override
    public String toString() {
        // Replaces the parent's colon-separated form, so column, row and gkey don't appear, e.g.
        // "B12.3".
        return getNameWithTier(_name, _tierName);
    }

    @Override
    public boolean equals(Object inO) {
        // Reflection equality also compares the fields inherited from StackViewModel, so two slots
        // are equal only when their stack values and their tier values all match.
        return EqualsBuilder.reflectionEquals(this, inO);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
