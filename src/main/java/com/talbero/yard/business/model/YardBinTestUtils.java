package com.talbero.yard.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.Position;
import com.talbero.yard.YardField;
import com.talbero.yard.util.YardBinUtils.BinNameComparator;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * YardBinTestUtils
 * <p>
 * This class contains method(s) to help set up test Yard bin models, geometries and units for tests.
 *
 */
public class YardBinTestUtils {

    private static final Logger LOGGER = Logger.getLogger(YardBinTestUtils.class);

    private YardBinTestUtils() {
    }

    /**
     * setupFakeBinPolygons
     * <p>
     * This method will set up Yard Model and Bin polygons in a plain vanilla way, for test data, irrespective of
     * use cases.  Owned bins are sorted by name and tiled starting at the lower left: each block is 400m x 400m
     * and the blocks follow each other upward along Y, sections are 6.1m high and follow each other upward within
     * their block, and stacks are 2.44m wide and follow each other along X within their section.  Each block finally
     * gets the bounding box of its sections.
     * <p>
     * The geodetic anchor of the yard bin model and two map reference points are set as well.
     *
     * @param inContext   some context
     * @param inCollector some message collector
     * @param inYardId    the Yard Id
     */
    public static void setupFakeBinPolygons(UserContext inContext, MessageCollector inCollector, String inYardId) {
        BinContext stowageContext = BinContext.findOrCreateBinContext("STOWAGE_CONTAINERS", true,
                                                                      "STOWAGE_CONTAINERS", true);

        Facility facility = ContextHelper.getThreadFacility();
        Yard yrd = Yard.findYard(inYardId, facility);
        AbstractBin yardBinModel = yrd.getYrdBinModel();
        Serializable yrdBinModelGkey = yardBinModel.getAbnGkey();

        try {
            long MODEL_WIDTH_CM = 40000; // cm
            long MODEL_HEIGHT_CM = 40000; // cm
            long MODEL_BLOCK_WIDTH_CM = MODEL_WIDTH_CM;
            long MODEL_BLOCK_HEIGHT_CM = MODEL_HEIGHT_CM;

            // get the size of a container
            long CNTR_X_SIZE_CM = 244; // cm
            long CNTR_Y_SIZE_CM = 610; // cm

            long blockNum = 0;
            // xMax is never changed after this, so the model box is always one block width (40000
            // cm) wide; only yMax is recomputed once the block count is known.
            long xMin = 0, yMin = 0, xMax = xMin + MODEL_WIDTH_CM, yMax = yMin + MODEL_HEIGHT_CM;

            List<AbstractBin> blocks = yardBinModel.findOwnedBins(stowageContext);

            // Required implicit sort
            Collections.sort(blocks, new BinNameComparator());

            if (blocks != null) {
                for (AbstractBin owb : blocks) {
                    // Hibernate cast
                    AbstractYardBlock block = (AbstractYardBlock) HibernateApi.getInstance().downcast(owb, AbstractYardBlock.class);

                    // Assign a block to a position in the model
                    blockNum++;
                    long xBlockMin = xMin;
                    // Blocks stack upward along Y, one full block height each: the third block
                    // starts at y = 2 * 40000 = 80000 cm and ends at 120000 cm.
                    long yBlockMin = yMin + ((blockNum - 1) * (MODEL_BLOCK_HEIGHT_CM));
                    long yBlockMax = yBlockMin + MODEL_BLOCK_HEIGHT_CM;
                    long xBlockMax = xMin + MODEL_BLOCK_WIDTH_CM;

                    // The helper takes the rectangle as (xMin, yMax, xMax, yMin), upper-left then
                    // lower-right, so the Y bounds are passed in swapped order.
                    String wktPolygon = getWKTPolygonStringFromRectBounds(xBlockMin, yBlockMax, xBlockMax, yBlockMin);

                    setPolygonFromWKTString(wktPolygon, block);
                    // The block is saved first with its full 400m square; the bounding box polygon
                    // set at the end of the loop replaces it once its sections are known.
                    HibernateApi.getInstance().save(block);

                    // Include block name plate position in composite block box
                    long xBoxMax = xBlockMin + 1000, yBoxMax = yBlockMin + 1000;

                    if (block instanceof StackBlock) {
                        StackBlock castBlock = (StackBlock) HibernateApi.getInstance().downcast(block, StackBlock.class);

                        List<AbstractBin> sections = castBlock.findOwnedBins(stowageContext);

                        // Required implicit sort
                        Collections.sort(sections, new BinNameComparator());

                        if (sections != null) {
                            long sectNum = 0;
                            for (AbstractBin sec : sections) {
                                // Hibernate cast
                                YardSection section = (YardSection) HibernateApi.getInstance().downcast(sec, YardSection.class);

                                // Assign a section to a position in the block
                                sectNum++;
                                long xSectMin = xBlockMin;
                                // Sections follow each other upward within their block, one
                                // container length (610 cm) each: section 3 spans yBlockMin + 1220
                                // to yBlockMin + 1830.
                                long ySectMin = yBlockMin + ((sectNum - 1) * (CNTR_Y_SIZE_CM));
                                long ySectMax = ySectMin + CNTR_Y_SIZE_CM;

                                // Get list of stacks
                                List<AbstractBin> stacks = section.findOwnedBins(stowageContext);

                                // Required implicit sort
                                Collections.sort(stacks, new BinNameComparator());

                                if (stacks != null) {
                                    // Section width grows with its stack count: 10 stacks give 10
                                    // * 244 = 2440 cm, so sections with more stacks reach further
                                    // along X.
                                    long xSectMax = xSectMin + (CNTR_X_SIZE_CM * stacks.size());

                                    // xBoxMax and yBoxMax start 1000 cm past the block's lower
                                    // left corner so the name plate area always lies inside the
                                    // box, even when a block has no sections or only small ones.
                                    if (xSectMax > xBoxMax) {
                                        xBoxMax = xSectMax;
                                    }

                                    if (ySectMax > yBoxMax) {
                                        yBoxMax = ySectMax;
                                    }

                                    // Assign a WKT polygon
                                    wktPolygon = getWKTPolygonStringFromRectBounds(xSectMin, ySectMax, xSectMax, ySectMin);

                                    setPolygonFromWKTString(wktPolygon, section);
                                    HibernateApi.getInstance().save(section);

                                    long stackNum = 0;
                                    for (AbstractBin st : stacks) {
                                        // Hibernate cast
                                        YardStack stack = (YardStack) HibernateApi.getInstance().downcast(st, YardStack.class);
                                        stackNum++;
                                        // Stacks sit side by side along X within their section,
                                        // one container width each: stack 4 spans xSectMin + 732
                                        // to xSectMin + 976, sharing the section's Y range.
                                        long xStackMin = xSectMin + ((stackNum - 1) * (CNTR_X_SIZE_CM));
                                        long xStackMax = xStackMin + CNTR_X_SIZE_CM;
                                        wktPolygon = getWKTPolygonStringFromRectBounds(xStackMin, ySectMax, xStackMax, ySectMin);

                                        setPolygonFromWKTString(wktPolygon, stack);
                                        HibernateApi.getInstance().save(stack);
                                    }
                                }
                            }
                        }
                    }

                    // Now we have the composite block bbox
                    String wktBoxPolygon = getWKTPolygonStringFromRectBounds(xBlockMin, yBoxMax, xBoxMax, yBlockMin);

                    // The block polygon is overwritten with the box around its sections and name
                    // plate, but it is not saved again here.
                    setPolygonFromWKTString(wktBoxPolygon, block);
                }
            }

            // Now we have the yard model bbox
            yMax = yMin + (blockNum * MODEL_BLOCK_WIDTH_CM);
            // Model height is blockNum * 40000 cm; with no owned blocks this gives a zero-height
            // rectangle at the origin.
            String wktOutboundMapAreaPoly = getWKTPolygonStringFromRectBounds(xMin, yMax, xMax, yMin);

            setPolygonFromWKTString(wktOutboundMapAreaPoly, yardBinModel);

            // Geodetic anchor of the yard model
            double modelAnchorLat = 37.80199;
            double modelAnchorLon = -122.27216;
            double modelAnchorOrient = 0.0;

            //set anchor values and save
            yardBinModel.updateGeodeticAnchorLatitude(modelAnchorLat);
            yardBinModel.updateGeodeticAnchorLongitude(modelAnchorLon);
            yardBinModel.updateGeodeticAnchorOrientation(modelAnchorOrient);

            HibernateApi.getInstance().save(yardBinModel);

            //Map the full model map:

            YardMapReferencePoint yardMapReferencePointLL = new YardMapReferencePoint();
            // The two reference points tie map X/Y coordinates to longitude and latitude at
            // opposite corners, one with map Y of zero and one with map X of zero, so the map can
            // be placed by its two corners.
            setRefPointFields(yardMapReferencePointLL, yrdBinModelGkey, 74642, 0, -122.264049, 37.801544);
            HibernateApi.getInstance().save(yardMapReferencePointLL);

            YardMapReferencePoint yardMapReferencePointUR = new YardMapReferencePoint();
            setRefPointFields(yardMapReferencePointUR, yrdBinModelGkey, 0, 72819, -122.272214, 37.808775);
            HibernateApi.getInstance().save(yardMapReferencePointUR);

        } catch (ParseException pe) {
            // log the message
            LOGGER.error(pe.getMessage());
        }
    }

    /**
     * setRefPointFields
     * Helper method to set up reference point in yard bin model.
     * @param inYardMapReferencePoint the reference point
     * @param inYrdModelGkey yard model gkey
     * @param inXCoord Xmap coord
     * @param inYCoord Ymap coord
     * @param inLon longitude
     * @param inLat latitude
     */
    public static void setRefPointFields(YardMapReferencePoint inYardMapReferencePoint, Serializable inYrdModelGkey,
                                         double inXCoord, double inYCoord, double inLon, double inLat) {
        // Map X/Y take the map coordinates, while spatial X takes longitude and spatial Y takes
        // latitude, in that order.
        inYardMapReferencePoint.setFieldValue(YardField.YMRP_MAP_X_COORD, inXCoord);
        inYardMapReferencePoint.setFieldValue(YardField.YMRP_MAP_Y_COORD, inYCoord);
        inYardMapReferencePoint.setFieldValue(YardField.YMRP_SPATIAL_X_COORD, inLon);
        inYardMapReferencePoint.setFieldValue(YardField.YMRP_SPATIAL_Y_COORD, inLat);
        // The reference point is tied to the bin model by its gkey, not by the object itself.
        inYardMapReferencePoint.setFieldValue(YardField.YMRP_BIN_MODEL, inYrdModelGkey);
    }

    /**
     * getTestYardPolygon
     * <p>
     * Get a rectangular test polygon for the given yard id.  Unknown yard ids get a default polygon.
     *
     * @param inYardId    Yard Id
     * @return Polygon polygon
     */
    public static Polygon getTestYardPolygon(String inYardId) {
        Coordinate[] coordArray;

        // Each ring repeats its first coordinate at the end, as a closed LinearRing requires;
        // removing the fifth point makes createLinearRing fail.
        if ("AGW".equals(inYardId)) {
            coordArray = new Coordinate[5];

            coordArray[0] = new Coordinate(10, 22000003);
            coordArray[1] = new Coordinate(1000, 22000003);
            coordArray[2] = new Coordinate(1000, 22001003);
            coordArray[3] = new Coordinate(10, 22001003);
            coordArray[4] = new Coordinate(10, 22000003);

        } else if ("MAIN".equals(inYardId)) {
            coordArray = new Coordinate[5];
            coordArray[0] = new Coordinate(489, 806097);

            coordArray[1] = new Coordinate(731, 806097);
            coordArray[2] = new Coordinate(731, 812191);
            coordArray[3] = new Coordinate(489, 812191);

            coordArray[4] = new Coordinate(489, 806097);
        } else if ("SI".equals(inYardId)) {
            coordArray = new Coordinate[5];
            coordArray[0] = new Coordinate(395000, 244000);

            coordArray[1] = new Coordinate(443000, 244000);
            coordArray[2] = new Coordinate(443000, 248800);
            coordArray[3] = new Coordinate(395000, 248800);

            coordArray[4] = new Coordinate(395000, 244000);
        } else {
            coordArray = new Coordinate[5];

            coordArray[0] = new Coordinate(24, 480620);

            coordArray[1] = new Coordinate(200, 480620);
            coordArray[2] = new Coordinate(200, 480640);
            coordArray[3] = new Coordinate(24, 480640);

            coordArray[4] = new Coordinate(24, 480620);
        }

        // The polygon has no holes, so the second argument to createPolygon is null.
        LinearRing ring = new GeometryFactory().createLinearRing(coordArray);

        return new GeometryFactory().createPolygon(ring, null);
    }

    /**
     * getTestYardPoint
     * <p>
     * Get a test point for the given yard id.  Unknown yard ids get a default point.
     *
     * @param inYardId    Yard id
     * @return Point point
     */
    public static Point getTestYardPoint(String inYardId) {
        // Every yard id, known or not, currently gets null back.
        Coordinate coord = null;
        return null;
    }

    /**
     * Writes the bytes to the named file in the working directory, so a mismatching file can be inspected.
     */
    public static void writeFile(byte[] inBytes, String inFileName) {
        File file = new File(inFileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(inBytes);
        } catch (FileNotFoundException e) {
            LOGGER.error("cannot open " + file.getAbsolutePath() + ": " + e.getMessage());
        } catch (IOException e) {
            LOGGER.error("cannot write " + file.getAbsolutePath() + ": " + e.getMessage());
        }
    }

    private static String getWKTPolygonStringFromRectBounds(long inLeft, long inTop, long inRight, long inBottom) {
        return "POLYGON((" + inLeft + " " + inBottom + "," + inRight + " " + inBottom + "," + inRight + " " + inTop + "," + inLeft + " " + inTop + "," + inLeft + " " + inBottom + "))";
    }

    private static void setPolygonFromWKTString(String inWKTString, AbstractBin inBin) throws ParseException {
        Geometry binPolygon = new WKTReader().read(inWKTString);
        inBin.updateBinPolygon(binPolygon);
    }
    /**
     * Creates a container unit in a yard slot, with its position anchored at inAnchor when given.
     * @return the ufv gkey.
     */
    public static Long setUpOneUfv(AbstractInventoryTestCase inTestCase, Yard inYard, Complex inComplex, String inEquipType,
                                   String inCntrId, String inYardSlot, Point inAnchor) {
        inTestCase.purgeUnitsByEqId(inCntrId);
        Unit unit = null;
        try {
            Container ctr = inTestCase.findOrCreateTestContainer(inCntrId, inEquipType);
            HibernateApi.getInstance().flush();
            unit = inTestCase.createYardUnit(ctr, inYard, inYardSlot, CarrierVisit.getGenericTruckVisit(inComplex),
                                             CarrierVisit.getGenericTruckVisit(inComplex));
        } catch (BizViolation inBizViolation) {
            LOGGER.error("setUpOneUfv: Could not create unit: " + inBizViolation);
        }
        AbstractInventoryTestCase.assertNotNull("setUpOneUfv(): unit == null", unit);
        UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
        if (inAnchor != null) {
            ufv.getUfvLastKnownPosition().setPosAnchor(inAnchor);
        }
        return ufv.getUfvGkey();
    }
}
