/*
 * Data source for yard decking: per-container properties keyed by ufv key, stack and section data,
 * allocation checks, block range bounds and logging. The no-argument void methods,
 * initDataProvider, populateDeckingUfvAndItsProperties, buildStackAndSectionData,
 * populateDeckingAllocationProperties and populateBlockRange, return nothing, so whatever they
 * gather is held by the implementation for the getters to read, and those getters may depend on
 * them having run first.
 */
package com.talbero.yard.business.decking;

import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.api.IConfigurationProvider;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.data.access.IYardDeckingDataAccessor;
import com.talbero.yard.deckingengine.model.DeckingContainer;
import com.talbero.yard.deckingengine.model.DeckingProblemData;
import com.talbero.yard.deckingengine.model.IDeckingContainer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public interface IYardDeckerDataProvider {

    void initDataProvider();

    public EquipBasicLengthEnum getDeckingContainerBasicLength(Long inDeckingUfvKey);

    public EquipNominalLengthEnum getDeckingUfvNominalLength(Long inDeckingUfvKey);

    public double getDeckingContainerHeightCm(Long ufvKey);

    public double getDeckingContainerWeight(Long ufvKey);

    public String getDeckingUfvNextPlanPosName(Long ufvKey);

    public boolean getDeckingUfvIsReefer(Long ufvKey);

    public Map<Tuple, Date> getPositionablesFetchWiMoveTimes();

    public LocTypeEnum getDeckingContainerOutboundMode(Long ufvKey);

    public UnitCategoryEnum getDeckingContainerCategory(Long ufvKey);

    public String getDeckingUfvStackingFactor(Long ufvKey);

    public String getDeckingUfvSectionFactor(Long ufvKey);

    public Date getDeckingContainerMoveTime(Long key);

    public boolean getDeckingUfvIsEmpty(Long ufvKey);

    public Serializable getDeckingUfvCurStackKey(Long ufvKey);

    public String getDeckingUfvCurStackName(Long ufvKey);

    public void populateDeckingUfvAndItsProperties();

    public TimeFrame getTimeFrame();

    boolean getUseExtendedLogging();

    void buildStackAndSectionData();

    SectionInfo findSectionInfoByRow(long inRow);

    boolean isStackInRange(long inFirstRow, long inLastRow, Long inStackKey);

    void logDeckingData();

    public void outputFormattedArrayLog(Collection inItems, Logger inLogger);

    /**
     * Returns all containers keyed by ufv key; getDeckingContainerByKey returns a single one.
     */
    public Map<Long, DeckingContainer> getDeckingContainerProperties();

    DeckingProblemData initializeProblemData(@NotNull IDeckingContainer deckingContainer);

    /**
     * Nested result: a String outer key, then LocTypeEnum, then a String-to-String parameter map,
     * matching the single map returned by the deprecated
     * IYardDeckerConfigurationProvider.prepareDeckingParamMap.
     */
    @Deprecated
    public Map<String, Map<LocTypeEnum, Map<String, String>>> prepareDeckingParamMaps(List<Long> deckingContainerKeys, IConfigurationProvider inSparIConfigurationProvider);

    DeckingContainer getDeckingContainerByKey (Long inplanUfvKey);

    void populateDeckingAllocationProperties();

    boolean isStackInAllocationRangeForUfv(Long inplanUfvKey, StackInfo inStkInf);

    boolean isConsideringAllocations(IDeckingContainer deckingContainer);
    
    void populateBlockRange();
    
    /**
     * Block range bounds as int, whereas IIntraBlockDeckerDataProvider gives the block min and max
     * row as long.
     */
    int getRangeMaxColumn();
    int getRangeMinColumn();
    int getRangeMaxRow();
    int getRangeMinRow();
    List<Serializable> getExcludedStacks();
    /**
     * Primitive here, while IIntraBlockDeckerSolveContext.getSkipReeferValidation returns a boxed
     * Boolean.
     */
    boolean getSkipReeferValidation();
    boolean isDefaultStrategySetEnforced();

	/**
	 * Both arguments are non-null, and the data accessor is passed in rather than taken from
	 * provider state.
	 */
	Tuple<Long, Long> getParentBinGkeys(@NotNull Long ufvKey, @NotNull IYardDeckingDataAccessor provider);
}
