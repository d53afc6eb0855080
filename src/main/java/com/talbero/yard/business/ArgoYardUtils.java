/*
 * Collects yard-model helpers behind IArgoYardUtils. They load a compiled yard into a bin model,
 * classify blocks by type, purpose, code characters and transfer-zone associations, and resolve
 * positions, tiers and slot names. They also find the blocks and sections in a CHE's zones and
 * work out rail-track geometry. Most methods take a bin, check it with
 * AbstractBin.isBinInstanceOf, downcast it through HibernateApi and read one field, returning
 * false, null or "" when the bin does not match. Many lookups read the thread yard, default yard
 * or facility from ContextHelper, so that context must be set before they run. The only state is a
 * static logger, and the yard.setBinModel writes here run inside PersistenceTemplate callbacks.
 */
package com.talbero.yard.business;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IArgoControlManager;
import com.talbero.argo.business.api.IArgoYardUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.TransferLocationEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.AbstractCntrStack;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.util.CompassDirectionUtils;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.MoveKindAllowed;
import com.talbero.argo.business.xps.model.StackStatus;
import com.talbero.argo.business.xps.util.StackStatusUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.inventory.business.api.MobileYardInventoryManager;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.util.position.IPositionable;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.block.BinModelHelper;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.xpscache.util.RefIDPosition;
import com.talbero.xpscache.yardmodel.impl.AbstractXpsYardBin;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.IYardInventoryFinder;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.BerthModel;
import com.talbero.yard.business.model.BerthsTextFileReader;
import com.talbero.yard.business.model.BerthsTextFileWriter;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.PositionLabelScheme;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardModelReader;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Besides the interface methods, the class has package-private helpers (areMatchingRowIndexes,
 * getTzasAllowingMoveKind, getRowColForBin, getClosestTzFromList) that feed
 * getTzExchangeAreaAndLane near the end of the class.
 */
public class ArgoYardUtils implements IArgoYardUtils {

	/**
	 * Runs three transactions in order. The first copies the yard's compiled-yard bytes into
	 * memory. Between the first and second, YardModelReader builds or updates the bin model from
	 * those bytes, and the second attaches that model to the yard. The third rebuilds berth data
	 * from the yard's berth text file. Each callback reloads the yard by gkey because it runs in
	 * its own transaction.
	 */
	@Override
	public void updateOrCreateYardModelFromXpsFiles(UserContext inUserContext, final Serializable inYardGkey) throws BizViolation {

	    // Write the compiled yard to a temporary stream
	    ByteArrayOutputStream yardFileOutput = new ByteArrayOutputStream();
	    // The byte buffer must be filled inside the first callback but read after it, so the
	    // DataOutputStream is created out here and captured as a final variable by the anonymous
	    // callback.
	    final DataOutputStream yardFileOutputStream = new DataOutputStream(yardFileOutput);

	    try {
            // The yard is loaded inside the callback so its compiled-yard bytes are read while a
            // persistence session is open.
            PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
            pt.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {
                    Yard yard = Yard.loadByGkey(inYardGkey);
                    try {
                        yardFileOutputStream.write(yard.getYrdCompiledYard());
                    } catch (IOException e) {
                        // IOException is checked, so it is rethrown from inside the callback as a
                        // BizFailure, which ends this method before any model is built.
                        throw BizFailure.create("could not write compiled yard to in-memory stream: " + e);
                    }
                }
            });
        } finally {
            // Closing in finally runs even if the transaction fails; the bytes stay in the
            // ByteArrayOutputStream, and toByteArray below still reads them, so a close failure is
            // ignored.
            try {
                yardFileOutputStream.close();
            } catch (IOException e) {
                // no problem
            }
        }

	    YardModelReader yardModelReader = new YardModelReader();
	    // The reader receives every compiled byte and returns the gkey of the YardBinModel it
	    // created or updated; only that gkey crosses into the next transaction.
	    final Serializable binModelGkey = yardModelReader.updateOrCreateYardModelFromBinaryFile(inUserContext,
                                                                       yardFileOutput.toByteArray(),
                                                                       inYardGkey);
        
		// now store the yard model bin in the yard
		PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
		// Loads the bin model by the gkey just returned and sets it on the yard, so the berth step
		// below finds the new model through yard.getYrdBinModel.
		MessageCollector msg = pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = Yard.loadByGkey(inYardGkey);
                YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, binModelGkey);
                yard.setBinModel(binModel);
            }
        });

        // add berth stuff
		pt = new PersistenceTemplate(inUserContext);
		 // Berth data is rebuilt only when the yard exists, has a berth text file and a bin model,
		 // and its facility has a complex; if any of these is missing, this step does nothing and
		 // raises no error.
		 msg = pt.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {
				Yard yard = Yard.loadByGkey(inYardGkey);
				if (yard != null) {
					byte[] berthsTextFile = yard.getYrdBerthTextFile();
					if (berthsTextFile != null) {
						YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(yard.getYrdBinModel(),
								YardBinModel.class);
						if (yardBinModel != null) {
							Complex complex = yard.getYrdFacility().getFcyComplex();
							if (complex != null) {
								BerthsTextFileReader berthsTextFileReader = new BerthsTextFileReader(yard.getYrdBerthTextFile());
								berthsTextFileReader.initBerthModelForYardBinModel(yardBinModel, true);
							}
						}
					}
				}
			}
		});
	}

    /**
     * Delegates to the yardBizFacade bean with a fresh message collector. Any error the facade
     * records is turned into a BizViolation, so the caller gets either a bin model gkey or an
     * exception, never a half result.
     */
    public Serializable findOrCreateYardModel(UserContext inUserContext, final Serializable inYardGkey) throws BizViolation {
        IYardBizFacade yardBizFacade= (IYardBizFacade)PortalApplicationContext.getBean("yardBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        Serializable binModelGkey = yardBizFacade.findOrCreateYardBinModel(inUserContext, mc, inYardGkey);
        if (mc.hasError()) {
            throw CarinaUtils.convertToBizViolation(mc);
        }
        return binModelGkey;

    }

    /**
     * Attaches an existing bin model to a yard in one transaction, but only when the model's
     * owning yard equals the given yard. Otherwise a programming failure is thrown from the
     * callback and the yard keeps its current model.
     */
    public void updateYardModel(UserContext inUserContext, final Serializable inYardGkey, final Serializable inYardModelGkey) {
        PersistenceTemplate pt = new PersistenceTemplate(inUserContext);
        pt.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Yard yard = Yard.loadByGkey(inYardGkey);
                YardBinModel binModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
                if (binModel.getYrdmdlOwningYard().equals(yard)) {
                    yard.setBinModel(binModel);
                } else {
                    throw BizFailure.createProgrammingFailure("Trying to assign a yard model is not associated with the supplied yard");
                }
            }
        });

    }

    /**
     * Shares the pattern of the block checks that follow: a bin that is not an AbstractYardBlock
     * gives false, otherwise the downcast block answers for itself.
     */
    public boolean isBlockWheeledBlock(AbstractBlock inBlock) {
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			return ayb.isWheeledBlock();
		}

		return false;
	}

    /**
     * Unlike the block checks, accepts any model bin: BinModelHelper walks up to the owning block,
     * so a stack or section inside an ASC block also returns true. A null bin, no block, or a null
     * downcast give false.
     */
    public boolean isAscBin(@Nullable AbstractBin inBin) {
        if (inBin != null) {
            AbstractBlock block = BinModelHelper.getBlockFromModelBin(inBin);
            if (block != null) {
                AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(block, AbstractYardBlock.class);
                if (ayb != null) {
                    return YardBlockTypeEnum.ASC.equals(ayb.getAyblkBlockType());
                }
            }
        }
        return false;
    }

    /**
     * Same shape as isBlockWheeledBlock, answering from the block's isGroundedBlock.
     */
    public boolean isBlockGroundedBlock(AbstractBlock inBlock) {
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			return ayb.isGroundedBlock();
		}

		return false;
	}

	/**
	 * Only a bin that is itself an AbstractYardBlock can return true; a stack inside a logical
	 * block is not walked up to its block and gives false.
	 */
	public boolean isBlockLogicalBlock(AbstractBin inAbstractBin) {
		if (AbstractBin.isBinInstanceOf(inAbstractBin, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inAbstractBin, AbstractYardBlock.class);
			return ayb.isLogicalBlock();
		}

		return false;
	}

	/**
	 * Gives the same answer as isBlockTransferZone further down; both return the downcast block's
	 * isTransferZoneBlock.
	 */
	public boolean isBlockTransferZoneBlock(AbstractBin inAbstractBin) {
		if (AbstractBin.isBinInstanceOf(inAbstractBin, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inAbstractBin, AbstractYardBlock.class);
			return ayb.isTransferZoneBlock();
		}

		return false;
	}

	/**
	 * Asks the block's isGridBlock, while isBlockStraddleGridBlock compares the block type with
	 * GRID directly.
	 */
	public boolean isBlockGridBlock(AbstractBlock inBlock) {
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			return ayb.isGridBlock();
		}

		return false;
	}

	/**
	 * The purpose checks all go through isBlockPurpose, so a bin that is not a yard block returns
	 * false instead of failing.
	 */
	public boolean isBlockApron(AbstractBlock inBlock) {
		return isBlockPurpose(inBlock, YardBlockPurposeEnum.APRN);
	}

	/**
	 * Yard block here means purpose BLCK, not any AbstractYardBlock; a block of another purpose
	 * returns false even though it is a yard block.
	 */
	public boolean isYardBlock(AbstractBlock inBlock) {
		return isBlockPurpose(inBlock, YardBlockPurposeEnum.BLCK);
	}

	public boolean isBlockFailToDeck(AbstractBin inAbstractBin) {
		return isBlockPurpose(inAbstractBin, YardBlockPurposeEnum.FDEC);
	}

	/**
	 * Tests the block's purpose RAIL, not whether it holds rail tracks.
	 */
	public boolean isBlockRail(AbstractBin inAbstractBin) {
		return isBlockPurpose(inAbstractBin, YardBlockPurposeEnum.RAIL);
	}

	/**
	 * Five block types count as heaps: HEAP, BUFFER_HEAP, WHEELED_HEAP and both warehouse heap
	 * types. Any other type, or a bin that is not a yard block, leaves the flag false.
	 */
	public boolean isBlockHeap(AbstractBlock inBlock) {
		boolean isHeap = false;
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			YardBlockTypeEnum yardBlockTypeEnum = ayb.getAyblkBlockType();
			isHeap = 	YardBlockTypeEnum.HEAP.equals( yardBlockTypeEnum ) || 
						YardBlockTypeEnum.BUFFER_HEAP.equals( yardBlockTypeEnum ) || 
						YardBlockTypeEnum.WHEELED_HEAP.equals( yardBlockTypeEnum ) || 
						YardBlockTypeEnum.WAREHOUSE_HEAP_INSIDE.equals( yardBlockTypeEnum ) || 
						YardBlockTypeEnum.WAREHOUSE_HEAP_OUTSIDE.equals( yardBlockTypeEnum );
		}

		return isHeap;
	}

	public boolean isBlockEQPC(AbstractBin inAbstractBin) {
		return isBlockPurpose(inAbstractBin, YardBlockPurposeEnum.EQPC);
	}

	/**
	 * TIPC is also one of the three purposes counted by isBlockPurposeTruckOrRelated, along with
	 * TRCK and TQCD.
	 */
	public boolean isBlockTIPC(AbstractBin inAbstractBin) {
		return isBlockPurpose(inAbstractBin, YardBlockPurposeEnum.TIPC);
	}

	/**
	 * Matches the ITRM purpose.
	 */
	public boolean isBlockIFTBin(AbstractBlock inBlock) {
		return isBlockPurpose(inBlock, YardBlockPurposeEnum.ITRM);
	}

	/**
	 * Counts GRID blocks as straddle blocks, along with STRADDLE and TRANSFER_ZONE_STRADDLE.
	 * TRANSFER_ZONE_WHEELED is not in this list, though getStraddleAbstractYardBlock below accepts
	 * it.
	 */
	public boolean isBlockStraddleBlock(AbstractBlock inBlock) {
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			return (YardBlockTypeEnum.STRADDLE.equals(ayb.getAyblkBlockType())) ||
					(YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(ayb.getAyblkBlockType())) ||
					(YardBlockTypeEnum.GRID.equals(ayb.getAyblkBlockType()));					
		}

		return false;
	}
	
	/**
	 * Only the GRID block type passes, so plain STRADDLE blocks return false here while
	 * isBlockStraddleBlock accepts them.
	 */
	public boolean isBlockStraddleGridBlock(AbstractBlock inBlock) {
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			return YardBlockTypeEnum.GRID.equals(ayb.getAyblkBlockType());
		}

		return false;
	}
	
	/**
	 * Reads the code character at index 2 (the third) of a straddle-family block; 'A' or 'X'
	 * returns true. A block with 'X' there is both auto-strad and manned-exchange, while one with
	 * 'A' is only auto-strad.
	 */
	public boolean isBlockAutoStradBlock(AbstractBlock inBlock) {
		AbstractYardBlock ayb = getStraddleAbstractYardBlock(inBlock);
		if (ayb != null) {
			char blockCodeChar = ayb.getBlockCodeChar(2);
			return (blockCodeChar == 'A') || (blockCodeChar == 'X');
		}
		return false;
	}

	/**
	 * Only 'X' at index 2 counts. Blocks outside the straddle family get null from the helper and
	 * return false.
	 */
	public boolean isBlockAutoStradMannedExchangeBlock(AbstractBlock inBlock) {
		AbstractYardBlock ayb = getStraddleAbstractYardBlock(inBlock);
		if (ayb != null) {
			char blockCodeChar = ayb.getBlockCodeChar(2);
			return blockCodeChar == 'X';
		}
		return false;
	}

	/**
	 * Returns the downcast block only for STRADDLE, TRANSFER_ZONE_STRADDLE, TRANSFER_ZONE_WHEELED
	 * and GRID types. Any other type, or a bin that is not a yard block, gives null, which both
	 * auto-strad checks read as false.
	 */
	@Nullable
	private static AbstractYardBlock getStraddleAbstractYardBlock(AbstractBlock inBlock) {
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			if ((YardBlockTypeEnum.STRADDLE.equals(ayb.getAyblkBlockType()))
					|| (YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(ayb.getAyblkBlockType()))
					|| (YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(ayb.getAyblkBlockType()))
					|| (YardBlockTypeEnum.GRID.equals(ayb.getAyblkBlockType()))){
				return ayb;
			}
		}
		return null;
	}

	/**
	 * Resolves the bin's block. A TRANSTAINER block is protected only when a CHE with a zone in it
	 * is an automated yard crane; the loop returns on the first one and an empty list falls
	 * through to false. An ASC block is protected, and any other type, a null bin or no block
	 * gives false.
	 */
	public boolean isBinProtected(AbstractBin inBin) {
		if (inBin != null) {
			AbstractBlock block = BinModelHelper.getBlockFromModelBin(inBin);
			if (block != null) {
				AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(block, AbstractYardBlock.class);
				if (ayb != null) {
					if (YardBlockTypeEnum.TRANSTAINER.equals(ayb.getAyblkBlockType())) {
						IArgoControlManager finder = (IArgoControlManager) Roastery.getBean("controlManager");
						Collection<Che> ches = finder.getChesWithZonesInBlock(ayb, null);
						for (Che c : ches) {
							if (c.isAutomatedYardCrane()) {
								return true;
							}
						}
						return false;
					} else {
						return YardBlockTypeEnum.ASC.equals(ayb.getAyblkBlockType());						
					}
				}
			}
		}

		return false;
	}

	/**
	 * Looks up the stack status characters for the bin in the thread's yard and asks
	 * StackStatusUtils whether they mark charging; a null bin gives false.
	 */
	public boolean isBinChargingTp(@NotNull AbstractBin inBin){
		if (inBin != null) {
			String stackStatusChars = StackStatus.findStackStatusChar (inBin, ContextHelper.getThreadYardKey());
			return StackStatusUtils.isCharging(stackStatusChars);
		}
		return false;
	}

	/**
	 * Unlike the other purpose checks, a bin that is not an AbstractYardBlock throws
	 * IllegalArgumentException instead of returning false, so callers must pass a yard block.
	 * Purposes TRCK, TQCD and TIPC count as truck-related.
	 */
	public boolean isBlockPurposeTruckOrRelated(AbstractBin inBlockBin) {
		if (AbstractBin.isBinInstanceOf(inBlockBin, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlockBin, AbstractYardBlock.class);
			return (YardBlockPurposeEnum.TRCK.equals(ayb.getAyblkBlockPurpose()) ||
					YardBlockPurposeEnum.TQCD.equals(ayb.getAyblkBlockPurpose()) ||
					YardBlockPurposeEnum.TIPC.equals(ayb.getAyblkBlockPurpose()));
		}
		else {
			throw new IllegalArgumentException("Expected argument to be a descendant of AbstractYardBlock ");
		}
	}

	/**
	 * Determines if a block is a wheeled block based on the block code
	 * @param inBlockCode Code of the block being tested
	 * @return True if the block is a wheeled block, false otherwise
	 */
	public Boolean isBlockWheeledBasedOnBlockCode(String inBlockCode) {
		// Needs a thread default yard to be set. A yard with no bin model, or a code that matches
		// no block, gives false, so the boxed result is never null.
		AbstractYardBlock abstractYardBlock = null;
		YardBinModel yardBin = YardBinModel.downcast(ContextHelper.getThreadDefaultYard().getYrdBinModel());
		if(yardBin != null) {
			abstractYardBlock = yardBin.findYardBlockFromCode(inBlockCode);
		}
		return abstractYardBlock != null ? abstractYardBlock.isWheeledBlock() : false;
	}

	/**
	 * Builds a LocPosition for the slot in the thread yard at the given length and returns its
	 * bin; with no thread yard or no position built it returns null.
	 */
	@Nullable
    public AbstractBin getPersistentYardBin(UserContext inUserContext, String inYardSlot, final EquipBasicLengthEnum inEqLength) throws BizViolation {
		Yard yard = ContextHelper.getThreadYard();
		if (yard != null) {
            final LocPosition yardPos = LocPosition.createYardPosition(yard, inYardSlot, null, inEqLength, true);
			if(yardPos != null) {
                return yardPos.getPosBin();
			}
		}
		return null;
	}

    /**
     * Gets the berth model for the yard's complex from BerthModel.findOrCreateBerthModel, then
     * asks a new BerthsTextFileWriter for this berth's start point within the yard's bin model.
     */
    public Long getBerthStartPointForWorkShift(final Serializable inBerthGkey,   Yard inYard, final String inBerthName ) {
         BerthModel berthModel = BerthModel.findOrCreateBerthModel(inYard.getYrdFacility().getFcyComplex());
        BerthsTextFileWriter berthsTextFileWriter = new BerthsTextFileWriter();
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(inYard.getYrdBinModel(), YardBinModel.class);
        Long startPoint = berthsTextFileWriter.getBerthStartPoint(berthModel,yardBinModel,inBerthGkey, inBerthName);
        return startPoint;
    }

    /**
     * Reverse of getBerthStartPointForWorkShift: maps a start value back to a berth gkey through
     * the same berth model and writer.
     */
    public Serializable getBerthGkeyForWorkShift(Long inStart,   Yard inYard) {
         BerthModel berthModel = BerthModel.findOrCreateBerthModel(inYard.getYrdFacility().getFcyComplex());
        BerthsTextFileWriter berthsTextFileWriter = new BerthsTextFileWriter();
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(inYard.getYrdBinModel(), YardBinModel.class);
        Serializable berthGkey = berthsTextFileWriter.getBerthGkeyForWorkshift(inStart,berthModel,yardBinModel);
        return berthGkey;
    }
	
	/**
	 * Needs a yard block with a non-empty host label scheme, and both section and column names.
	 * The scheme then formats block, section and column with no tier. If any of these is missing
	 * or empty, the result is null.
	 */
	@Nullable
	public String getFormattedInternalYardPosition(AbstractBlock inBlock, String inSectionName, String inColumnName) {
		if (inBlock != null && AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayblk = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			String labelSchemeHost = ayblk.getAyblkLabelSchemeHost();
			if (labelSchemeHost == null || labelSchemeHost.isEmpty()) {
				return null;
			}
			PositionLabelScheme positionLabelScheme = new PositionLabelScheme(labelSchemeHost);
			if (inSectionName != null && !inSectionName.isEmpty() && inColumnName != null && !inColumnName.isEmpty()) {
				// make position couplet - we'll use no tier for now
				return positionLabelScheme.getFormattedYardPosition(null, inBlock.getAbnName(), inSectionName, inColumnName, null);
			}
		}
		return null;
	}
	
	/**
	 * Resolves a YARD ref ID one link at a time: the thread facility, the yard by location ID, its
	 * bin model, the block, the section by row and the stack by column. Each failed lookup logs an
	 * error with the ref ID and returns null.
	 */
	@Nullable
	public String getFormattedInternalYardPositionFromRefID(@NotNull RefIDPosition inYardRefID) {
		
		// Only ref IDs whose qualifier equals the yard location type are handled; any other
		// qualifier is logged and rejected before any lookup.
		if (!AbstractXpsYardBin.LOC_TYPE_YARD.equals(inYardRefID.getQualifier())) {
			LOGGER.error(String.format("refID is not for a yard position >%s<", inYardRefID.getRefID() ));
			return null;
		}
		
		// Find the yard
		Facility facility = ContextHelper.getThreadFacility();
		if (facility == null) {
			LOGGER.error(String.format("Facility not found - could not format position for YARD refID >%s<", inYardRefID.getRefID() ));
			return null;
		}
		String locID = inYardRefID.getLocation();
		Yard yard = Yard.findYard(locID, facility);
		if (yard == null) {
			LOGGER.error(String.format("Yard not found - could not format position for YARD refID >%s<", inYardRefID.getRefID() ));
			return null;
		}
		
		// Find the yard model bin
		AbstractBin ybm = yard.getYrdBinModel();
		YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(ybm, YardBinModel.class);
		if (yardBinModel == null) {
			LOGGER.error(String.format("Yard model not found - could not format position for YARD refID >%s<", inYardRefID.getRefID()));
			return null;
		}

		// find the yard block using yard bin model from previously found yard
		AbstractYardBlock yardBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, inYardRefID.getBlock());
		if (yardBlock == null) {
			LOGGER.error(String.format("Yard block not found - could not format position for YARD refID >%s<", inYardRefID.getRefID()));
			return null;
		}

		String rowName = inYardRefID.getRow();
		String colName = inYardRefID.getColumn();
		String tierName = inYardRefID.getTier();
		// locSlot stays null when the section or stack lookup fails, and the check at the end
		// turns that into one error log and null.
		String locSlot = null;

		// find the yard section from row name
		YardSection yardSection = YardSection.findYardSectionFromBlockAndRowName(yardBlock, rowName);
		if (AbstractBin.isBinInstanceOf(yardSection, YardSection.class)) {
			YardStack yardStack = yardSection.findYardStackFromColumnString(colName);
			if (yardStack != null) {
				locSlot = getFormattedInternalYardPosition(yardBlock, rowName, colName);
				// A tier is added only when formatting produced a slot and the ref ID has a
				// non-empty tier name. A tier the stack cannot resolve (negative index) fails the
				// whole call. For a slot formatted as S and a valid tier "3", the result is S +
				// "." + "3".
				if (locSlot != null && tierName != null && !tierName.isEmpty()) {
					long tierIndex = yardStack.getTierIndexFromName(tierName);
					if (tierIndex >= 0) {
						locSlot = locSlot + ".";
						locSlot = locSlot + tierName;
					} else {
						LOGGER.error(String.format("Yard position formatting failed due to invalid stack tier for YARD refID >%s<", inYardRefID.getRefID()));
						return null;
					}
				}
			}
		}
		if (locSlot == null) {
			LOGGER.error(String.format("Yard position formatting failed for YARD refID >%s<", inYardRefID.getRefID()));
			return null;
		}
		return locSlot;
	}
	
	/**
	 * Converts latitude and longitude degrees to yard XY through JTSUtils.convertLatLongToXYInCm,
	 * using two reference points of the thread yard's bin model. Each reference point is known
	 * both as map XY and as longitude/latitude. A missing yard or model, or a null coordinate,
	 * logs an error and returns null.
	 */
	public Point getXYPointFromGeoPoint (Double inLatDeg, Double inLongDeg){
        Yard yard = ContextHelper.getThreadYard();
        if (yard == null) {
            LOGGER.error("Unable to find geodetic point because the yard was not found");
            return null;
        }
        // Find the yard model bin
        AbstractBin ybm = yard.getYrdBinModel();
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(ybm, YardBinModel.class);
        if (yardBinModel == null) {
            LOGGER.error(String.format("Active Yard model not found for Yard [%s]",yard.getId()));
            return null;
        }
        if (inLatDeg!=null && inLongDeg!=null){
            Map<String,Point> refPointsXYLatLongPointsMap = getMapReferencePointsXYAndLongLatPoints(yardBinModel.getAbnGkey());

            // The four reference points are read from the map under fixed key names; a missing key
            // gives null here, which is passed on to the conversion as is.
            Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
            Point lonLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
            Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
            Point lonLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
            // JTS coordinates are ordered (x, y), so longitude goes first and latitude second.
            Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inLongDeg, inLatDeg));
            Point xyPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, lonLat1, lonLat2);
            return xyPoint;
        }
        LOGGER.error("Cannot find Point from null lat and long.");
        return null;
    }
	/**
	 * Measures how far a point lies along a named rail track's centreline in the facility's active
	 * yard. A blank name, a null or empty point, no active yard or model, or an unknown track all
	 * give 0.0, so 0.0 alone does not mean the start of the track.
	 */
	public double getDistanceAlongRailTrack(String inTrackName, Point inGpsPoint){
        double distanceAlongRailTrack = 0.0;
        // Empty point should not happen but just in case
        if (StringUtils.isNotBlank(inTrackName) && inGpsPoint!=null && !inGpsPoint.isEmpty()){
            // Find the active yard
            Facility facility = ContextHelper.getThreadFacility();
            Yard yard = null;
            try {
                 // A BizViolation for several active yards is logged and the yard stays null,
                 // which leads to the 0.0 return below.
                 yard = facility.getActiveYard();
            } catch (BizViolation inBizViolation) {
                LOGGER.error("getThreadDefaultYard: Multiple active yards in facility");
            }
            if (yard == null) {
                LOGGER.error("Yard not found");
                return 0.0;
            }
            // Find the yard model bin
            AbstractBin ybm = yard.getYrdBinModel();
            YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().downcast(ybm, YardBinModel.class);
            if (yardBinModel == null) {
                LOGGER.error(String.format("Active Yard model not found for Yard [%s]",yard.getId()) );
                return 0.0;
            }
            AbstractBin bin = findRailTrack(inTrackName,yardBinModel.getAbnGkey() );
            if (bin!=null){
                // The track's centreline geometry is cast to LineString and measured with
                // JTSUtils.getDistanceAlongLineString.
                distanceAlongRailTrack = JTSUtils.getDistanceAlongLineString(((LineString) bin.getAbnCenterline()), inGpsPoint);
            }

        }
        return distanceAlongRailTrack;
	}

	/**
	 * Lists the stack positions the mobile yard inventory manager reports for a position string
	 * and length: names when inIsPosName is true, slots otherwise. With no thread yard or no
	 * manager bean, the list is empty, not null.
	 */
	@Nullable
	public List<String> getYardStackPositions(UserContext inUserContext, String inPosition, final EquipBasicLengthEnum inEqLength, Boolean inIsPosName) throws BizViolation {
		List<String> posList = new ArrayList<String>();
		Yard yard = ContextHelper.getThreadYard();
		if (yard != null) {
			MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");
			if (mobileYardInvMngr != null) {				
				List<LocPosition> yardPos = mobileYardInvMngr.getYardStackPositions(yard, inPosition, inEqLength);
				for (LocPosition pos : yardPos) {
					if (inIsPosName) {
						posList.add(pos.getPosName());
					} else {
						posList.add(pos.getPosSlot());
					}
				}
			}
		}
		return posList;
	}

	/**
	 * Walks up the chosen slot's stack one tier at a time, from the tier above the chosen one up
	 * to the stack's max Z index. It stops at the first tier where a yard position can be built
	 * and the composite-frame positionables on the stack number exactly the tier index. Returns
	 * that position, or null with a warning when no tier qualifies or the slot is not a yard
	 * stack.
	 */
	@Nullable
	public LocPosition getLocPositionNextSlotAboveTheLowestTier(@NotNull LocPosition inChosenSlot,
																@Nullable String inEventOrientation,
																@NotNull final EquipBasicLengthEnum inCntrLength) throws BizViolation {
		LocPosition newDischargePosition = null;
		if (AbstractBin.isBinInstanceOf(inChosenSlot.getPosBin(), YardStack.class)) {
			YardStack stack = (YardStack) HibernateApi.getInstance().downcast(inChosenSlot.getPosBin(), YardStack.class);
			if (stack == null) {
				LOGGER.warn(String.format("The Chosen Slot[%s] Yard Stack is null", inChosenSlot.getPosSlot()));
				return newDischargePosition;
			}
			// The starting tier is found through getTierNameFromPosition and mapped back to an
			// index by the stack, so the walk uses the stack's own tier naming.
			String tierName = getTierNameFromPosition(inChosenSlot);
			Long tierIndex = stack.getTierIndexFromName(tierName);
			Long maxTierIndex = stack.getAbnZIndexMax();
			// The walk starts one tier above the chosen slot. With the chosen tier index 1 and a
			// max of 4, tiers 2, 3 and 4 are tried in that order.
			tierIndex++;
			// The bound is inclusive, so the top tier is still tried.
			while (maxTierIndex >= tierIndex) {
				String newtierName = stack.getTierName(tierIndex);
				String locSlot = stack.getUiFullPositionWithTier(LocPosition.getBinNameTypeEnumFromEquipBasicLengthEnum(inCntrLength), newtierName);
				// A tier with no UI position string is skipped without building a position.
				if (locSlot == null || locSlot.isEmpty()) {
					tierIndex++;
				} else {
					// now we have a slot string - wrap it in a position
					newDischargePosition = LocPosition.createYardPosition(ContextHelper.getThreadYard(), locSlot, inEventOrientation, inCntrLength, true);
					List<IPositionable> compositePositionables = getStackTimeFrameBoundPositionables(newDischargePosition, TimeFrame.COMPOSITE);
					// For example, if the stack shows 2 composite positionables and the loop is at
					// tier index 2, the position is kept. With any other count, it is cleared and
					// the next tier is tried.
					if (compositePositionables.size() == tierIndex) {
						// we have a potential landing space
						break;
					}
					newDischargePosition = null;
					tierIndex++;
				}
			}
			// When the loop ends without a break, newDischargePosition is null, because each
			// position that was built but rejected is cleared.
			if (newDischargePosition == null) {
				LOGGER.warn(String.format("The Chosen Slot[%s] Yard Stack Max Tier reached and no more slots availablefor replanning", inChosenSlot.getPosSlot()));
			}
		} else {
			LOGGER.warn(String.format("The Chosen Slot[%s] is not a Yard Stack", inChosenSlot.getPosSlot()));
		}
		return newDischargePosition;
	}

	/**
	 * Compares the stack's composite-frame positionables with the first imminent-frame one. It
	 * returns the WI gkey of the first composite work instruction whose gkey differs from the
	 * imminent one. It returns 0 when there is no imminent entry, only one composite entry, or no
	 * differing work instruction.
	 */
	public long getYardStackLowestOccupantToReplanWiGKey(@NotNull UserContext inUserContext, @NotNull LocPosition inChosenSlot) throws BizViolation {
		long outWiGKey = 0;
		List<IPositionable> compositePositionables = getStackTimeFrameBoundPositionables(inChosenSlot, TimeFrame.COMPOSITE);
		List<IPositionable> imminentPositionables = getStackTimeFrameBoundPositionables(inChosenSlot, TimeFrame.IMMINENT);
		// More than one composite entry is required, so a stack with a single planned occupant
		// yields 0.
		if (!imminentPositionables.isEmpty() && compositePositionables.size() > 1) {
			// need to compare the top nodes of each
			for (IPositionable pos : compositePositionables) {
				ValueObject vaoComposite = pos.getValueObject();
				// Both entries must be work instructions with value objects, and the composite one
				// must carry a WI gkey; composite entries failing this are skipped, not treated as
				// differing.
				if (pos.isWorkInstruction() && imminentPositionables.get(0).isWorkInstruction() && vaoComposite != null && vaoComposite.getFieldLong(MovesCompoundField.WI_GKEY) != null && imminentPositionables.get(0).getValueObject() != null) {
					long compWiGKey = vaoComposite.getFieldLong(MovesCompoundField.WI_GKEY);
					ValueObject vaoImminent = imminentPositionables.get(0).getValueObject();
					long immiWiGKey = vaoImminent.getFieldLong(MovesCompoundField.WI_GKEY);
					// Composite entries are checked in list order, so the first differing one
					// wins. With composite [W1, W2] and W1 as the first imminent entry, the gkey
					// of W2 is returned.
					if (compWiGKey != immiWiGKey) {
						// found the first item from the bottom of the stack to move - return
						outWiGKey = compWiGKey;
						return outWiGKey;
					}
				}
			}
		}
		return outWiGKey;
	}

	/**
	 * Shared by every purpose check: a bin that is not a yard block gives false, otherwise the
	 * purpose is compared with equals, so a block with no purpose is also false.
	 */
	private boolean isBlockPurpose(@NotNull AbstractBin inBin, @NotNull YardBlockPurposeEnum inPurpose) {
		if (AbstractBin.isBinInstanceOf(inBin, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBin, AbstractYardBlock.class);
			return inPurpose.equals(ayb.getAyblkBlockPurpose());
		}

		return false;
	}
	
	/**
	 * Builds a yard position for each slot string at the given length and asks the unit manager
	 * for the interested UFV gkeys per position. It then keys the result by each position's slot
	 * string, so positions sharing a slot have their lists merged.
	 */
	private Map<String,List<Serializable>> findUfvsByPosition(UserContext inUserContext, List<String> inSlots, EquipBasicLengthEnum inEqLength) throws BizViolation {
		Yard yard = ContextHelper.getThreadYard();
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		List<LocPosition> posList = new ArrayList<LocPosition>();
		Map<String,List<Serializable>> retUfvMap = new HashMap<String,List<Serializable>>();
		for (String s : inSlots) {
			LocPosition yardPos = LocPosition.createYardPosition(yard, s, null, inEqLength, true);
			posList.add(yardPos);
		}
		Map<LocPosition,List<Serializable>> ufvMap = unitMgr.findAllInterestedUfvsBySlot(yard, posList, inEqLength);
		Set<Map.Entry<LocPosition, List<Serializable>>> posEntrySet = ufvMap.entrySet();
		for (Map.Entry<LocPosition, List<Serializable>> e : posEntrySet) {
			// When a slot is already present, the new gkeys are appended to the list stored for
			// it. Two positions with slot S and lists [a] and [b] give S → [a, b].
			if (!retUfvMap.isEmpty() && retUfvMap.get(e.getKey().getPosSlot()) != null) {
				List<Serializable> ufvList = retUfvMap.get(e.getKey().getPosSlot());
				ufvList.addAll(e.getValue());
				retUfvMap.put(e.getKey().getPosSlot(), ufvList);
			} else {
				retUfvMap.put(e.getKey().getPosSlot(), e.getValue());
			}
		}
		return retUfvMap;
	}

	/**
	 * Returns a LinkedHashMap whose iteration order is the entries sorted by value in ascending
	 * order. Collections.sort is stable, so entries with equal values keep the input map's
	 * iteration order. Values must be non-null because ByValue calls compareTo on them.
	 */
	private static <K, V extends Comparable<V>> Map<K, V> sortByValue(Map<K, V> inMap) {
		List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(inMap.entrySet());
		Collections.sort(entries, new ByValue<K, V>());

		Map<K, V> returnMap = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : entries) {
			returnMap.put(entry.getKey(), entry.getValue());
		}

		return returnMap;
	}

	/**
	 * Orders map entries by their values' natural order and ignores keys; used only by
	 * sortByValue.
	 */
	private static class ByValue<K, V extends Comparable<V>> implements Comparator<Map.Entry<K, V>> {
		@Override
		public int compare(Map.Entry<K, V> inObject1, Map.Entry<K, V> inObject2) {
			return (inObject1.getValue().compareTo(inObject2.getValue()));
		}
	}
	
	/**
	 * Merges UFV lookups into one map keyed by slot: BASIC20 slots, BASIC40 slots and optional
	 * previous BASIC40 slots. The BASIC40 lookup is skipped when its slot array equals the BASIC20
	 * one, and BASIC40 results are re-keyed to bin name plus tier. Previous-slot results are added
	 * last.
	 */
	public Map<String,List<Serializable>> findUfvsByPositionForGroundedYardInv(UserContext inUserContext, List<String> inPosSlots, 
			List<String> inPos40Slots, @Nullable List<String> inPrevPosSlots 
			) throws BizViolation {
		
		String[] pos20SlotStr = inPosSlots.toArray(new String[inPosSlots.size()]);
		String[] pos40SlotStr = inPos40Slots.toArray(new String[inPos40Slots.size()]);
		// Arrays.equals compares element by element in order, so the same slots in a different
		// order still trigger the separate BASIC40 lookup.
		boolean is20And40SlotsSame = Arrays.equals(pos20SlotStr, pos40SlotStr); 
		
		Map<String,List<Serializable>> ufvPosMap20 = findUfvsByPosition(inUserContext, inPosSlots, EquipBasicLengthEnum.BASIC20);
		Map<String,List<Serializable>> ufvPosMap40 = new HashMap<String,List<Serializable>>();
		
		// The previous-slot map stays null when no previous slots are passed, and the null check
		// at the end skips it.
		Map<String,List<Serializable>> ufvPosMapPrev40 = null;	
		if(!is20And40SlotsSame){
			ufvPosMap40 = findUfvsByPosition(inUserContext, inPos40Slots, EquipBasicLengthEnum.BASIC40);
		}
		if(inPrevPosSlots != null) {
			ufvPosMapPrev40 = findUfvsByPosition(inUserContext, inPrevPosSlots, EquipBasicLengthEnum.BASIC40);
		}
		
		Map<String, List<Serializable>> ufvMap = new HashMap<String,List<Serializable>>();

		if(ufvPosMap20 != null && !ufvPosMap20.isEmpty()) {
			ufvMap.putAll(ufvPosMap20);
		}
		
		if(ufvPosMap40 != null && !ufvPosMap40.isEmpty()) {
			Iterator<String> keyItr = ufvPosMap40.keySet().iterator();
			
			while(keyItr.hasNext()) {
				String key = keyItr.next();
				LocPosition yardPos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), key, null, EquipBasicLengthEnum.BASIC40, true);
				AbstractBin bin = yardPos.getPosBin();
				// A BASIC40 key is re-keyed to the name of its position's bin; a slot with no bin
				// starts from an empty name. If the key's last dot is past index 0, the text after
				// it is added as the tier, so key "X.2" on a bin named B becomes "B.2". A key with
				// no dot, or with its only dot first, gets no tier.
				StringBuilder realKey = bin != null? new StringBuilder(bin.getAbnName()) : new StringBuilder();
				int lastDot = key.lastIndexOf('.');
				String tierName = "";
				if (lastDot > 0) {
					tierName = key.substring(lastDot + 1);
					realKey = realKey.append(".").append(tierName);
				}
				// If the re-keyed string is already present, for example from the BASIC20 result,
				// the BASIC40 list is appended to it, with null lists treated as empty; otherwise
				// the BASIC40 list is stored as it is.
				if(ufvMap.containsKey(realKey.toString())) {
					List<Serializable> tList1 =  ufvMap.get(realKey.toString());
					// The 40-foot list is looked up under its original key and appended to the
					// entry filed under the re-keyed string.
					List<Serializable> tList2 =  ufvPosMap40.get(key);
					if(tList1 == null) {
						tList1 = new ArrayList<Serializable>();
					}
					if(tList2 == null) {
						tList2 = new ArrayList<Serializable>();
					}
					tList1.addAll(tList2);
					ufvMap.put(realKey.toString(),tList1);
				}
				else {
					ufvMap.put(realKey.toString(),ufvPosMap40.get(key));
				}
			}
		}
		if(ufvPosMapPrev40 != null && !ufvPosMapPrev40.isEmpty()){
			// putAll replaces rather than merges, so a previous-slot entry overwrites any earlier
			// list under the same key.
			ufvMap.putAll(ufvPosMapPrev40);
		}
		return ufvMap;
	}
	
	/**
	 * For each slot, builds a BASIC20 yard position, fetches the interested UFV gkeys, and maps
	 * each gkey to the position's slot on carriage, using "" when that is null or empty. Each
	 * slot's inner map is then re-sorted by carriage slot, so iterating it follows the string
	 * order of carriage slots.
	 */
	public Map<String,Map<Serializable,String>> findUfvsByPositionForWheeledYardInv(UserContext inUserContext, List<String> inPosSlots) throws BizViolation {
		Yard yard = ContextHelper.getThreadYard();
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		List<LocPosition> posList = new ArrayList<LocPosition>();
		Map<String,Map<Serializable,String>> retUfvMap = new HashMap<String,Map<Serializable,String>>();
		for (String s : inPosSlots) {
			LocPosition yardPos = LocPosition.createYardPosition(yard, s, null, EquipBasicLengthEnum.BASIC20, true);
			posList.add(yardPos);
		}
		//create an order by map with KEY as UfvGkey and Value as Slot
		Map<LocPosition,List<Serializable>> ufvMap = unitMgr.findAllInterestedUfvsBySlot(yard, posList, EquipBasicLengthEnum.BASIC20);
		Set<Map.Entry<LocPosition, List<Serializable>>> posEntrySet = ufvMap.entrySet();

		for (Map.Entry<LocPosition, List<Serializable>> e : posEntrySet) {
			
			// A slot seen before reuses its stored map, so several positions with the same slot
			// merge into one inner map; new keys are added after the existing ones, which is why
			// the map is sorted again below.
			Map<Serializable,String> ufvInnerMap = retUfvMap.get(e.getKey().getPosSlot());
			
			// An empty stored map is replaced by a new HashMap, which leaves the result the same.
			if(ufvInnerMap == null || ufvInnerMap.isEmpty()){
				ufvInnerMap = new HashMap<>();
			}
			
			for (Serializable ufvGkey : e.getValue()) {
				// The carriage slot belongs to the position, so every gkey of one position gets
				// the same value; values differ only when positions merge under one slot.
				String slotOfCarriage = e.getKey().getPosSlotOnCarriage();
				if (Strings.isNullOrEmpty(slotOfCarriage)) {
					slotOfCarriage = "";
				}
				ufvInnerMap.put(ufvGkey,slotOfCarriage);
			}
			
			// Values are compared as strings, so carriage slot "10" sorts before "9".
			Map<Serializable, String> fmap = sortByValue(ufvInnerMap);
			retUfvMap.put(e.getKey().getPosSlot(), fmap);
		}
		return retUfvMap;
	}

	/**
	 * Asks the mobile yard inventory manager for a section's positions, with or without tier, and
	 * returns names or slots according to inIsPosName. A null list from the manager gives an empty
	 * result.
	 */
	@Override
	public List<String> getWheeledYardSectionPositions(UserContext inUserContext, String inSection, final EquipBasicLengthEnum inEqLength, Boolean inIsPosName, Boolean inIncludeTier) throws BizViolation {
		Yard yard = ContextHelper.getThreadYard();
		List<String> posList = new ArrayList<String>();
		
		MobileYardInventoryManager mobileYardInvMngr = (MobileYardInventoryManager) Roastery.getBean("mobileYardInventoryManager");
		List<LocPosition> yardPos = mobileYardInvMngr.getWheeledYardSectionPositions(yard, inSection, inEqLength, inIncludeTier);
		if (yardPos != null) {
			for (LocPosition pos : yardPos) {
				if (inIsPosName) {
					posList.add(pos.getPosName());
				} else {
					posList.add(pos.getPosSlot());
				}
			}
		}
		return posList;
	}

	/**
	 * Queries active AbstractYardBlock rows whose parent bin is the yard's bin model and returns
	 * their names in a QueryResult; it returns null when the yard or its model is missing.
	 */
	@Nullable
	public QueryResult findIdsForBlocksInYard(Serializable inYardGkey) {
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
		if (yard != null) {
			AbstractBin ybm = yard.getYrdBinModel();
			if (ybm != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock").
						addDqField(BinField.ABN_NAME).
								addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, ybm.getAbnGkey()));
				dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
				return HibernateApi.getInstance().findValuesByDomainQuery(dq);
			}
		}
		return null;
	}
	
	/**
	 * Lists the names of active RailTrack bins whose grandparent is the active yard's bin model.
	 * Several active yards raise a BizFailure carrying the violation message; no active yard logs
	 * an error and returns an empty list.
	 */
	public List<String> getRailTrackNamesInActiveYard(){
		List<String> railTrackNames = new ArrayList<String>();
		Facility currentFacility = ContextHelper.getThreadFacility();
		Yard activeYard = null;
		try {
			activeYard = currentFacility.getActiveYard();
		} catch (BizViolation inBizViolation) {
			throw BizFailure.create(inBizViolation.getMessage());
		}
		if (activeYard != null ){
			AbstractBin ybm = activeYard.getYrdBinModel();
			if (ybm != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("RailTrack").
						addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, ybm.getAbnGkey()) );
				dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
				List<RailTrack> railTracks = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
				for (RailTrack bin : railTracks ){
					railTrackNames.add(bin.getTrackName());
				}
			}
		}else {
			LOGGER.error("No active yard found.");
		}
		return railTrackNames;
	}
	
	/**
	 * Looks the block up by code, restricted to the GRID type, so a non-grid block with the same
	 * code is not returned.
	 */
	public AbstractBlock findGridBlockById(AbstractBin inYardBinModel, String inBlockCode) {
		YardBinModel yardBinModel = YardBinModel.downcast(inYardBinModel);
		return AbstractYardBlock.findYardBlockByCodeAndType(yardBinModel, inBlockCode, YardBlockTypeEnum.GRID);
	}

	/**
	 * This method and the two below are thin wrappers over findAllBlocksByType, each for one block
	 * type.
	 */
	public Set<AbstractBlock> findAllGridBlocks(AbstractBin inYardBinModel) {
		return findAllBlocksByType(inYardBinModel, YardBlockTypeEnum.GRID);
	}
	
	public Set<AbstractBlock> findAllWheeledTransferZoneBlocks(AbstractBin inYardBinModel) {
		return findAllBlocksByType(inYardBinModel, YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
	}
	
	public Set<AbstractBlock> findAllTranstainerTransferZoneBlocks(AbstractBin inYardBinModel) {
		return findAllBlocksByType(inYardBinModel, YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER);
	}

	/**
	 * Find all asc blocks
	 * 
	 * @param inYardGkey the gkey of the yard
	 * @return the query result
	 */
	@Nullable
	public QueryResult findAllAscBlocks(Serializable inYardGkey) {
		// Same query as findIdsForBlocksInYard, narrowed to the ASC type and ordered by name
		// ascending; null when the yard or model is missing.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
		if (yard != null) {
			AbstractBin ybm = yard.getYrdBinModel();
			if (ybm != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock").
						addDqField(BinField.ABN_NAME).
								addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, ybm.getAbnGkey())).
										addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.ASC));
				dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
				dq.addDqOrdering(Ordering.asc(BinField.ABN_NAME));
				return HibernateApi.getInstance().findValuesByDomainQuery(dq);
			}
		}
		return null;
	}

	/**
	 * Find all yard blocks except Grid types
	 * @param inYardGkey  yard gkey
	 * @return  list of all yard blocks except grid
	 */
	@Nullable
	public QueryResult findYardBlocksExcludeGridType(final Serializable inYardGkey) {
		// Excludes GRID with a not-equal predicate. Unlike findAllAscBlocks, the result has no
		// ordering.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
		if (yard != null) {
			AbstractBin ybm = yard.getYrdBinModel();
			if (ybm != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock").
						addDqField(BinField.ABN_NAME).
								addDqPredicate(PredicateFactory.ne(YardField.AYBLK_BLOCK_TYPE, YardBlockTypeEnum.GRID)).
										addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, ybm.getAbnGkey()));
				dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
				return HibernateApi.getInstance().findValuesByDomainQuery(dq);
			}
		}
		return null;
	}

	/**
	 * Matches the three transfer-zone block types with one in-predicate and orders by name
	 * ascending; null when the yard or its model is missing.
	 */
	@Nullable
	public QueryResult findAllTransferZones(final Serializable inYardGkey) {
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
		if (yard != null) {
			AbstractBin ybm = yard.getYrdBinModel();
			if (ybm != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock").
						addDqField(BinField.ABN_NAME).
								addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, ybm.getAbnGkey())).
										addDqPredicate(PredicateFactory.in(YardField.AYBLK_BLOCK_TYPE,
												new Object[]{YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE,
												YardBlockTypeEnum.TRANSFER_ZONE_WHEELED,
												YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER}));
				dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
				dq.addDqOrdering(Ordering.asc(BinField.ABN_NAME));
				return HibernateApi.getInstance().findValuesByDomainQuery(dq);
			}
		}
		return null;
	}

    /**
     * Copies the yard-block set into a new HashSet sized to it, so callers may change the result
     * without touching the finder's set; iteration order is unspecified.
     */
    public Set<AbstractBlock> findAllBlocksByType(AbstractBin inYardBinModel, YardBlockTypeEnum inBlockType) {
        YardBinModel yardBinModel = YardBinModel.downcast(inYardBinModel);
        Set<AbstractYardBlock> yardBlocks = AbstractYardBlock.findAllYardBlocksByType(yardBinModel, inBlockType);
        Set<AbstractBlock> blocks = new HashSet<AbstractBlock>(yardBlocks.size());
        for (AbstractYardBlock yrdblk : yardBlocks) {
            blocks.add((AbstractBlock) yrdblk);
        }
        return blocks;
    }

    /**
     * Searches below the given bin for a descendant named by the position ID, in the
     * STOWAGE_CONTAINERS context with bin type ABM_STACK; a failed search passes null through.
     */
    public AbstractBin findYardStackFromPositionId(AbstractBin inYardBinModel, String inPositionId) {

        BinContext yardStowContext = BinContext.findBinContext("STOWAGE_CONTAINERS");
        BinType stackBinType = BinType.findBinType("ABM_STACK");
        AbstractBin bin = inYardBinModel.findDescendantBinByNameAndType(inPositionId, yardStowContext, stackBinType);
        return bin;
    }

	/**
	 * A block that is not a stack block downcasts to null and gives a null format.
	 */
	public String getBlockFullUiPositionFormat(AbstractBlock inBlock) {
		StackBlock yardBlock = StackBlock.downcast(inBlock);
		return yardBlock != null ? yardBlock.getAyblkLabelUIFullPosition() : null;
	}	
	
	/**
	 * Returns a fixed format string that does not depend on any yard or block.
	 */
	public String getDefaultYardExchangeAreaFullPositionFormat() {
		return "B1C2.T1";
	}
	
	/**
	 * Moves to the bin's level-2 ancestor, which the other methods here treat as the block, and
	 * reports whether any transfer-zone association references it. A null bin or no ancestor gives
	 * false.
	 */
	public boolean hasTransferZoneAssociation(AbstractBin inAbstractBin) {
		if (inAbstractBin == null) {
			return false;
		}
		boolean result = false;
		AbstractBin bin = inAbstractBin.findAncestorBinAtLevel(2l);
		if (bin != null) {
			List<TransferZoneAssociation> list = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(bin);
			result = (list != null && !list.isEmpty());
		}
		return result;
	}
	
	/**
	 * True only when at least one association references the level-2 ancestor and every
	 * transfer-zone bin of those associations that is a yard block is a transtainer TZ block.
	 * Transfer-zone bins that are not yard blocks are ignored. With no associations, the result is
	 * false.
	 */
	public boolean hasOnlyTranstainerTransferZoneAssociation(@Nullable AbstractBin inAbstractBin) {
		if (inAbstractBin == null) {
			LOGGER.debug("Received null abstract bin for stack block");
			return false;
		}
		AbstractBin bin = inAbstractBin.findAncestorBinAtLevel(2l);
		List<TransferZoneAssociation> list = (bin != null) ? TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(bin) : null;
		if (list != null && !list.isEmpty()) {
			for(TransferZoneAssociation tzAssociation : list) {
				AbstractBin tzBin = tzAssociation.getTzaTransferZoneBin();
				if(AbstractBin.isBinInstanceOf(tzBin, AbstractYardBlock.class)) {
					AbstractYardBlock absYardBlock = (AbstractYardBlock)HibernateApi.getInstance().downcast(tzBin, AbstractYardBlock.class);
					if(!absYardBlock.isTranstainerTransferZoneBlock()) {
						LOGGER.debug("Non-transtainer transfer zone association found");
						return false;
					}
				}
			}
			return true;
		}
		LOGGER.debug("No transfer zone association/s found");
		return false;
	}
	
	public AbstractBlock getStowageBlockAssociatedToTransferZone(AbstractBin inAbstractBin) {
		return TransferZoneAssociation.getStowageBlockAssociatedToTransferZone(inAbstractBin);
	}

	/**
	 * Only yard stacks are asked; any other bin returns false.
	 */
	public boolean canStowBasicLength40(@NotNull AbstractBin inAbstractBin) {
		if(AbstractBin.isBinInstanceOf(inAbstractBin, YardStack.class)) {
			YardStack stack = (YardStack)HibernateApi.getInstance().downcast(inAbstractBin, YardStack.class);
			if(stack.canStowBasicLength40()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a yard stack, scans the stacks that overhang it and returns true if one has the given
	 * row index (read from its parent section) and column index. Bins that are not stacks, and
	 * stacks with no overhanging stacks, give false.
	 */
	public boolean isAnOverHangeeStack(@NotNull AbstractBin inAbstractBin, int inRowindex, int inColIndex) {
		if(AbstractBin.isBinInstanceOf(inAbstractBin, YardStack.class)) {
			YardStack stack = (YardStack)HibernateApi.getInstance().downcast(inAbstractBin, YardStack.class);
			List<AbstractStack> overhangingStacks = stack.findStacksOverhangingThisStack();
			boolean foundOverhangingStack = false;
			for(AbstractStack overhangingStack:overhangingStacks) {
				AbstractSection overhangingSection =(AbstractSection)HibernateApi.getInstance().downcast(overhangingStack.getAbnParentBin(), AbstractSection.class);
				if(overhangingSection.getAsnRowIndex() == inRowindex) {
					if(overhangingStack.getAstColIndex() == inColIndex) {
						foundOverhangingStack = true;
						break;
					}
				}
			}
			return foundOverhangingStack;
		}
		return false;
	}

	/**
	 * Method to check whether the input bin is a transfer zone or not
	 * @param inBlock : AbstractBin object
	 * @return true if bin is under block type transferzone block else return false
	 */
	@Override
	public boolean isBlockTransferZone(AbstractBin inBlock){
		// Same check as isBlockTransferZoneBlock earlier in the class.
		if (AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
			return ayb.isTransferZoneBlock();
		}
		return false;
	}
	/**
	 * Method to check whether the block is a Quay Crane Platform Bin or not.
	 * A platform bin is the Landside bin where transfer zone is accessible only through Quay Crane. 
	 * @param inBlock
	 * @return true if the given block is a quay crane platform, false otherwise.
	 */
	public boolean isBlockQuayCranePlatform( AbstractBin inBlock){
		// Only TRANSFER_ZONE_STRADDLE yard blocks can qualify, and then only when
		// getOwnerCheOfQuayCraneBin finds a QC for the block itself.
		if( !AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			return false;
		}
		AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
		if( !YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(ayb.getAyblkBlockType())){
			return false;
		}
		return getOwnerCheOfQuayCraneBin(inBlock) != null;
	}
	
	/**
	 * Method to check whether the block is a Quay Crane Transfer Zone Bin or not
	 * @param inBlock :
	 * @return true if the given block is a quay crane transfer zone, false otherwise.
	 */
	public boolean isBlockQuayCraneTransferZone( AbstractBin inBlock){
		// Only TRANSFER_ZONE_WHEELED blocks qualify, and only when the control manager reports at
		// least one QC-kind CHE with a zone in the block.
		if( !AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			return false;
		}
		
		AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
		if( !YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(ayb.getAyblkBlockType())){
			return false;
		}
		
		IArgoControlManager manager = (IArgoControlManager) Roastery.getBean("controlManager");
		List<Che> ches = manager.getChesWithZonesInBlock(ayb, CheKindEnum.QC);
		return !ches.isEmpty();
	}
	
	/**
	 * Method to check whether the block is a Quay Crane Transfer Zone Back Reach type Bin or not
	 * @param inBlock :
	 * @return true if the given block is a quay crane back reach transfer zone, false otherwise.
	 */
	
	public boolean isBlockQcBackReach(AbstractBin inBlock){
		// For a TRANSFER_ZONE_WHEELED block, finds the associations for this transfer-zone bin by
		// its primary key and returns true as soon as one is tied to a back-reach block.
		if( !AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			return false;
		}	
		AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
		if( !YardBlockTypeEnum.TRANSFER_ZONE_WHEELED.equals(ayb.getAyblkBlockType())){
			return false;
		}
		List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(inBlock.getPrimaryKey());
		for(TransferZoneAssociation tza : tzaList){
			if(tza.isAssociatedToBackReachBlock()){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Method to get quay crane platform block gkey from given quay crane name.
	 * @param inQcCheName quay crane name
	 * @return block gkey
	 * @throws BizViolation
	 */
	public Serializable getQcPlatformBlockGkey( String inQcCheName) throws BizViolation {
		// The name lookup gives null only when there is no thread yard; an unknown name throws
		// from getQcChe. The gkey is then taken from the TRANSFER_ZONE_STRADDLE block among the
		// CHE's zones.
		Che qc = getQcChe( inQcCheName);
		if( qc == null){
			return null;
		}
		return getCheZoneBlock( qc, YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
	}

    /**
     * Method to get quay crane platform block from given quay crane platform.
     * @param inQcChe quay crane platform
     * @return block gkey
     * @throws BizViolation
     */
    public Serializable getQcPlatformBlockGkey( @NotNull Che inQcChe) throws BizViolation {
        // Same as the name-based overload but skips the CHE lookup.
        return getCheZoneBlock( inQcChe, YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
    }

	/**
	 * Method to get quay crane transfer zone block gkey from given quay crane name.
	 * @param inQcCheName quay crane name
	 * @return block gkey
	 * @throws BizViolation
	 */
	public Serializable getQcTransferZoneBlockGkey( String inQcCheName) throws BizViolation {
		// Same path as getQcPlatformBlockGkey, but picks the TRANSFER_ZONE_WHEELED block from the
		// CHE's zones.
		Che qc = getQcChe( inQcCheName);
		if( qc == null){
			return null;
		}
		return getCheZoneBlock( qc, YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);		
	}

    /**
     * Method to get quay crane transfer zone section gkeys from given quay crane name.
     * @param inQcCheName quay crane name
     * @return section gkey
     * @throws BizViolation
     */
    @NotNull
    public List<Serializable> getQcTransferZoneSectionGkeys( String inQcCheName) throws BizViolation {
        // Returns an empty list, not null, when there is no thread yard; otherwise it returns the
        // sections of the CHE's TRANSFER_ZONE_WHEELED zone block that fall inside the zone's row
        // range.
        Che qc = getQcChe( inQcCheName);
        if( qc == null){
            return Collections.emptyList();
        }
        return getCheZoneSections( qc, YardBlockTypeEnum.TRANSFER_ZONE_WHEELED);
    }

    /**
     * Returns null only when there is no thread yard. A missing QC with that name throws
     * BizViolation CHE_NOT_FOUND_BY_NAME_TYPE, so callers get either a CHE or an exception.
     */
    private Che getQcChe( @NotNull String inQcName) throws BizViolation {
			Yard yard = ContextHelper.getThreadYard();
			if (yard == null){
					return null;
			}
		Che qcChe = Che.findCheByNameAndKind( inQcName, yard, CheKindEnum.QC);
		if( qcChe == null){
			throw BizViolation.create( ArgoPropertyKeys.CHE_NOT_FOUND_BY_NAME_TYPE, null, inQcName, CheKindEnum.QC);
		}
		return qcChe; 
	}
			
	/**
	 * Reads the block names of this CHE's zones in the thread yard, finds stack blocks of the
	 * requested type with those names in the yard model, and returns the first gkey. No zones
	 * gives null after a warning. Zones without any block of that type throw
	 * NO_CHE_ZONES_WITH_BLOCK_TYPE.
	 */
	private Serializable getCheZoneBlock( @NotNull Che inChe, @NotNull YardBlockTypeEnum inBlockType) throws BizViolation {
			Yard yard = ContextHelper.getThreadYard();
		if (yard == null){
					return null;
			}
			Long yrdGkey = yard.getYrdGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
		.addDqField(ArgoField.CHEZONE_SEL_BLOCK)
		.addDqPredicate(PredicateFactory.eq( ArgoField.CHEZONE_CHE_ID, inChe.getCheId()))
		.addDqPredicate(PredicateFactory.eq( ArgoField.CHEZONE_YARD, yrdGkey));

		QueryResult resultCheZones = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if( resultCheZones.getTotalResultCount() == 0){
			LOGGER.warn( "No Che zones found for che " + inChe.getCheShortName());
			return null;
		}
        List<String> cheBlockNames = new LinkedList<String>();
        // Each result row adds one block name, so a block named by several zones appears more than
        // once in the list.
        for( int i=0 ; i < resultCheZones.getTotalResultCount() ; i++){
            ValueHolder v = resultCheZones.getValueHolder(i);
            String blockName = (String) v.getFieldValue( ArgoField.CHEZONE_SEL_BLOCK);
            cheBlockNames.add( blockName);
        }
 		YardBinModel model = YardBinModel.downcast( yard.getYrdBinModel());
		Serializable[] blocks = StackBlock.findStackBlocksInYardModelWithNames( model, cheBlockNames, inBlockType);
		if( blocks == null || blocks.length == 0){
			throw BizViolation.create( ArgoPropertyKeys.NO_CHE_ZONES_WITH_BLOCK_TYPE, null, inChe.getCheShortName(), inBlockType);
		}
		// With several matches, the first entry of the array wins, so the choice depends on the
		// order findStackBlocksInYardModelWithNames returns.
		Serializable blockGkey = blocks[0];
		if( blocks.length > 1){
			LOGGER.warn( blocks.length + " blocks of type " + inBlockType.getName() + " found in CHE zone of " + inChe.getCheShortName() + ", using the first=" + blockGkey);
		}
		return blockGkey;
	}

	/**
	 * Picks the zone block as getCheZoneBlock does. It then takes the first and last row ordinals
	 * from the zone rows that name that block, and returns the gkeys of active YardSection
	 * children of the block within that row range.
	 */
	private List<Serializable> getCheZoneSections( @NotNull Che inChe, @NotNull YardBlockTypeEnum inBlockType) throws BizViolation {
		Yard yard = ContextHelper.getThreadYard();
		if (yard == null){
			return Collections.emptyList();
		}
		Long yrdGkey = yard.getYrdGkey();
		DomainQuery dq = QueryUtils.createDomainQuery("CheZone")
				.addDqField(ArgoField.CHEZONE_SEL_BLOCK)
				.addDqField(ArgoField.CHEZONE_ORD_FIRST_ROW)
				.addDqField(ArgoField.CHEZONE_ORD_LAST_ROW)
				.addDqPredicate(PredicateFactory.eq( ArgoField.CHEZONE_CHE_ID, inChe.getCheId()))
				.addDqPredicate(PredicateFactory.eq( ArgoField.CHEZONE_YARD, yrdGkey));

		QueryResult resultCheZones = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		if( resultCheZones.getTotalResultCount() == 0){
			LOGGER.warn( "No Che zones found for che " + inChe.getCheShortName());
			return Collections.emptyList();
		}
		List<String> cheBlockNames = new LinkedList<String>();
		for( int i=0 ; i < resultCheZones.getTotalResultCount() ; i++){
			ValueHolder v = resultCheZones.getValueHolder(i);
			String blockName = (String) v.getFieldValue( ArgoField.CHEZONE_SEL_BLOCK);
			cheBlockNames.add( blockName);
		}
		YardBinModel model = YardBinModel.downcast( yard.getYrdBinModel());
		Serializable[] blocks = StackBlock.findStackBlocksInYardModelWithNames( model, cheBlockNames, inBlockType);
		if( blocks == null || blocks.length == 0){
			throw BizViolation.create( ArgoPropertyKeys.NO_CHE_ZONES_WITH_BLOCK_TYPE, null, inChe.getCheShortName(), inBlockType);
		}
		Serializable blockGkey = blocks[0];
		if( blocks.length > 1){
			LOGGER.warn( blocks.length + " blocks of type " + inBlockType.getName() + " found in CHE zone of " + inChe.getCheShortName() + ", using the first=" + blockGkey);
		}

		resultCheZones.getValueHolder(0);
		StackBlock block =  StackBlock.hydrate(blockGkey);

		Long firstRow = -1l;
		Long lastRow = -1l;
		// When several zone rows name the chosen block, the last one read sets the range. If none
		// match, both stay -1, and the query then looks for row index -1.
		for(int i = 0; i < resultCheZones.getTotalResultCount() ; i++) {
			String blockName = (String) resultCheZones.getValue(i, ArgoField.CHEZONE_SEL_BLOCK);
			if(block.getAbnName().equals(blockName)) {
				firstRow = (Long) resultCheZones.getValue(i,ArgoField.CHEZONE_ORD_FIRST_ROW);
				lastRow = (Long) resultCheZones.getValue(i, ArgoField.CHEZONE_ORD_LAST_ROW);
			}
		}
		DomainQuery sectionDq = (DomainQuery) QueryUtils.createDomainQuery("YardSection")
				.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, blockGkey));
		// Equal first and last rows use an equality predicate; otherwise both ends are inclusive,
		// so rows 3 and 5 select sections with row index 3, 4 or 5.
		if(firstRow.equals(lastRow))
			sectionDq.addDqPredicate(PredicateFactory.eq(BlockField.ASN_ROW_INDEX, firstRow));
		else
			sectionDq.addDqPredicate(PredicateFactory.ge(BlockField.ASN_ROW_INDEX, firstRow))
					.addDqPredicate(PredicateFactory.le(BlockField.ASN_ROW_INDEX, lastRow));
		sectionDq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		Serializable[] sectionGkeyArray = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(sectionDq);
		// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
		// remove entries.
		return Arrays.asList(sectionGkeyArray);
	}

	/**
	 * The search depends on the bin kind. A yard stack searches CHEs whose zones cover its column,
	 * row, block and stack name; a yard section searches by row, block and section name; both take
	 * the first QC found. Any other bin climbs to its level-2 ancestor and, if that is a
	 * transfer-zone yard block, takes the single QC with a zone there. Two or more QCs log an
	 * error and give null.
	 */
	public Che getOwnerCheOfQuayCraneBin(AbstractBin inBin) {
		IArgoControlManager manager = (IArgoControlManager) Roastery.getBean("controlManager");
		if (AbstractBin.isBinInstanceOf(inBin, YardStack.class)) {
			LOGGER.trace("Searching for owner CHE for QC bin using stack " + inBin.getAbnName());
			YardStack stack = YardStack.downcast(inBin);
			Long colIndex = stack.getAstColIndex();
			Long rowIndex = (Long) stack.getFieldValue(BlockCompoundField.AST_ROW_INDEX);
			AbstractBin owningBlock = stack.findAncestorBinAtLevel(2L);
			String owningBlockName = (owningBlock == null) ? null : owningBlock.getAbnName();
			List<Che> ches = manager.findAllCheWithZoneInStack(colIndex, rowIndex, owningBlockName, stack.getAbnName() /*inStackBinName*/);
			return getQcCheFromList(ches);
		} else if (AbstractBin.isBinInstanceOf(inBin, YardSection.class)) {
			LOGGER.trace("Searching for owner CHE for QC bin using section " + inBin.getAbnName());
			YardSection section = YardSection.downcast(inBin);
			Long rowIndex = section.getAsnRowIndex();
			AbstractBin owningBlock = section.findAncestorBinAtLevel(2L);
			String owningBlockName = (owningBlock == null) ? null : owningBlock.getAbnName();
			List<Che> ches = manager.findAllCheWithZoneInSection(rowIndex, owningBlockName, section.getAbnName());
			return getQcCheFromList(ches);
		}
		AbstractBin parent = inBin.findAncestorBinAtLevel(2L);
		if (parent != null && AbstractBin.isBinInstanceOf(parent, AbstractYardBlock.class)) {
			LOGGER.trace("Searching for owner CHE for QC bin using block " + inBin.getAbnName());
			AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(parent, AbstractYardBlock.class);
			if (ayb.isTransferZoneBlock()) {
				List<Che> ches = manager.getChesWithZonesInBlock(ayb, CheKindEnum.QC);
				if (ches.size() > 1) {
					LOGGER.error("getOwnerCheOfQuayCraneBin() - multiple Che found covering block " + parent.getAbnName() + "; returning null.");
					return null;
				} else if (!ches.isEmpty()) {
					return ches.get(0);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first entry whose kind is QC, in list order; a null list or no QC gives null.
	 */
	@Nullable
	private Che getQcCheFromList(@Nullable List<Che> inChes) {
		if (inChes != null) {
			for (Che c: inChes) {
				if (CheKindEnum.QC.equals(c.getCheKindEnum())) {
					return c;
				}
			}
		}
		return null;
	}

    /**
     * returns true if the entered Block is of MAINTENANCE TYPE otherwise false
     * @param inBlock
     * @return true if the inputBlock belongs to  maintenance area ,else false
     */
    public boolean isBlockMaintenance(AbstractBin inBlock){
        // The group name comes from the first association referencing the block, and the compare
        // is case-sensitive, so only "MAINTENANCE" matches.
        String tzAssocName = getTZAssocGroupNameFor(inBlock);
        if (tzAssocName != null && "MAINTENANCE".equals(tzAssocName)) {
            return true;
        }
        return false;
    }

    /**
     * returns true if the entered Block is of Recharge TYPE otherwise false
     * @param inBlock
     * @return
     */
    public boolean isBlockRecharge(AbstractBin inBlock) {
        // Same first-association group-name test as isBlockMaintenance, matching "RECHARGE".
        String tzAssocName = getTZAssocGroupNameFor(inBlock);
        if (tzAssocName != null && "RECHARGE".equals(tzAssocName)) {
            return true;
        }
        return false;
    }

    public boolean isBlockXray(AbstractBin inBlock) {
        // Same first-association group-name test, matching "XRAY".
        String tzAssocName = getTZAssocGroupNameFor(inBlock);
        if (tzAssocName != null && "XRAY".equals(tzAssocName)) {
            return true;
        }
        return false;
    }

	/**
	 * Method to check whether the block is of type Parallel Buffers that will be used to
	 * stage the gate moves for Diagonal Mode.
	 * @param inBlock
	 * @return boolean if the input bin is a parallel buffers block.
	 */
	public boolean isBlockOfParallelBuffers( AbstractBin inBlock){
		// Compares the block type with BUFFER_PARALLEL; a bin that is not a yard block gives
		// false.
		if( !AbstractBin.isBinInstanceOf(inBlock, AbstractYardBlock.class)) {
			return false;
		}
		AbstractYardBlock ayb = (AbstractYardBlock) HibernateApi.getInstance().downcast(inBlock, AbstractYardBlock.class);
		return YardBlockTypeEnum.BUFFER_PARALLEL.equals( ayb.getAyblkBlockType());
	}

    /**
     * Method to get the group name of the transfer zone association referencing the block
     * @param inBlock
     * @return group name of the first association, or null if none
     */
    @Nullable
    private String getTZAssocGroupNameFor(AbstractBin inBlock) {
        // More than one association logs a warning but still uses the first in list order; none
        // gives null, which the group-name checks above read as no match.
        List<TransferZoneAssociation> transferZoneAssociationList =
                TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(inBlock);
        if (transferZoneAssociationList != null && !transferZoneAssociationList.isEmpty()) {
            if(transferZoneAssociationList.size()> 1){
            	LOGGER.warn(String.format("%d TZ associations retrieved when should be singular ",transferZoneAssociationList.size()));
            }
            TransferZoneAssociation tz = transferZoneAssociationList.get(0);
            return tz.getTzaGroupName();
        }
        return null;
    }

	/**
	 * A null downcast reads as not inverted.
	 */
	public boolean isStackBlockInvertY(AbstractBlock inBlock) {
		boolean isYInvert = false;
		StackBlock yardBlock = StackBlock.downcast(inBlock);
		if(yardBlock!= null) {
			isYInvert = yardBlock.getStkblkInvertY();
		}
		return isYInvert;
	}
	
	public boolean isStackBlockInvertX (AbstractBlock inBlock) {
		boolean isXInvert = false;
		StackBlock yardBlock = StackBlock.downcast(inBlock);
		if(yardBlock!= null) {
			isXInvert = yardBlock.getStkblkInvertX();
		}
		return isXInvert;
	}
	
	/**
	 * Stack blocks are tested across all their stacks and yard stacks are tested directly; any
	 * other bin kind gives false.
	 */
	public boolean isBinWithinWatersideTransferZone(@NotNull AbstractBin inBin) {
		if ((AbstractBin.isBinInstanceOf(inBin, StackBlock.class) && isBlockWatersideTransferZone(inBin)) ||
				(AbstractBin.isBinInstanceOf(inBin, YardStack.class) && isStackWatersideTransferPoint(inBin))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Scans every ABM_STACK descendant and stops at the first waterside transfer point, so a large
	 * block may look up the move-kind row once per stack.
	 */
	public boolean isBlockWatersideTransferZone(AbstractBin inBin) {
		List<AbstractBin> stacks = inBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		for(AbstractBin stack:stacks){
			if(isStackWatersideTransferPoint(stack)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A stack qualifies when its MoveKindAllowed row allows VeslDisch or VeslLoad and the first
	 * association of its level-2 ancestor is at a row end (ROWHIGH or ROWLOW).
	 */
	public boolean isStackWatersideTransferPoint(AbstractBin inBin) {
		MoveKindAllowed moveKindAllowed = findMoveKindAllowedForBin(inBin);
		if((moveKindAllowed != null && moveKindAllowed.getMovekindallowedMoveKinds() != null ) &&
				(StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslDisch, moveKindAllowed.getMovekindallowedMoveKinds())
					|| StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.VeslLoad, moveKindAllowed.getMovekindallowedMoveKinds())
				)) {
			return isBinWithinEndTransferZone(inBin);
		}
		return false;
	}

	/**
	 * Mirror of isBinWithinWatersideTransferZone for the landside rules.
	 */
	public boolean isBinWithinLandsideTransferZone(@NotNull AbstractBin inBin) {
		if ((AbstractBin.isBinInstanceOf(inBin, StackBlock.class) && isBlockLandsideTransferZone(inBin)) ||
				(AbstractBin.isBinInstanceOf(inBin, YardStack.class) && isStackLandsideTransferPoint(inBin))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Mirror of isBlockWatersideTransferZone: stops at the first stack that is a landside transfer
	 * point.
	 */
	public boolean isBlockLandsideTransferZone(AbstractBin inBin) {
		List<AbstractBin> stacks = inBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
		for(AbstractBin stack:stacks){
			if(isStackLandsideTransferPoint(stack)){
				return true;
			}
		}
		return false;
	}

	/**
	 * If Receival or Delivery is allowed, the answer is the row-end test alone. Otherwise, a stack
	 * that allows RailDisch or RailLoad and is not a waterside transfer point qualifies when an
	 * association of its level-2 transfer-zone bin has a stack-block stowage bin. Stacks with no
	 * MoveKindAllowed row or no move kinds give false.
	 */
	public boolean isStackLandsideTransferPoint(AbstractBin inBin) {
		MoveKindAllowed moveKindAllowed = findMoveKindAllowedForBin(inBin);
		if(moveKindAllowed == null) {
			return false;
		}
		if(moveKindAllowed.getMovekindallowedMoveKinds() == null) {
			return false;
		}
		if(StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.Receival, moveKindAllowed.getMovekindallowedMoveKinds())
				|| StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.Delivery, moveKindAllowed.getMovekindallowedMoveKinds())) {
			// Returns at once, so a Receival or Delivery stack outside a row end is not tried
			// against the rail rule below.
			return isBinWithinEndTransferZone(inBin);
		}

		if( !isStackWatersideTransferPoint(inBin)  && (StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.RailDisch, moveKindAllowed.getMovekindallowedMoveKinds())
				|| StackStatusUtils.isMoveKindAllowed(WiMoveKindEnum.RailLoad, moveKindAllowed.getMovekindallowedMoveKinds()))) {
			AbstractBin tzBin = inBin.findAncestorBinAtLevel(2L);
			if(tzBin != null) {
				List<TransferZoneAssociation> tzAssociations = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(tzBin.getAbnGkey());
				for(TransferZoneAssociation association:tzAssociations) {
					AbstractBin bin = association.getTzaStowageBin();
					if( AbstractBin.isBinInstanceOf(bin, StackBlock.class)) {
						if(LOGGER.isDebugEnabled()){
							LOGGER.debug("Landside TP "+ inBin + " is part of a LSTZ that supports RailLoad / RailDisch");
						}
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Passes no track plan, so any track-plan association counts.
	 */
	public boolean isStackRailTransferPoint(AbstractBin inBin) {
		return isStackRailTransferPointForTrackplan(inBin, null);
	}
	
	/**
	 * Looks at the associations of the level-2 transfer-zone bin. The first one whose stowage bin
	 * is a TrackPlan decides: true when no track plan was given or the gkeys match, false
	 * otherwise. Later associations are not checked.
	 */
	public boolean isStackRailTransferPointForTrackplan(AbstractBin inBin, @Nullable Serializable inTrackPlanGkey) {
		AbstractBin tzBin = inBin.findAncestorBinAtLevel(2L);
		if(tzBin != null) {
			List<TransferZoneAssociation> tzAssociations = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(tzBin.getAbnGkey());
			for(TransferZoneAssociation association :tzAssociations) {
				AbstractBin bin = association.getTzaStowageBin();
				if( AbstractBin.isBinInstanceOf(bin, TrackPlan.class)) {
					if (inTrackPlanGkey != null && !bin.getAbnGkey().equals(inTrackPlanGkey)) {
						// This stack is associated to a *different* track plan
						return false;
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The level-1 ancestor must downcast to a YardBinModel; otherwise the result is null. The
	 * query matches that model's owning yard and the bin's primary key, and when several rows
	 * match, the first one returned is used.
	 */
	@Nullable
	public MoveKindAllowed findMoveKindAllowedForBin(AbstractBin inBin) {
		AbstractBin modelBin = inBin.findAncestorBinAtLevel(1);
		if(modelBin == null) {
			return null;
		}
		YardBinModel yardBinModel = YardBinModel.downcast(modelBin);
		if(yardBinModel == null) {
			return null;
		}

		DomainQuery dq = QueryUtils.createDomainQuery("MoveKindAllowed");
		dq.addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_YARD, yardBinModel.getYrdmdlOwningYard().getYrdGkey()));
		dq.addDqPredicate(PredicateFactory.eq(ArgoField.MOVEKINDALLOWED_BIN, inBin.getPrimaryKey()));

		List<MoveKindAllowed> moveKindAllowedList = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

		MoveKindAllowed moveKindAllowed = !moveKindAllowedList.isEmpty() ? moveKindAllowedList.get(0) : null;

		return moveKindAllowed;
	}
	
	/**
	 * A cantilever transfer point here is any bin whose level-2 ancestor's first association is on
	 * a column side (COLHIGH or COLLOW).
	 */
	public boolean isStackCantileverTransferPoint(AbstractBin inBin) {
		return isBinWithinSideTransferZone(inBin);
	}


	/**
	 * Row-end locations only; column-side and NONE locations give false.
	 */
	public boolean isBinWithinEndTransferZone(@NotNull AbstractBin inBin) {
		TransferLocationEnum tzaLocation = findTransferLocation(inBin);
		return tzaLocation == TransferLocationEnum.ROWHIGH || tzaLocation == TransferLocationEnum.ROWLOW;
	}
	
	private boolean isBinWithinSideTransferZone(AbstractBin inBin) {
		TransferLocationEnum tzaLocation = findTransferLocation(inBin);
		return tzaLocation == TransferLocationEnum.COLHIGH || tzaLocation == TransferLocationEnum.COLLOW;
	}
	
	/**
	 * Reads only the first association of the level-2 ancestor. A null bin, no ancestor or no
	 * associations give NONE, but an association with a null location converts to null, not NONE.
	 */
	public TransferLocationEnum findTransferLocation(AbstractBin inBin) {
		if(inBin == null) {
			return TransferLocationEnum.NONE;
		}

		AbstractBin bin = inBin.findAncestorBinAtLevel(2);
		if(bin != null) {
			List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTZAssociationsForTransferZoneBin(bin.getAbnGkey());
			if(tzaList == null || tzaList.isEmpty()) {
				return TransferLocationEnum.NONE;
			}
			return convertToTransferLocationEnum(tzaList.get(0).getTzaLocation());
		}
		return TransferLocationEnum.NONE;
	}
	
	/**
	 * Converts through the constant's name, so ROWHIGH in one enum maps to ROWHIGH in the other;
	 * null maps to null.
	 */
	public static TZBlockAssociationEnum convertToTZBlockAssociationEnum(TransferLocationEnum inTransferLocationEnum){
		if(inTransferLocationEnum == null) {
			return null;
		} 
		return TZBlockAssociationEnum.getEnum(inTransferLocationEnum.getName());
	}
	
	/**
	 * Reverse of convertToTZBlockAssociationEnum, also by constant name, with null mapping to
	 * null.
	 */
	public static TransferLocationEnum convertToTransferLocationEnum(TZBlockAssociationEnum inTZBlockAssociationEnum) {
		if(inTZBlockAssociationEnum == null) {
			return null;
		}
		return TransferLocationEnum.getEnum(inTZBlockAssociationEnum.getName());
	}
	
	/**
	 * A null bin, or one that is not a stack block, gives null.
	 */
	public CompassDirectionEnum getStackBlockDirection(AbstractBin inBin){
		if (inBin == null || !AbstractBin.isBinInstanceOf(inBin, StackBlock.class)) {
			return null;
		}
		
		StackBlock stack = (StackBlock) HibernateApi.getInstance().downcast(inBin, StackBlock.class);
		return stack.getStkblkDirection();
	}

	/**
	 * A null bin, or one that is not a yard section, gives null; otherwise the section's default
	 * door directions are returned.
	 */
	public SectionDoorDirectionEnum getYardSectionDirection(AbstractBin inBin){
		if (inBin == null || !AbstractBin.isBinInstanceOf(inBin, YardSection.class)) {
			return null;
		}
		
		YardSection section = (YardSection) HibernateApi.getInstance().downcast(inBin, YardSection.class);
		return section.getAcnsnDefaultDoorDirections();
	}

    /**
     * Get the Compass Direction of a Yard Stack based on it's Blocks Direction and the Section's
     * Default Door Directions.
     *
     * @param inYardStack Yard Stack to retrieve Compass Direction for.
     * @return COMPASS DIRECTION
     */
    @Nullable
    public CompassDirectionEnum getYardStackDefaultCompassDirection(@Nullable AbstractBin inYardStack) {
        // The parent is downcast to a YardSection and its parent to a StackBlock without further
        // checks. A missing door direction or block direction gives null, and an UNKNOWN block
        // direction stays UNKNOWN.
        if (inYardStack == null || !AbstractBin.isBinInstanceOf(inYardStack, YardStack.class)) {
            return null;
        }

        YardSection section = (YardSection) HibernateApi.getInstance().downcast(inYardStack.getAbnParentBin(), YardSection.class);
        SectionDoorDirectionEnum sectionDoor = section.getAcnsnDefaultDoorDirections();
        if (sectionDoor == null) {
            return null;
        }

        StackBlock block = (StackBlock) HibernateApi.getInstance().downcast(section.getAbnParentBin(), StackBlock.class);
        CompassDirectionEnum blockDirection = block.getStkblkDirection();
        if (blockDirection == null) {
            return null;
        }
        if (blockDirection == CompassDirectionEnum.UNKNOWN) {
            return CompassDirectionEnum.UNKNOWN;
        }

        // SAME returns the block direction unchanged, OPPOSITE returns the opposite from
        // CompassDirectionUtils, and any other door value gives UNKNOWN.
        if (sectionDoor == SectionDoorDirectionEnum.SAME) {
            return blockDirection;
        } else if (sectionDoor == SectionDoorDirectionEnum.OPPOSITE) {
            return CompassDirectionUtils.getOppositeDirection(blockDirection);
        } else {
            return CompassDirectionEnum.UNKNOWN;
        }
    }

    /**
     * Return the center point of the track spot polygon for the given track name and spot name.
     *
     * @param inTrackName
     * @param inTrackSpot
     * @return Point representing the center point or null if not found.
     */
    public Point getTrackSpotCentroid(String inTrackName, String inTrackSpot) {
        // Null when the spot is not found or has no polygon.
        Point result = null;
        TrackSpot trackSpotBin = RailTrack.findRailPosition(inTrackName, inTrackSpot);
        if (trackSpotBin != null && trackSpotBin.getAbnPolygon() != null) {
            result = trackSpotBin.getAbnPolygon().getCentroid();
        }
        return result;
    }

    /**
     * Return a list of names of all rail prestage blocks for the specified trackplan.
     * @param inTrackPlanGkey
     * @return List of block names.
     */
    public List<String> getRailPrestageBlocks(Serializable inTrackPlanGkey) {
        // One name per prestage location in the order returned, so a block used by two locations
        // appears twice.
        List<String> railPrestageBlocks = new ArrayList<String>();
        List<PrestageLocation> prestageLocations = PrestageLocation.getRailPrestageLocations(inTrackPlanGkey);
        for (PrestageLocation prestageLocation : prestageLocations) {
            railPrestageBlocks.add( prestageLocation.getPslBlock().getAbnName());
        }
        return railPrestageBlocks;
    }


    /**
     * Collects the yard-stack gkeys of every prestage block; a block listed by two locations
     * contributes its stacks twice.
     */
    public List<Serializable> getAllRailPrestageSlots(Serializable inTrackPlanGkey) {
        List<Serializable> railPrestageSlots = new ArrayList<Serializable>();
        List<PrestageLocation> prestageLocations = PrestageLocation.getRailPrestageLocations(inTrackPlanGkey);
        for (PrestageLocation prestageLocation : prestageLocations) {
            Serializable[] yardStacks = YardStack.findAllYardStacksOwnedByBlock(prestageLocation.getPslBlock().getAbnGkey());
            railPrestageSlots.addAll(Arrays.asList(yardStacks));
        }
        return railPrestageSlots;
    }

    /**
     * Returns the block's yard-stack gkeys in a modifiable ArrayList.
     */
    public List<Serializable> getStackBlockSlots(Serializable inStackBlockGkey) {
        List<Serializable> stackBlockSlots = new ArrayList<Serializable>();
        Serializable[] yardStacks = YardStack.findAllYardStacksOwnedByBlock(inStackBlockGkey);
        stackBlockSlots.addAll(Arrays.asList(yardStacks));
        return stackBlockSlots;
    }

    /**
     * Find the gkey of the stack block for the given TZ slot.
     * @param inTzSlotBinName
     * @param inYardModel
     * @return gkey of StackBlock or null
     */
    public Serializable getStackBlockGkey(String inTzSlotBinName, AbstractBin inYardModel) {
        // Removes the tier suffix and finds the bin by internal slot string. It then climbs to the
        // block by the bin's level: level 4 goes up two parents, level 3 up one, and level 2 is
        // the block itself. Any other level, or no bin found, gives null.
        Serializable stackBlockGkey = null;
        String tzSlotBinName = getBinNameFromSlotName(inTzSlotBinName);
        AbstractBin tzSlotBin = inYardModel.findDescendantBinFromInternalSlotString(tzSlotBinName, BinContext.findBinContext("STOWAGE_CONTAINERS"));
        AbstractBin stackBlock = null;
        if (tzSlotBin != null) {
            if (tzSlotBin.getBinLevel() == 4) {
                stackBlock = tzSlotBin.getAbnParentBin().getAbnParentBin();
            } else if (tzSlotBin.getBinLevel() == 3) {
                stackBlock = tzSlotBin.getAbnParentBin();
            } else if (tzSlotBin.getBinLevel() == 2) {
                stackBlock = tzSlotBin;
            }
            if (stackBlock != null) {
                stackBlockGkey = stackBlock.getAbnGkey();
            }
        }
        return stackBlockGkey;
    }

    /**
     * Drops everything from the last dot, so "A1B2.3" gives "A1B2"; with no dot, or with the only
     * dot at index 0, the string is kept whole. The input must not be null.
     */
    public String getBinNameFromSlotName(String inYardSlot) {
        String binName;
        final int lastDot = inYardSlot.lastIndexOf('.');
        if (lastDot > 0) {
            binName = inYardSlot.substring(0, lastDot);
        } else {
            binName = inYardSlot;
        }
        return binName;
    }

    /**
     * Loads each stack by gkey, measures the distance from the centroid to its polygon with
     * DistanceOp, and keeps the name of the closest stack; each loaded stack is evicted from the
     * session after use. An empty array gives null, stacks without polygons are skipped, and
     * because the comparison is strict, ties keep the earlier stack.
     */
    public String findNearestYardStack(Serializable[] inYardStacks, Point inCentroid) {
        String result = null;
        final boolean debugEnabled = LOGGER.isDebugEnabled();
        if (debugEnabled) {
            LOGGER.debug("platform centroid " + inCentroid);
        }
        final boolean traceEnabled = LOGGER.isTraceEnabled();
        if( inYardStacks.length > 0){
            YardStack firstYardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, inYardStacks[0]);
            // The first stack seeds the minimum with a plain Geometry.distance when it has a
            // polygon, so it is also its own first candidate in the loop. Stacks without a polygon are skipped.
            double minDistance = firstYardStack.getAbnPolygon() != null ? inCentroid.distance(firstYardStack.getAbnPolygon()) : Double.MAX_VALUE;
            result = firstYardStack.getAbnPolygon() != null ? firstYardStack.getAbnName() : null;
            for (Serializable gkey : inYardStacks) {
                YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, gkey);
                if (yardStack.getAbnPolygon() != null) {
                    // Use DistanceOp to check the distance
                    final double distance = new DistanceOp(inCentroid, yardStack.getAbnPolygon()).distance();
                    if( traceEnabled){
                        LOGGER.trace( "yard stack " + yardStack.getAbnName());
                        LOGGER.trace("yard stack polygon " + yardStack.getAbnPolygon());
                        LOGGER.trace("distance " + distance);
                    }
                    if (distance < minDistance) {
                        minDistance = distance;
                        result = yardStack.getAbnName();
                        if (debugEnabled) {
                            LOGGER.debug("current closest stack " + result);
                            LOGGER.debug("current closest stack polygon " + yardStack.getAbnPolygon());
                            LOGGER.debug("current min distance " + minDistance);
                        }
                    }
                }
                HibernateApi.getInstance().evict(yardStack);
            }
        }
        if (debugEnabled) {
            LOGGER.debug("final closest stack " + result);
        }
        return result;
    }

    /**
     * Delegates to RailTrack.findRailTrack; null when no track with that name exists in the model.
     */
    @Nullable
    public AbstractBin findRailTrack(String inRailTrackName, Serializable inYardModelGkey) {
        return RailTrack.findRailTrack(inRailTrackName, inYardModelGkey);
    }

    public int findRailTrackIndex(@NotNull final Serializable inYardModelGkey, String inChezoneTrackName) {
        int railTrackIndex = RailTrack.findRailTrackIndex(inYardModelGkey, inChezoneTrackName);
        return railTrackIndex;
    }

    /**
     * A missing rail track logs an error and returns null. The track's parent is taken as its
     * track plan, and Preconditions throws NullPointerException if there is none. More than one
     * crane track for that plan throws BizFailure, exactly one is loaded as an AbstractBin, and
     * none gives null.
     */
    @Nullable
    public AbstractBin findCraneTrackBinForRailTrackName(@NotNull String inRailTrackName, @NotNull Serializable inYardModelGkey) {
        AbstractBin railTrackBin = findRailTrack(inRailTrackName, inYardModelGkey);
        if (railTrackBin == null) {
            LOGGER.error("there is no rail track object for " + inRailTrackName);
            return null;
        }
        AbstractBin trackPlanBin = railTrackBin.getAbnParentBin();
        Preconditions.checkNotNull(trackPlanBin);
        Serializable[] arr = {trackPlanBin.getPrimaryKey()};
        QueryResult queryResult = CraneTrack.findAllCraneTracksForTrackPlans(arr, null);
        if (queryResult.getTotalResultCount() > 1) {
            throw BizFailure.create("more than one crane track for rail track " + inRailTrackName);
        }
        if (queryResult.getTotalResultCount() > 0) {
            Serializable gkey = (Serializable) queryResult.getValue(0, BinField.ABN_GKEY);
            return (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, gkey);
        }
        return null;
    }

    /**
     * Projects the centroid of the TZ slot's polygon onto the rail track's centreline with
     * JTSUtils.getProjectionPoint, after removing the slot's tier suffix. A blank name, a missing
     * track, centreline or track plan, or a slot bin without a polygon gives null.
     */
    public Point getProjectedPointOnRailTrackForRailTzSlot(String inRailTrackName,String inRailTzSlotName,Serializable inYardModelGkey) {
        AbstractBin railTrackBin = null;
        AbstractBin tzSlotBin = null;
        Point result = null;
        if (StringUtils.isNotBlank(inRailTrackName)) {
            railTrackBin = findRailTrack(inRailTrackName, inYardModelGkey);
        }
        if (railTrackBin != null) {
            LineString trackCenterLine = (LineString) railTrackBin.getAbnCenterline();
            AbstractBin trackPlan = railTrackBin.getAbnParentBin();
            if ((trackCenterLine != null) && (trackPlan != null) && StringUtils.isNotBlank(inRailTzSlotName)) {
                String tzSlotBinName = getBinNameFromSlotName(inRailTzSlotName);
                YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardModelGkey);
                tzSlotBin = yardBinModel.findDescendantBinFromInternalSlotString(tzSlotBinName, BinContext.findBinContext("STOWAGE_CONTAINERS"));
                if ((tzSlotBin != null) && (tzSlotBin.getAbnPolygon() != null) && (tzSlotBin.getAbnPolygon().getCentroid() != null)) {
                    result =
                            JTSUtils.getProjectionPoint(
                                    trackCenterLine, tzSlotBin.getAbnPolygon().getCentroid());
                }
            }
        }
        return result;
    }

    public AbstractBin findRailTrackSpot( AbstractBin inRailTrack, String inSpotIndex) {
        return TrackSpot.findRailTrackSpot( inRailTrack, inSpotIndex);
    }

    /**
     * Uses the minimum X of the track's display boundary envelope; a boundary spanning X 1200 to
     * 5000 returns 1200, and no boundary returns 0.0.
     */
    public double getRailTrackStartOffset(Serializable inRailTrackGkey) {
        double result = 0.0;
        RailTrack railTrack = (RailTrack) HibernateApi.getInstance().load(RailTrack.class, inRailTrackGkey);
        Geometry trackRect = railTrack.getTptDisplayBoundary();
        if (trackRect != null) {
            Envelope env = trackRect.getEnvelopeInternal();
            result = env.getMinX();
        }
        return result;
    }

    /**
     * A null meter-mark offset reads as 0.0.
     */
    public double getTrackPlanMeterMarkOffset(Serializable inTrackPlanGkey) {
        TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
        double result = (trackPlan.getTppMeterMarkOffset() == null) ? 0.0 : trackPlan.getTppMeterMarkOffset().doubleValue();
        return result;
    }

    /**
     * Delegates to YardOriginTransform for the model and origin ID.
     */
    @Override
    public Map<String, AffineTransformation> getXYShiftAffineTransformation(Serializable inYardBinModelGkey, String inYardOriginId){
        return YardOriginTransform.getXYShiftAffineTransformation(inYardBinModelGkey,inYardOriginId);
    }

    /**
     * Delegates to YardMapReferencePoint; getXYPointFromGeoPoint reads its four points from the
     * returned map.
     */
    @Override
    public Map<String, Point> getMapReferencePointsXYAndLongLatPoints(Serializable inYardBinModelGkey){
        return YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(inYardBinModelGkey);
    }

    public List<String> getAllTrackNamesInAlphanumericAscOrder(@NotNull Serializable inYardBinModelGkey){
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, inYardBinModelGkey);
        return RailTrack.getAllTrackNamesInAlphanumericAscOrder(yardBinModel);
    }

    /**
     * Resolves the owning block first, so a stack or section inside a BUFFER_PARALLEL block also
     * counts.
     */
    public boolean isBinWithinBlockOfParallelBuffers(@NotNull AbstractBin inBin){
        AbstractBlock block = BinModelHelper.getBlockFromModelBin(inBin);
        if (block == null) {
            return false;
        }
        return isBlockOfParallelBuffers(block);
    }

    /**
     * Return the first track name in alphanumeric ascending order as the default track name.
     * @param inYardBinModelGkey yardBinModel
     * @return the default track name
     */
    @Nullable
    public String getDefaultTrackName(@NotNull final Serializable inYardBinModelGkey) {
        // Takes the first name of the sorted list; an empty or null list gives null.
        final List<String> allTracks = getAllTrackNamesInAlphanumericAscOrder(inYardBinModelGkey);
        return allTracks != null && !allTracks.isEmpty() ? allTracks.get(0) : null;
    }

    /**
     * Find block name for passed Yard Block Gkey
     * @param inYardBlockGkey
     * @return
     */
    public QueryResult findNameforYardBlock(final Serializable inYardBlockGkey) {
        // The active filter means an obsolete block gives an empty result rather than its name.
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock")
                .addDqField(BinField.ABN_NAME)
                .addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inYardBlockGkey));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);       
    }

    /**
     * Uses the traffic flow of the first path found for the bin; with no paths, the result is the
     * name of UNKNOWN.
     */
    public String getTrafficDirection(AbstractBin inAbstractBin) {
        String direction = TrafficDirectionEnum.UNKNOWN.getName();
        final List<YardBinPath> thePaths = YardBinPath.findYardBinPathsForBin(inAbstractBin);
        if (!thePaths.isEmpty()) {
            YardBinPath aPath = thePaths.get(0);
            direction = aPath.getBphTrafficFlow().getName();
        }
        return direction;
    }

    /**
     * Retrieves all transfer-zones that have charging stacks.
     * @param inYardKey
     *           Yard gkey
     * @return tzKeyList
     *          List of transfer zone keys with charging stacks
     */
    @NotNull
    public List<Serializable> getTransferZonesWithChargingStacks(@NotNull final Serializable inYardKey) {
        // Scans every stack status in the yard, keeps those whose status characters mark charging,
        // and collects the primary keys of their level-2 ancestors. The HashSet removes
        // duplicates, so a zone with many charging stacks appears once, and the list order is
        // unspecified.
        List<Serializable> tzKeyList = new ArrayList<Serializable>();
        HashSet<Serializable> tzKeySet = new HashSet<Serializable>();
        List<StackStatus> stackStatusList = StackStatus.getAllStackStatusList(inYardKey);
        for (final StackStatus stackStatus : stackStatusList) {
            if (stackStatus.getStackstatusBin() != null &&
                    StackStatusUtils.isCharging(stackStatus.getStackstatusStatusChars())) {
                AbstractBin stackBlockBin = stackStatus.getStackstatusBin().findAncestorBinAtLevel(2L);
                if (stackBlockBin != null) {
                    tzKeySet.add(stackBlockBin.getPrimaryKey());
                }
            }
        }
        tzKeyList.addAll(tzKeySet);
        return tzKeyList;
    }

	/**
	 * Compares the two positions' level-2 ancestors. A transfer-zone block with associations is
	 * first replaced by the stowage bin of its first association, so a TZ slot and its stowage
	 * block count as the same block. Missing bins, or a TZ with no associations, give false.
	 */
	public boolean arePositionsInDifferentBlocks(@NotNull LocPosition inOldPosition, @NotNull LocPosition inNewPosition) {

        if(inOldPosition.getPosBin() != null && inNewPosition.getPosBin() != null) {
            AbstractBin oldPositionBlock = inOldPosition.getPosBin().findAncestorBinAtLevel(2L);
            AbstractBin newPositionBlock = inNewPosition.getPosBin().findAncestorBinAtLevel(2L);

            if (inOldPosition.isTransferZoneWithAssociations()) {
                List<TransferZoneAssociation> transferZoneAssociations = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(oldPositionBlock);
                if (transferZoneAssociations.isEmpty()) {
                    LOGGER.debug("Unable to determine stowage block for TZ bin " + oldPositionBlock);
                    return false;
                }
                oldPositionBlock = transferZoneAssociations.get( 0).getTzaStowageBin();
            }
            if (inNewPosition.isTransferZoneWithAssociations()) {
                List<TransferZoneAssociation> transferZoneAssociations = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(newPositionBlock);
                if (transferZoneAssociations.isEmpty()) {
                    LOGGER.debug("Unable to determine stowage block for TZ bin " + newPositionBlock);
                    return false;
                }
                newPositionBlock = transferZoneAssociations.get( 0).getTzaStowageBin();
            }
            // If the old position is in TZ T associated with block B and the new one is in block
            // B, both gkeys equal B's and the result is false.
            if (!newPositionBlock.getAbnGkey().equals(oldPositionBlock.getAbnGkey())) {
                return true;
            }
            return false;
        } else{
           	return false;
        }
	}

    /**
     * Resolves the lane as an internal slot string below the yard model and takes its block. The
     * result is true for an apron block or any block whose purpose is not truck-related, and false
     * with no model or no block.
     */
    public boolean canResolveDischargeLaneToYardBin(@NotNull Yard inYrd, @Nullable String inLane){
        if( inYrd.getYrdBinModel() == null){
            return false;
        }
        AbstractBin aBin = inYrd.getYrdBinModel().findDescendantBinFromInternalSlotString(inLane, BinContext.findBinContext("STOWAGE_CONTAINERS"));
        AbstractBlock yrdBlock = BinModelHelper.getBlockFromModelBin(aBin);
        return yrdBlock != null ? (isBlockApron(yrdBlock) || !isBlockPurposeTruckOrRelated(yrdBlock)) : false;
    }

	/**
	 * Adds the equipment height of each unit visit in the stack, in tier order, so units of 2591
	 * and 2896 mm give 5487; an empty stack gives 0.
	 */
	public  long getTotalHeightOfContainersInStackMm(long inStackGkey){
		YardStack stack = YardStack.hydrate(inStackGkey);
		long heightMm = 0;
		IYardInventoryFinder yardFinder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
		List<UnitFacilityVisit> ufvs = yardFinder.findUfvsListForYardStackOrderedByTier(stack);
		for (UnitFacilityVisit ufv :ufvs){
			heightMm = heightMm + ufv.getUfvUnit().getUnitEquipment().getEqHeightMm();
		}
		return heightMm;
	}
	/**
	* Checks whether the blocks of both positions have matching affiliation code chars; a blank code char matches any.
	* @param inPosTwo
	* @param inPosOne
	* @return boolean: true if a match
*/	
	public boolean isCodeCharMatch (@NotNull LocPosition inPosOne ,@NotNull  LocPosition inPosTwo){
		// The same bin matches at once. Otherwise the affiliation code characters of the two
		// level-2 blocks are compared: a blank on either side matches anything, and two different
		// non-blank characters do not, so 'A' with ' ' is true and 'A' with 'B' is false. Null
		// bins or blocks log an error and return false.
		AbstractBin binOne=inPosOne.getPosBin();
		AbstractBin binTwo=inPosTwo.getPosBin();
		if((binOne != null) && (binTwo!= null)){
			if(binOne.getAbnGkey().equals(binTwo.getAbnGkey())){
				return true;
			}
			AbstractBin blockOne =binOne.findAncestorBinAtLevel(2);
			AbstractBin blockTwo =binTwo.findAncestorBinAtLevel(2);
			if((blockOne != null )&& (blockTwo != null)){
				AbstractYardBlock aybOne=(AbstractYardBlock) HibernateApi.getInstance().downcast(blockOne, AbstractYardBlock.class);
				AbstractYardBlock aybTwo=(AbstractYardBlock) HibernateApi.getInstance().downcast(blockTwo, AbstractYardBlock.class);
				char plannedBlockCodeChar= aybOne.getBlockAffiliationCodeChar();
				char checkBlockCodeChar = aybTwo.getBlockAffiliationCodeChar();
				if((plannedBlockCodeChar != checkBlockCodeChar)  &&(plannedBlockCodeChar != ' ')&&(checkBlockCodeChar != ' ')){
					return false;
				}else{
					return true;
				}

			}else {
				LOGGER.error(String.format("isCodeCharMatch found null position blocks...returning false"));
				return false;
			}
		} else {
			LOGGER.error(String.format("isCodeCharMatch found null position bins...returning false"));
			return false;
		}
		
	}
	/**
	 * Find the Apron Block Gkey for the given Yard
	 *
	 * @return
	 */
	public Serializable findApronBlock(@NotNull Serializable inYardGkey) {

		// Returns the first active APRN-purpose block of the yard, or null.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
		return getFirstBlockWithPurpose(yard, YardBlockPurposeEnum.APRN);
	}
	
	/**
	 * Find the Failed To Deck Block for the given Yard
	 *
	 * @return
	 */
	public Serializable findFTDBlock(@NotNull Serializable inYardGkey) {

		// Returns the first active FDEC-purpose block of the yard, or null.
		Yard yard = (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey);
		return getFirstBlockWithPurpose(yard, YardBlockPurposeEnum.FDEC);
	}
	/**
	 * Queries active yard blocks with the given purpose under the yard's model and returns the
	 * gkey from the first row. The query has no ordering, so when several blocks match, the
	 * database decides which one comes first.
	 */
	@Nullable
	private static Serializable getFirstBlockWithPurpose(Yard inYard, YardBlockPurposeEnum inPurpose) {

		if (inYard != null) {
			AbstractBin ybm = inYard.getYrdBinModel();
			if (ybm != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("AbstractYardBlock").
						addDqField(BinField.ABN_NAME).
								addDqPredicate(PredicateFactory.eq(YardField.AYBLK_BLOCK_PURPOSE, inPurpose)).
								addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, ybm.getAbnGkey()));
				dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
				QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
				if (result.getTotalResultCount() == 0) {
					return null;
				}
				return (Serializable) result.getValue(0, BinField.ABN_GKEY);
			}
		}
		return null;
	}

	/**
	 * Finds the block with the given block code in the default yard
	 * @param inBlockCode Code of the block to find
	 * @return the block, or null if not found
	 */
	@Nullable
	public AbstractBlock findBlockByBlockCode(String inBlockCode) {
		// Same thread default-yard lookup as isBlockWheeledBasedOnBlockCode; it needs a thread
		// default yard and returns null for a missing model or an unknown code.
		AbstractYardBlock abstractYardBlock = null;
		YardBinModel yardBin = YardBinModel.downcast(ContextHelper.getThreadDefaultYard().getYrdBinModel());
		if(yardBin != null) {
			abstractYardBlock = yardBin.findYardBlockFromCode(inBlockCode);
		}
		return abstractYardBlock;
	}

	/**
	 * Null when the default yard has no model or no block has the code.
	 */
	@Nullable
	public Serializable getYardBlockGkey(String inBlockCode) {
        AbstractYardBlock abstractYardBlock = null;
        YardBinModel yardBin = YardBinModel.downcast(ContextHelper.getThreadDefaultYard().getYrdBinModel());
        if(yardBin != null) {
            abstractYardBlock = yardBin.findYardBlockFromCode(inBlockCode);
            return abstractYardBlock != null?abstractYardBlock.getAbnGkey():null;
        }
        return null;
    }

	/**
	 * Hydrates the YardStack by the bin's gkey; a position without a bin, or whose bin is not a
	 * yard stack, gives null.
	 */
	@Override
	@Nullable
	public AbstractCntrStack getYardStackForLocPosition(@NotNull LocPosition inPos) {

		if (inPos.getPosBin() == null) {
			return null;
		}
		AbstractBin bin = inPos.getPosBin();
		if (!AbstractBin.isBinInstanceOf(bin, YardStack.class)) {
			return null;
		}
		return YardStack.hydrate(bin.getAbnGkey());
	}

	/**
	 * Returns the crane track line string in the model for the given yard origin id.
	 */
	@Nullable
	public LineString getCraneTrackLineStringForYardOriginId(@NotNull Serializable inYardBinModelGkey, @NotNull String inYardOriginId){

		// Delegates to the yardManager bean.
		IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");

        return yardManager.getCraneTrackLineStringForYardOriginId(inYardBinModelGkey, inYardOriginId);
	}


	/**
	 * Delegates to the yardManager bean; its reverse is getN4XYPointForCraneTrackXYPoint.
	 */
	@NotNull
	public Point getCraneTrackXYPointForN4XYCoordinates(double inXN4Coord, double inYN4Coord, @NotNull LineString inCraneTrackLineString){

	    IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");

        return yardManager.getCraneTrackXYPointForN4XYCoordinates(inXN4Coord, inYN4Coord, inCraneTrackLineString);
	}

	/**
	 * The position must have a bin, since getPosBin is used directly. The level-2 ancestor's name
	 * is returned when it is an AbstractBlock, and "" otherwise.
	 */
	public String getBlockNameFromPosition(@NotNull LocPosition inPos) {
        AbstractBin bin = inPos.getPosBin();
        AbstractBin blockBin = bin.findAncestorBinAtLevel(2);
        return  blockBin != null?(AbstractBin.isBinInstanceOf(blockBin, AbstractBlock.class)?blockBin.getAbnName():""):"";
    }

	/**
	 * Returns the standard row name of the level-3 ancestor when it is a section, and ""
	 * otherwise.
	 */
	public String getRowNameFromPosition(@NotNull LocPosition inPos) {
        AbstractBin bin = inPos.getPosBin();
        AbstractBin sectionBin = bin.findAncestorBinAtLevel(3);
        if(sectionBin != null && AbstractBin.isBinInstanceOf(sectionBin, AbstractSection.class)) {
            AbstractSection section = (YardSection)HibernateApi.getInstance().downcast(sectionBin, AbstractSection.class);
            return section.getAsnRowNameStandard();
        } else {
            return "";
        }
    }

	/**
	 * Gives a name only when the position's bin is itself a yard stack.
	 */
	public String getStackNameFromPosition(@NotNull LocPosition inPos) {
        AbstractBin bin = inPos.getPosBin();
        if(bin != null && AbstractBin.isBinInstanceOf(bin, YardStack.class)) {
            return bin.getAbnName();
        } else {
            return "";
        }
    }

	/**
	 * Converts the numeric tier to a name through the level-2 StackBlock's tier naming; no tier,
	 * or a block that is not a stack block, gives "". getLocPositionNextSlotAboveTheLowestTier
	 * starts its tier walk from this name.
	 */
	public String getTierNameFromPosition(@NotNull LocPosition inPos) {
        Long tier = inPos.getPosTier();
        if (tier != null) {
            AbstractBin blockBin = inPos.getPosBin().findAncestorBinAtLevel(2);
            if(AbstractBin.isBinInstanceOf(blockBin, StackBlock.class)) {
                StackBlock block = StackBlock.downcast(blockBin);
                if(block != null) {
                    return block.getTierName(tier.longValue());
                }
            }
        }

        return "";
    }

	/**
	 * Returns the decking-diagnostics flag from YardConfig.
	 */
	public BooleanConfig getAdditionalDeckingDiagnosticSetting(){
		return YardConfig.ADDITIONAL_DECKING_DIAGNOSTICS;
	}

	/**
	 * Looks the stack block up by name and returns its yard-stack gkeys in a modifiable ArrayList.
	 */
	public List<Serializable> getPrestageBlockSlots(String inPrestageBlock) {
		StackBlock block = StackBlock.findStackBlock(inPrestageBlock);
		Serializable[] yardStacks = YardStack.findAllYardStacksOwnedByBlock(block.getAbnGkey());
		List<Serializable> railPrestageSlots = new ArrayList<Serializable>(Arrays.asList(yardStacks));
		return railPrestageSlots;
	}

	/**
	 * Delegates to the yardManager bean.
	 */
	@NotNull
	public  Point getN4XYPointForCraneTrackXYPoint(Point inXYCraneTrackCoordPoint, @NotNull LineString inCraneTrackLineString){
		IYardManager yardManager = (IYardManager) Roastery.getBean("yardManager");
		return yardManager.getN4XYPointForCraneTrackXYPoint(inXYCraneTrackCoordPoint,inCraneTrackLineString);

	}

	/**
	 * This method returns a grid name that matches the code character/index of the bin that was passed in
	 * @param inBin 
	 * @param inCodeCharIndex
	 * @return String grid name
	 */
	@NotNull
	public String getMatchingCodeCharGridName(@NotNull AbstractBin inBin, int inCodeCharIndex) {
		// Resolves the bin's block and scans the grid blocks of the thread default yard's model.
		// It returns the name of the first grid whose code character at the index equals the
		// block's; index 3 compares the fourth character. Grid blocks come from a HashSet, so with
		// several matches the choice is not fixed, and with none the result is "".
		AbstractBlock plannedBlock = BinModelHelper.getBlockFromModelBin(inBin);
		if (plannedBlock != null) {
			AbstractYardBlock yardBlock = (AbstractYardBlock) HibernateApi.getInstance().downcast(plannedBlock, AbstractYardBlock.class);
			if (yardBlock != null) {
				YardBinModel yardBinModel = YardBinModel.downcast(ContextHelper.getThreadDefaultYard().getYrdBinModel());

				for (AbstractBlock gridBlock : findAllGridBlocks(yardBinModel)) {
					AbstractYardBlock gridYardBlock = (AbstractYardBlock) HibernateApi.getInstance().downcast(gridBlock, AbstractYardBlock.class);
					if (gridYardBlock != null) {						
						if (yardBlock.getBlockCodeChar(inCodeCharIndex) == gridYardBlock.getBlockCodeChar(inCodeCharIndex)) {
							return gridBlock.getBlockName();
						}
					}
				}
			}
		}
		return "";
	}

	/**
	 * Compares the row indexes of the two bins' level-3 sections. If the first bin has no section,
	 * or its row index is 0, the result is false, so row 0 never matches. Two bins in sections
	 * with row 4 match.
	 */
	boolean areMatchingRowIndexes(@NotNull AbstractBin inBin1, @NotNull AbstractBin inBin2) {
		long sectionRowIndex = 0;
		AbstractBin sectionBin1 = inBin1.findAncestorBinAtLevel(3);
		if (AbstractBin.isBinInstanceOf(sectionBin1, AbstractSection.class)) {
			AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(sectionBin1, AbstractSection.class);
			sectionRowIndex = section.getAsnRowIndex();
		}
		if (sectionRowIndex == 0) {
			return false;
		}
		AbstractBin sectionBin2 = inBin2.findAncestorBinAtLevel(3);
		if (AbstractBin.isBinInstanceOf(sectionBin2, AbstractSection.class)) {
			AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(sectionBin2, AbstractSection.class);
			return sectionRowIndex == section.getAsnRowIndex();
		}
		return false;
	}

	/**
	 * Gathers the associations of the bin's level-2 block whose transfer-zone bin has a stack
	 * allowing the move kind. For column-side associations (COLHIGH or COLLOW), the allowing stack
	 * must also share the bin's section row.
	 */
	@NotNull
	List<TransferZoneAssociation> getTzasAllowingMoveKind(@NotNull AbstractBin inBin, @NotNull WiMoveKindEnum inMoveKindAllowed) {

		// Get all tzAssociations
		AbstractBin blockBin = inBin.findAncestorBinAtLevel(2);
		if(blockBin == null) {
			LOGGER.error("No block bin found for bin " + inBin.getAbnName());
			return Collections.emptyList();
		}

		List<TransferZoneAssociation> response = new ArrayList<TransferZoneAssociation>();
		List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTransferZoneAssociationsReferencingBin(blockBin);
		for (TransferZoneAssociation tza : tzaList) {
			AbstractBin tzBin = tza.getTzaTransferZoneBin();
			List<AbstractBin> tzStacks = tzBin.findDescendantsOfBinType(BinType.findBinType("ABM_STACK"));
			for (AbstractBin tzStack : tzStacks) {
				MoveKindAllowed mka = findMoveKindAllowedForBin(tzStack);
				if (mka != null && StackStatusUtils.isMoveKindAllowed(inMoveKindAllowed, mka.getMovekindallowedMoveKinds())) {
					if (TZBlockAssociationEnum.COLHIGH.equals(tza.getTzaLocation()) || TZBlockAssociationEnum.COLLOW.equals(tza.getTzaLocation())) {
						// Skip LSTZ stacks that aren't associated with the stow bin through the row components
						if (!areMatchingRowIndexes(inBin, tzStack)) {
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("Skipped TZ position " + tzStack.toString() + " for not allowing " + inMoveKindAllowed.getName());
							}
							continue;
						}
					}
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Adding TZ " + tzStack.toString() + " for " + inMoveKindAllowed.getName());
					}
					response.add(tza);
					// The break adds each association once, at its first qualifying stack, and
					// moves on to the next association.
					break;
				}
			}
		}
		return response;
	}

	/**
	 * For a stack, the row comes from its parent section and the column from the stack itself. Any
	 * other bin gives (-1, -1), which getClosestTzFromList reads as having no position.
	 */
	@NotNull
	Tuple<Long, Long> getRowColForBin(@NotNull AbstractBin inBin) {
		if (AbstractBin.isBinInstanceOf(inBin, AbstractStack.class)) {
			AbstractStack stack = (AbstractStack) HibernateApi.getInstance().downcast(inBin, AbstractStack.class);
			AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(inBin.getAbnParentBin(), AbstractSection.class);
			return Tuple.create(section.getAsnRowIndex(), stack.getAstColIndex());
		}
		return Tuple.create(-1L, -1L);
	}

	/**
	 * With positive row and column, scores each association by the distance from the bin to the
	 * edge it sits on. ROWHIGH and ROWLOW use the block's max or min row, and COLHIGH and COLLOW
	 * its max or min column. The lowest score wins, and the first one wins ties. For block rows 1
	 * to 10 and the bin at row 8, ROWHIGH scores 2 and ROWLOW 7. Without a position, the first
	 * association is returned, so the list must not be empty.
	 */
	@Nullable
	TransferZoneAssociation getClosestTzFromList(@NotNull List<TransferZoneAssociation> inTzaList, @NotNull AbstractBin inBin) {

		// get the row or col for the bin
		Tuple<Long, Long> rowCol = getRowColForBin(inBin);
		long rowIndex = rowCol.getFirst();
		long colIndex = rowCol.getSecond();
		if (rowIndex > 0 && colIndex > 0) {

			// Find which edge of the block is nearest the bin
			AbstractBlock block = AbstractBlock.downcast(inBin.findAncestorBinAtLevel(2));
			if(block == null){
				LOGGER.error("No block found for location " + inBin.getAbnName());
				return null;
			}

			long minDistToTzEdge = Long.MAX_VALUE;
			TransferZoneAssociation bestTza = null;
			for (TransferZoneAssociation selectedTza : inTzaList) {
					// An association at any other location keeps Long.MAX_VALUE and, because the
					// comparison is strict, is never picked; if all are like that, null is
					// returned.
					long diff = Long.MAX_VALUE;
					if (TZBlockAssociationEnum.ROWHIGH.equals(selectedTza.getTzaLocation())) {
						diff = Math.abs(block.getMaxRow() - rowIndex);
					} else if (TZBlockAssociationEnum.ROWLOW.equals(selectedTza.getTzaLocation())) {
						diff = Math.abs(block.getMinRow() - rowIndex);
					} else if (TZBlockAssociationEnum.COLHIGH.equals(selectedTza.getTzaLocation())) {
						diff = Math.abs(block.getMaxColumn() - colIndex);
					} else if (TZBlockAssociationEnum.COLLOW.equals(selectedTza.getTzaLocation())) {
						diff = Math.abs(block.getMinColumn() - colIndex);
					}
					if (diff < minDistToTzEdge) {
						minDistToTzEdge = diff;
						bestTza = selectedTza;
					}
			}
			return bestTza;
		} else {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Location " + inBin.getAbnName() + " has no row or column index. Returning first TZ found");
			}
			return inTzaList.iterator().next();
		}
	}

	/**
	 * @param inBin - the bin - in or on a block - for which we want the tz exchange near
	 * @param inMoveKindAllowed - the move kind we are doing between that place and the tz exchange location
	 * @return the new exchange location for the given move kind
	 *
	 * If the closest TZ is a Straddle TZ, the first string is the matching grid block and the second is blank.
	 * If it is a Transtainer TZ, the first string is the TZ block and the second is the TZ section at the bin's row, if found.
	 * Otherwise the first string is a matching grid block or the TZ block, and the second is blank.
	 */
	@NotNull
	public Tuple<String, String> getTzExchangeAreaAndLane(@NotNull AbstractBin inBin, @NotNull WiMoveKindEnum inMoveKindAllowed, @NotNull EquipBasicLengthEnum inEqLength) {

		// Finds the associations that allow the move kind, takes the closest, moves to its level-2
		// block and answers by block type. It returns ("", "") when no association allows the move
		// kind or none is chosen.
		List<TransferZoneAssociation> selectedTzaList = getTzasAllowingMoveKind(inBin, inMoveKindAllowed);

		if(selectedTzaList.isEmpty()){
			LOGGER.warn("No TZ Association found for location " + inBin.getAbnName() + " and move kind " + inMoveKindAllowed.getName());
			return Tuple.create("", "");
		}

		TransferZoneAssociation closestTza = getClosestTzFromList(selectedTzaList, inBin);
		if (closestTza != null) {

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Selected " + closestTza.getTzaTransferZoneBin().toString() + " as closest TZ to " + inBin.toString());
			}

			// If the TZ bin's block cannot be found, the TZ bin's own name is returned with a
			// blank lane.
			AbstractYardBlock tzYardBlock = AbstractYardBlock.downcast(closestTza.getTzaTransferZoneBin().findAncestorBinAtLevel(2));
			if(tzYardBlock == null){
				String tzBinName = closestTza.getTzaTransferZoneBin().getAbnName();
				LOGGER.warn("Could not find block for TZ bin " + tzBinName + ". Returning bin name");
				return Tuple.create(tzBinName, "");
			}

			// If there's a straddle TZ, the first response is a grid block,
			// which must be resolved to a location within the grid
			if (YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(tzYardBlock.getAyblkBlockType())) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Looking for matching grid for Straddle TZ based on code char 4 [" + tzYardBlock.getAyblkCodeChars() + "]");
				}
				// Index 3 is the fourth code character, matching the debug text's "code char 4".
				return Tuple.create(getMatchingCodeCharGridName(tzYardBlock, 3), "");
			}

			if (YardBlockTypeEnum.TRANSFER_ZONE_TRANSTAINER.equals(tzYardBlock.getAyblkBlockType())) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Looking for transtainer TZ section");
				}
				// The TZ section is matched on the bin's own row index, which is -1 when the bin
				// is not a stack.
				Tuple<Long, Long> rowCol = getRowColForBin(inBin);
				long rowIndex = rowCol.getFirst();
				DomainQuery dq = QueryUtils.createDomainQuery("YardSection")
						.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, tzYardBlock.getPrimaryKey()))
						.addDqPredicate(PredicateFactory.eq(BlockField.ASN_ROW_INDEX, rowIndex));
				List<YardSection> tzSections = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
				if (!tzSections.isEmpty()) {
					YardSection tzSection = tzSections.iterator().next();
					return Tuple.create( tzYardBlock.getBlockName(), tzSection.computeInternalBinName(BinNameTypeEnum.STANDARD));
				}
				// With no matching section, control falls through to the general rules below
				// instead of returning.
				LOGGER.warn("Could not resolve TZ section for column end TZ at row " + rowIndex);
			}

			// With more than one candidate association and a non-blank first code character, a
			// grid whose first code character matches is preferred; if none matches, the TZ block
			// name is returned.
			if (selectedTzaList.size() > 1 && ' ' != tzYardBlock.getBlockCodeChar(0)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("More than one TZ accepting " + inMoveKindAllowed.getName() + " moves exists. Looking for matching grid based on code char 1 [" + tzYardBlock.getAyblkCodeChars() + "]");
				}
				String parallelGridBlock = getMatchingCodeCharGridName(tzYardBlock, 0);
				if (!parallelGridBlock.isEmpty()) {
					return Tuple.create(getMatchingCodeCharGridName(tzYardBlock, 0), "");
				}
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("No grid found for presumed parallel ASC TZ " + tzYardBlock.getBlockName());
				}
			}

			return Tuple.create(tzYardBlock.getBlockName(), "");
		}

		LOGGER.error("Failed to select a TZ Exchange area for location " + inBin.getAbnName() + " and move kind " + inMoveKindAllowed.getName());
		return Tuple.create("", "");
	}

	/**
	 * A bin with a level-3 section returns the section's internal name, STANDARD for BASIC20 and
	 * ALTERNATE for every other length. Otherwise the level-2 block name is returned, or "" when
	 * there is none.
	 */
	@NotNull
	public String getGateTicketPos(@NotNull AbstractBin inBin, @NotNull EquipBasicLengthEnum inLength) {

		// For a truck, find the section bin -- split tzs are based on row so we can reuse
		AbstractBin sectionBin = inBin.findAncestorBinAtLevel(3);
		if (sectionBin != null && AbstractBin.isBinInstanceOf(sectionBin, AbstractSection.class)) {
			AbstractSection section = (AbstractSection) HibernateApi.getInstance().downcast(sectionBin, AbstractSection.class);
			BinNameTypeEnum binNameType = EquipBasicLengthEnum.BASIC20.equals(inLength) ? BinNameTypeEnum.STANDARD : BinNameTypeEnum.ALTERNATE;
			return section.computeInternalBinName(binNameType);
		}

		// For rail, we use the block
		AbstractBin blockBin = inBin.findAncestorBinAtLevel(2);
		return blockBin != null && AbstractBin.isBinInstanceOf(blockBin, AbstractBlock.class) ? blockBin.getAbnName() : "";
	}

	/**
	 * Finds the positionables visible in the given time frame on the stack of the chosen slot.
	 *
	 * @param inChosenSlot the chosen slot to intersect
	 * @param inTimeFrame  filter criterion
	 * @return a List of IPositionable entries
	 */
	@NotNull
	private List<IPositionable> getStackTimeFrameBoundPositionables(@NotNull LocPosition inChosenSlot, @NotNull TimeFrame inTimeFrame) {
		// Asks the yard inventory finder for positionables visible in the time frame on the slot's
		// stack, requesting the WI gkey and WI tier fields. A slot that is not a yard stack gives
		// an empty list. Both the tier walk and the replan lookup count or walk this list.
		List<IPositionable> resultPositionables = new ArrayList<IPositionable>();
		findYardStackFromPositionId(inChosenSlot.getPosBin(), inChosenSlot.getPosSlot());
		if (AbstractBin.isBinInstanceOf(inChosenSlot.getPosBin(), YardStack.class)) {
			YardStack stack = (YardStack) HibernateApi.getInstance().downcast(inChosenSlot.getPosBin(), YardStack.class);
			if (stack == null) {
				return resultPositionables;
			}
			IYardInventoryFinder yardFinder = (IYardInventoryFinder) Roastery.getBean("yardInventoryFinder");
			List<Serializable> stackKeys = Arrays.asList((Serializable) stack.getAbnGkey());
			// The WI gkey requested here is the field getYardStackLowestOccupantToReplanWiGKey
			// reads back from each value object.
			MetafieldIdList posFields = new MetafieldIdList(new MetafieldId[]{MovesCompoundField.WI_GKEY, MovesCompoundField.WI_POS_TIER});
			resultPositionables = yardFinder.findVisiblePositionablesForYardStacks(stackKeys, inTimeFrame, posFields);
		}
		return resultPositionables;
	}

    /**
     * Shared by every method; debug and trace output is mostly guarded by isDebugEnabled or
     * isTraceEnabled so messages are only built when logged. Being static, it is set when the
     * class loads, before any method runs.
     */
    private static final Logger LOGGER = Logger.getLogger(ArgoYardUtils.class);
}
