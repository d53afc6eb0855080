/*
 * Static helpers for querying yard store bins. Factory methods return Guava predicates that match
 * stacks or sections by row or column index, block, bin type, name, alternate name or gkey. A
 * helper reads the bin gkey recorded on a positionable. Raw comparators order stacks by column
 * index or tier and sections by row index. Stacks and sections expose their row and block
 * differently: a stack has an AST_ROW_INDEX field and a grandparent bin gkey, while a section has
 * getRowIndex and a parent bin gkey. For this reason the predicates branch on instanceof, and any
 * other bin type falls through to false.
 */
package com.talbero.yard.portal.yardbinstore;

import com.google.common.base.Predicate;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.inventory.util.position.SavedValuePositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreStack;
import com.talbero.yard.portal.yardbinstore.response.YardStoreSection;
import com.talbero.yard.portal.yardbinstore.response.YardStoreStack;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A holder of static members only; the private constructor prevents instances.
 */
public final class YardBinStoreUtils {

    private YardBinStoreUtils() {

    }

    /**
     * This enum is for easeful management of BinType.
     */
    public enum BinTypeEnum {
        /**
         * This is the value checked by getBinTypePredicate.
         */
        SECTION, STACK
    }

    /**
     * @return Predicate
     */
    public static Predicate<IYardStoreBin> getRowIndexPredicate(final Long inRowIndex) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                // rowIndex stays null for a bin that is neither a stack nor a section, so such
                // bins never match.
                Long rowIndex = null;
                if (inBin instanceof IYardStoreStack) {
                    rowIndex = (Long) inBin.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
                } else if (inBin instanceof IYardStoreSection) {
                    rowIndex = ((IYardStoreSection) inBin).getRowIndex();
                }

                // The comparison uses Long.equals, so a null inRowIndex matches no bin.
                return rowIndex != null && rowIndex.equals(inRowIndex);
            }
        };
    }

    /**
     * @return Predicate
     */
    public static Predicate<IYardStoreBin> getRowIndexRangePredicate(final Long inMinRowIndex, final Long inMaxRowIndex) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                Long rowIndex = null;
                if (inBin instanceof IYardStoreStack) {
                    rowIndex = (Long) inBin.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
                } else if (inBin instanceof IYardStoreSection) {
                    rowIndex = ((IYardStoreSection) inBin).getRowIndex();
                }

                // Both bounds are inclusive: with min 2 and max 4, rows 2, 3 and 4 match. A null
                // bound throws NullPointerException on unboxing once a bin has a row index.
                return rowIndex != null && rowIndex >= inMinRowIndex && rowIndex <= inMaxRowIndex;
            }
        };
    }

    /**
     * @return Predicate
     */
    public static Predicate<IYardStoreBin> getColumnIndexPredicate(final Long inColIndex) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                // Only stacks can match; a section with the same index is rejected.
                return inBin instanceof IYardStoreStack && ((IYardStoreStack) inBin).getColumnIndex().equals(inColIndex);
            }
        };
    }

    /**
     * @return Predicate
     */
    public static Predicate<IYardStoreBin> getColumnIndexRangePredicate(final Long inMinColIndex, final Long inMaxColIndex) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                Long colIndex = null;
                if (inBin instanceof IYardStoreStack) {
                    colIndex = ((IYardStoreStack) inBin).getColumnIndex();
                }

                // The column bounds are inclusive, as with the row range; sections leave colIndex
                // null and so never match.
                return colIndex != null && colIndex >= inMinColIndex && colIndex <= inMaxColIndex;
            }
        };
    }

    public static Predicate<IYardStoreBin> getBlockKeyPredicate(final Long inBlockGKey) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                Long blockGKey = null;
                if(inBin instanceof IYardStoreStack){
                    // For a stack the block is taken from its grandparent bin gkey field, while a
                    // section uses its own parent bin gkey, as shown in the next branch.
                    blockGKey = (Long)inBin.getFieldValue(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY);
                }else if(inBin instanceof IYardStoreSection){
                    blockGKey = ((IYardStoreSection)inBin).getParentBinGKey();
                }
                return blockGKey != null && blockGKey.equals(inBlockGKey);
            }
        };
    }

    public static Predicate<IYardStoreBin> getBinTypePredicate(final BinTypeEnum inBinType) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                // A bin matches only when its type agrees with the requested value; a null
                // inBinType matches nothing.
                return (inBin instanceof IYardStoreStack && BinTypeEnum.STACK.equals(inBinType)) ||
                        (inBin instanceof IYardStoreSection && BinTypeEnum.SECTION.equals(inBinType));
            }
        };
    }

    public static Predicate<IYardStoreBin> getBinNamePredicate(final String inBinName) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                // equals is called on the bin's name, so a bin with a null name throws; a null
                // inBinName matches no bin.
                return inBin.getBinName().equals(inBinName);
            }
        };
    }

    public static Predicate<IYardStoreBin> getBinNameAltPredicate(final String inBinNameAlt) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                // The alternate-name field value must be non-null for every bin tested, or the
                // call throws NullPointerException.
                return inBin.getFieldValue(BinField.ABN_NAME_ALT).equals(inBinNameAlt);
            }
        };
    }

    public static Predicate<IYardStoreBin> getBinGKeyPredicate(final Serializable inBinGKey) {
        return new Predicate<IYardStoreBin>() {
            @Override
            public boolean apply(IYardStoreBin inBin) {
                // Keys of different boxed types never match, because Serializable.equals compares
                // the concrete objects.
                return inBin.getBinGKey().equals(inBinGKey);
            }
        };
    }

    /**
     * Get the Bin Gkey where the Positionable exists. Only unit facility visit and work instruction
     * positionables are handled; any other type gives null.
     *
     * @param inPositionable positionable to look up
     * @return the bin gkey, or null
     */
    @Nullable
    public static Long getPositionableBinGKey(@NotNull IPositionable inPositionable) {
        // The cast comes before the type check, so an argument that is not a
        // SavedValuePositionable throws ClassCastException whatever its type.
        SavedValuePositionable svp = (SavedValuePositionable) inPositionable;
        Long binGKey = null;
        if (inPositionable.getType().equals(IPositionable.PositionType.UNIT_FACILITY_VISIT)) {
            binGKey = svp.getValueObject().getFieldLong(UnitField.UFV_POS_BIN);
        } else if (inPositionable.getType().equals(IPositionable.PositionType.WORK_INSTRUCTION)) {
            binGKey = svp.getValueObject().getFieldLong(MovesCompoundField.WI_POS_BIN);
        }

        return binGKey;
    }

    /**
     * A raw comparator that casts to YardStoreStack and sorts by ascending column index; other
     * element types throw ClassCastException.
     */
    public static class YardStoreStackColIndexComparator implements Comparator {
        public int compare(final Object inYardStoreStack1, final Object inYardStoreStack2) {
            final YardStoreStack ys1 = (YardStoreStack) inYardStoreStack1;
            final YardStoreStack ys2 = (YardStoreStack) inYardStoreStack2;
            return ys1.getColumnIndex().compareTo(ys2.getColumnIndex());
        }
    }

    /**
     * Sorts sections by ascending row index, with the same casting rule as the stack comparator.
     */
    public static class YardStoreSectionRowIndexComparator implements Comparator {
        public int compare(final Object inYardStoreSection1, final Object inYardStoreSection2) {
            final YardStoreSection ys1 = (YardStoreSection) inYardStoreSection1;
            final YardStoreSection ys2 = (YardStoreSection) inYardStoreSection2;
            return ys1.getRowIndex().compareTo(ys2.getRowIndex());
        }
    }

    public static class YardStoreStackMaxTierComparator implements Comparator {
        public int compare(final Object inYardStoreStack1, final Object inYardStoreStack2) {
            final YardStoreStack ys1 = (YardStoreStack) inYardStoreStack1;
            final YardStoreStack ys2 = (YardStoreStack) inYardStoreStack2;
            final Long maxTier1 = (Long) ys1.getFieldValue(BinField.ABN_Z_INDEX_MAX);
            final Long maxTier2 = (Long) ys2.getFieldValue(BinField.ABN_Z_INDEX_MAX);
            // A null tier sorts before any value and two nulls compare equal. For example, maximum
            // tiers of null, 3 and 1 sort as null, 1, 3.
            if (maxTier1 == null) {
                return (maxTier2 != null) ? -1 : 0;
            } else {
                return (maxTier2 != null) ? maxTier1.compareTo(maxTier2) : 1;
            }
        }
    }

    public static class YardStoreStackMinTierComparator implements Comparator {
        public int compare(final Object inYardStoreStack1, final Object inYardStoreStack2) {
            final YardStoreStack ys1 = (YardStoreStack) inYardStoreStack1;
            final YardStoreStack ys2 = (YardStoreStack) inYardStoreStack2;
            // The same null-first ordering as the max comparator, but it reads the minimum tier
            // field despite the local names.
            final Long maxTier1 = (Long) ys1.getFieldValue(BinField.ABN_Z_INDEX_MIN);
            final Long maxTier2 = (Long) ys2.getFieldValue(BinField.ABN_Z_INDEX_MIN);
            if (maxTier1 == null) {
                return (maxTier2 != null) ? -1 : 0;
            } else {
                return (maxTier2 != null) ? maxTier1.compareTo(maxTier2) : 1;
            }
        }
    }

    /**
     * This metafield id is built once from the "blkIsTransferZone" field name and shared as a
     * constant.
     */
    public final static MetafieldId BLK_IS_TRANSFER_ZONE = MetafieldIdFactory.valueOf("blkIsTransferZone");
}
