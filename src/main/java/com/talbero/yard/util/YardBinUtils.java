/*
 * Utility methods for yard bin models: they build simple rectangular test geometry for a yard's
 * bins, import a yard model from an SNX file, and answer questions about block types and paired
 * sections. The geometry path runs createFakePolygonsForBins → createYardModel → createBlocks →
 * createSections → createStack. Each level sorts its child bins by name, works out centimetre
 * bounds from its parent's bounds and the running index, and turns them into a WKT rectangle. That
 * rectangle is parsed into a polygon and saved on the bin. The paired-section helpers combine
 * container length with the stack's block type or the section's paired row to pick the row a long
 * container reaches into.
 */
package com.talbero.yard.util;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;
import com.talbero.yard.YardField;
import com.talbero.yard.business.YardUtils;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.SnxYardBinModelImporter;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the nested comparator is the only type meant to be created.
 */
public class YardBinUtils {

    /**
     * The private constructor stops instances of this static-only holder from being made.
     */
    private YardBinUtils() {
    }

    /**
     * Will create not-so-pretty rectangular Polygon geometry for each of the Bins under the specified Yard.
     * Blocks, sorted by name, are laid out one above the other in bands of 40000 cm height and 40000 cm width,
     * starting at (0, 0). Within a block, sections (sorted by name) are laid out one above the other, each 610 cm
     * high and 244 cm wide per stack. Within a section, stacks (sorted by name) are laid out side by side,
     * each 244 cm wide.
     * <p>
     * The yard model polygon spans (0, 0) -> (40000, 40000 * number of blocks).
     * <p>
     * @param inYardId
     * @param inAnchorLatitude
     * @param inAnchorLongitude
     * @param inAnchorOrientation
     * @return TRUE if successful
     */
    public static boolean createFakePolygonsForBins(@NotNull String inYardId, @NotNull String inAnchorLatitude, @NotNull String inAnchorLongitude, @NotNull String inAnchorOrientation) {

        // Double.parseDouble throws NumberFormatException on text that is not a number, and
        // nothing here catches it, so bad anchor strings fail before any bin is touched.
        double anchorLatitude = Double.parseDouble(inAnchorLatitude);
        double anchorLongitude = Double.parseDouble(inAnchorLongitude);
        double anchorOrientation = Double.parseDouble(inAnchorOrientation);

        return createYardModel(inYardId, anchorLatitude, anchorLongitude, anchorOrientation);
    }


    /**
     * Imports the YardBinModel for the specified file name. The file must be in SNX format with a <yard-model> element in the snx file.
     *
     * @param inXmlFileName
     * @return the imported YardBinModel
     */
    public static YardBinModel importYardBinModelSnx(String inXmlFileName) throws BizViolation {
        // The file is loaded through the test base class's classpath loader, so it must be on the
        // classpath, not on a file path.
        Document doc = BaseArgoTestCase.loadDocumentFromClasspathStatic(inXmlFileName);
        ArgoUtils.importSnx(doc, ContextHelper.getThreadUserContext());
        // Flushing writes the imported rows before the bin model is looked up by name below.
        HibernateApi.getInstance().flush();
        // JDOM's getChild returns null when the child is absent, so the root element must have a
        // yard-model child whose name attribute names the imported model.
        Element ybmEl = doc.getRootElement().getChild("yard-model");
        String mapBinModelCode = ybmEl.getAttributeValue("name");
        YardBinModel mapBinModel = SnxYardBinModelImporter.getYardBinModel(mapBinModelCode);
        return mapBinModel;
    }


    /**
     * The length of one container, used as the height of each section band.
     */
    protected static final long CONTAINER_LENGTH_IN_CMS = 610;
    /**
     * The width of one container, used as the width of each stack; a section's width is this times
     * its stack count.
     */
    protected static final long CONTAINER_WIDTH_IN_CMS = 244;
    /**
     * Used both as the height of each block band and as the right edge (width) of every block and
     * of the whole model.
     */
    protected static final long MAX_BLOCK_HEIGHT_IN_CMS = 40000;

    /**
     * Copies all of the yard map data for the specified binModelGkey.
     *
     * @param inOutputBinModelGkey - the gkey of the binModel to populate with the yard map data
     */
    public static void prepareTestYardBinModelForYardEditor(Long inOutputBinModelGkey) throws BizViolation {
        // The map data always comes from yardMapOnly.xml, not from the model being filled.
        final YardBinModel mapBinModel = importYardBinModelSnx("yardMapOnly.xml");
        HibernateApi.getInstance().flush();

        // Only the map image, the outline polygon and the reference points are copied; the output
        // model's own bins are left as they are.
        YardBinModel outputModel = YardBinModel.hydrate(inOutputBinModelGkey);
        outputModel.updateYrdmdlMapImage(mapBinModel.getYrdmdlMapImage());
        outputModel.updateBinPolygon(mapBinModel.getAbnPolygon());

        // copy the map reference points
        List<YardMapReferencePoint> mapModelPts = YardMapReferencePoint.findYardMapReferencePointsForYardModel(mapBinModel);
        for (YardMapReferencePoint mapPt : mapModelPts) {
            final YardMapReferencePoint outputPoint = new YardMapReferencePoint();
            // Each reference point is copied into a fresh object tied to the output model's gkey
            // and then saved as its own row.
            mapPt.shallowCopy(YardMapReferencePoint.class, outputModel.getAbnGkey(), 1L, outputPoint);
            HibernateApi.getInstance().save(outputPoint);
        }

        // The final flush writes the saved reference points before the caller goes on.
        HibernateApi.getInstance().flush();

    }

    /**
     * Gets the blocktype for the yard block that contains the inYardBin.
     *
     * @param inYardBin
     * @return the BlockType value; null if inYardBin is null or its block bin is not found
     */
    @Nullable
    public static YardBlockTypeEnum getBlockTypeForYardBin(AbstractBin inYardBin) {
        YardBlockTypeEnum blockType = null;
        if (inYardBin == null) {
            LOGGER.error("getBlockTypeForYardBin(): inYardBin == null");
        } else {
            // The ancestor at bin level 2 is taken as the block that holds the given bin.
            AbstractBin blockBin = inYardBin.findAncestorBinAtLevel(2L);
            if (blockBin == null) {
                LOGGER.error("getBlockTypeForYardBin(): blockBin == null for " + inYardBin);
            } else {
                // The downcast turns the generic bin into a yard block so its block type field can
                // be read.
                AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(blockBin, AbstractYardBlock.class);
                blockType = block.getAyblkBlockType();
            }
        }
        return blockType;
    }

    /**
     * True only for 45-foot nominal containers, and only when the yard setting for partial
     * overhang is on.
     */
    public static boolean isContainerOverhangsInto3rdBay(@NotNull EquipNominalLengthEnum inUnitLength) {
        return EquipNominalLengthEnum.NOM45.equals(inUnitLength) && YardUtils.yardRespectsPartialOverhang();
    }


    /**
     * Any basic length other than 20 feet counts as overhanging into a neighbouring bay.
     */
    public static boolean isContainerOverhangs(@NotNull EquipBasicLengthEnum inUnitLength) {
        return !EquipBasicLengthEnum.BASIC20.equals(inUnitLength);
    }

    @Nullable
    public static Long getPairedSection(@NotNull Serializable inBinGkey) {
        // Returns null when no bin exists for the gkey, and also for bins that are neither stacks
        // nor sections.
        AbstractBin bin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inBinGkey);
        if (bin == null) {
            return null;
        }
        if (AbstractBin.isBinInstanceOf(bin, YardStack.class)) {
            YardStack myStack = YardStack.downcast(bin);
            Boolean extendAscending = (Boolean) myStack.getFieldValue(YardField.STKBLK40S_EXTEND_ASCENDING);
            YardSection section = (YardSection) HibernateApi.getInstance().downcast(myStack.getAbnParentBin(), YardSection.class);

            StackBlock stackBlock = myStack.getOwningBlock();
            YardBlockTypeEnum blockType = (YardBlockTypeEnum) stackBlock.getFieldValue(YardField.AYBLK_BLOCK_TYPE);
            // Straddle and transfer-zone straddle blocks pair by neighbouring column; all other
            // block types use the section's paired row.
            Boolean isstraddleBlock = (YardBlockTypeEnum.STRADDLE.equals(blockType) || YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE.equals(blockType) );

            if (section != null) {
                if (isstraddleBlock){
                   // For a straddle stack at column 7, the result is 8 when extend-ascending is
                   // true and 6 when it is false or unset.
                   return extendAscending != null && extendAscending ? myStack.getAstColIndex()+1 :myStack.getAstColIndex()-1;
                }
                else {
                    return section.getAsnRowPairedInto();
                }

            }
        } else if (AbstractBin.isBinInstanceOf(bin, YardSection.class)) {
            YardSection section = (YardSection) HibernateApi.getInstance().downcast(bin, YardSection.class);

            // For a section bin, the paired row is read straight from the section.
            return section == null ? null : section.getAsnRowPairedInto();
        }

        return null;
    }

    @Nullable
    public static Long getPairedSectionRowIndex(EquipType inEquipType, Serializable inBinGkey, int inBayIndex) {
        // A null equipment type gives null, as does a 20-foot basic length, which never overhangs.
        if (inEquipType == null) {
            return null;
        }

        Long pairedSectionRowIndex = null;
        if (isContainerOverhangs(inEquipType.getEqtypBasicLength())) {
            pairedSectionRowIndex = getPairedSection(inBinGkey);
            // A 45-foot unit reaches one bay past the paired one, so the index moves one more step
            // away from the unit's own bay.
            if (pairedSectionRowIndex != null && isContainerOverhangsInto3rdBay(inEquipType.getEqtypNominalLength())) {
                // For example, with bay 4 a paired index of 5 becomes 6, and a paired index of 3
                // becomes 2; a paired index equal to the bay is left unchanged.
                if (pairedSectionRowIndex > inBayIndex) {
                    Long pairedIndexCopy = pairedSectionRowIndex;
                    pairedSectionRowIndex  = pairedSectionRowIndex + 1;
                } else if (pairedSectionRowIndex < inBayIndex) {
                    Long pairedIndexCopy = pairedSectionRowIndex;
                    pairedSectionRowIndex  = pairedSectionRowIndex - 1;
                }
            }
        }
        return pairedSectionRowIndex;
    }

    /**
     * Assigns rectangular polygons to the hierarchy of Yard Bins of the specified yard and sets the yard model's geodetic anchor.
     * <p>
     *
     * @param inYardId
     * @param inAnchorLatitude
     * @param inAnchorLongitude
     * @param inAnchorOrientation
     * @return TRUE if successful
     */
    private static boolean createYardModel(@NotNull String inYardId, double inAnchorLatitude, double inAnchorLongitude, double inAnchorOrientation) {

        // we are currently hardwiring the context to stowage containers...
        final BinContext stowageContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true,
                "STOWAGE_CONTAINERS", true);

        // The yard is looked up in the facility of the current thread's context, so that context
        // must be set first.
        final Facility facility = ContextHelper.getThreadFacility();

        Yard yard = Yard.findYard(inYardId, facility);
        // A missing yard or a yard without a bin model logs an error and returns false before
        // anything is saved.
        if (yard == null) {
            LOGGER.error(String.format("Yard '%s' not found", inYardId));
            return false;
        }
        AbstractBin yardBinModel = yard.getYrdBinModel();
        if (yardBinModel == null) {
            LOGGER.error(String.format("Yard Bin Model'%s' not found", inYardId));
            return false;
        }

        long modelLeft = 0;
        final long modelBottom = 0;
        long blockIndex = 0;

        try {
            // The top-level bins owned under the stowage context are the blocks; a null list skips
            // layout, and the model still gets its outline and anchor.
            List<AbstractBin> ownedBlocks = yardBinModel.findOwnedBins(stowageContext);
            if (ownedBlocks != null) {
                // sort blocks by abnName
                Collections.sort(ownedBlocks, new BinNameComparator());

                // The starting index is 0, so the count returned is the number of blocks laid out.
                blockIndex = createBlocks(MAX_BLOCK_HEIGHT_IN_CMS, CONTAINER_LENGTH_IN_CMS, CONTAINER_WIDTH_IN_CMS, modelLeft, modelBottom, MAX_BLOCK_HEIGHT_IN_CMS, blockIndex, ownedBlocks, stowageContext);
            }

            // finally set the Bin model's polygon (for "stowage containers")
            long modelTop = modelBottom + (blockIndex * MAX_BLOCK_HEIGHT_IN_CMS);
            String yardPolygon = getWKTPolygonStringFromRectBounds(modelLeft, modelTop, MAX_BLOCK_HEIGHT_IN_CMS, modelBottom);
            setPolygonFromWKTString(yardPolygon, yardBinModel);

            // The geodetic anchor is stored on the model so the local centimetre geometry can be
            // placed on the earth.
            yardBinModel.updateGeodeticAnchorLatitude(inAnchorLatitude);
            yardBinModel.updateGeodeticAnchorLongitude(inAnchorLongitude);
            yardBinModel.updateGeodeticAnchorOrientation(inAnchorOrientation);
            HibernateApi.getInstance().save(yardBinModel);
            logBin(yardBinModel, yardPolygon);

        } catch (ParseException e) {
            LOGGER.error(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Lays out each block in turn and returns the running block index after the last one.
     */
    private static long createBlocks(long inMaxBlockHeightCm, long inOneCntrLengthCm, long inOneCntrWidthCm, long inModelLeft, long inModelBottom, long inModelRight, long inBlockIndex, @NotNull List<AbstractBin> inOwnedBlocks, @NotNull BinContext inStowageContext) throws ParseException {
        for (Iterator blockIter = inOwnedBlocks.iterator(); blockIter.hasNext(); ) {
            AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast((AbstractBin) blockIter.next(), AbstractYardBlock.class);

            // The index is raised before the bounds are computed, so block n spans (n-1) to n
            // bands; the second block spans 40000 to 80000 cm.
            inBlockIndex++;

            // set block's polygon (for "stowage containers")
            long blockBottom = inModelBottom + ((inBlockIndex - 1) * inMaxBlockHeightCm);
            long blockTop = blockBottom + inMaxBlockHeightCm;
            String blockPolygon = getWKTPolygonStringFromRectBounds(inModelLeft, blockTop, inModelRight, blockBottom);
            setPolygonFromWKTString(blockPolygon, block);
            HibernateApi.getInstance().save(block);
            logBin(block, blockPolygon);

            // Only stack blocks have their sections laid out; other block types get only the
            // outline polygon.
            if (block instanceof StackBlock) {
                StackBlock stackBlock = (StackBlock) HibernateApi.getInstance().downcast(block, StackBlock.class);
                List<AbstractBin> ownedBins = stackBlock.findOwnedBins(inStowageContext);
                if (ownedBins != null) {
                    // sort sections by abnName
                    Collections.sort(ownedBins, new BinNameComparator());
                    long sectionIndex = 0;
                    // Sections start at the block's bottom-left corner, and their index starts
                    // again at 0 for each block.
                    createSections(inOneCntrLengthCm, inOneCntrWidthCm, inModelLeft, blockBottom, sectionIndex, ownedBins, inStowageContext);
                }
            }
        }

        return inBlockIndex;
    }


    private static void createSections(long inOneCntrLengthCm, long inOneCntrWidthCm, long inBlockLeft, long inBlockBottom, long inSectionIndex, @NotNull List<AbstractBin> inOwnedBins, @NotNull BinContext inStowageContext) throws ParseException {
        for (Iterator iterator = inOwnedBins.iterator(); iterator.hasNext(); ) {
            AbstractBin inOwnedBin = (AbstractBin) iterator.next();
            YardSection section = (YardSection) HibernateApi.getInstance().downcast(inOwnedBin, YardSection.class);

            // The index rises even when a section's stack list is null, so that section's band is
            // skipped and left empty.
            inSectionIndex++;

            // find the stacks so we can determine how wide the section is
            List<AbstractBin> ownedStacks = section.findOwnedBins(inStowageContext);
            if (ownedStacks != null) {
                Collections.sort(ownedStacks, new BinNameComparator());
                // set the section's polygon for "stowage containers" option
                long sectionBottom = inBlockBottom + ((inSectionIndex - 1) * inOneCntrLengthCm);
                long sectionTop = sectionBottom + inOneCntrLengthCm;
                // A section with 10 stacks reaches 2440 cm to the right of the block's left edge.
                long sectionRight = inBlockLeft + (inOneCntrWidthCm * ownedStacks.size());
                String sectionPolygon = getWKTPolygonStringFromRectBounds(inBlockLeft, sectionTop, sectionRight, sectionBottom);
                setPolygonFromWKTString(sectionPolygon, section);
                HibernateApi.getInstance().save(section);
                logBin(section, sectionPolygon);

                long stackIndex = 0;
                // Stacks share the section's vertical bounds and are placed left to right from the
                // block's left edge.
                createStack(inOneCntrWidthCm, inBlockLeft, sectionBottom, sectionTop, stackIndex, ownedStacks);
            }
        }
    }

    private static void createStack(long inOneCntrWidthCm, long inSectionLeft, long inSectionBottom, long inSectionTop, long inStackIndex, @NotNull List<AbstractBin> inOwnedStacks) throws ParseException {
        for (Iterator stackIter = inOwnedStacks.iterator(); stackIter.hasNext(); ) {
            YardStack stack = (YardStack) HibernateApi.getInstance().downcast((AbstractBin) stackIter.next(), YardStack.class);
            inStackIndex++;
            // The third stack, for example, spans 488 to 732 cm from the section's left edge.
            long stackLeft = inSectionLeft + ((inStackIndex - 1) * inOneCntrWidthCm);
            long stackRight = stackLeft + inOneCntrWidthCm;
            String stackPolygon = getWKTPolygonStringFromRectBounds(stackLeft, inSectionTop, stackRight, inSectionBottom);
            setPolygonFromWKTString(stackPolygon, stack);
            HibernateApi.getInstance().save(stack);
            logBin(stack, stackPolygon);
        }
    }

    private static void logBin(@NotNull AbstractBin inBin, @NotNull String inBinPolygon) {
        // All the work runs only at debug level; a bin with no centroid is logged as 0 latitude,
        // longitude and altitude.
        if (LOGGER.isDebugEnabled()) {
            BinType binType = inBin.getAbnBinType();
            GeoPoint centroid = inBin.getGeoPoint();
            Double latitude = centroid != null ? centroid.getLatitude() : 0d;
            Double longitude = centroid != null ? centroid.getLongitude() : 0d;
            Double altitudeMeters = centroid != null ? centroid.getAltitudeMeters() : 0d;
            LOGGER.debug(String.format("BIN '%s' '%s' @ lat='%s', long='%s', altMts='%s', '%s'", binType.getBtpId(), inBin.getAbnName(),
                    latitude, longitude, altitudeMeters, inBinPolygon));
        }
    }

    /**
     * Arguments come in the order left, top, right, bottom; the ring goes bottom-left,
     * bottom-right, top-right, top-left and then repeats the first point, because a WKT ring must
     * close. For example, (0, 610, 244, 0) gives POLYGON((0 0,244 0,244 610,0 610,0 0)).
     */
    private static String getWKTPolygonStringFromRectBounds(long inLeft, long inTop, long inRight, long inBottom) {
        return "POLYGON((" + inLeft + " " + inBottom + "," + inRight + " " + inBottom + "," + inRight + " " + inTop + "," + inLeft + " " + inTop + "," + inLeft + " " + inBottom + "))";
    }

    private static void setPolygonFromWKTString(@NotNull String inWKTString, @NotNull AbstractBin inBin) throws ParseException {
        // The parsed geometry is only set on the bin here; each caller saves the bin afterwards.
        Geometry binPolygon = new WKTReader().read(inWKTString);
        inBin.updateBinPolygon(binPolygon);
    }

    /**
     * A raw Comparator that orders bins by name with String.compareTo, so the order is
     * lexicographic and names such as B10 sort before B2.
     */
    public static class BinNameComparator implements Comparator {
        @Override
        public int compare(Object inO1, Object inO2) {
            final AbstractBin abn1 = (AbstractBin) inO1;
            final AbstractBin abn2 = (AbstractBin) inO2;
            return abn1.getAbnName().compareTo(abn2.getAbnName());
        }
    }


    /**
     * Declared last, but as a static field it is set when the class loads, before any method can
     * log.
     */
    private static final Logger LOGGER = Logger.getLogger(YardBinUtils.class);
}
