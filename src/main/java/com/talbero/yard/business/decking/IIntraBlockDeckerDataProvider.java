/*
 * Extends the yard decker data provider with block-level data: sections, row bounds, stack infos,
 * avoid stacks, row orientation, door direction, flags for rehandle, proximity and twin decking,
 * and the decking ufv keys. IBaseBlockDecker.init receives a provider of this type together with a
 * configuration provider.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IIntraBlockDeckerDataProvider extends IYardDeckerDataProvider {
    //
    // methods to get context-specific data objects for the BlockDecker
    //
    public List<SectionInfo> buildAlternateDescAscSections(Serializable inBlockKey);

    DumpItCloseData getDumpItCloseData();

    long getBlockMinRow();

    long getBlockMaxRow();

    public boolean getDeckingIsRehandle();

    public boolean getDeckingIsProximity();

    public double getCheMaxOverHeightLimit();

    public List<Serializable> getAvoidStacks();

    public StackInfo[] getStackInfos();

    public boolean getLowRowsAtWS();

    public boolean getHasSideTZ();

    public CompassDirectionEnum getDoorDirection();

    public List<Long> getDeckingUfvKeyList();

    Object getBaseBlockDecker() throws BizViolation;

    void setDeckingPenaltyParameters(@NotNull IDeckingPenaltyParameters inDeckingPenaltyParameters);

    /**
     * Nullable, unlike the setter above, which takes only a non-null value, so callers must handle
     * an absent parameter object.
     */
    @Nullable
    IDeckingPenaltyParameters getDeckingPenaltyParameters();

    boolean getDeckingIsTwin();
}
