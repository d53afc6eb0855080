package com.talbero.yard.business;
import com.talbero.argo.business.api.ArgoRailManager;
import com.talbero.argo.business.model.Complex;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.PositionLabelScheme;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardModelBinNameValidator;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.YardModelConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Yard facade operations that manage bin names, block and section naming schemes, bin name tables,
 * logical blocks and track plan associations.
 */
public class YardBizFacade implements IYardBizFacade {

    private static final Logger LOGGER = Logger.getLogger(YardBizFacade.class);

    @Override
    public void regenerateAllBinsNameInYardModel(final UserContext inUserContext, MessageCollector inMc,
                                                 Serializable inYardModelGkey) {
        // Regenerates the cached bin names under every stack block in the model, one block at a
        // time.
        Serializable[] stackBlocks = StackBlock.findAllStackBlocksInYardModel(inYardModelGkey);
        for (Serializable stackBlockGkey : stackBlocks) {
            AbstractBin.updateCachedBinNamesForDescendants(inUserContext, stackBlockGkey, inMc);
        }
    }

    @Override
    public Serializable createOrUpdateBerthModel(final UserContext inUserContext, final MessageCollector inMc,
                                                 final Serializable inBerthModelGkey, final FieldChanges inChanges) {
        HibernateApi ha = Roastery.getHibernateApi();
        BerthModel berthModel;
        if (inBerthModelGkey != null) {
            berthModel = (BerthModel) ha.load(BerthModel.class, inBerthModelGkey);
        } else {
            berthModel = new BerthModel();
        }
        // The changes are applied before saveOrUpdate, so a new berth model is persisted with its
        // field values already set.
        berthModel.applyFieldChanges(inChanges);
        ha.saveOrUpdate(berthModel);
        // The complex is updated only when this save changed it. Its new berth model gkey comes
        // from the already saved berth model, so the save has to come first to give a new model
        // its gkey.
        if (inChanges.hasFieldChange(YardField.BRM_COMPLEX)) {
            Serializable complexGkey = (Serializable) getNewValue(YardField.BRM_COMPLEX, inChanges);
            Complex complex = (Complex) ha.load(Complex.class, complexGkey);
            //Update this berth details back to complex
            complex.updateBerthModelGkey(berthModel.getBrmGkey());
        }
        return berthModel.getBrmGkey();
    }

    @Override
    public void reviewDuplicateBins(UserContext inUserContext, MessageCollector inMc, Serializable inYardModelGkey) {
        YardModelBinNameValidator.reviewDuplicateBins(inYardModelGkey, inMc);
    }

    @Override
    public Boolean hasDescendants(UserContext inUserContext, MessageCollector inMessageCollector,
                                  Serializable inBinGkey) {
        return YardBinModel.hasDescendants(inBinGkey);
    }

    @Override
    public Boolean reviewBinNameTablesReferences(UserContext inUserContext, MessageCollector inMessageCollector,
                                                 Serializable[] inBinNameTableGkeys) {
        Serializable[] stackBlockGkeys =
                StackBlock.findAllStackBlocksReferringToBinNameTable(inBinNameTableGkeys);
        Serializable[] sectionGkeys =
                YardSection.findAllSectionsReferringToBinNameTable(inBinNameTableGkeys);

        // Returns true if any of the given tables is still referenced by a stack block or a
        // section.
        return (stackBlockGkeys.length > 0 || sectionGkeys.length > 0);
    }

    @Override
    public Boolean reviewBinNameReferences(UserContext inUserContext, MessageCollector inMessageCollector,
                                                 Serializable[] inBinNameGkeys) {
        // Null or empty input reports no references.
        boolean result = false;  // Default the return flag to false.
        if (inBinNameGkeys != null && inBinNameGkeys.length > 0) {
            HibernateApi ha = HibernateApi.getInstance();
            // Only the first bin name is looked at. Its table stands in for the whole array, so
            // the input is expected to hold names from a single table.
            BinName binName = (BinName) ha.load(BinName.class, inBinNameGkeys[0]);
            BinNameTable binNameTable = binName.getBnmNameTable();
            Serializable binNameTableGkey = binNameTable.getBntGkey();
            Serializable[] stackBlockGkeys =
                    StackBlock.findAllStackBlocksReferringToBinNameTable(new Serializable[]{binNameTableGkey});
            Serializable[] sectionGkeys =
                    YardSection.findAllSectionsReferringToBinNameTable(new Serializable[]{binNameTableGkey});

            // Returns true when at least one stack block or section still refers to that table.
            result = stackBlockGkeys.length > 0 || sectionGkeys.length > 0;
        }
        return result;
    }

    @Override
    public void deleteBinNameTable(UserContext inUserContext, MessageCollector inMc,
                                   Serializable[] inBinNameTableGkeys) {
        BinNameTable binNameTable;
        HibernateApi ha = HibernateApi.getInstance();
        // Each table is loaded and then deleted. Nothing here checks for references first;
        // reviewBinNameTablesReferences does that check.
        for (Serializable binNameTableGkey : inBinNameTableGkeys) {
            binNameTable = (BinNameTable) HibernateApi.getInstance().load(BinNameTable.class, binNameTableGkey);
            ha.delete(binNameTable);
        }
    }

    @Override
    public void deleteBinName(UserContext inUserContext, MessageCollector inMc,
                              Serializable[] inBinNameGkey) {
        HibernateApi ha = HibernateApi.getInstance();
        BinName binName;
        for (Serializable binNameGkey : inBinNameGkey) {
            binName = (BinName)HibernateApi.getInstance().load(BinName.class, binNameGkey);
            ha.delete(binName);
        }
    }

    /**
     * Returns one ValueObject for each stack block whose host and UI naming schemes do not match.
     * Each one carries sample host and UI names for two opposite corner stacks so the two schemes
     * can be compared side by side. An empty list means every block matches.
     */
    @Override
    public List<ValueObject> reviewStackBlockNamingSchemes(UserContext inUserContext,
                                                         MessageCollector inMessageCollector,
                                                         Serializable inYardModelGkey) {
        List<ValueObject> stackBlocksVoList = new ArrayList<>();
        Serializable[] stackBlocks = StackBlock.findAllStackBlocksInYardModel(inYardModelGkey);
        for (Serializable stackBlockGkey : stackBlocks) {
            StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().get(StackBlock.class, stackBlockGkey);
            String hostNameScheme = stackBlock.getAyblkLabelSchemeHost();
            String uiNameScheme = stackBlock.getAyblkLabelUIFullPosition();
            // This assumes both label schemes are set. A null host scheme fails with a
            // NullPointerException inside the comparison.
            if (!compareHostAndUiNamingSchemes(hostNameScheme, uiNameScheme)) {
                ValueObject vo = new ValueObject("StackBlock");
                // Point A is the top-left corner, at the minimum row and maximum column. Point B
                // further down is the bottom-right corner, at the maximum row and minimum column.
                // This pairing matches the metafield names they are stored under.
                String pointAHostName = computeBinHostName(BinNameTypeEnum.STANDARD, stackBlock.getMinRow(),
                        stackBlock.getMaxColumn(), stackBlockGkey);
                String pointAUiName = computeBinUiName(BinNameTypeEnum.STANDARD, stackBlock.getMinRow(),
                        stackBlock.getMaxColumn(), stackBlockGkey);
                String pointBHostName = computeBinHostName(BinNameTypeEnum.STANDARD, stackBlock.getMaxRow(),
                        stackBlock.getMinColumn(), stackBlockGkey);
                String pointBUiName = computeBinUiName(BinNameTypeEnum.STANDARD, stackBlock.getMaxRow(),
                        stackBlock.getMinColumn(), stackBlockGkey);
                vo.setPrimaryKeyField(BinField.ABN_GKEY);
                vo.setEntityPrimaryKey(stackBlockGkey);
                vo.setFieldValue(BinField.ABN_NAME, stackBlock.getAbnName());
                vo.setFieldValue(YardField.AYBLK_LABEL_SCHEME_HOST, hostNameScheme);
                vo.setFieldValue(YardField.AYBLK_LABEL_U_I_FULL_POSITION, uiNameScheme);
                vo.setFieldValue(YardBizMetafield.STKBLK_TOP_LEFT_STACK_HOST_NAME, pointAHostName);
                vo.setFieldValue(YardBizMetafield.STKBLK_TOP_LEFT_STACK_UI_NAME, pointAUiName);
                vo.setFieldValue(YardBizMetafield.STKBLK_BOTTOM_RIGHT_STACK_HOST_NAME, pointBHostName);
                vo.setFieldValue(YardBizMetafield.STKBLK_BOTTOM_RIGHT_STACK_UI_NAME, pointBUiName);
                stackBlocksVoList.add(vo);
            }
        }
        return stackBlocksVoList;
    }

    /**
     * Runs up to three checks from strictest to loosest: exact or trailing-two-characters match,
     * the same after stripping delimiters from the UI scheme, and finally a piecewise containment
     * test. Returns true as soon as one of them matches.
     */
    private boolean compareHostAndUiNamingSchemes(String inHostNameScheme, String inUiNameScheme) {
        boolean result = false;
        result = compareNamingSchemes(inHostNameScheme, inUiNameScheme);
        if (!result) {
            // Only the UI scheme is stripped at this step. The host scheme keeps its delimiters
            // until the piecewise check below.
            inUiNameScheme = removeDelimiters(inUiNameScheme);
            result = compareNamingSchemes(inHostNameScheme, inUiNameScheme);
            if (!result) {
                // The lambda below needs an effectively final copy, because inUiNameScheme was
                // reassigned above.
                String finalInUiNameScheme = inUiNameScheme;
                // Last fallback: split the delimiter-free host scheme after every digit, then
                // require each piece to appear in the UI scheme. For example, host "AB1C2" splits
                // into "AB1" and "C2", so the schemes match if the UI scheme contains both pieces.
                // Pieces are only checked by containment, so their order in the UI scheme does not
                // matter.
                result = Arrays.asList(removeDelimiters(inHostNameScheme).split("(?<=\\d)")).stream().
                        filter(inS -> !(finalInUiNameScheme.contains(inS))).collect(Collectors.toList()).isEmpty();
            }
        }
        return result;
    }

    private boolean compareNamingSchemes(String inHostNameScheme, String inUiNameScheme) {
        // Matches when the schemes are equal, or when the host scheme equals the UI scheme without
        // its last two characters. A UI scheme shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException. A null host scheme throws a NullPointerException.
        return (inHostNameScheme.equals(inUiNameScheme) ? true:
                inHostNameScheme.equals(inUiNameScheme.substring(0, inUiNameScheme.length() - 2)));
    }

    private String removeDelimiters(String inUiNameScheme) {
        List<String> delimitersList = new ArrayList<>();
        String[] blocknamingDelimeters = YardModelConstants.BLOCK_NAMING_DELIMITERS;
        // Only the delimiters actually present are collected, so deleteAny runs just for those. A
        // null scheme throws here when contains is called.
        for (String delimiter : blocknamingDelimeters) {
            if (inUiNameScheme.contains(delimiter)) {
                delimitersList.add(delimiter);
            }
        }
        for (String delimiter : delimitersList) {
            // deleteAny removes every occurrence of each character in the given string, not just
            // the string as a whole.
            inUiNameScheme = org.springframework.util.StringUtils.deleteAny(inUiNameScheme, delimiter);
        }
        return inUiNameScheme;
    }

    /**
     * Returns null when the block has no UI scheme, or when no section or stack exists at the
     * given row and column index.
     */
    private String computeBinUiName(BinNameTypeEnum inBinNameType, Long inRowIndex, Long inColIndex,
                                    Serializable inStackBlockGkey) {

        AbstractYardBlock stackBlock = (AbstractYardBlock)HibernateApi.getInstance().load(AbstractYardBlock.class, inStackBlockGkey);
        YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inRowIndex);
        AbstractStack yardStack =
                (yardSection == null ? null : yardSection.findStackFromColIndex(inColIndex.longValue()));
        String uiNamingScheme = stackBlock.getAyblkLabelUIFullPosition();
        String result;
        PositionLabelScheme pls = null;
        if (uiNamingScheme != null) {
            pls = new PositionLabelScheme(uiNamingScheme);
        }
        if (pls != null && yardStack != null) {
            result =
                    pls.getFormattedYardPosition(null, stackBlock.getAbnName(), yardSection.getRowName(inBinNameType),
                            yardStack.getColumnName(inBinNameType), null);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns null when no section or stack is found at the given row and column index. The cast
     * assumes the found stack is a YardStack.
     */
    public String computeBinHostName(BinNameTypeEnum inBinNameType, Long inRowIndex, Long inColIndex,
                                     Serializable inStackBlockGkey) {
        AbstractYardBlock stackBlock = (AbstractYardBlock)HibernateApi.getInstance().load(AbstractYardBlock.class, inStackBlockGkey);
        YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(stackBlock, inRowIndex);

        YardStack yardStack = (yardSection == null ? null : (YardStack) yardSection.findStackFromColIndex(inColIndex.longValue()));
        return (yardStack == null ? null : yardStack.computeInternalBinName(inBinNameType));
    }

    /**
     * Creates a domain query for Blocks which have either standard row, alternate row or tier names which are OBSOLETE.
     *
     * @param inUserContext used for common parameters
     * @param inMessageCollector Collects messages if any
     * @param inYardModelGkey the yard model which we want to query.
     * @param inFetchFields - fields to fetch in the query results
     * @return Domain query for blocks.
     */
    @Override
    public DomainQuery getBlocksWithObsBinNameTableDq(UserContext inUserContext, MessageCollector inMessageCollector,
                                             Serializable inYardModelGkey, MetafieldIdList inFetchFields){
        // Only blocks that have an obsolete row or tier are returned
        Junction binNameTableClause = new Disjunction();
        // Row standard, row alternate and tier tables are joined with OR, so a single obsolete
        // table is enough to return the block.
        binNameTableClause.add(PredicateFactory.eq(YardCompoundField.ABL_CONV_ID_ROW_STD_LIFE_CYCLE_STATE,
                LifeCycleStateEnum.OBSOLETE)).
                add(PredicateFactory.eq(YardCompoundField.ABL_CONV_ID_ROW_ALT_LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.OBSOLETE)).
                add(PredicateFactory.eq(YardCompoundField.ABL_CONV_ID_TIER_LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.OBSOLETE));

        DomainQuery dq = QueryUtils.createDomainQuery("StackBlock")
            .addDqFields(inFetchFields)
            .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardModelGkey))
            .addDqPredicate(binNameTableClause);
        return dq;
    }

    /**
     * Creates a domain query for Sections which have names which are OBSOLETE.
     *
     * @param inUserContext used for common parameters
     * @param inMessageCollector Collects messages if any
     * @param inYardModelGkey the yard model which we want to query.
     * @param inFetchFields - fields to fetch in the query results
     * @return Domain query for Sections.
     */
    @Override
    public DomainQuery getSectionsWithObsBinNameTableDq(UserContext inUserContext,
                                              MessageCollector inMessageCollector,
                                              Serializable inYardModelGkey, MetafieldIdList inFetchFields){

        // Only sections that have an obsolete name are returned
        Junction binNameTableClause = new Disjunction();
        binNameTableClause.add(PredicateFactory.eq(YardCompoundField.YSN_CONV_ID_COL_LIFE_CYCLE_STATE,
                LifeCycleStateEnum.OBSOLETE)).
                add(PredicateFactory.eq(YardCompoundField.YSN_CONV_ID_COL_40_LIFE_CYCLE_STATE,
                    LifeCycleStateEnum.OBSOLETE));

        DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
            .addDqFields(inFetchFields)
            .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY,
                    inYardModelGkey))
            .addDqPredicate(binNameTableClause);
        return dq;
    }

    /**
     * Updates references for section
     * @param inUserContext the user context for performing the op
     * @param inMc Collects messages if any
     * @param inSectionGkey the section to be updated
     * @param inChanges the fields that changed
     */
    @Override
    public void updateSectionBinNameTableReference(UserContext inUserContext,
                                                   MessageCollector inMc,
                                                   Serializable inSectionGkey,
                                                   FieldChanges inChanges) {
       HibernateApi ha = Roastery.getHibernateApi();
       YardSection section = (YardSection)ha.load(YardSection.class, inSectionGkey);
       section.applyFieldChanges(inChanges);
       ha.update(section);
       // Cached names are always regenerated after a section update, whichever field changed.
       AbstractBin.updateCachedBinNamesForDescendants(inUserContext, inSectionGkey, inMc);
    }

    /**
     * Updates references for Stack block
     * @param inUserContext the user context for performing the op
     * @param inMc Collects messages if any
     * @param inStackBlockGkey the stack block to be updated
     * @param inChanges the fields that changed
     */
    @Override
    public void updateStackBlockBinNameTableReference(UserContext inUserContext,
                                                      MessageCollector inMc,
                                                      Serializable inStackBlockGkey,
                                                      FieldChanges inChanges) {
       HibernateApi ha = Roastery.getHibernateApi();
       StackBlock stackBlock = (StackBlock)ha.load(StackBlock.class, inStackBlockGkey);
       stackBlock.applyFieldChanges(inChanges);
       ha.update(stackBlock);
       // Bin names are regenerated only when the row tables or the host label scheme changed
       boolean doRegenerateBinNames =
               (inChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_STD) ||
               inChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_ALT) ||
               inChanges.hasFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST));
       if (doRegenerateBinNames) {
          AbstractBin.updateCachedBinNamesForDescendants(inUserContext, inStackBlockGkey, inMc);
       }
    }

    /**
     * Utility to get the tier index for the tier name specified
     * @param inUserContext the user context for performing the op
     * @param inMc the message collector
     * @param inStackGkey the gkey for the stack
     * @param inTierName the tier name
     * @return the tier index if found, otherwise null
     */
    @Override
    public Long getTierIndexFromName(UserContext inUserContext, MessageCollector inMc, Serializable inStackGkey, String inTierName) {
        Long tier = null;
        YardStack stack = (YardStack) Roastery.getHibernateApi().load(YardStack.class, inStackGkey);
        // Returns null when the stack is not found or no tier has that name.
        if (stack != null) {
            tier = stack.getTierIndexFromName(inTierName);
        }
        return tier;
    }

    /**
     * Utility to find missing required logical blocks and create them in the given yard model
     * @param inUserContext the user context for performing the op
     * @param inMc the message collector
     * @param inYardBinModelGkey the Yard Model gkey
     */
    @Override
    public void findAndCreateMissingRequiredLogicalBlocks(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey) {

        //Get the default host names of the required logical blocks
        IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider) PortalApplicationContext.getBean("messageTranslatorProvider");
        // The translator is fixed to English, so the default host names and the logged
        // descriptions do not depend on the user's locale.
        MessageTranslator messageTranslator = translatorProvider.getMessageTranslator(Locale.ENGLISH);
        Map<String, String> defaultLogicalBlockHostNamesMap = getDefaultLogicalBlockHostNamesMap(messageTranslator);

        //Get whether rail license exists
        ArgoRailManager argoRailManager = (ArgoRailManager) Roastery.getBean("argoRailManager");
        // This is passed on so the model can take rail configuration into account when it decides
        // which logical blocks are required.
        boolean isRailLicensed = argoRailManager.isRailConfigured(inUserContext);


        Set<String> createdMissingLogicalBlocks = YardBinModel.findAndCreateMissingRequiredLogicalBlocks(inYardBinModelGkey, defaultLogicalBlockHostNamesMap, isRailLicensed);

        // A null or empty set means nothing was created, so nothing is logged.
        if (createdMissingLogicalBlocks != null && !createdMissingLogicalBlocks.isEmpty()) {
            String[] newlyCreatedLogicalBlocks = createdMissingLogicalBlocks.toArray(new String[0]);
            StringBuffer sb = new StringBuffer();
            int count = 0;
            for (String blockPurpose : newlyCreatedLogicalBlocks) {
                YardBlockPurposeEnum blockPurposeEnum = YardBlockPurposeEnum.getEnum(blockPurpose);
                // Purposes that do not resolve to an enum value are left out of the log message,
                // and count skips them so the commas stay correct.
                if (blockPurposeEnum != null) {
                    String blockPurposeDesc = messageTranslator.getMessage(blockPurposeEnum.getDescriptionPropertyKey());
                    // Keeps the list comma separated with no leading separator, for example
                    // "desc1(KEY1), desc2(KEY2)".
                    if (count != 0) {
                        sb.append(", ");
                    }
                    sb.append(blockPurposeDesc);
                    sb.append("(");
                    sb.append(blockPurpose);
                    sb.append(")");
                    count++;
                }
            }
            LOGGER.warn("The Yard Model was missing the required Logical blocks - " + sb + ". These Logical blocks have been created.");
        }
    }

    /**
     * Maps each required logical block purpose key to its translated default host name, for the
     * ten purposes listed below.
     */
    private Map<String, String> getDefaultLogicalBlockHostNamesMap(MessageTranslator inMessageTranslator) {
        Map<String, String> defaultLogicalBlockHostNamesMap = new HashMap<>();
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.RAMP.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_RAMP_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.EQPC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_EQPC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.COMM.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_COMM_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.FDEC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_FDEC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.TIPC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_TIPC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.TQCD.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_TQCD_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.GOUT.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_GOUT_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.APRN.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_APRN_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.DVRC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_DVRC_DEFAULT_HOST_NAME));
        defaultLogicalBlockHostNamesMap.put(YardBlockPurposeEnum.CITC.getKey(), inMessageTranslator.getMessage(YardPropertyKeys.LOGICAL_BLOCK_CITC_DEFAULT_HOST_NAME));
        return defaultLogicalBlockHostNamesMap;
    }

    /**
     * Utility to find and create missing Track Plan and TZ associations in the given yard model
     * @param inUserContext the user context for performing the op
     * @param inMc the message collector
     * @param inYardBinModelGkey the Yard Model gkey
     */
    @Override
    public void findAndCreateMissingTrackPlanTzAssc(UserContext inUserContext, MessageCollector inMc, Serializable inYardBinModelGkey) {
        Set<String> createdMissingTrackPlanTzAssc = YardBinModel.createTrackPlanTzAsscForRemainingPreStageLocs(inYardBinModelGkey);
        // Only associations actually created are logged, as one comma separated warning.
        if (createdMissingTrackPlanTzAssc != null && !createdMissingTrackPlanTzAssc.isEmpty()) {
            String[] newlyCreatedTrackPlanTzAssc = createdMissingTrackPlanTzAssc.toArray(new String[0]);
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (String tzAssc : newlyCreatedTrackPlanTzAssc) {
                if (count != 0) {
                    sb.append(", ");
                }
                sb.append(tzAssc);
                count++;
            }
            LOGGER.warn("The Yard Model was missing the Track Plan TZ associations with the Prestage Locations . " + sb + ". These TZ associations have been created.");
        }
    }


}
