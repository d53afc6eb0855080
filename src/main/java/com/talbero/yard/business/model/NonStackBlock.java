/*
 * Stores and looks up yard blocks that are not stacks, keyed by their parent bin model and block
 * code. The find-or-create methods query active blocks whose class is exactly NonStackBlock, and
 * create and save a new one when none matches. The logical-block variant then overwrites the
 * block's type, purpose, icon and long name, saves it, and builds its ancestors. Ingress and
 * egress vertices live on the YardBinPath with index 0, which is found or created on every access.
 * Validation adds a check for forbidden characters in the names of logical blocks that a human
 * user edits.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.HeapCheKindEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NonStackBlock extends NonStackBlockHbr {

    /**
     * A newly built block starts with both CHE kinds set to UNKNOWN rather than null.
     */
    public NonStackBlock() {
        setNsblkCheKind1(HeapCheKindEnum.UNKNOWN);
        setNsblkCheKind2(HeapCheKindEnum.UNKNOWN);
    }

    /**
     * Returns an existing active block of exactly this class, or else a newly saved one.
     */
    public static NonStackBlock findOrCreateNonStackBlock(YardBinModel inYardBinModel, String inBlockCode) {
        NonStackBlock nonStackBlock = findNonStackBlockFromModelAndCode(inYardBinModel, inBlockCode);
        if (nonStackBlock == null) {
            nonStackBlock = createNonStackBlock(inYardBinModel, inBlockCode);
        }
        // This runs on both paths, so a block that was found also gets its stored bin level
        // resynced from getBinLevel(). For a created block it repeats what createNonStackBlock
        // already did.
        nonStackBlock.setAbnBinLevel(nonStackBlock.getBinLevel());
        return nonStackBlock;
    }

    public static NonStackBlock createNonStackBlock(YardBinModel inYardBinModel, String inBlockCode) {
        BinType binType = AbstractYardBlock.findOrCreateBinType();
        NonStackBlock nonStackBlock = new NonStackBlock();
        nonStackBlock.updateName(inBlockCode);
        nonStackBlock.setParentBin(inYardBinModel);
        nonStackBlock.setAbnBinType(binType);
        nonStackBlock.setAbnBinLevel(nonStackBlock.getBinLevel());
        HibernateApi.getInstance().save(nonStackBlock);
        return nonStackBlock;
    }

    /**
     * The host name serves as the block code. Type, purpose, icon and long name are overwritten
     * even when the block already existed.
     */
    public static NonStackBlock findOrCreateLogicalBlock(@NotNull YardBinModel inYardBinModel,
                                                         @NotNull String inHostName,
                                                         @NotNull YardBlockPurposeEnum inYardBlockPurposeEnum,
                                                         @NotNull Integer inIconId,
                                                         @NotNull String inUserName) {
        final NonStackBlock logicalBlock = findOrCreateNonStackBlock(inYardBinModel, inHostName);

        logicalBlock.setAyblkBlockType(YardBlockTypeEnum.LOGICAL);
        logicalBlock.setAyblkBlockPurpose(inYardBlockPurposeEnum);
        logicalBlock.setAyblkIconId(inIconId);
        logicalBlock.updateLongName(inUserName);
        HibernateApi.getInstance().save(logicalBlock);
        // Ancestor generation runs after the save, on the persisted block.
        logicalBlock.generateBinAncestors();

        return logicalBlock;
    }


    @Nullable
    public static NonStackBlock findNonStackBlockFromModelAndCode(YardBinModel inYardBinModel, String inBlockCode) {
        // A null model does not throw here; the default key goes into the parent-bin predicate
        // instead.
        long abnGkey = 0;
        if (inYardBinModel != null) {
            abnGkey = inYardBinModel.getAbnGkey();
        }
        DomainQuery dq = QueryUtils.createDomainQuery("NonStackBlock")
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, abnGkey))
                .addDqPredicate(PredicateFactory.eq(AbstractBlock.getBlockCodeMetaFieldId(), inBlockCode));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        List<NonStackBlock> nonStackBlocks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
        NonStackBlock nonStackBlock = null;
        // we want the entry with exactly this class, not one of its subclasses
        for (NonStackBlock testBlock : nonStackBlocks) {
            // The test uses an exact class comparison instead of instanceof, so subclass rows
            // returned by the query are skipped. If only subclasses match, this returns null and
            // findOrCreateNonStackBlock creates a new NonStackBlock with the same code.
            if (testBlock.getClass() == NonStackBlock.class) {
                nonStackBlock = testBlock;
                break;
            }
        }
        return nonStackBlock;
    }

    /**
     * Appends seven block types to the caller's list without clearing it; LOGICAL is not among
     * them.
     */
    public static void fillBlockTypeEnumsList(List<AtomizedEnum> inAtoms) {
        inAtoms.add(YardBlockTypeEnum.BUILDING);
        inAtoms.add(YardBlockTypeEnum.HEAP);
        inAtoms.add(YardBlockTypeEnum.LIST);
        inAtoms.add(YardBlockTypeEnum.WHEELED_HEAP);
        inAtoms.add(YardBlockTypeEnum.BUFFER_HEAP);
        inAtoms.add(YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE);
        inAtoms.add(YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE);
    }

    /**
     * Stores the vertex on path 0 of this block. The key must be Serializable, or the cast throws
     * ClassCastException.
     */
    public void setNsblkIngressVertex(Object inVertexGkey) {
        YardBinPath bph = YardBinPath.findOrCreateYardBinPath(this, 0);
        GraphVertex vertex = (GraphVertex) Roastery.getHibernateApi().load(GraphVertex.class, (Serializable) inVertexGkey);
        bph.setBphIngressVertex(vertex);
    }

    public void setNsblkEgressVertex(Object inVertexGkey) {
        YardBinPath bph = YardBinPath.findOrCreateYardBinPath(this, 0);
        GraphVertex vertex = (GraphVertex) Roastery.getHibernateApi().load(GraphVertex.class, (Serializable) inVertexGkey);
        bph.setBphEgressVertex(vertex);
    }

    /**
     * Even a read can create path 0 as a side effect.
     */
    public GraphVertex getNsblkIngressVertex() {
        YardBinPath bph = YardBinPath.findOrCreateYardBinPath(this, 0);
        return bph.getBphIngressVertex();
    }

    public GraphVertex getNsblkEgressVertex() {
        YardBinPath bph = YardBinPath.findOrCreateYardBinPath(this, 0);
        return bph.getBphEgressVertex();
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation violation = super.validateChanges(inChanges);

        // The character check runs only for a human-user update of a LOGICAL block, and it chains
        // its violation onto the result from the superclass.
        if (ContextHelper.isUpdateFromHumanUser() && YardBlockTypeEnum.LOGICAL.equals(getAyblkBlockType())) {
            violation = validateHostNameCharacters(violation, getAbnName());
        }
        return violation;
    }

    @Nullable
    private static BizViolation validateHostNameCharacters(@Nullable BizViolation inBizViolationChain, String inBinName) {
        // Returns at the first forbidden character. For example, "0123." fails at index 4, while
        // "A01" passes and keeps the incoming chain. The name must be non-null.
        for (int i = 0; i < inBinName.length(); i++) {
            char c = inBinName.charAt(i);
            if (INVALID_CHARS.contains(c)) {
                return BizViolation.create(YardPropertyKeys.LOCICAL_BLOCK_CONTAINS_INVALID_CHARACTERS, inBizViolationChain,inBinName);
            }
        }
        return inBizViolationChain;
    }

    /**
     * Holds the characters that logical block names may not contain; contains(c) autoboxes each
     * char for the lookup.
     */
    private static final List<Character> INVALID_CHARS = new ArrayList<Character>();
    static {
        INVALID_CHARS.add('.');
        INVALID_CHARS.add(' ');
    }
}
