package com.talbero.yard.business.api;

import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.YardManagerPea;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.AdjacentBlockLocation;
import com.talbero.yard.business.model.IDistanceEndpoint;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardStack;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Service contract for building and editing yard geometry: stack blocks, rail and crane tracks,
 * graph vertices and paths, bin coordinate details and CHE ranges. Callers look it up by BEAN_ID.
 */
public interface IYardManager {
    /**
     * Bean name under which the implementation is registered; renaming it breaks every lookup by
     * this string.
     */
    static final String BEAN_ID = "yardManager";

    /**
     * Creates a {@code StackBlock} and the stacks/sections that make up the block
     *
     * @param yardBinModel
     * @param inFieldChanges
     * @param inBottomLeftX
     * @param inBottomLeftY
     * @return
     */
    StackBlock createStackBlock(YardBinModel yardBinModel, FieldChanges inFieldChanges, @Nullable Double inBottomLeftX, @Nullable Double inBottomLeftY);

    /**
     * deltaX and deltaY may be null; both are nullable here just as the bottom-left coordinates
     * are on create.
     */
    StackBlock updateStackBlock(StackBlock stackBlock, FieldChanges inFieldChanges, @Nullable Double deltaX, @Nullable Double deltaY);


    /**
     * The section, stack, row and tier counts set how many child bins the block gets; the method
     * may throw BizViolation, so callers must handle a rejected layout.
     */
    void createOrUpdateYardSectionsAndStacksForStackBlock(StackBlock stackBlock, int sectionCount, int stackCount,
                                                          int rowCount, int tierCount, FieldChanges changes) throws BizViolation;

    void setDefaultGeometriesForStackBlock(StackBlock block);

    List<AbstractBin> findTransferZonesForTrackPlan(TrackPlan trackPlan);


    /**
     * Returns the gkey of the rail track, whether it was created or updated under the given yard.
     */
    Serializable createOrUpdateRailTrack(Serializable yardGkey, FieldChanges railTrackChanges);

    Serializable createCraneTrack(Serializable yardGkey, FieldChanges craneTrackChanges);

    Serializable updateCraneTrack(Serializable craneTrackGkey, FieldChanges craneTrackChanges);

    void regenerateRailTrackXPSDisplayGeometry(Serializable trackGkey);

    /**
     * Returns each prestage location of the track mapped to its regenerated display geometry.
     */
    Map<PrestageLocation, Geometry> regeneratePrestageLocationsXPSDisplayGeometry(Serializable trackGkey);

    void regenerateGeometriesForRailTrack(UserContext context, MessageCollector messageCollector, Serializable trackGkey, FieldChanges changes);

    Geometry generateDisplayRectangleForPrestageLocation(PrestageLocation location);

    /**
     * The four min/max index lookups return boxed Long values, so callers should allow for null
     * rather than unboxing blindly.
     */
    Long getStackBlockMinColumnIndex(Serializable stackBlockGkey);

    Long getStackBlockMaxColumnIndex(Serializable stackBlockGkey);

    Long getStackBlockMinRowIndex(Serializable stackBlockGkey);

    Long getStackBlockMaxRowIndex(Serializable stackBlockGkey);

    /**
     * Moves the bin to x, y and carries all descendant bins with it, so children keep their
     * positions relative to the parent.
     */
    void moveBinAndDescendants(AbstractBin bin, Double x, Double y);

    /**
     * Unlike moveBinAndDescendants, the given point is the anchor position rather than a plain x,
     * y.
     */
    void moveBinAndDescendantsToAnchor(AbstractBin bin, Double anchorX, Double anchorY);


    /**
     * Creates a new vertex or updates an existing one; parentGkey and yardBinModel fix where it is
     * placed.
     */
    GraphVertex createOrUpdateYardVertex(String iconName, FieldChanges inFieldChanges, List<ValueObject> inVoList,
                                         Serializable parentGkey, String geometryString, String binLabel, YardBinModel yardBinModel);

    /**
     * nodeGkeys, lineStrings, startValues and endValues are separate lists that describe the same
     * path together.
     */
    List<Serializable> processYardNodePath(FieldChanges inFieldChanges, Serializable[] nodeGkeys,
                                           List<LineString> lineStrings,
                                           List<ValueObject> startValues, List<ValueObject> endValues, YardBinModel yardBinModel, String nodePathName);

    void generateYardPathSpaces(YardBinModel ybm);


    double getDistanceBetweenBins(YardBinModel model, AbstractBin from, AbstractBin to);

    double getDistanceBetweenObjects(YardBinModel model, IDistanceEndpoint startEndpoint, IDistanceEndpoint endEndpoint);

    List<Serializable> getRowVerticesGkeysUsingBlockBinPath(Serializable sbGkey);

    /**
     * All three arguments are required; degrees is applied around rotationPoint to the parent and
     * every descendant.
     */
    void rotateBinAndDescendants(@NotNull AbstractBin parent, @NotNull Double degrees, @NotNull Point rotationPoint);

    List<TransferZoneAssociation> fetchAllTzAssociationsInYard();

    /**
     * isEgress chooses between the egress and ingress vertex of the bin.
     */
    GraphVertex getVertexForBin(AbstractBin bin, boolean isEgress);

    GraphVertex getEgressVertexUsingAncestors(AbstractBin bin);

    GraphVertex getIngressVertexUsingAncestors(AbstractBin bin);

    /**
     * Returns null when no stack exists in the row offset rows away from fingerStack.
     */
    @Nullable
    Serializable getStackInAdjacentRow(YardStack fingerStack, int offset);

    /**
     * deleteYardPaths controls whether the yard paths attached to the vertex are deleted along
     * with it.
     */
    void deleteYardVertex(Serializable serializable, boolean deleteYardPaths);


    /**
     * Check if any of the provided YMs has a referenced RTG Lane
     *
     * @param yardBinModelGkeys - the YardBinModel gkeys
     * @return true if at least one Rtg Lane is used in trains or work qs
     */
    Boolean areRtgLanesReferenced(@NotNull Serializable[] yardBinModelGkeys);


    /**
     * Clears all refs to Rtg Lanes for the given YMs and deletes Rtg Lanes
     *
     * @param yardBinModelGkeys - the YardBinModel gkeys
     */
    void clearRefsAndDeleteRtgLanes(@NotNull Serializable[] yardBinModelGkeys);

    /**
     * Gets a DomainQuery for the RtgLane entities of the given YardBinModel
     *
     * @param mfIds - list of ids
     * @return a DomainQuery that will return RtgLanes that belong to the given YardBinModel
     */
    DomainQuery getRtgLanesForYardBinModelDq(@NotNull Serializable yardBinModelGkey, MetafieldIdList mfIds);

    /**
     * Returns the block locations adjacent to currentBlock within currentYM.
     */
    List<AdjacentBlockLocation> getAdjacentBlockLocations(YardBinModel currentYM, AbstractYardBlock currentBlock);

    /**
     * prevOriginX and prevOriginY are the old yard origin; the offsets come from moving it to
     * newYardOriginInN4XYSpace.
     */
    YardManagerPea.BlockEnvelopeOffset calculateRailTrackDisplayOffsets(TrackPlan trackPlan, Point newYardOriginInN4XYSpace, double prevOriginX, double prevOriginY);

    /**Some loader maps may contain TrackPlan and/or SweepRect objects without valid geometries.
     * @param userContext
     * @param messageCollector
     * @param yardKey
     */
    void validateCorruptedGeometries(@NotNull UserContext userContext, @NotNull MessageCollector messageCollector, @NotNull Serializable yardKey);


    /**
     * Take the track plan yardOriginId (N4 XY system identifier of the crane track) and the yard N4 XY Geley and
     * xps geley return the crane track XY Line String
     *
     * @param yardGkey        the Yard gkey
     * @param yardOriginId    the yard originId
     * @return LineString     the np matching parameters
     */
    LineString getCraneTrackLineStringForYardOriginId(@NotNull Serializable yardGkey, @NotNull String yardOriginId);

    /**
     * Converts N4 XY coordinates to crane track coordinates based on the track plan origin.
     * @param x N4 X coordinate
     * @param y N4 Y coordinate
     * @param lineString Line String from getCraneTrackLineStringForYardOriginId method
     * @return pointXY in Crane Track coordinates
     */
    public Point getCraneTrackXYPointForN4XYCoordinates( double x,  double y,@NotNull LineString lineString);

    /**
     *             Takes a pointXY in crane track coordinates and calculates the N4 XY coordinates.
     * @param point
     * @param lineString from getCraneTrackLineStringForYardOriginId() method
     * @return Point  N4 XY Coordinates
     */
    public Point getN4XYPointForCraneTrackXYPoint( Point point,@NotNull LineString lineString);

    /**
     * Projects the CHE & Crane occupied area onto the block, based yard slot when interior block endpoint.
     * Normalizes the CHE & Crane occupied area, normally bounded outside of the block geometry, to the various blocks.
     * @param aChe
     */
    void assignCheRange(Che aChe, Yard aYard, AbstractYardBlock aBlock) throws BizViolation;
    /**
     * Same as the three-argument overload, with forView added as a flag.
     */
    void assignCheRange(Che aChe, Yard aYard, AbstractYardBlock aBlock, boolean forView) throws BizViolation;


    /**
     * Looks up the lane containing the specified block and projects the
     * CHE & Crane occupied area onto the given block, based yard slot when interior block endpoint.
     * @param aChe
     * @param aYard
     * @param aBlock
     * @throws BizViolation
     */
    void assignCheRangeToLaneContainingBlock(Che aChe, Yard aYard, AbstractYardBlock aBlock) throws BizViolation;



    /**
     *
     * @param binXgeley
     * @param newDetail
     */
    BinCoordinateDetail addNewGeometryCoordinate(Serializable binXgeley, FieldChanges newDetail);

    /**
     * @param dtlGkey
     * @param binXgeley
     * @param changes
     * @return The current Order field from the BinCoordinateDetail object.
     */
    Serializable updateBinCoordinateDetail(Serializable dtlGkey, @NotNull Serializable binXgeley, FieldChanges changes);

    /**
     * @param dtlToRemove
     * @return true if the bcd was updated and the bin saved successfully
     */
    boolean deleteBinCoordinateDetail(@NotNull Serializable dtlToRemove);

    /**
     * Generate BinCoordinateDetail objects from the bin's geometry.  If the bin already has coordinate details, the regeneration will overwrite the existing details.
     *
     * @param binXgeley
     */
    void generateBinCoordinateDetails(@NotNull Serializable binXgeley);

    /**
     * selectedIdxToMove is the position in the parent bin's detail order; the moveDown method
     * takes the same index.
     */
    void moveUpBinCoordinateDetail(@NotNull AbstractBin parentBin, int selectedIdxToMove);

    void moveDownBinCoordinateDetail(@NotNull AbstractBin parentBin, int selectedIdxToMove);

    /**
     * @param blockXgeley
     * @return Pair of Lane Gkey and Lane Name
     */
    Tuple<Long, String> getLaneGkeyAndNameFromBlockGkey(@NotNull final Serializable blockXgeley) throws BizViolation;


    /**
     * Looks up the graph by name in the yard and creates it when none is found.
     */
    public void findOrCreateGraph(Serializable yardGkey, String graphName);
}
