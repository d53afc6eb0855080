package com.talbero.yard.portal;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.atoms.BinNameTypeEnum;
import com.talbero.spatial.business.model.HibernatingObjRef;
import com.talbero.spatial.util.GeoPoint;
import com.talbero.xpscache.util.RefIDPosition;
import com.talbero.yard.portal.yardbinstore.request.IYardBinStoreRequest;
import com.talbero.yard.portal.yardbinstore.response.YardStore;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Yard Business Facade
 *
 */
public interface IYardBizFacade {

    /**
     * Spring-style bean name under which the implementation of this facade is registered and
     * looked up; callers resolve the facade by this string, so renaming it breaks every lookup
     * that uses the literal.
     */
    public static final String BEAN_ID = "yardBizFacade";

    /**
     * Given a bin name find the associated polygon
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinName
     * @param inYardGkeyParam
     * @return
     */
    public ValueHolder getPolygonForBin(UserContext inUserContext, MessageCollector inMessageCollector, String inBinName, Serializable inYardGkeyParam);

    /**
     * Retrieve LogicalBlock from given gkey.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inLogicalBlockGkeyParam
     * @return
     */
    public ValueHolder getLogicalBlockFromGkey(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inLogicalBlockGkeyParam);

    //----------------------------------------------------------------
    // Yard data retrieval methods
    //----------------------------------------------------------------

    /**
     * Retrieve list of LogicalBlocks for yard
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inMetafieldIdList
     * @return
     */
    public List<ValueHolder> getLogicalBlocksForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam, MetafieldIdList inMetafieldIdList);

    /**
     * Generate file based on user provided Yard settings.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     */
    public void getLogicalBlocksFromSettingsFile(@NotNull UserContext inContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardGkeyParam)
            throws UnsupportedEncodingException;

    /**
     * Rebuilds or creates the berth model for every yard under the complex identified by the gkey,
     * using the supplied file content as the source data; the byte array is required and is not
     * allowed to be null.
     */
    public void updateOrCreateBerthModelForComplex(@NotNull UserContext inContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inComplexGkeyParam,
                                                   @NotNull byte[] inFileContentParam);

    /**
     * Same as the complex-wide variant but limited to a single yard bin model; the file content
     * must be supplied and the gkey must identify a yard bin model, not a yard or complex.
     */
    public void updateOrCreateBerthModelForOneYardBinModel(@NotNull UserContext inContext, @NotNull MessageCollector inMessageCollector,
                                                           @NotNull Serializable inYardBinModelGkeyParam, @NotNull byte[] inFileContentParam);

    /**
     * Variant that takes a code extension name instead of raw file bytes; both the complex and the
     * yard bin model are updated from what that extension produces.
     */
    public void updateOrCreateBerthModelForComplexAndYardBinModel(@NotNull UserContext inContext, @NotNull MessageCollector inMessageCollector,
                                                                  @NotNull String inCodeExtension);

    /**
     * Retrieve name of YardModel associated with given yard key.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public String getYardModelName(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * Retrieve name of the only(?) YardModel associated with any of the yards owned by the given complex.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    public String getYardModelName(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Retrieve list of StackBlocks for yard associated with the current operator context.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    public QueryResult getYardBlocksForYard(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Retrieve list of StackBlocks for given yard.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public QueryResult getYardBlocksForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * Retrieve list of LogicalBlocks for given yard.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public QueryResult getNonStackBlocksForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);


    /**
     * Retrieve list of TrackPlans for given yard.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public QueryResult getTrackPlansForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * Retrieve list of TrackPlans for yard associated with operator's current context.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    public QueryResult getTrackPlansForYard(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Retrieve list of Berths for given yard.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public QueryResult getBerthsForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * Retrieve list of Berths for yard associated with operator's current context.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    public QueryResult getBerthsForYard(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Find the highest tier index for a stack block
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkey
     * @return
     */
    public Long getMaxTierForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkey);

    /**
     * Retrieve StackBlock from given name.  If not found, throws BizFailure exception
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @return
     */
    public ValueHolder getStackBlockFromName(UserContext inUserContext, MessageCollector inMessageCollector, String inStackBlockGkeyParam);

    /**
     * Retrieve StackBlock from given gkey. If not found, logs an error in MessageCollector.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @return
     */
    public ValueHolder getStackBlockFromGkey(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkeyParam);

    /**
     * Retrieve YardSection from given gkey. If not found, logs an error in MessageCollector.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @return
     */
    public ValueHolder getYardSectionFromSectionGKey(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam);

    /**
     * Retrieve YardSection from given blockGkey and rowIndex. If not found, logs an error in MessageCollector.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inLogicalBlockGkeyParam
     * @param inRowIndex
     * @return
     */
    public ValueHolder getYardSectionFromBlockAndRow(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inLogicalBlockGkeyParam, Long inRowIndex);

    /**
     * Retrieve YardStack from given gkey.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardStackGkeyParam
     * @return
     */
    public ValueHolder getYardStackFromGkey(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardStackGkeyParam);

    /**
     * Retrieve YardStack from given section gkey and column index.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @param inColumnIndex
     * @return
     */
    public ValueHolder getYardStackFromSectionAndColumn(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam, Long inColumnIndex);

    /**
     * Retrieve YardStack from given block gkey, row index and column index.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @param inRowIndex
     * @param inColumnIndex
     * @param inMetafieldIdList
     * @return
     */
    public ValueHolder getYardStackFromRowColumnIndex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkeyParam, Long inRowIndex,
                                                      Long inColumnIndex, MetafieldIdList inMetafieldIdList);

    /**
     * Retrieve list of YardSections for given LogicalBlock.  Ordered by row index.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inLogicalBlockGkeyParam
     * @return
     */
    public QueryResult getYardSectionsForYardBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inLogicalBlockGkeyParam);

    /**
     * Retrieve list of YardSections for given LogicalBlock.  Ordered by row index.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inLogicalBlockGkeyParam
     * @param inMetafieldIdList
     * @return
     */
    public QueryResult getYardSectionsForYardBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inLogicalBlockGkeyParam, MetafieldIdList inMetafieldIdList);

    /**
     * Retrieve minimum row index for given StackBlock.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @return
     */
    public Long getStackBlockMinRowIndex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkeyParam);

    /**
     * Retrieve maximum row index for given StackBlock.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @return
     */
    public Long getStackBlockMaxRowIndex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkeyParam);

    /**
     * Retrieve minimum column index for given StackBlock
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @return
     */
    public Long getStackBlockMinColumnIndex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkeyParam);

    /**
     * Retrieve maximum column index for given StackBlock.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkeyParam
     * @return
     */
    public Long getStackBlockMaxColumnIndex(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inStackBlockGkeyParam);

    /**
     * Lookup list of Stacks for given Section.  List is ordered by column index.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @return
     */
    public QueryResult getYardStacksForYardSection(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam);

    /**
     * Retrieve name for YardSection based on requested BinName type
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @param inBinNameType
     * @return
     */
    public String getYardSectionRowName(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam, BinNameTypeEnum inBinNameType);

    /**
     * Retrieve name for YardSection first column
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @return
     */
    public Long getYardSectionFirstColumn(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam);

    /**
     * Retrieve name for YardSection last column
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @return
     */
    public Long getYardSectionLastColumn(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam);

    /**
     * Retrieve YardSection first tier
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @return
     */
    public Long getYardSectionFirstTier(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam);

    /**
     * Retrieve YardSection last tier
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @return
     */
    public Long getYardSectionLastTier(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam);

    /**
     * Retrieve requested format for column index
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @param inBinNameType
     * @return
     */
    public String getYardStackColumnName(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam, BinNameTypeEnum inBinNameType);

    /**
     * Retrieve requested format for tier index
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardSectionGkeyParam
     * @param inTierIndex
     * @return
     */
    public String getYardStackTierName(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardSectionGkeyParam, Long inTierIndex);

    /**
     * Retrieve list of YardBins whose polygons intersect given polygon.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inFieldList
     * @param inPolygon
     * @return
     */
    public QueryResult getYardBinsIntersectingPolygon(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam, MetafieldIdList inFieldList,
                                                      Geometry inPolygon);

    /**
     * Retrieve list of YardBins which intersect given circle.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inX
     * @param inY
     * @param inRadiusInCm
     * @return
     */
    public QueryResult getYardBinsIntersectingXYCircle(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam, Double inX, Double inY, Double inRadiusInCm);

    /**
     * Retrieve list of YardBins which intersect given circle.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inMetafieldIdList
     * @param inLatitude
     * @param inLongitude
     * @param inRadiusInCm
     * @return
     */
    public QueryResult getYardBinsIntersectingLatLongCircle(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                                            MetafieldIdList inMetafieldIdList, Double inLatitude, Double inLongitude, Double inRadiusInCm);

    /**
     * Retrieve list of YardBins which intersect given circle.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inMetafieldIdList
     * @param inLatitude
     * @param inLongitude
     * @param inRadiusInCm
     * @param minXtranslateInCm
     * @param minYtranslateInCm
     * @return
     */
    public QueryResult getYardBinsIntersectingLatLongCircle(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                                            MetafieldIdList inMetafieldIdList, Double inLatitude, Double inLongitude, Double inRadiusInCm,
                                                            Double minXtranslateInCm, Double minYtranslateInCm);

    /**
     * Retrieve the yard transform information given a transform/tran name and yard model name
     *
     * @param inYardBinModelGkey
     * @param inOriginId
     * @return
     */
    public ValueHolder getYardOriginTransform(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey, String inOriginId, MetafieldIdList inMetafieldIdList);

    /**
     * Get the affine transformations defining the shift in axes from a local cartesian coordinate system, to the yard bin coordinate space
     * (axes transform along each axis). Included shifts for both lower bottom left (if there is one), and top bottom left. The LBBL top
     * transformation also includes rotation (about its base center).
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inOriginId
     * @return
     */
    public Map<String, AffineTransformation> getXYShiftAffineTransformation(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                            Serializable inYardBinModelGkey, String inOriginId);

    /**
     * Get the yard map reference points for the specified yard bin model gkey.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @return
     */
    public Map<String, Point> getMapReferencePointsXYAndLongLatPoints(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                      Serializable inYardBinModelGkey);

    /**
     * Converts a longitude/latitude pair into an XY point in centimetres in the coordinate space
     * of the given yard bin model. Note the argument order is longitude first, then latitude,
     * unlike the circle queries above, which take latitude first.
     */
    public Point getXYInCmPtFromLonLat(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey, Double inLongitude, Double inLatitude);

    /**
     * Inverse of the lon/lat to XY conversion: takes an XY point in centimetres for the given yard
     * bin model and returns a point whose coordinates are longitude and latitude.
     */
    public Point getLonLatFromXYPointInCm(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey, Point inPointInXYCm);

    /**
     * Find Descendant Bin from an intersected WiSGkey and PPos
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inIntersectedWisGkey
     * @param inPPos
     * @return
     */
    public Map<String, Serializable> findDescendantBinFromPPos(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull
    Serializable inIntersectedWisGkey, @Nullable String inPPos);

    /**
     * Get Internal Yard Position Name from a RefID2 string. If a valid Internal YardPosition Name cannot be obtained, a null value would be returned.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inRefIDPosition
     * @return
     */
    public @Nullable
    String getFormattedInternalYardPositionFromRefID(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull
    RefIDPosition inRefIDPosition);

    /**
     * Convert Lat/Lon to map coordinates
     *
     * @param inMessageCollector
     * @param inUserContext
     * @param inYardBinModelGkey
     * @param inLongitude
     * @param inLatitude
     * @return
     */
    public @Nullable
    Point getXYPointFromGeoPoint(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey, Double inLongitude, Double inLatitude);

    /**
     * Convert a map position from XY Coordinates to Lat/Lon GeoPoint
     *
     * @param inMessageCollector
     * @param inUserContext
     * @param inYardBinModelGkey
     * @param inPoint
     * @return
     */
    public @Nullable
    GeoPoint getGeoPointFromXYPoint(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardBinModelGkey, @Nullable Point inPoint);

    /**
     * Retrieve Anchor point info for YardModel.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardModelGkey
     * @return
     */
    public ValueHolder getYardModelLatLongAnchorInfo(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkey);

    /**
     * Finds Ufvs which intersect a polygon
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inFieldList
     * @param inPolygon
     * @return
     */
    public List<ValueHolder> getYardUfvsWithinPolygon(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam, MetafieldIdList inFieldList, Geometry inPolygon);

    /**
     * Finds Ufvs which intersect an XY Circle which is defined by using InXCoordinate , InYCoordinate, InRadiusInCm
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inFieldList
     * @param inXCoordinate
     * @param inYCoordinate
     * @param inRadiusInCm
     * @return
     */
    public List<ValueHolder> getYardUfvsWithinXYCircle(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                                       MetafieldIdList inFieldList, Double inXCoordinate, Double inYCoordinate, Double inRadiusInCm);

    /**
     * Finds Ufvs which intersect a Lat Long Circle
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     * @param inFieldList
     * @param inLatitude
     * @param inLongitude
     * @param inRadiusInCm
     * @return
     */
    public List<ValueHolder> getYardUfvsWithinLatLongCircle(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                                            MetafieldIdList inFieldList, Double inLatitude, Double inLongitude, Double inRadiusInCm);

    /**
     * Looks up a bin by name within the yard and returns only the requested fields; despite the
     * method name, the lookup key is the bin name, not a gkey.
     */
    public ValueHolder getBinValuesFromGkey(UserContext inUserContext, MessageCollector inMessageCollector, String inBinName, MetafieldIdList inFieldList, Serializable inYardGkeyParam);

    //----------------------------------------------------------------
    // Yard settings methods
    //----------------------------------------------------------------

    /**
     * Create / update a `bin of type Stack'.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inBinGkey
     * @param inFieldChanges
     * @param inFirstColXPos
     * @param inFirstRowYPos
     * @return
     */
    public Serializable createOrUpdateStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
                                                 Serializable inYardBinModelGkey, Serializable inBinGkey, FieldChanges inFieldChanges,
                                                 Double inFirstColXPos, Double inFirstRowYPos);

    /**
     * Create / update sections associated with a `bin of type StackBlock'.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkey
     * @param inFieldChanges
     */
    public void createOrUpdateYardSectionsForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
                                                        Serializable inStackBlockGkey, FieldChanges inFieldChanges);

    /**
     * Regenerate children geometries for a `bin of type yardBlock'.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inStackBlockGkey
     */
    public void regenerateGeometriesForStackBlock(UserContext inUserContext, MessageCollector inMessageCollector,
                                                  Serializable inStackBlockGkey);

    /**
     * Regenerate children geometries for a `bin of type trackPlan'.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inTrackPlanGkey
     */
    public void regenerateDisplayGeometriesForTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector,
                                                        @NotNull Serializable inTrackPlanGkey);

    /**
     * Brings the slot names held on UFVs and WIs in line with the bins of the given yard bin
     * model; run after bins have been renamed or regenerated so stored positions keep matching bin
     * names.
     */
    public void synchBinsOnUFVsAndWisWithSlotNames(UserContext inUserContext, MessageCollector inMessageCollector,
                                                   Serializable inYardBinModelGkey);

    /**
     * Create or update a bin of type YardVertex
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinModelGkey
     * @param inVertexId
     * @param inChanges
     * @param inConnectionPtParams
     */
    public Long createOrUpdateYardVertex(UserContext inContext, MessageCollector inMessageCollector,
                                         Serializable inBinModelGkey, String inVertexId, FieldChanges inChanges, List<ValueObject> inConnectionPtParams);

    /**
     * Find yard vertices belonging to a bin.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinModelGkey
     * @param OwningBinName
     * @param inFieldList
     * @return
     */
    public QueryResult findAllVerticesFromOwningBin(UserContext inContext, MessageCollector inMessageCollector,
                                                    Serializable inBinModelGkey, String OwningBinName, MetafieldIdList inFieldList);


    /**
     * Returns the yard paths of the yard for the given origin id, grouped into lists keyed by a
     * string category for display in the UI.
     */
    public Map<String, List<ValueObject>> getSegregatedYardPathsForUi(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                      Serializable inYardGkeyParam, String inOriginIdParam, MetafieldIdList inMetafieldIdList);

    /**
     * Create or update a node path
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinModelGkey
     * @param inChanges
     * @param inLineStrings
     * @param inStartPoints
     * @param inEndPoints
     */
    public List<Serializable> processYardNodePath(UserContext inContext, MessageCollector inMessageCollector,
                                                  Serializable inBinModelGkey, FieldChanges inChanges, Serializable[] inBinPathGkeyParams, List<LineString> inLineStrings,
                                                  List<ValueObject> inStartPoints, List<ValueObject> inEndPoints, String warnings);

    /**
     * Applies the same field changes to every path whose gkey is listed; the gkeys are typed as
     * Long here, unlike the Serializable keys used elsewhere in this facade.
     */
    public void updateYardPath(UserContext inContext, MessageCollector inMessageCollector,
                               Long[] inBinPathGkeyParams, FieldChanges inChanges);

    /**
     * Generates and returns the compiled Yard file for the specified Yard through the BerthsFileProcessor. Returns the compiled data extracted
     * from the file returned by the BerthsFileProcessor, or null if the returned file is null.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @return
     */
    public byte[] generateCompiledYardFileForYardModel(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey);

    /**
     * Same as the overload without a listener, but reports progress to the given Observer while
     * the compiled yard file is generated.
     */
    public byte[] generateCompiledYardFileForYardModel(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey,
                                                       Observer inProgressListener);


    /**
     * Generates and returns the Berth file for the specified Yard through the BerthsFileProcessor.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public byte[] generateBerthsTextFileForYard(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * Deletes a yard model bin. Cascade deletes the children if true
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinGkey
     * @param inCascadeDelete
     */
    public void deleteYardBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey,
                              boolean inCascadeDelete);

    /**
     * Forcefully delete a yard bin. Any descendants will also be deleted.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param binGkey
     */
    public void forceDeleteYardBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable binGkey);

    /**
     * This will convert the one way yard path, with this Gkey, into a path which flows in both directions.
     * <b>NOTE</b> The existing yard path will actually be altered.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param yardBinPathGkey
     * @return the Gkey of the path which is now two way
     */
    public Long convertYardPathToTwoWayPath(UserContext inUserContext, MessageCollector inMessageCollector, Serializable yardBinPathGkey);

    /**
     * Update or create rail track.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inRailTrackGkey
     * @param inRailTrackFieldChangesParam
     * @return
     */
    public Serializable createOrUpdateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector,
                                                Serializable inRailTrackGkey,
                                                FieldChanges inRailTrackFieldChangesParam);

    /**
     * Create crane track.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inCraneTrackGkey
     * @param inCraneTrackFieldChangesParam
     * @return
     */
    public Serializable createCraneTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inCraneTrackGkey,
                                         FieldChanges inCraneTrackFieldChangesParam);

    /**
     * Update crane track.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inCraneTrackGkey
     * @param inCraneTrackFieldChangesParam
     * @return
     */
    public Serializable updateCraneTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inCraneTrackGkey,
                                         FieldChanges inCraneTrackFieldChangesParam);

    /**
     * Return all rail tracks for track plans with given GKeys.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inTrackPlanGkeys
     * @return
     */
    public QueryResult getAllRailTracksForTrackPlans(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inTrackPlanGkeys);

    /**
     * Return all crane tracks for track plans with given GKeys.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inTrackPlanGkeys
     * @return
     */
    public QueryResult getAllCraneTracksForTrackPlans(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inTrackPlanGkeys);

    /**
     * Get the connection points of the yard bin given by binGkey.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinGkey
     * @return
     */
    public List<ValueObject> getConnectionPointsForYardBin(UserContext inContext, MessageCollector inMessageCollector,
                                                           Serializable inBinGkey);

    /**
     * Get a list of yard bin paths for the yard bin given by the binGkey
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinGkey
     * @return
     */
    public List<ValueObject> getYardBinPathsForYardBin(UserContext inContext, MessageCollector inMessageCollector,
                                                       Serializable inBinGkey);

    /**
     * Deletes a path vertex by removing the vertex from the path and deleting the vertex.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inVertexGkey
     * @param inPathGkey
     */
    public void deleteYardBinPathVertex(UserContext inContext, MessageCollector inMessageCollector,
                                        Serializable inVertexGkey, Serializable inPathGkey, Serializable inBlockBinGkey);

    /**
     * Creates vertex objects and paths whose vertices map to rows in the specified StackBlock. The vertices are coincident with the row and
     * tier with an index of 0. The paths connect successive rows in the column specified in the WorkInstruction.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBlockBinGkey
     * @param inChanges
     * @param inBinPathGkey
     */
    public void createRowVerticesAndPathsUsingBlockBinPath(UserContext inUserContext, MessageCollector inMessageCollector,
                                                           Serializable inBlockBinGkey, FieldChanges inChanges, Serializable inBinPathGkey);

    /**
     * Deletes all the vertices and paths associated with the StackBlock path.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBlockBinGkey
     */
    public void deleteRowVerticesAndPathsUsingBlockBinPath(UserContext inUserContext, MessageCollector inMessageCollector,
                                                           Serializable inBlockBinGkey);

    /**
     * Returns the Gkeys of the vertices assigned to the BinPath.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinPathGkey
     * @return
     */
    public List<Serializable> getRowVerticesGkeysUsingBlockBinPath(UserContext inUserContext, MessageCollector inMessageCollector,
                                                                   Serializable inBinPathGkey);

    /**
     * Change the coordinates of the bin. Calculate the delta between the new coordinates and the previous values, then run through all
     * descendant bins and update their coordinates by the correct offsets.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinGkeyParam
     * @param inXPos
     * @param inYPos
     */
    public void moveBinAndDescendants(UserContext inUserContext, MessageCollector inMessageCollector,
                                      Serializable inBinGkeyParam, Double inXPos, Double inYPos);

    /**
     * Checks to see if all yard bin models under the cmpl referenced by `inYardBinModelGkeyParam' are set up correctly, i.e., the minimum set of
     * objects required in order for us to be able to export the yard bin models to the car.xps file, and for reeferChargeCycle pages to have the
     * elements/data it needs to work properly, exist. This function will ask the user if it can fix the problem (by automatically generating
     * missing objects) if it is encountered.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkeyParam
     * @param inProgressListener
     * @return
     */
    public Boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMessageCollector,
                                             Serializable inYardBinModelGkeyParam, Observer inProgressListener);

    /**
     * If the user presses the apply button, we shouldn't need another progress bar popup window. Reduce the parameters on this function, and toss
     * the progress listener.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkeyParam
     * @return
     */
    public Boolean yardBinModelIsReadyForXps(UserContext inUserContext, MessageCollector inMessageCollector,
                                             Serializable inYardBinModelGkeyParam);

    /**
     * Regerenrate children geometries for a `bin of type yardBlock'.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inRailTrackGkey
     * @param inFieldChanges
     */
    public void regenerateGeometriesForRailTrack(UserContext inUserContext, MessageCollector inMessageCollector,
                                                 Serializable inRailTrackGkey, FieldChanges inFieldChanges);

    /**
     * Loop over containers in the block, and create bin paths for containers with only one move spot defined. Complex containers - those defined
     * by multiple slots in a block - are manually created in Map View.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkeyParam
     */
    public void generateYardPathSpaces(UserContext inUserContext, MessageCollector inMessageCollector,
                                       Serializable inYardGkeyParam);

    /**
     * Deletes the entity identified by the GKey specified in the binPathGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param binPathGkeyParam
     * @param inCascadeDelete
     */
    public void deleteYardPath(UserContext inUserContext, MessageCollector inMessageCollector,
                               Serializable binPathGkeyParam, boolean inCascadeDelete);

    /**
     * Deletes multiple entities identified by the GKeys specified in the binPathGkeysParams.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param binPathGkeysParams
     * @param inCascadeDelete
     */
    public void deleteYardPaths(UserContext inUserContext, MessageCollector inMessageCollector,
                                Serializable[] binPathGkeysParams, boolean inCascadeDelete);

    /**
     * Deletes the entity identified by the GKey specified in the binVertexGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param binVertexGkeyParam
     * @param inCascadeDelete
     */
    public void deleteYardVertex(UserContext inUserContext, MessageCollector inMessageCollector,
                                 Serializable binVertexGkeyParam, boolean inCascadeDelete);

    /**
     * Deletes the entity identified by the GKey specified in the prestageLocationGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param prestageLocationGkeyParam
     * @param inCascadeDelete
     */
    public void deletePrestageLocation(UserContext inUserContext, MessageCollector inMessageCollector,
                                       Serializable prestageLocationGkeyParam, boolean inCascadeDelete);

    /**
     * Deletes the entity identified by the GKey specified in the transferZoneAssociationGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param transferZoneAssociationGkeyParam
     * @param inCascadeDelete
     */
    public void deleteTransferZoneAssociation(UserContext inUserContext, MessageCollector inMessageCollector,
                                              Serializable transferZoneAssociationGkeyParam, boolean inCascadeDelete);

    /**
     * Deletes the entity identified by the GKey specified in the yardMapReferencePointsGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param yardMapReferencePointsGkeyParam
     * @param inCascadeDelete
     */
    public void deleteYardMapReferencePoints(UserContext inUserContext, MessageCollector inMessageCollector,
                                             Serializable yardMapReferencePointsGkeyParam, boolean inCascadeDelete);

    /**
     * Deletes the entity identified by the GKey specified in the berthMarkerGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param berthMarkerGkeyParam
     * @param inCascadeDelete
     */
    public void deleteBerthMarker(UserContext inUserContext, MessageCollector inMessageCollector,
                                  Serializable berthMarkerGkeyParam, boolean inCascadeDelete);

    /**
     * Deletes the entity identified by the GKey specified in the originTransformGkey.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param originTransformGkeyParam
     * @param inCascadeDelete
     */
    public void deleteOriginTransform(UserContext inUserContext, MessageCollector inMessageCollector,
                                      Serializable originTransformGkeyParam, boolean inCascadeDelete);

    /**
     * Create/Update berth marker.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inBerthMarkerGkey
     * @param inBerthMarkerFieldChanges
     * @return
     */
    public Serializable createOrUpdateBerthMarker(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey,
                                                  Serializable inBerthMarkerGkey, FieldChanges inBerthMarkerFieldChanges);

    /**
     * Create another BerthMarker object with the same attributes as the one identified by inBerthMarkerGkeyParam (with the exception of the
     * createOrUpdateBerthModel link if the operator intends to create it with a different one), with a yardBinModelGkey link equal to
     * inYardBinModelGkeyParam.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBerthMarkerGkeyParam
     * @param inBerthMarkerFieldChangesParam
     * @return
     */
    public Serializable createBerthMarkerCopy(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBerthMarkerGkeyParam,
                                              FieldChanges inBerthMarkerFieldChangesParam);

    /**
     * Move a berth marker to new coordinates. The path travelled is not tracked.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBerthMarkerGkey
     * @param inXPos
     * @param inYPos
     */
    public void moveBerthMarker(UserContext inUserContext, MessageCollector inMessageCollector,
                                Serializable inBerthMarkerGkey, Double inXPos, Double inYPos);

    /**
     * Returns a list of all the BerthMarkers associated with a list of berths.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBerthGkeysParam
     * @return
     */
    public QueryResult getBerthMarkersForBerths(UserContext inUserContext, MessageCollector inMessageCollector,
                                                Serializable[] inBerthGkeysParam);

    /**
     * Update yard bin model. rowInterval is part of field changes
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkeyParam
     * @param inFieldChanges
     */
    public void updateYardBinModel(UserContext inUserContext, MessageCollector inMessageCollector,
                                   Serializable inYardBinModelGkeyParam, FieldChanges inFieldChanges);

    /**
     * Create Prestage Location
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inFieldChanges
     */
    public Serializable createPrestageLocation(UserContext inUserContext, MessageCollector inMessageCollector,
                                               Serializable inYardBinModelGkey, FieldChanges inFieldChanges);

    /**
     * Create trackplan
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inLogicalBinGkey
     * @param inFieldChanges
     */
    public Serializable createOrUpdateTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey,
                                                Serializable inLogicalBinGkey, FieldChanges inFieldChanges);

    /**
     * Update trackPlans array, assigned as an optional reference.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inLogicalBinGkey
     * @param inFieldChanges
     */
    public Serializable updateTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inLogicalBinGkey,
                                        @NotNull FieldChanges inFieldChanges);

    /**
     * Create Berth
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inLogicalBinGkey
     * @param inFieldChanges
     */
    public Serializable createOrUpdateBerth(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey,
                                            Serializable inLogicalBinGkey, FieldChanges inFieldChanges);

    /**
     * Create/update Logical Block
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inLogicalBinGkey
     * @param inFieldChanges
     */
    public Serializable createOrUpdateNonStackBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey,
                                                    Serializable inLogicalBinGkey, FieldChanges inFieldChanges);

    /**
     * Generate an array of string containing vertex Ids
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinModelGkey
     * @param countParam
     * @param prefix
     * @return
     */
    public String[] generateVertexId(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinModelGkey, int countParam, String prefix);

    /**
     * This function checks for the existence of a YardPathVertex which has vertexId and owningBinName intended to be used before a Vertex is
     * created;
     *
     * @param inContext
     * @param inMessageCollector
     * @param inVertexId
     * @param inOwningBinName
     * @return
     */
    public Boolean vertexAlreadyExists(UserContext inContext, MessageCollector inMessageCollector, String inVertexId,
                                       Serializable inOwningBinName);

    /**
     * Override entity set method and recursively calls the children 'setTargetBin(..)'.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inGkeyParam
     * @return
     */
    public List<HibernatingObjRef> getBinObjRefsInDeleteOrder(UserContext inUserContext, MessageCollector inMessageCollector,
                                                              Serializable inGkeyParam);

    /**
     * Use the hierarchical field storeKey to find all descendants of the targetBin including referenced Paths/Vertices.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inGkeyParam
     * @return
     */
    public List<Serializable> getBinsToDelete(UserContext inUserContext, MessageCollector inMessageCollector,
                                              Serializable inGkeyParam);

    /**
     * Iterates the given object references in delete order and deletes them.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inObjRefs
     * @param inIsAnonymousDelete
     */
    public void deleteBinModelObjsInOrder(UserContext inUserContext, MessageCollector inMessageCollector,
                                          List<HibernatingObjRef> inObjRefs, boolean inIsAnonymousDelete);

    /**
     * Mark objects from the set as deleted.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inObjRefs
     * @param inDeleted
     */
    public void deleteBinModels(UserContext inUserContext, MessageCollector inMessageCollector, List<HibernatingObjRef> inObjRefs, boolean inDeleted);

    /**
     * Returnsb all objects with geometries under the specified Yard
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @param inMetafieldIdList
     * @return
     */
    public List<ValueHolder> getAllNullSpatialYardBlocks(UserContext inUserContext, MessageCollector inMessageCollector,
                                                         Serializable inYardGkey, MetafieldIdList inMetafieldIdList);

    /**
     * Returnsb all objects with geometries under the specified Yard
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @param inMetafieldIdList
     * @return
     */
    public List<ValueHolder> getAllNullSpatialBerthMarkers(UserContext inUserContext, MessageCollector inMessageCollector,
                                                           Serializable inYardGkey, MetafieldIdList inMetafieldIdList);


    /**
     * Returns all objects with geometries under the spatial business objects under the specified Yard
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public List<ValueHolder> getAllNullSpatialVertices(UserContext inUserContext, MessageCollector inMessageCollector,
                                                       Serializable inYardGkey);

    /**
     * Applies field changes to an existing prestage location and returns its gkey.
     */
    public Serializable updatePrestageLocation(UserContext inContext, MessageCollector inMessageCollector,
                                               Serializable inLocationGkeyParam, FieldChanges inFieldChanges);

    /**
     * Applies field changes to an existing rail track and returns its gkey; creation goes through
     * createOrUpdateRailTrack.
     */
    public Serializable updateRailTrack(UserContext inContext, MessageCollector inMessageCollector,
                                        Serializable inRailTrackGkeyParam, FieldChanges inFieldChanges);

    /**
     * Builds the full bin name of a track from its track plan and the short track name, so it
     * follows the naming used for bins of that track plan.
     */
    public String computeTrackBinName(UserContext inContext, MessageCollector inMessageCollector,
                                      Serializable inTrackPlanGkeyParam, String inTrackNameParam);

    /**
     * Checks whether a yard block with the given name already exists in the yard; a clash is
     * reported through the message collector rather than a return value.
     */
    public void checkDuplicateYardBlock(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                        String inBlockNameParam);

    /**
     * Checks whether a track plan with the given name already exists in the yard and reports a
     * clash through the message collector.
     */
    public void checkDuplicateTrackPlan(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                        String inTrackPlanParam);

    /**
     * Checks whether a berth with the given name already exists in the yard and reports a clash
     * through the message collector.
     */
    public void checkDuplicateBerth(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                    String inBerthNameParam);

    /**
     * Checks whether a rail track with the given name already exists in the yard and reports a
     * clash through the message collector.
     */
    public void checkDuplicateRailTrack(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                        String inRailTrackNameParam);

    /**
     * Checks whether an origin transform with the given origin id already exists in the yard and
     * reports a clash through the message collector.
     */
    public void checkDuplicateOriginTransform(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardGkeyParam,
                                              String inOriginIdParam);

    /**
     * Applies field changes to an existing origin transform that belongs to the given yard model
     * and returns its gkey.
     */
    public Serializable updateOriginTransform(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardModelGkey, Serializable inOriginTransformGkey,
                                              FieldChanges inFieldChanges);

    /**
     * Creates the origin transform when no gkey is given, otherwise updates it; returns the gkey
     * of the resulting transform.
     */
    public Serializable createOrUpdateOriginTransform(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardModelGkey,
                                                      Serializable inOriginTransformGkey, FieldChanges inFieldChanges);

    /**
     * Converts a point holding longitude and latitude into XY centimetres for the yard model. It
     * takes no user context or message collector, so failures cannot be reported through a
     * collector.
     */
    public Point getXYPointInCmFromLongLatPoint(Serializable inYardModelGKey, Point pointInLongLatToConvert);

    /**
     * Returns the name of the yard that owns the given model, or null when no yard name is found.
     */
    public @Nullable
    String getYardNameFromYardModel(UserContext inContext, MessageCollector inMessageCollector, @NotNull Serializable inModelGkey);

    /**
     * Anchors the rail track using the given field changes, so that its position is fixed to the
     * values they hold.
     */
    public void anchorRailTrack(UserContext inContext, MessageCollector inMessageCollector,
                                Serializable inRailTrackGkeyParam, FieldChanges inFieldChanges);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBinNameTableGkeysParam
     */
    public void cascadeNameTableToBins(UserContext inContext, MessageCollector inMessageCollector, Serializable[] inBinNameTableGkeysParam);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     */
    public void regenerateAllBinsNameInYardModel(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardBinModelGkey);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inYardGkey
     * @param inFieldChanges
     */
    public Serializable createOrUpdateBerthModel(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardGkey, FieldChanges inFieldChanges);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBinNameGkeysParam
     */
    public void reviewDuplicateBins(UserContext inContext, MessageCollector inMessageCollector, Serializable inBinNameGkeysParam);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBinGkey
     * @return Returns boolean value if the bin has already got one or more sub bins inside it right now.
     */
    public Boolean hasDescendants(UserContext inContext, MessageCollector inMessageCollector, Serializable inBinGkey);

    /**
     * Returns a value holder that maps yardStack fields to their values for identifying properties specified by the inPosString.
     *
     * @param inContext
     * @param inMessageCollector
     * @param binModelGkey
     * @param inPosString
     * @return
     */
    public ValueHolder getYardStackValuesByPosString(UserContext inContext, MessageCollector inMessageCollector,
                                                     Serializable binModelGkey, String inPosString);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param nameTableGkeysParam
     */
    public Boolean reviewBinNameTablesReferences(UserContext inContext, MessageCollector inMessageCollector,
                                                 Serializable[] nameTableGkeysParam);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBinNameGkeysParam
     */
    public Boolean reviewBinNameReferences(UserContext inContext, MessageCollector inMessageCollector,
                                           Serializable[] inBinNameGkeysParam);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param nameTableGkeysParam
     */
    public void deleteBinNameTable(UserContext inContext, MessageCollector inMessageCollector, Serializable[] nameTableGkeysParam);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBinGkeys
     */
    public void deleteBinName(UserContext inContext, MessageCollector inMessageCollector, Serializable[] inBinGkeys);

    /**
     * @param userContext
     * @param errors
     * @param inYardGkey
     * @return
     */
    public List<ValueObject> reviewStackBlockNamingSchemes(UserContext userContext, MessageCollector errors, Serializable inYardGkey);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inYardGkey
     * @param inMetafieldIdList
     * @return
     */
    public DomainQuery getBlocksWithObsBinNameTableDq(UserContext inContext, MessageCollector inMessageCollector, Serializable inYardGkey,
                                                      MetafieldIdList inMetafieldIdList);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBlockGkey
     * @param inMetafieldIdList
     * @return
     */
    public DomainQuery getSectionsWithObsBinNameTableDq(UserContext inContext, MessageCollector inMessageCollector, Serializable inBlockGkey,
                                                        MetafieldIdList inMetafieldIdList);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inSectionGkey
     * @param inFieldChanges
     */
    public void updateSectionBinNameTableReference(UserContext inContext, MessageCollector inMessageCollector, Serializable inSectionGkey,
                                                   FieldChanges inFieldChanges);

    /**
     * @param inContext
     * @param inMessageCollector
     * @param inBlockGkey
     * @param inFieldChanges
     */
    public void updateStackBlockBinNameTableReference(UserContext inContext, MessageCollector inMessageCollector, Serializable inBlockGkey,
                                                      FieldChanges inFieldChanges);

    /**
     * Returns the tier index from the tier name for the specific block.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBlockGkey
     * @param inTierName
     * @return returns the tier index from the tier name for the specific block.
     */
    public Long getTierIndexFromName(UserContext inContext, MessageCollector inMessageCollector, Serializable inBlockGkey, String inTierName);

    /**
     * Iterates all out-of-the-box logical blocks and creates any missing required bins.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     */
    public void findAndCreateMissingRequiredLogicalBlocks(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * finds and creates missing trackplan-trucklane associations
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     */
    public void findAndCreateMissingTrackPlanTzAssc(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * find or create a yard bin model for yard
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardGkey
     * @return
     */
    public @Nullable
    Serializable findOrCreateYardBinModel(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardGkey);

    /**
     * this function will check xps track plans and decide if it is position dependent
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBinGkeyParam
     * @return
     */
    public Boolean isTrackSpotRelative(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkeyParam);

    /**
     * Updates columnIndexesInUse. The UI converts it to a comma-separated list of integer. We persist it as a char because we are potentially
     * dealing with ~50 characters; there can be at most 16 columns.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inGkeyParam
     * @param inFieldChanges
     */
    public void updateYardStack(UserContext inUserContext, MessageCollector inMessageCollector,
                                Serializable inGkeyParam, FieldChanges inFieldChanges);

    /**
     * Returns all available symbolic names for XpsStackStatus.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @return Gkeys for all XpsStackStatus instances known to the system
     */
    public Serializable[] findAllStackStatusKeys(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Returns the Gkeys for all MoveKinds allowed for a specific StackStatus.
     * @param inUserContext
     * @param inMessageCollector
     * @return
     */
    public Serializable[] findAllMoveKindAllowedKeys(UserContext inUserContext, MessageCollector inMessageCollector);

    /**
     * Returns the Gkeys of all yard stacks owned by the given block.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBlockGkey
     * @return
     */
    public Serializable[] findAllYardStacksOwnedByBlock(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inBlockGkey);

    /**
     * Will decide whether to keep or delete Stack Statuses and report if the provider has already been removed
     * or was replaced by another custom provider.
     *
     * @param inUserContext   the executing user context
     * @param inMessageCollector
     * @param inGkeys         all Stack Status keys to keep
     */
    public void cleanupStackStatuses(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inGkeys);

    /**
     * Will review all Move Kind(s) for references to the provided Stack Statuses.
     * <ol>
     * <li>If no status exists for a Move Kind, abort</li>
     * <li>If a Move Kind extension is no longer valid, abort</li>
     * <li>If none of the provided statuses have references, abort</li>
     * <li>Remove references to all affected Move Kind(s)</li>
     * </ol>
     *
     * @param inUserContext   the executing user context
     * @param inMessageCollector
     * @param inGkeys         all Stack Status keys to keep
     */
    public void cleanupMoveKindsAllowed(UserContext inUserContext, MessageCollector inMessageCollector, Serializable[] inGkeys);

    /**
     * Update / associate StackStatus and MoveKinds
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inSectionGkeyParam
     * @param inFieldChanges
     */
    public void updateYardSection(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inSectionGkeyParam,
                                  FieldChanges inFieldChanges);

    /**
     * Create/Update Transfer Zone Association
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkeyParam
     * @param inFieldChanges
     */
    public Serializable createTransferZoneAssociation(UserContext inUserContext, MessageCollector inMessageCollector,
                                                      Serializable inYardBinModelGkeyParam, FieldChanges inFieldChanges);

    /**
     * Create/Update Transfer Zone Association
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardModelGkeyParam
     * @param inTransferZoneAssociationGkeyParam
     * @param inFieldChanges
     */
    public void updateTransferZoneAssociation(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inYardModelGkeyParam,
                                              Serializable inTransferZoneAssociationGkeyParam, FieldChanges inFieldChanges);

    /**
     * Add of update transfer zone associations.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardModelGkeyParam
     * @param inTransferZoneAssociationGkeyParam
     * @param inFieldChanges
     * @return
     */
    public Serializable createOrUpdateTransferZoneAssociation(UserContext inUserContext, MessageCollector inMessageCollector,
                                                              Serializable inYardModelGkeyParam, Serializable inTransferZoneAssociationGkeyParam,
                                                              FieldChanges inFieldChanges);

    /**
     * Populate the yard store for the given bin request.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inRequestObject    request object
     * @param inResponseObject   responseObject
     */
    public void populateYardStoreForBinRequest(UserContext inUserContext, MessageCollector inMessageCollector, IYardBinStoreRequest inRequestObject, YardStore inResponseObject);

    /**
     * Called alongside populateYardStoreForBinRequest; it adds further entity details for the same
     * request into the response object that was already populated.
     */
    public void addAdditionalEntityInfoToYardStore(UserContext inUserContext, MessageCollector inMessageCollector, IYardBinStoreRequest inRequestObject, YardStore inResponseObject);

    /**
     * Extract truck-lane-name from the bin-name
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinFullName
     * @return
     */
    public String getTrackName(UserContext inContext, MessageCollector inMessageCollector, String inBinFullName);

    /**
     * Returns a pre-populated domain query for the given yard's decking penalty extension
     *
     * @param inContext
     * @param inMessageCollector
     * @return
     */
    public DomainQuery getDeckingPenaltyExtensionQueryForBroadestViewableScope(UserContext inContext, MessageCollector inMessageCollector);

    /**
     * Attempts to retrieve an RTG Lane which is referenced by a block as its default RTG lane The first object is the RTG lane's GKEY, and the
     * second object is the RTG lane's name.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inBlockGkey
     * @return
     */
    public @Nullable
    Tuple<Long, String> getRtgLaneGkeyAndNameFromBlockGkey(UserContext inUserContext, MessageCollector inMessageCollector,
                                                           @NotNull Serializable inBlockGkey);

    /**
     * Returns all RTG lanes that belong to the YardBinModel with GKEY inYardBinModelGkey, or all RTG lanes that belong to a yard bin model if
     * inYardBinModelGkey is null.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardBinModelGkey
     * @param inMetafieldIdList
     * @return
     */
    public DomainQuery getRtgLanesForYardBinModelDq(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable inYardBinModelGkey, MetafieldIdList inMetafieldIdList);

    /**
     * Returns <code>true</code> if any of the provided RTG lanes are referenced by any at least one RTG block. Returns <code>false</code> if all
     * of the provided RTG lanes are not referenced by any, or no RTG blocks.
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inRtgLaneGkeys
     * @return
     */
    public Boolean rtgLanesAreReferenced(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable[] inRtgLaneGkeys);

    /**
     * Clears all references to the provided RTG lanes before performing a cascade (deep) delete of the provided RTG lanes
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inRtgLaneGkeys
     */
    public void clearRefsAndDeleteRtgLanes(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull Serializable[] inRtgLaneGkeys);

    /**
     * Attempts to take in a list of empty valueholders and find the names of associated penalty groups and parameters
     * and their respective process names.
     *
     * @param inUserContext         The User Context
     * @param inMessageCollector    Any messages to collect
     * @param emptyValueHolderList  A list of valueholders Valueholder Structure : LOCATION_GKEY, TIER_SCHEME_GKEY, PARAM_GKEY, SAC_GKEY, sGkey,
     *                              PCK_GRP <p/>
     *                              Note: This method will remove any valueholders in the emptyValueHolderList where it does not find a parameter
     *                              gkey,process name or penalty group name.
     * @param processNamesByGkeyMap A map of fillable process names to their respective gkeys (allows reuse so we don't have to do a domain query
     */
    public void findSharedParametersData(UserContext inUserContext, MessageCollector inMessageCollector, @NotNull List<ValueHolder> emptyValueHolderList,
                                         @NotNull Map<Long, Tuple<String, String>> processNamesByGkeyMap);

    /**
     * Used to return a list of all shared parameter penalties at a given point
     *
     * @param userContext
     * @param messageCollector
     * @param positionString
     * @param yardGkey
     * @return A list of all shared parameters as follows: Map(PCKG1, Map(processName,penaltyParameters)
     */
    public Map<String, Map<String, String>> getSharedParamrtersPenaltyData(UserContext userContext, MessageCollector messageCollector, String positionString,
                                                                           Serializable yardGkey);

    /**
     * Returns the LineString for the crane track for the track plan of the yard with GKEY <tt>inYardGkey</tt> whose zone name is
     * <tt>inXpsBlockName</tt> (i.e., UI crane track name), or <tt>null</tt> if there exists no such crane track.
     *
     * @param inContext
     * @param inMessageCollector
     * @param inYardGKey
     * @param inXpsBlockName     the XPS block name for which the corresponding UI crane track line string is retrieved
     * @return
     */
    public LineString getCraneTrackLineStringForYardOriginId(@NotNull UserContext inContext, @Nullable MessageCollector inMessageCollector,
                                                             @Nullable Serializable inYardGKey, @NotNull String inXpsBlockName);

    /**
     * Assigns the provided crane track to the provided tier range within a block row
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardName
     * @param inBlockName
     * @param inPosString
     * @param inMinTier
     * @param inMaxTier
     * @param inCheName
     */
    public void assignCheRange(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull String inYardName,
                               @NotNull String inBlockName, @NotNull String inPosString, @NotNull String inMinTier, @NotNull String inMaxTier,
                               @NotNull String inCheName);

    /**
     * Assigns the provided crane track to the provided tier range within the entire lane which a given block row is in
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inYardName
     * @param inBlockName
     * @param inPositionString
     * @param inMinTier
     * @param inMaxTier
     * @param inCheName
     */
    public void assignCheRangeToLaneContainingBlock(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector,
                                                    @NotNull String inYardName, @NotNull String inBlockName, @NotNull String inPositionString,
                                                    @NotNull String inMinTier, @NotNull String inMaxTier, @NotNull String inCheName);

    /**
     *
     * @param inContext
     * @param inMessageCollector
     * @param inBinGkey
     */
    public void generateBinCoordinateDetails(@NotNull UserContext inContext, @Nullable MessageCollector inMessageCollector,
                                             @NotNull Serializable inBinGkey);


    /**
     * Update an existing Bin Coordinate Detail record
     *
     * @param userContext        the user context for the request
     * @param inMessageCollector the messageCollector to add any messages to
     * @param inBinCoordDetGkey  the gkey to find the entity to update
     * @param inBinCoordGkey         the gkey of the bin coordinate to provide a parent binModelTest entity
     * @param inFieldChanges     the field changes to apply to the object
     * @return
     */
    Serializable updateBinCoordinateDetail(UserContext userContext, MessageCollector inMessageCollector,
                                           Serializable inBinCoordDetGkey, Serializable inBinCoordGkey, FieldChanges inFieldChanges);

    /**
     * Add a new Bin Coordinate Detail record
     *
     * @param userContext
     * @param inMessageCollector
     * @param inBinCoordGkey         the gkey of the parent bin coordinate
     * @param inFieldChanges         the fieldchanges to apply to the new entity
     * @return
     */
    Serializable addBinCoordinateDetail(UserContext userContext, MessageCollector inMessageCollector, Serializable inBinCoordGkey,
                                        FieldChanges inFieldChanges);


    /**
     * Delete a Bin Coordinate Detail record
     *
     * @param userContext
     * @param inMessageCollector
     * @param inBinCoordDetGkey         the gkey of the bin coordinate detail
     */
    void deleteBinCoordinateDetail(UserContext userContext, MessageCollector inMessageCollector, Serializable inBinCoordDetGkey);


    /**
     * Find or create graph data for either indoor or outdoor origin
     *
     * @param userContext
     * @param inMessageCollector
     * @param inBinModelGkey
     * @param inOriginId
     */
    void findOrCreateGraph(UserContext userContext, MessageCollector inMessageCollector, Serializable inBinModelGkey, String inOriginId);

}
