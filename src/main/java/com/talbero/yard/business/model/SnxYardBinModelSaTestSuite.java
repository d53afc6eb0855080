/*
 * Round-trip checks for the SNX XML form of a yard bin model and the entities under it: graphs,
 * blocks, sections, stacks, track plans, berths, bin paths and related records. Each export test
 * builds entities in a facility session and stores their primary keys in instance fields. A second
 * session then runs the model's exporter, walks its element iterator in the order the test
 * asserts, and compares one element with the entity reloaded by key. Each import test loads an XML
 * fixture from the classpath, imports it, finds the created entity by keys read from that same
 * element, and compares them. Both directions go through the shared verify helpers and
 * assertEntityValue, which parses each attribute with the field's property resolver before
 * comparing.
 */
package com.talbero.yard.business.model;

import com.google.common.base.Strings;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CompassDirectionEnum;
import com.talbero.argo.business.atoms.SectionDoorDirectionEnum;
import com.talbero.argo.business.atoms.SectionLengthsAllowedEnum;
import com.talbero.argo.business.model.AbstractCntrSection;
import com.talbero.argo.business.model.AbstractCntrStack;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.IEntityXmlExporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.util.EntityXmlStream;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.block.AbstractBlock;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.BlockRange;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;
import com.talbero.yard.business.atoms.HeapCheKindEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortKeyEnum;
import com.talbero.yard.business.atoms.ReeferMonitorSortOrderEnum;
import com.talbero.yard.business.atoms.TZBlockAssociationEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.atoms.YardBlockPurposeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.axis.encoding.Base64;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Extends the yard test base, from which it inherits the session factories, fixture loaders,
 * importSnx, compareYardModels, failOnException and assertXmlValidationSuccess used below. Export
 * tests overwrite the shared key fields they use, so no test depends on values left behind by
 * another.
 */
public class SnxYardBinModelSaTestSuite extends BaseYardTestCase {

    /**
     * Key of the yard bin model built in a setup session. It is a field because each
     * invokeRunnable lambda runs in its own session, and a captured local would have to be
     * effectively final, so it could not be set in one lambda and read in the next.
     */
    private Serializable _ybmGkey;
    /**
     * One key field per kind of child entity. The setup lambda of the matching export test writes
     * it and the verify lambda reloads the entity with HibernateApi. Each field is used only by
     * its own test.
     */
    private Serializable _gpGkey;
    private Serializable _ymrpGkey;
    private Serializable _xyShiftGkey;
    private Serializable _nsbGkey;
    private Serializable _sbGkey;
    private Serializable _ySectGkey;
    private Serializable _yStkGkey;
    private Serializable _tpGkey;
    private Serializable _pgGkey;
    private Serializable _plGkey;
    private Serializable _rtGkey;
    private Serializable _ctGkey;
    private Serializable _tsGkey;
    private Serializable _brthGkey;
    private Serializable _brmGkey;
    private Serializable _ybpGkey;
    private Serializable _tzaGkey;
    private Serializable _rmrGkey;
    private Serializable _aylGkey;
    /**
     * Block code read from the fixture in the first session of testNonStackBlockImport and used in
     * the second session to look the block up under the rehydrated model.
     */
    private String _yardBlockCode;
    /**
     * Parsed export in testCompareYardModels. It is assigned inside one session lambda and then
     * imported outside any lambda, so it must outlive that lambda.
     */
    private Document _doc;

    /**
     * JUnit 3 style constructor; the name passed to the base selects which test method this
     * instance runs.
     */
    public SnxYardBinModelSaTestSuite(String inS) {
        super(inS);
    }

    /**
     * Collects every public void test method of this class into one JUnit 3 suite, so the whole
     * class runs as one suite.
     */
    public static Test suite() {
        return new TestSuite(SnxYardBinModelSaTestSuite.class);
    }

    /**
     * After base setup, lowers this class's logger threshold to INFO, so the element dumps logged
     * in testGraphVertexExport and the polygon diagnostics are printed.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        LOGGER.setLevel(Level.INFO);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Builds a model with every bin and model property filled in, then checks that the exporter's
     * first element is the yard-model element. Through verifyYardModelAttributes this also covers
     * the Base64 map image and both bin name tables T1 and T2.
     */
    public void testYardModelSnxExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel ybm = createYardBinModelWithAllProperties();
            _ybmGkey = ybm.getAbnGkey();
        }).throwIfError();

        // Export and comparison run in a yard session, unlike the facility session that created
        // the data. The model is read back from its key here, so the comparison uses this
        // session's entity rather than the object from the finished setup session.
        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            YardBinModel ybm = YardBinModel.hydrate(_ybmGkey);
            Element ybmEl = elemIterator.next();
            assertNotNull("Expected to find a Yard Bin Model Element", ybmEl);
            verifyYardModelAttributes(ybmEl, ybm);
        }).throwIfError();
    }

    /**
     * Uses three sessions: create yard GRP001 and its model, then attach graph GRP001 with version
     * 1 in a fresh session, then export and expect yard-model followed by graph.
     */
    public void testGraphExport() {

        String yardId = "GRP001";
        String yardModelId = "GRP001";
        final String graphName = "GRP001";

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel ybm = createYardAndModel(yardId, yardModelId);
            _ybmGkey = ybm.getAbnGkey();
        }).throwIfError();

        sessionForFacility111().invokeRunnable(() -> {
            // The model is loaded again by key because the object from the first session belongs
            // to a session that has already ended.
            YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().load(YardBinModel.class, _ybmGkey);
            assertNotNull(ybm);
            Graph graph = Graph.findOrCreateGraph(ybm, graphName);
            graph.setFieldValue(GraphField.GRG_VERSION, 1L);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            YardBinModel ybm = YardBinModel.hydrate(_ybmGkey);
            assertNotNull("Expected a non null Element Iterator to be returned by SnxYardBinModelExporter", elemIterator);

            Element ybmEl = elemIterator.next();
            assertEquals("yard-model", ybmEl.getName());

            assertTrue(elemIterator.hasNext());
            Element graphEl = elemIterator.next();
            assertEquals("graph", graphEl.getName());
            // The graph is looked up again by owning model and name, so the attribute comparison
            // reads the entity from this session.
            Graph graph = Graph.findGraphFromOwningBinAndName(ybm, graphName);
            verifyGraphElAttributes(graphEl, graph);
        }).throwIfError();
    }

    /**
     * Creates two vertices at known points under graph GRVG04, then checks every element after the
     * graph element as a vertex against the parallel lists of expected ids and points.
     */
    public void testGraphVertexExport() {
        String yardId = "GRV004";
        String yardModelCode = "GRVMD4";
        String graphName = "GRVG04";
        String vertex1Id = "V1";
        String vertex2Id = "V2";

        // vertexIds and points are parallel lists. The verifier finds an element's id at position
        // i in the first list and expects the location of points[i], so V1 pairs with (0, 480610)
        // and V2 with (0, 440010).
        List<String> vertexIds = new ArrayList<>();
        vertexIds.add(vertex1Id);
        vertexIds.add(vertex2Id);
        List<Point> points = new ArrayList<>();
        points.add(new GeometryFactory().createPoint(new Coordinate(0, 480610)));
        points.add(new GeometryFactory().createPoint(new Coordinate(0, 440010)));

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel ybm = createYardAndModel(yardId, yardModelCode);
            _ybmGkey = ybm.getAbnGkey();
            Graph graph = Graph.findOrCreateGraph(ybm, graphName);
            GraphVertex.createGraphVertex(graph, vertex1Id, points.get(0));
            GraphVertex.createGraphVertex(graph, vertex2Id, points.get(1));
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            Element ybmEl = elemIterator.next();
            assertEquals("yard-model", ybmEl.getName());
            assertTrue(elemIterator.hasNext());
            Element graphEl = elemIterator.next();
            assertEquals("graph", graphEl.getName());
            // Every element left after the graph is treated as a vertex, so the exporter must emit
            // nothing else for this model. The order of V1 and V2 does not matter because matching
            // is by id, not by position.
            while (elemIterator.hasNext()) {
                Element element = elemIterator.next();
                // Pretty-prints the element before it is verified. Because setUp set the logger to
                // INFO, the XML of a failing vertex shows up in the log.
                String elementStr = XmlUtil.toString(element, true);
                LOGGER.info("Element is " + elementStr);
                verifyGraphVertexElAttributes(element, graphName, vertexIds, points);
            }
        }).throwIfError();
    }

    /**
     * Builds graph PRIMARY with vertices 1 and 2 and one path between them, then expects
     * yard-model, graph, two graph-vertex elements and graph-path, in that order.
     */
    public void testGraphPathExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TGPE", "TGPE");
            _ybmGkey = yardBinModel.getAbnGkey();
            Graph graph = addGraph(yardBinModel);
            GraphVertex v1 = addGraphVertex1(graph);
            GraphVertex v2 = addGraphVertex2(graph);
            GraphPath graphPath = addGraphPath(v1, v2);
            _gpGkey = graphPath.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("graph", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertTrue("Expected graph-path element", elemIterator.hasNext());

            Element graphPathEl = elemIterator.next();
            assertEquals("graph-path", graphPathEl.getName());
            // Reloads the path by the key saved in the setup session and compares vertices, owning
            // graph, path space, distance and life cycle state.
            GraphPath graphPath = (GraphPath) HibernateApi.getInstance().load(GraphPath.class, _gpGkey);
            verifyGraphPathAttributes(graphPathEl, graphPath);
        }).throwIfError();
    }

    /**
     * Adds one map reference point that pairs map pixel (640, 5636) with longitude 4.259806 and
     * latitude 51.286114; addRefPoint takes x, y, longitude, latitude. The reference point is
     * expected directly after yard-model.
     */
    public void testYardMapRefPointExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TYMRP", "TYMRP");
            _ybmGkey = yardBinModel.getAbnGkey();
            YardMapReferencePoint ymrp = addRefPoint(yardBinModel, 640, 5636, 4.259806, 51.286114);
            _ymrpGkey = ymrp.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertTrue("Expected yard-map-reference-point element", elemIterator.hasNext());
            Element ymrpEl = elemIterator.next();
            assertEquals("yard-map-reference-point", ymrpEl.getName());
            YardMapReferencePoint ymrp = (YardMapReferencePoint) HibernateApi.getInstance().load(YardMapReferencePoint.class, _ymrpGkey);
            verifyYardMapRefPointAttributes(ymrpEl, ymrp);
        }).throwIfError();
    }

    /**
     * Adds origin transform ABB1 with local origin (2000, 2000), geographic anchor at longitude
     * 4.269578 and latitude 51.291339, and a 45 degree rotation, then expects it directly after
     * yard-model.
     */
    public void testYardOriginTransformExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("SNXYOTE", "SNXYOTE");
            _ybmGkey = yardBinModel.getAbnGkey();
            YardOriginTransform xyshift = addYardOriginTransform(yardBinModel, "ABB1", "ABB1", 2000.0, 2000.0, 4.269578, 51.291339, 45.0);
            _xyShiftGkey = xyshift.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertTrue("Expected yard-origin-transform element", elemIterator.hasNext());
            Element xyshiftEl = elemIterator.next();
            assertEquals("yard-origin-transform", xyshiftEl.getName());
            YardOriginTransform xyshift = (YardOriginTransform) HibernateApi.getInstance().load(YardOriginTransform.class, _xyShiftGkey);
            verifyYardOriginTransformAttributes(xyshiftEl, xyshift);
        }).throwIfError();
    }


    /**
     * Builds non-stack block PARK with the shared bin, name-table, block and yard-block properties
     * plus its own fields, and expects it directly after yard-model.
     */
    public void testNonStackBlockExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TNSB", "TNSB");
            _ybmGkey = yardBinModel.getAbnGkey();
            NonStackBlock nsb = addNonStackBlock(yardBinModel);
            _nsbGkey = nsb.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertTrue("Expected non-stack-block element", elemIterator.hasNext());
            Element nsbEl = elemIterator.next();
            assertEquals("non-stack-block", nsbEl.getName());
            NonStackBlock nsb = (NonStackBlock) HibernateApi.getInstance().load(NonStackBlock.class, _nsbGkey);
            verifyNonStackBlockAttributes(nsbEl, nsb);
        }).throwIfError();

    }

    /**
     * Block A02 carries the stack-block fields set by setStackBlockProperties; the non-stack block
     * test covers the other block kind.
     */
    public void testStackBlockExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TSB", "TSB");
            _ybmGkey = yardBinModel.getAbnGkey();
            StackBlock sb = addStackBlock(yardBinModel);
            _sbGkey = sb.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertTrue("Expected stack-block element", elemIterator.hasNext());
            Element sbEl = elemIterator.next();
            assertEquals("stack-block", sbEl.getName());
            StackBlock sb = (StackBlock) HibernateApi.getInstance().load(StackBlock.class, _sbGkey);
            verifyStackBlockAttributes(sbEl, sb);
        }).throwIfError();
    }

    /**
     * Adds a section under block A02 and asserts that the block element comes before its section
     * element.
     */
    public void testYardSectionExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TYS", "TYS");
            _ybmGkey = yardBinModel.getAbnGkey();
            StackBlock sb = addStackBlock(yardBinModel);

            YardSection ys = addYardSection(sb);
            _ySectGkey = ys.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertTrue("Expected yard-section element", elemIterator.hasNext());
            Element ysEl = elemIterator.next();
            assertEquals("yard-section", ysEl.getName());
            YardSection ys = (YardSection) HibernateApi.getInstance().load(YardSection.class, _ySectGkey);
            verifyYardSectionAttributes(ysEl, ys);
        }).throwIfError();
    }

    /**
     * Builds model, block, section and stack, and expects the elements in that parent-before-child
     * order, with the stack last.
     */
    public void testYardStackExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TYSTCK", "TYSTCK");
            _ybmGkey = yardBinModel.getAbnGkey();
            StackBlock sb = addStackBlock(yardBinModel);
            YardSection ys = addYardSection(sb);
            YardStack yardStack = addYardStack(ys);
            _yStkGkey = yardStack.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertEquals("yard-section", elemIterator.next().getName());
            assertTrue("Expected yard-stack element", elemIterator.hasNext());
            Element yardStackEl = elemIterator.next();
            assertEquals("yard-stack", yardStackEl.getName());
            YardStack yardStack = (YardStack) HibernateApi.getInstance().load(YardStack.class, _yStkGkey);
            verifyYardStackAttributes(yardStackEl, yardStack);
        }).throwIfError();
    }

    /**
     * Builds track plan RAIL together with its sub-spot name table, which
     * verifyTrackPlanAttributes then checks through the sub-spot-name-table attribute.
     */
    public void testTrackPlanExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TTPE", "TTPE");
            _ybmGkey = yardBinModel.getAbnGkey();
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            _tpGkey = trackPlan.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertTrue("Expected track-plan element", elemIterator.hasNext());
            Element trackPlanEl = elemIterator.next();
            assertEquals("track-plan", trackPlanEl.getName());
            TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, _tpGkey);
            verifyTrackPlanAttributes(trackPlanEl, trackPlan);
        }).throwIfError();
    }

    /**
     * Adds group R11 under plan RAIL and expects the group element after the track-plan element.
     */
    public void testPrestageGroupExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TPGE", "TPGE");
            _ybmGkey = yardBinModel.getAbnGkey();
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            PrestageGroup pg = addPrestageGroup(trackPlan);
            _pgGkey = pg.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("track-plan", elemIterator.next().getName());
            assertTrue("Expected prestage-group element", elemIterator.hasNext());
            Element pgEl = elemIterator.next();
            assertEquals("prestage-group", pgEl.getName());
            PrestageGroup pg = (PrestageGroup) HibernateApi.getInstance().load(PrestageGroup.class, _pgGkey);
            verifyPrestageGroupAttributes(pgEl, pg);
        }).throwIfError();
    }

    /**
     * Links group R11 to block A02. The asserted order puts stack-block before track-plan although
     * the block is created after the plan, so the exporter's ordering, not creation order, decides
     * the sequence.
     */
    public void testPrestageLocationExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TPLE", "TPLE");
            _ybmGkey = yardBinModel.getAbnGkey();
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            PrestageGroup pg = addPrestageGroup(trackPlan);
            StackBlock sb = addStackBlock(yardBinModel);
            PrestageLocation pl = addPrestageLocation(pg, sb);
            _plGkey = pl.getPslGkey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertEquals("track-plan", elemIterator.next().getName());
            assertEquals("prestage-group", elemIterator.next().getName());
            assertTrue("Expected prestage-location element", elemIterator.hasNext());
            Element plEl = elemIterator.next();
            assertEquals("prestage-location", plEl.getName());
            PrestageLocation pl = (PrestageLocation) HibernateApi.getInstance().load(PrestageLocation.class, _plGkey);
            verifyPrestageLocationAttributes(plEl, pl);
        }).throwIfError();
    }

    /**
     * No stack block is added directly, yet a stack-block element is expected, because
     * addRailTrack creates block A03 as the track's adjacent block.
     */
    public void testRailTrackExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TRLE", "TRLE");
            _ybmGkey = yardBinModel.getAbnGkey();
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            PrestageGroup pg = addPrestageGroup(trackPlan);
            RailTrack railTrack = addRailTrack(trackPlan, pg);
            _rtGkey = railTrack.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertEquals("track-plan", elemIterator.next().getName());
            assertEquals("prestage-group", elemIterator.next().getName());
            assertTrue("Expected rail-track element", elemIterator.hasNext());
            Element railTrackEl = elemIterator.next();
            assertEquals("rail-track", railTrackEl.getName());
            RailTrack railTrack = (RailTrack) HibernateApi.getInstance().load(RailTrack.class, _rtGkey);
            verifyRailTrackAttributes(railTrackEl, railTrack);
        }).throwIfError();
    }

    /**
     * Crane track CRT refers to origin transform ABB2. The transform element is expected before
     * the track-plan element even though the plan is created first.
     */
    public void testCraneTrackExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("CTLE", "CTLE");
            _ybmGkey = yardBinModel.getAbnGkey();
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            YardOriginTransform yardOriginTransform = addYardOriginTransform(yardBinModel, "ABB2", "ABB2", 2000.0, 2000.0, 4.269578, 51.291339, 45.0);
            CraneTrack craneTrack = addCraneTrack(trackPlan, yardOriginTransform);
            _ctGkey = craneTrack.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("yard-origin-transform", elemIterator.next().getName());
            assertEquals("track-plan", elemIterator.next().getName());
            assertTrue("Expected crane-track element", elemIterator.hasNext());
            Element craneTrackEl = elemIterator.next();
            assertEquals("crane-track", craneTrackEl.getName());
            CraneTrack craneTrack = (CraneTrack) HibernateApi.getInstance().load(CraneTrack.class, _ctGkey);
            verifyCraneTrackAttributes(craneTrackEl, craneTrack);
        }).throwIfError();
    }

    /**
     * Extends the rail track setup with spot RAIL__1__1 at index 1, which is expected after the
     * rail-track element. The A03 block and group R11 come from the same helpers as in
     * testRailTrackExport.
     */
    public void testTrackSpotExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TRLE", "TRLE");
            _ybmGkey = yardBinModel.getAbnGkey();
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            PrestageGroup pg = addPrestageGroup(trackPlan);
            RailTrack railTrack = addRailTrack(trackPlan, pg);
            TrackSpot trackSpot = addTrackSpot(railTrack);
            _tsGkey = trackSpot.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertEquals("track-plan", elemIterator.next().getName());
            assertEquals("prestage-group", elemIterator.next().getName());
            assertEquals("rail-track", elemIterator.next().getName());
            assertTrue("Expected track-spot element", elemIterator.hasNext());
            Element trackSpotEl = elemIterator.next();
            assertEquals("track-spot", trackSpotEl.getName());
            TrackSpot trackSpot = (TrackSpot) HibernateApi.getInstance().load(TrackSpot.class, _tsGkey);
            verifyTrackSpotAttributes(trackSpotEl, trackSpot);
        }).throwIfError();
    }

    /**
     * Only the first element after yard-model is compared, against B01 loaded by key. Since B01
     * has paired berth B02 and B02 has none, the exporter must emit B01 before B02 for this check
     * to pass.
     */
    public void testBerthExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TBE", "TBE");
            _ybmGkey = yardBinModel.getAbnGkey();
            Berth berth = addBerth(yardBinModel);
            _brthGkey = berth.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertTrue("Expected berth element", elemIterator.hasNext());
            Element berthEl = elemIterator.next();
            assertEquals("berth", berthEl.getName());
            Berth berth = (Berth) HibernateApi.getInstance().load(Berth.class, _brthGkey);
            verifyBerthAttributes(berthEl, berth);
        }).throwIfError();
    }

    /**
     * Two berth elements are expected because addBerth also creates paired berth B02. The marker
     * follows both of them.
     */
    public void testBerthMarkerExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TBE", "TBE");
            _ybmGkey = yardBinModel.getAbnGkey();
            Graph graph = addGraph(yardBinModel);
            GraphVertex v1 = addGraphVertex1(graph);
            GraphVertex v2 = addGraphVertex2(graph);
            Berth berth = addBerth(yardBinModel);
            BerthMarker bm = addBerthMarker(berth, v1, v2);
            _brmGkey = bm.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("graph", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("berth", elemIterator.next().getName());
            assertEquals("berth", elemIterator.next().getName());
            assertTrue("Expected berth-marker element", elemIterator.hasNext());
            Element bmEl = elemIterator.next();
            assertEquals("berth-marker", bmEl.getName());
            BerthMarker bm = (BerthMarker) HibernateApi.getInstance().load(BerthMarker.class, _brmGkey);
            verifyBerthMarkerAttributes(bmEl, bm);
        }).throwIfError();
    }

    /**
     * Builds path index 0 owned by block A02 with vertices 1 and 2, and expects it after the
     * graph, both vertices and the block.
     */
    public void testYardBinPathSblkExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TYSB", "TYSB");
            _ybmGkey = yardBinModel.getAbnGkey();
            Graph graph = addGraph(yardBinModel);
            GraphVertex v1 = addGraphVertex1(graph);
            GraphVertex v2 = addGraphVertex2(graph);
            StackBlock sb = addStackBlock(yardBinModel);
            YardBinPath ybp = addYardBinPath(sb, v1, v2);
            _ybpGkey = ybp.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("graph", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertTrue("Expected yard-bin-path element", elemIterator.hasNext());
            Element ybpEl = elemIterator.next();
            assertEquals("yard-bin-path", ybpEl.getName());
            YardBinPath ybp = (YardBinPath) HibernateApi.getInstance().load(YardBinPath.class, _ybpGkey);
            verifyYardBinPathAttributes(ybpEl, ybp);
        }).throwIfError();
    }

    /**
     * Same path setup with berth B01 as owner, so both berth elements from addBerth come before
     * the path element.
     */
    public void testYardBinPathBerthExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TYBT", "TYBT");
            _ybmGkey = yardBinModel.getAbnGkey();
            Graph graph = addGraph(yardBinModel);
            GraphVertex v1 = addGraphVertex1(graph);
            GraphVertex v2 = addGraphVertex2(graph);
            Berth berth = addBerth(yardBinModel);
            YardBinPath ybp = addYardBinPath(berth, v1, v2);
            _ybpGkey = ybp.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("graph", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("berth", elemIterator.next().getName());
            assertEquals("berth", elemIterator.next().getName());
            assertTrue("Expected yard-bin-path element", elemIterator.hasNext());
            Element ybpEl = elemIterator.next();
            assertEquals("yard-bin-path", ybpEl.getName());
            YardBinPath ybp = (YardBinPath) HibernateApi.getInstance().load(YardBinPath.class, _ybpGkey);
            verifyYardBinPathAttributes(ybpEl, ybp);
        }).throwIfError();
    }

    /**
     * Same path setup with track plan RAIL as owner. Only one track-plan element precedes the
     * path.
     */
    public void testYardBinPathTrackPlanExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TYBT", "TYBT");
            _ybmGkey = yardBinModel.getAbnGkey();
            Graph graph = addGraph(yardBinModel);
            GraphVertex v1 = addGraphVertex1(graph);
            GraphVertex v2 = addGraphVertex2(graph);
            TrackPlan trackPlan = addTrackPlan(yardBinModel);
            YardBinPath ybp = addYardBinPath(trackPlan, v1, v2);
            _ybpGkey = ybp.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("graph", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("graph-vertex", elemIterator.next().getName());
            assertEquals("track-plan", elemIterator.next().getName());
            assertTrue("Expected yard-bin-path element", elemIterator.hasNext());
            Element ybpEl = elemIterator.next();
            assertEquals("yard-bin-path", ybpEl.getName());
            YardBinPath ybp = (YardBinPath) HibernateApi.getInstance().load(YardBinPath.class, _ybpGkey);
            verifyYardBinPathAttributes(ybpEl, ybp);
        }).throwIfError();
    }

    /**
     * addTransferZoneAssociation creates a second block, TB, so two stack-block elements are
     * expected before the association element.
     */
    public void testTransferZoneAssociationExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TTZA", "TTZA");
            _ybmGkey = yardBinModel.getAbnGkey();
            StackBlock sb = addStackBlock(yardBinModel);
            TransferZoneAssociation tza = addTransferZoneAssociation(sb);
            _tzaGkey = tza.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertTrue("Expected transfer-zone-association element", elemIterator.hasNext());
            Element tzaEl = elemIterator.next();
            assertEquals("transfer-zone-association", tzaEl.getName());
            TransferZoneAssociation tza = (TransferZoneAssociation) HibernateApi.getInstance().load(TransferZoneAssociation.class, _tzaGkey);
            verifyTzaAttributes(tzaEl, tza);
        }).throwIfError();
    }

    /**
     * Adds a reefer monitor range with entry order 1 over block A02, expected directly after the
     * block element.
     */
    public void testReeferMonitorRangeExport() {
        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TRMR", "TRMR");
            _ybmGkey = yardBinModel.getAbnGkey();
            StackBlock sb = addStackBlock(yardBinModel);
            ReeferMonitorRange rmr = addReeferMonitorRange(sb);
            _rmrGkey = rmr.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertTrue("Expected reefer-monitor-range element", elemIterator.hasNext());
            Element rmrEl = elemIterator.next();
            assertEquals("reefer-monitor-range", rmrEl.getName());
            ReeferMonitorRange rmr = (ReeferMonitorRange) HibernateApi.getInstance().load(ReeferMonitorRange.class, _rmrGkey);
            verifyReeferMonitorRangeAttributes(rmrEl, rmr);
        }).throwIfError();
    }

    /**
     * addAdjacentBlockLocation creates neighbour block A04, which is the second stack-block
     * element asserted before the adjacent-block-location element.
     */
    public void testAdjacentBlockLocationExport() {

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = createYardAndModel("TRMR", "TRMR");
            _ybmGkey = yardBinModel.getAbnGkey();
            StackBlock sb = addStackBlock(yardBinModel);
            AdjacentBlockLocation ajl = addAdjacentBlockLocation(sb);
            _aylGkey = ajl.getPrimaryKey();
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Iterator<Element> elemIterator = exportYbmToSnx(_ybmGkey);
            assertEquals("yard-model", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertEquals("stack-block", elemIterator.next().getName());
            assertTrue("Expected adjacent-block-location element", elemIterator.hasNext());
            Element ajlEl = elemIterator.next();
            assertEquals("adjacent-block-location", ajlEl.getName());
            AdjacentBlockLocation ajl = (AdjacentBlockLocation) HibernateApi.getInstance().load(AdjacentBlockLocation.class, _aylGkey);
            verifyAdjacentBlockLocation(ajlEl, ajl);
        }).throwIfError();
    }

    /**
     * Imports the model fixture at facility 111, then finds the model by the name attribute of the
     * same yard-model element and compares it field by field.
     */
    public void testYardBinModelImport() {

        // The fixture is loaded and imported outside any session lambda; only the lookup and the
        // comparison run inside a session.
        Document doc = loadDocumentFromClasspath("snxYardBinModel.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element ybmEl = doc.getRootElement().getChild("yard-model");
            assertNotNull(ybmEl);
            String yardBinModelCode = ybmEl.getAttributeValue("name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            verifyYardModelAttributes(ybmEl, yardBinModel);

        }).throwIfError();

    }

    /**
     * The graph is found by the yard-model-code and name attributes of the fixture's graph
     * element.
     */
    public void testGraphImport() {

        Document doc = loadDocumentFromClasspath("snxGraph.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element graphEl = doc.getRootElement().getChild("graph");
            assertNotNull(graphEl);
            String yardBinModelCode = graphEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String graphName = graphEl.getAttributeValue("name");
            Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, graphName);
            verifyGraphAttributes(graphEl, graph);
        }).throwIfError();
    }

    /**
     * Resolves the model, then the owning graph, then the vertex id, each from attributes of the
     * fixture's graph-vertex element.
     */
    public void testGraphVertexImport() {

        Document doc = loadDocumentFromClasspath("snxGraphVertex.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element graphVertexEl = doc.getRootElement().getChild("graph-vertex");
            assertNotNull(graphVertexEl);
            String yardBinModelCode = graphVertexEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String graphName = graphVertexEl.getAttributeValue("owning-graph");
            Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, graphName);
            assertNotNull(graph);
            String graphVertexId = graphVertexEl.getAttributeValue("id");
            GraphVertex graphVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, graphVertexId);
            verifyGraphVertexAttributes(graphVertexEl, graphVertex);
        }).throwIfError();
    }

    /**
     * A graph path is identified by its graph plus its from and to vertices, so both vertex ids
     * must resolve before the path lookup.
     */
    public void testGraphPathImport() {

        Document doc = loadDocumentFromClasspath("snxGraphPath.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element graphPathEl = doc.getRootElement().getChild("graph-path");
            assertNotNull(graphPathEl);
            String yardBinModelCode = graphPathEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String graphName = graphPathEl.getAttributeValue("owning-graph");
            Graph graph = Graph.findGraphFromOwningBinAndName(yardBinModel, graphName);
            assertNotNull(graph);
            String fromVertexId = graphPathEl.getAttributeValue("from-vertex");
            String toVertexId = graphPathEl.getAttributeValue("to-vertex");
            GraphVertex fromVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, fromVertexId);
            GraphVertex toVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, toVertexId);
            assertNotNull(fromVertex);
            assertNotNull(toVertex);
            GraphPath graphPath = GraphPath.findGraphPath(graph, fromVertex, toVertex);
            verifyGraphPathAttributes(graphPathEl, graphPath);
        }).throwIfError();
    }

    /**
     * Reference points have no name to look them up by, so the test requires exactly one point for
     * the imported model and compares that one.
     */
    public void testYardMapRefPointImport() {

        Document doc = loadDocumentFromClasspath("snxYardMapRefPoint.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element ymrpEl = doc.getRootElement().getChild("yard-map-reference-point");
            assertNotNull(ymrpEl);
            String yardBinModelCode = ymrpEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            List<YardMapReferencePoint> ymrpList = YardMapReferencePoint.findYardMapReferencePointsForYardModel(yardBinModel);
            assertNotNull(ymrpList);
            assertEquals(1, ymrpList.size());
            YardMapReferencePoint ymrp = ymrpList.get(0);
            verifyYardMapRefPointAttributes(ymrpEl, ymrp);
        }).throwIfError();
    }

    /**
     * Origin transforms are also listed per model, so the test requires exactly one for the
     * imported model and compares it with the fixture element.
     */
    public void testYardOriginTransformImport() {

        Document doc = loadDocumentFromClasspath("snxYardOriginTransform.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element xyshiftEl = doc.getRootElement().getChild("yard-origin-transform");
            assertNotNull(xyshiftEl);
            String yardBinModelCode = xyshiftEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            List<YardOriginTransform> xyshiftList = YardOriginTransform.findYardOriginTransformsForYardModel(yardBinModel);
            assertNotNull(xyshiftList);
            assertEquals(1, xyshiftList.size());
            YardOriginTransform xyshift = xyshiftList.get(0);
            verifyYardOriginTransformAttributes(xyshiftEl, xyshift);
        }).throwIfError();
    }

    /**
     * Uses two sessions: the first resolves the model key and block code into fields, the second
     * rehydrates the model and looks the block up by code.
     */
    public void testNonStackBlockImport() {
        Document doc = loadDocumentFromClasspath("snxNonStackBlock.xml");
        importSnx(doc, getTestUserContextAtFcy111());
        // The element is read before any session starts and is captured as a final local by both
        // lambdas.
        final Element nonStackBlEl = doc.getRootElement().getChild("non-stack-block");

        sessionForFacility111().invokeRunnable(() -> {
            assertNotNull(nonStackBlEl);
            // For blocks the owning model's code is in parent-name, not in yard-model-code as it
            // is for most other elements.
            String yardBinModelCode = nonStackBlEl.getAttributeValue("parent-name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            _ybmGkey = yardBinModel.getAbnGkey();
            assertNotNull(yardBinModel);
            _yardBlockCode = nonStackBlEl.getAttributeValue("name");
        }).throwIfError();

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel yardBinModel = YardBinModel.hydrate(_ybmGkey);
            NonStackBlock nonStkBlk = NonStackBlock.findNonStackBlockFromModelAndCode(yardBinModel, _yardBlockCode);
            assertNotNull(nonStkBlk);
            verifyNonStackBlockAttributes(nonStackBlEl, nonStkBlk);
        }).throwIfError();
    }

    /**
     * The stack block is found by the model code in parent-name and its own code in name.
     */
    public void testStackBlockImport() {
        Document doc = loadDocumentFromClasspath("snxStackBlock.xml");
        importSnx(doc, getTestUserContextAtFcy111());
        sessionForFacility111().invokeRunnable(() -> {
            final Element stackBlkEl = doc.getRootElement().getChild("stack-block");
            assertNotNull(stackBlkEl);
            String yardBinModelCode = stackBlkEl.getAttributeValue("parent-name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            assertNotNull(yardBinModel);
            String yardBlockCode = stackBlkEl.getAttributeValue("name");
            StackBlock stkBlk = StackBlock.findStackBlock(yardBinModel, yardBlockCode);
            assertNotNull(stkBlk);
            verifyStackBlockAttributes(stackBlkEl, stkBlk);
        }).throwIfError();
    }

    /**
     * A section is found by its block (the parent-name attribute) and its row-index. Long.valueOf
     * throws NumberFormatException if row-index is missing.
     */
    public void testYardSectionImport() {
        Document doc = loadDocumentFromClasspath("snxYardSection.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yrdSectionEl = doc.getRootElement().getChild("yard-section");
            assertNotNull(yrdSectionEl);
            String yardBinModelCode = yrdSectionEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            assertNotNull(yardBinModel);
            String yardBlockCode = yrdSectionEl.getAttributeValue("parent-name");
            AbstractYardBlock yardBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, yardBlockCode);
            long rowIndex = Long.valueOf(yrdSectionEl.getAttributeValue("row-index"));
            YardSection yrdSection = YardSection.findYardSectionFromBlockAndRowIndex(yardBlock, rowIndex);
            assertNotNull(yrdSection);
            verifyYardSectionAttributes(yrdSectionEl, yrdSection);
        }).throwIfError();
    }

    /**
     * A stack is found in three steps: block code, then the section at row-index in that block,
     * then the stack at col-index in that section.
     */
    public void testYardStackImport() {
        Document doc = loadDocumentFromClasspath("snxYardStack.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yrdStackEl = doc.getRootElement().getChild("yard-stack");
            assertNotNull(yrdStackEl);
            String yardBinModelCode = yrdStackEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String yardBlockCode = yrdStackEl.getAttributeValue("block");
            AbstractYardBlock yardBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, yardBlockCode);
            assertNotNull(yardBlock);
            long rowIndex = Long.valueOf(yrdStackEl.getAttributeValue("row-index"));
            YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(yardBlock, rowIndex);
            assertNotNull(yardSection);
            long colIndex = Long.valueOf(yrdStackEl.getAttributeValue("col-index"));
            YardStack yardStack = YardStack.findYardStackFromSectionAndColumnIndex(yardSection, colIndex);
            assertNotNull(yardStack);
            verifyYardStackAttributes(yrdStackEl, yardStack);
        }).throwIfError();
    }

    /**
     * The track plan is found by its parent model in parent-name and its own name.
     */
    public void testTrackPlanImport() {
        Document doc = loadDocumentFromClasspath("snxTrackPlan.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element trackPlanEl = doc.getRootElement().getChild("track-plan");
            assertNotNull(trackPlanEl);
            String yardBinModelCode = trackPlanEl.getAttributeValue("parent-name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String planName = trackPlanEl.getAttributeValue("name");
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            verifyTrackPlanAttributes(trackPlanEl, trackPlan);
        }).throwIfError();
    }

    /**
     * The group is found under its track plan, so track-plan-name must resolve first.
     */
    public void testPrestageGroupImport() {
        Document doc = loadDocumentFromClasspath("snxPrestageGroup.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element pgEl = doc.getRootElement().getChild("prestage-group");
            assertNotNull(pgEl);
            String yardBinModelCode = pgEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String groupName = pgEl.getAttributeValue("name");
            String planName = pgEl.getAttributeValue("track-plan-name");
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            assertNotNull(trackPlan);
            PrestageGroup pg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, groupName);
            verifyPrestageGroupAttributes(pgEl, pg);
        }).throwIfError();
    }

    /**
     * A prestage location is identified by its group and stack block, each resolved from its own
     * attribute.
     */
    public void testPrestageLocationImport() {
        Document doc = loadDocumentFromClasspath("snxPrestageLocation.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element plEl = doc.getRootElement().getChild("prestage-location");
            assertNotNull(plEl);
            String yardBinModelCode = plEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String planName = plEl.getAttributeValue("track-plan-name");
            String groupName = plEl.getAttributeValue("prestage-group-name");
            String blockCode = plEl.getAttributeValue("block");
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            assertNotNull(trackPlan);
            PrestageGroup pg = PrestageGroup.findPrestageGroupFromTrackPlanAndName(trackPlan, groupName);
            assertNotNull(pg);
            StackBlock stackBlock = StackBlock.findStackBlock(yardBinModel, blockCode);
            assertNotNull(stackBlock);
            PrestageLocation pl = PrestageLocation.findPrestageLocationFromGroupAndBlock(pg, stackBlock);
            verifyPrestageLocationAttributes(plEl, pl);
        }).throwIfError();
    }

    /**
     * For rail tracks, parent-name holds the track plan name and name holds the track's bin name.
     */
    public void testRailTrackImport() {
        Document doc = loadDocumentFromClasspath("snxRailTrack.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element railTrackEl = doc.getRootElement().getChild("rail-track");
            assertNotNull(railTrackEl);
            String planName = railTrackEl.getAttributeValue("parent-name");
            String yardBinModelCode = railTrackEl.getAttributeValue("yard-model-code");
            String railTrackBinName = railTrackEl.getAttributeValue("name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            RailTrack railTrack = RailTrack.findRailTrackFromPlanAndBinName(trackPlan, railTrackBinName);
            assertNotNull(railTrack);
            verifyRailTrackAttributes(railTrackEl, railTrack);
        }).throwIfError();
    }

    /**
     * Crane tracks use the same layout: the plan is in parent-name and the track's bin name is in
     * name.
     */
    public void testCraneTrackImport() {
        Document doc = loadDocumentFromClasspath("snxCraneTrack.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element craneTrackEl = doc.getRootElement().getChild("crane-track");
            assertNotNull(craneTrackEl);
            String planName = craneTrackEl.getAttributeValue("parent-name");
            String yardBinModelCode = craneTrackEl.getAttributeValue("yard-model-code");
            String craneTrackBinName = craneTrackEl.getAttributeValue("name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            CraneTrack craneTrack = CraneTrack.findCraneTrackFromPlanAndBinName(trackPlan, craneTrackBinName);
            assertNotNull(craneTrack);
            verifyCraneTrackAttributes(craneTrackEl, craneTrack);
        }).throwIfError();
    }

    /**
     * The spot is looked up under its rail track by the fixed name "1", not by an attribute of the
     * element.
     */
    public void testTrackSpotImport() {
        Document doc = loadDocumentFromClasspath("snxTrackSpot.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element trackSpotEl = doc.getRootElement().getChild("track-spot");
            assertNotNull(trackSpotEl);
            String planName = trackSpotEl.getAttributeValue("track-plan-name");
            String yardBinModelCode = trackSpotEl.getAttributeValue("yard-model-code");
            String railTrackBinName = trackSpotEl.getAttributeValue("parent-name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            assertNotNull(trackPlan);
            RailTrack railTrack = RailTrack.findRailTrackFromPlanAndBinName(trackPlan, railTrackBinName);
            assertNotNull(railTrack);
            TrackSpot trackSpot = TrackSpot.findTrackSpotFromPlanAndName(railTrack, "1");
            verifyTrackSpotAttributes(trackSpotEl, trackSpot);
        }).throwIfError();
    }

    /**
     * The berth is found by its model in parent-name and its code in name.
     */
    public void testBerthImport() {
        Document doc = loadDocumentFromClasspath("snxBerth.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element berthEl = doc.getRootElement().getChild("berth");
            assertNotNull(berthEl);
            String yardBinModelCode = berthEl.getAttributeValue("parent-name");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String berthCode = berthEl.getAttributeValue("name");
            Berth berth = Berth.findBerthFromModelAndCode(yardBinModel, berthCode);
            verifyBerthAttributes(berthEl, berth);
        }).throwIfError();
    }

    /**
     * Looks the marker up by model, marker name and the type enum parsed from the type attribute.
     */
    public void testBerthMarkerImport() {
        Document doc = loadDocumentFromClasspath("snxBerthMarker.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element berthMarkerEl = doc.getRootElement().getChild("berth-marker");
            assertNotNull(berthMarkerEl);
            String yardBinModelCode = berthMarkerEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String berthCode = berthMarkerEl.getAttributeValue("owning-berth");
            Berth.findBerthFromModelAndCode(yardBinModel, berthCode);
            String markerName = berthMarkerEl.getAttributeValue("name");
            BerthMarkerTypeEnum markerType = BerthMarkerTypeEnum.getEnum(berthMarkerEl.getAttributeValue("type"));
            BerthMarker berthMarker = BerthMarker.findBerthMarkerFromName(yardBinModel, markerName, markerType);
            assertNotNull(berthMarker);
            verifyBerthMarkerAttributes(berthMarkerEl, berthMarker);
        }).throwIfError();
    }

    /**
     * owner-bin-sub-type must equal the owner's simple class name, StackBlock here; the path is
     * then found by owner and path-index.
     */
    public void testYardBinPathStackBlockImport() {
        Document doc = loadDocumentFromClasspath("snxYardBinPath.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yardBinPathEl = doc.getRootElement().getChild("yard-bin-path");
            String yardBinModelCode = yardBinPathEl.getAttributeValue("yard-model-code");
            String blockCode = yardBinPathEl.getAttributeValue("owner-bin-name");
            String yardBinType = yardBinPathEl.getAttributeValue("owner-bin-sub-type");
            int pathIndex = Integer.valueOf(yardBinPathEl.getAttributeValue("path-index"));
            assertEquals(StackBlock.class.getSimpleName(), yardBinType);
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            StackBlock stackBlock = StackBlock.findStackBlock(yardBinModel, blockCode);
            YardBinPath yardBinPath = YardBinPath.findYardBinPath(stackBlock, pathIndex);
            verifyYardBinPathAttributes(yardBinPathEl, yardBinPath);
        }).throwIfError();
    }


    /**
     * Same lookup with a NonStackBlock owner; only the path's existence is asserted.
     */
    public void testYardBinPathNonStackBlockImport() {
        Document doc = loadDocumentFromClasspath("snxYardBinPath1.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yardBinPathEl = doc.getRootElement().getChild("yard-bin-path");
            String yardBinModelCode = yardBinPathEl.getAttributeValue("yard-model-code");
            String blockCode = yardBinPathEl.getAttributeValue("owner-bin-name");
            String yardBinType = yardBinPathEl.getAttributeValue("owner-bin-sub-type");
            int pathIndex = Integer.valueOf(yardBinPathEl.getAttributeValue("path-index"));
            assertEquals(NonStackBlock.class.getSimpleName(), yardBinType);
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            NonStackBlock nonStackBlock = NonStackBlock.findNonStackBlockFromModelAndCode(yardBinModel, blockCode);
            YardBinPath yardBinPath = YardBinPath.findYardBinPath(nonStackBlock, pathIndex);
            assertNotNull(yardBinPath);
        }).throwIfError();
    }

    /**
     * For a section owner, the block and row-index attributes locate the section before the path
     * is looked up by path-index.
     */
    public void testYardBinPathYrdSectionImport() {
        Document doc = loadDocumentFromClasspath("snxYardBinPath2.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yardBinPathEl = doc.getRootElement().getChild("yard-bin-path");
            String yardBinModelCode = yardBinPathEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            Long rowIndex = Long.valueOf(yardBinPathEl.getAttributeValue("row-index"));
            String blockCode = yardBinPathEl.getAttributeValue("block");
            AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);
            YardSection yardSection = YardSection.findYardSectionFromBlockAndRowIndex(block, rowIndex);
            String yardBinType = yardBinPathEl.getAttributeValue("owner-bin-sub-type");
            int pathIndex = Integer.valueOf(yardBinPathEl.getAttributeValue("path-index"));
            assertEquals(YardSection.class.getSimpleName(), yardBinType);
            YardBinPath yardBinPath = YardBinPath.findYardBinPath(yardSection, pathIndex);
            assertNotNull(yardBinPath);
        }).throwIfError();
    }

    /**
     * For a berth owner, owner-bin-name holds the berth code.
     */
    public void testYardBinPathBerthImport() {
        Document doc = loadDocumentFromClasspath("snxYardBinPath3.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yardBinPathEl = doc.getRootElement().getChild("yard-bin-path");
            assertNotNull(yardBinPathEl);
            String yardBinModelCode = yardBinPathEl.getAttributeValue("yard-model-code");
            String berthName = yardBinPathEl.getAttributeValue("owner-bin-name");
            String yardBinType = yardBinPathEl.getAttributeValue("owner-bin-sub-type");
            int pathIndex = Integer.valueOf(yardBinPathEl.getAttributeValue("path-index"));
            assertEquals(Berth.class.getSimpleName(), yardBinType);
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            Berth berth = Berth.findBerthFromModelAndCode(yardBinModel, berthName);
            YardBinPath yardBinPath = YardBinPath.findYardBinPath(berth, pathIndex);
            assertNotNull(yardBinPath);
        }).throwIfError();
    }

    /**
     * For a track plan owner, owner-bin-name holds the plan name.
     */
    public void testYardBinPathTrackPlanImport() {
        Document doc = loadDocumentFromClasspath("snxYardBinPath4.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element yardBinPathEl = doc.getRootElement().getChild("yard-bin-path");
            assertNotNull(yardBinPathEl);
            String yardBinModelCode = yardBinPathEl.getAttributeValue("yard-model-code");
            String planName = yardBinPathEl.getAttributeValue("owner-bin-name");
            String yardBinType = yardBinPathEl.getAttributeValue("owner-bin-sub-type");
            int pathIndex = Integer.valueOf(yardBinPathEl.getAttributeValue("path-index"));
            assertEquals(TrackPlan.class.getSimpleName(), yardBinType);
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            TrackPlan trackPlan = TrackPlan.findTrackPlanFromParentBinAndName(yardBinModel, planName);
            YardBinPath yardBinPath = YardBinPath.findYardBinPath(trackPlan, pathIndex);
            assertNotNull(yardBinPath);
        }).throwIfError();
    }

    /**
     * The association is found by all seven of its key values: model, stowage block, transfer-zone
     * block, group name, location enum, and start and end indices.
     */
    public void testTransferZoneAssociationImport() {
        Document doc = loadDocumentFromClasspath("snxTransferZoneAssociation.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element tzaEl = doc.getRootElement().getChild("transfer-zone-association");
            String yardBinModelCode = tzaEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String stowageBlockCode = tzaEl.getAttributeValue("stowage-bin");
            String tzBlockCode = tzaEl.getAttributeValue("transfer-zone-bin");
            String groupName = tzaEl.getAttributeValue("group-name");
            TZBlockAssociationEnum blockEndAssociation = TZBlockAssociationEnum.getEnum(tzaEl.getAttributeValue("location"));
            Long startLocIndex = Long.valueOf(tzaEl.getAttributeValue("start-loc-index"));
            Long endLocIndex = Long.valueOf(tzaEl.getAttributeValue("end-loc-index"));
            StackBlock stowageBlock = StackBlock.findStackBlock(yardBinModel, stowageBlockCode);
            StackBlock tzBlock = StackBlock.findStackBlock(yardBinModel, tzBlockCode);
            TransferZoneAssociation tza = TransferZoneAssociation.findTransferZoneAssociation(
                    yardBinModel, stowageBlock, tzBlock, groupName, blockEndAssociation, startLocIndex, endLocIndex);
            verifyTzaAttributes(tzaEl, tza);
        }).throwIfError();
    }

    /**
     * The block code sits on the nested block-range child, not on the range element. entry-order
     * is parsed as an Integer and narrowed to short for the lookup, so "1" becomes (short) 1.
     */
    public void testReeferMonitorRangeImport() {
        Document doc = loadDocumentFromClasspath("snxReeferMonitorRange.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element rmrEl = doc.getRootElement().getChild("reefer-monitor-range");
            assertNotNull(rmrEl);
            final Element blockRangeEl = rmrEl.getChild("block-range");
            String yardBinModelCode = rmrEl.getAttributeValue("yard-model-code");
            String blockCode = blockRangeEl.getAttributeValue("block");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            AbstractYardBlock yardBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);
            assertNotNull(yardBlock);
            Integer entryOrder = Integer.valueOf(rmrEl.getAttributeValue("entry-order"));
            ReeferMonitorRange rmr = ReeferMonitorRange.findReeferMonitorRange(yardBlock, entryOrder.shortValue());
            verifyReeferMonitorRangeAttributes(rmrEl, rmr);
        }).throwIfError();
    }

    /**
     * Checks the range's own ordering fields against the range element, and its block bounds
     * against the nested block-range child. The bounds are reached through compound fields that
     * read through the range into its block.
     */
    private void verifyReeferMonitorRangeAttributes(final Element inRmrEl, final ReeferMonitorRange inRmr) {
        assertNotNull(inRmr);
        assertEntityValue(inRmr, YardField.RMR_ENTRY_ORDER, inRmrEl, "entry-order");
        assertEntityValue(inRmr, YardField.RMR_COLUMN_ORDER, inRmrEl, "column-order");
        assertEntityValue(inRmr, YardField.RMR_ROW_ORDER, inRmrEl, "row-order");
        assertEntityValue(inRmr, YardField.RMR_SORT_KEY, inRmrEl, "sort-key");
        assertEntityValue(inRmr, YardField.RMR_TIER_ORDER, inRmrEl, "tier-order");
        Element brEl = inRmrEl.getChild("block-range");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_NAME, brEl, "block");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_FIRST_COLUMN_INDEX, brEl, "first-column-index");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_LAST_COLUMN_INDEX, brEl, "last-column-index");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_FIRST_ROW_INDEX, brEl, "first-row-index");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_LAST_ROW_INDEX, brEl, "last-row-index");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_FIRST_TIER_INDEX, brEl, "first-tier-index");
        assertEntityValue(inRmr, YardCompoundField.RMR_BLOCK_LAST_TIER_INDEX, brEl, "last-tier-index");
    }

    /**
     * Both the block and its neighbour are resolved by code from the same element before the
     * location lookup.
     */
    public void testAdjacentBlockLocationImport() {
        Document doc = loadDocumentFromClasspath("snxAdjacentBlockLocation.xml");
        importSnx(doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            final Element ajlEl = doc.getRootElement().getChild("adjacent-block-location");
            assertNotNull(ajlEl);
            String yardBinModelCode = ajlEl.getAttributeValue("yard-model-code");
            YardBinModel yardBinModel = getSnxYardModel(yardBinModelCode);
            String blockCode = ajlEl.getAttributeValue("block");
            String ajlBlockCode = ajlEl.getAttributeValue("adjacent-block");
            AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(yardBinModel, blockCode);
            AbstractYardBlock ajlBlock = AbstractYardBlock.findAbstractYardBlock(yardBinModel, ajlBlockCode);
            AdjacentBlockLocation ajl = AdjacentBlockLocation.findAdjacentBlockLocation(block, ajlBlock);
            assertNotNull(ajl);
            verifyAdjacentBlockLocation(ajlEl, ajl);
        }).throwIfError();
    }

    /**
     * Full round trip: build a model with most child kinds, export it to bytes, parse the bytes,
     * import the document, then compare the model found by code TCYM with the original reloaded by
     * key.
     */
    public void testCompareYardModels() {

        String yardModelCode = "TCYM";
        String yardId = "TCYM";

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel refYbm = createYardBinModel(yardModelCode, yardId);
            _ybmGkey = refYbm.getAbnGkey();
        }).throwIfError();

        sessionForFacility111().invokeRunnable(() -> {
            // This export goes through EntityXmlStream and yields the complete XML document as
            // bytes, instead of the element iterator the other export tests use.
            byte[] ybmSnx = exportSnxToByteArray(new Serializable[]{_ybmGkey}, "YardBinModel");
            _doc = buildDocumentFromByteArray(ybmSnx);
        }).throwIfError();

        // The import runs between the export session and the comparison session, outside any
        // lambda.
        importSnx(_doc, getTestUserContextAtFcy111());

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel testYbm = getSnxYardModel("TCYM");
            YardBinModel refYbm = YardBinModel.hydrate(_ybmGkey);
            compareYardModels(refYbm, testYbm);

        }).throwIfError();
    }


    /**
     * Exports the same fully built model and validates the XML text against snx.xsd. new String
     * decodes the bytes with the platform default charset.
     */
    public void testValidateSchema() {

        String yardModelCode = "TVS";
        String yardId = "TVS";

        sessionForFacility111().invokeRunnable(() -> {
            YardBinModel refYbm = createYardBinModel(yardModelCode, yardId);
            _ybmGkey = refYbm.getAbnGkey();
        }).throwIfError();

        sessionForFacility111().invokeRunnable(() -> {
            byte[] ybmSnx = exportSnxToByteArray(new Serializable[]{_ybmGkey}, "YardBinModel");
            assertXmlValidationSuccess(new String(ybmSnx), "snx.xsd");
        }).throwIfError();
    }

    /**
     * Gets the owning model by downcasting the block's parent bin, creates neighbour block A04 in
     * it, generates its ancestors, and links A04 as adjacent to the given block.
     */
    private AdjacentBlockLocation addAdjacentBlockLocation(final StackBlock inSb) {
        YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().downcast(inSb.getAbnParentBin(), YardBinModel.class);
        StackBlock asb = StackBlock.findOrCreateStackBlock(ybm, "A04");
        asb.generateBinAncestors();
        AdjacentBlockLocation adj = AdjacentBlockLocation.createAdjacentBlockLocation(inSb, asb);
        return adj;
    }

    /**
     * Builds a range on the block with the six index bounds 1, 10, 1, 4, 1, 3 and entry order 1.
     * Mixing ascending and descending orders, with column as the sort key, means a row order
     * swapped with a column order in the export would not compare equal.
     */
    private ReeferMonitorRange addReeferMonitorRange(final StackBlock inSb) {
        BlockRange br = new BlockRange(inSb, 1, 10, 1, 4, 1, 3);
        short s = 1;
        ReeferMonitorRange rmr = ReeferMonitorRange.findOrCreateReeferMonitorRange(br, s);
        rmr.setRmrColumnOrder(ReeferMonitorSortOrderEnum.ASCENDING);
        rmr.setRmrRowOrder(ReeferMonitorSortOrderEnum.DESCENDING);
        rmr.setRmrSortKey(ReeferMonitorSortKeyEnum.COLUMN);
        rmr.setRmrTierOrder(ReeferMonitorSortOrderEnum.ASCENDING);
        return rmr;
    }

    /**
     * Creates block TB of type TRANSFER_ZONE_STRADDLE in the same model, then associates the given
     * block with it in group G at location COLLOW over indices 1 to 10.
     */
    private TransferZoneAssociation addTransferZoneAssociation(final StackBlock inSb) {
        YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().downcast(inSb.getAbnParentBin(), YardBinModel.class);
        StackBlock tb = StackBlock.findOrCreateStackBlock(ybm, "TB");
        tb.generateBinAncestors();
        tb.setAyblkBlockType(YardBlockTypeEnum.TRANSFER_ZONE_STRADDLE);
        TransferZoneAssociation tza = TransferZoneAssociation
                .createTransferZoneAssociation(ybm, inSb, tb, "G", TZBlockAssociationEnum.COLLOW, 1L, 10L);
        return tza;
    }

    /**
     * Creates path index 0 on any bin, with the first vertex as ingress and the second as egress.
     * Every boolean is set to true, so each flag differs from false and a flag lost on export
     * would show.
     */
    private YardBinPath addYardBinPath(AbstractBin inOwningBin, GraphVertex inV1, GraphVertex inV2) {
        YardBinPath path = YardBinPath.createYardBinPath(inOwningBin, 0);
        path.setBphIngressVertex(inV1);
        path.setBphEgressVertex(inV2);
        path.setBphAccessLocation(YardBinAccessEnum.HIGH);
        path.setBphDeliveriesProhibited(true);
        path.setBphIngressIsLowEnd(true);
        path.setBphPathLabel("L");
        path.setBphRailDischsProhibited(true);
        path.setBphRailLoadsProhibited(true);
        path.setBphReceivalsProhibited(true);
        path.setBphTrafficFlow(TrafficDirectionEnum.ASCENDING);
        path.setBphVesselDischsProhibited(true);
        path.setBphVesselLoadsProhibited(true);
        path.setBphYardMovesProhibited(true);
        path.setBphYardShiftsProhibited(true);
        return path;
    }

    /**
     * Marker M01 of type BOLLARD at (100, 0). Egress is the first vertex and ingress the second,
     * the reverse of addYardBinPath, so the two vertex attributes are told apart.
     */
    private BerthMarker addBerthMarker(Berth inBerth, GraphVertex inV1, GraphVertex inV2) {
        Point point = new GeometryFactory().createPoint(new Coordinate(100, 0));
        BerthMarker bm = BerthMarker.findOrCreateBerthMarker(inBerth, "M01", BerthMarkerTypeEnum.BOLLARD);
        bm.updateLocation(point);
        bm.setBhmEgressVertex(inV1);
        bm.setBhmIngressVertex(inV2);
        return bm;
    }

    /**
     * Creates berth B01 and berth B02 in the model and generates ancestors for both before B01's
     * properties are set. B02 is only used as B01's paired berth.
     */
    private Berth addBerth(YardBinModel inYbm) {
        Berth berth = Berth.createBerth(inYbm, "B01");
        Berth pairedBerth = Berth.findOrCreateBerth(inYbm, "B02");
        pairedBerth.generateBinAncestors();
        berth.generateBinAncestors();
        // Gives the berth the shared bin properties first, then its own fields: sequence 1,
        // FORE_TO_AFT traffic, facing 4.3 degrees, meter mark 3.2 cm, and conflicts shown.
        setBinProperties(berth);
        berth.setBthPairedBerth(pairedBerth);
        berth.setBth1DSequence(1);
        berth.setBthDynamicTrafficMode(DynamicTrafficModeEnum.FORE_TO_AFT);
        berth.setBthFacingDirectionDeg(4.3);
        berth.setBthMeterMarkCm(3.2);
        berth.setBthShowConflicts(true);
        return berth;
    }

    /**
     * Spot with a 750 by 2 display rectangle from (0, 6) to (750, 8) and index 1 within its track.
     */
    private TrackSpot addTrackSpot(RailTrack inRailTrack) {
        TrackSpot trackSpot = TrackSpot.createTrackSpot(inRailTrack, "RAIL__1__1");
        trackSpot.generateBinAncestors();
        String displayBound = "POLYGON ((0 6, 750 6, 750 8, 0 8, 0 6))";
        trackSpot.setTpsDisplayBoundary(getGeometry(displayBound));
        trackSpot.setTpsIndexWithinTrack(1);
        return trackSpot;
    }

    /**
     * Creates track "1" in the plan. Its adjacent block A03 is created in the plan's model, found
     * by downcasting the plan's parent bin. The track also gets the same 750 by 2 boundary, pocket
     * id 1, display order 1 and the given group.
     */
    private RailTrack addRailTrack(TrackPlan inTrackPlan, PrestageGroup inPg) {

        RailTrack railTrack = null;
        railTrack = RailTrack.createRailTrack(inTrackPlan, "1");

        railTrack.generateBinAncestors();

        YardBinModel ybm = (YardBinModel) HibernateApi.getInstance().downcast(inTrackPlan.getAbnParentBin(), YardBinModel.class);

        StackBlock sb = StackBlock.findOrCreateStackBlock(ybm, "A03");
        sb.generateBinAncestors();
        railTrack.setTptAdjacentBlock(sb);

        String displayBound = "POLYGON ((0 6, 750 6, 750 8, 0 8, 0 6))";
        railTrack.setTptDisplayBoundary(getGeometry(displayBound));
        railTrack.setTptSAICPocketID(1);
        railTrack.setTptTrackDisplayOrder(1);
        railTrack.setTptPrestageGroup(inPg);

        return railTrack;
    }

    /**
     * Crane track CRT in the plan, tied to the given origin transform; verifyCraneTrackAttributes
     * compares that transform's id with the origin-id attribute.
     */
    private CraneTrack addCraneTrack(TrackPlan inTrackPlan, YardOriginTransform inOrigin) {

        CraneTrack craneTrack = CraneTrack.createCraneTrack(inTrackPlan, "CRT", inOrigin);
        return craneTrack;
    }

    /**
     * Links the group to the block with a display rectangle 750 wide and 4 high, from (0, 0) to
     * (750, 4).
     */
    private PrestageLocation addPrestageLocation(PrestageGroup inPg, StackBlock inSb) {
        String displayRecStr = "POLYGON ((0 4, 750 4, 750 0, 0 0, 0 4))";
        Geometry displayRec = getGeometry(displayRecStr);
        PrestageLocation pl = PrestageLocation.updateOrCreatePrestageLocation(inPg, inSb, displayRec);
        return pl;
    }

    /**
     * Group R11 in the plan; the import test looks it up by this name under its track plan.
     */
    private PrestageGroup addPrestageGroup(TrackPlan inTrackPlan) {
        PrestageGroup pg = PrestageGroup.createPrestageGroup(inTrackPlan, "R11");
        return pg;
    }

    /**
     * Plan RAIL with the shared bin properties, at most one platform per spot, and spots relative
     * and right to left. Its sub-spot name table is at index 1, owned by the plan, and holds one
     * name, 01, at position 1. verifyTrackPlanAttributes expects this to be the plan's only name
     * table.
     */
    private TrackPlan addTrackPlan(YardBinModel inYbm) {
        TrackPlan trackPlan = TrackPlan.createTrackPlan(inYbm, "RAIL");
        trackPlan.generateBinAncestors();
        setBinProperties(trackPlan);
        trackPlan.setTppMaxPlatformsSpot(1);
        trackPlan.setTppSpotsAreRelative(true);
        trackPlan.setTppSpotsShowR2L(true);
        BinNameTable subSpotTable = BinNameTable.findOrCreateBinNameTable(1L, "SUBSPOT", trackPlan);
        BinName.findOrCreateBinName(subSpotTable, 1L, "01");
        trackPlan.setTppSubSpotNameTable(subSpotTable);
        trackPlan.setTppSubSpotsR2L(true);
        return trackPlan;

    }

    /**
     * Stack created in the section with index 1L, tiers 1 to 3 and name A020101. All eight
     * container-length flags are set to TRUE through the overrides fields that
     * verifyCtrStackAttributes reads back.
     */
    private YardStack addYardStack(YardSection inSection) {
        YardStack stack = YardStack.updateOrCreateYardStack(inSection, 1L);
        stack.generateBinAncestors();
        stack.updateZIndexMin(1L);
        stack.updateZIndexMax(3L);
        stack.updateName("A020101");

        stack.setFieldValue(OverridesField.ACNSK_ALLOWS20S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS24S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS30S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS35S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS40S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS48S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS45S, Boolean.TRUE);
        stack.setFieldValue(OverridesField.ACNSK_ALLOWS53S, Boolean.TRUE);

        return stack;
    }

    /**
     * Section created in the block with 1L and false, named A0201, paired from row 0 into row 2,
     * with a column table offset of 2.
     */
    private YardSection addYardSection(StackBlock inSb) {

        YardSection section = YardSection.createYardSection(inSb, 1L, false);

        section.generateBinAncestors();
        section.updateName("A0201");
        section.updateRowPairedFrom(0L);
        section.updateRowPairedInto(2L);
        section.updateColTableOffset(2L);

        // Column naming table 20ISO at table index 2 on the block's parent bin, with names 01 and
        // 03 at positions 1 and 2. The 40ISO table below uses index 4 with 02 and 04, so the two
        // section references point to different tables.
        BinNameTable convIdCol = BinNameTable.findOrCreateBinNameTable(2L, "20ISO", inSb.getAbnParentBin());
        BinName.findOrCreateBinName(convIdCol, 1L, "01");
        BinName.findOrCreateBinName(convIdCol, 2L, "03");
        section.updateConvIdCol(convIdCol);


        // Length and door-direction defaults are both EVEN; verifyCtrSectionAttributes compares
        // them through the overrides fields.
        section.updateLengthsAllowed(SectionLengthsAllowedEnum.EVEN);
        section.updateDefaultDoorDirections(SectionDoorDirectionEnum.EVEN);

        BinNameTable convIdCol40 = BinNameTable.findOrCreateBinNameTable(4L, "40ISO", inSb.getAbnParentBin());
        BinName.findOrCreateBinName(convIdCol40, 1L, "02");
        BinName.findOrCreateBinName(convIdCol40, 2L, "04");
        section.setYrdsctnConvIdCol40(convIdCol40);

        // Every section flag is set to true and the roadway column to 12, so each differs from a
        // zero or false value in the comparison.
        section.setYrdsctnExtendOpposesBlock20s(true);
        section.setYrdsctnExtendOpposesBlock24s(true);
        section.setYrdsctnExtendOpposesBlock30s(true);
        section.setYrdsctnExtendOpposesBlock35s(true);
        section.setYrdsctnExtendOpposesBlock40s(true);
        section.setYrdsctnExtendOpposesBlock45s(true);
        section.setYrdsctnExtendOpposesBlock48s(true);
        section.setYrdsctnExtendOpposesBlock53s(true);
        section.setYrdsctnIsAccessBlockedAtFirstColumn(true);
        section.setYrdsctnIsAccessBlockedAtLastColumn(true);

        section.setYrdsctnRoadwayColumn(12L);

        return section;
    }

    /**
     * Block A02 is built in steps: shared bin properties, the three name tables on the model,
     * block, yard-block and stack-block properties, and finally ancestor generation.
     */
    private StackBlock addStackBlock(YardBinModel inYbm) {

        StackBlock sb = StackBlock.createStackBlock(inYbm, "A02");
        setBinProperties(sb);
        addBinNameTable(sb.getAbnParentBin());
        setBlockProperties(sb);
        setYardBlockProperties(sb);
        setStackBlockProperties(sb);
        sb.generateBinAncestors();
        return sb;
    }

    /**
     * Sets most stack-block fields with different numbers (2.3, 4.3, 5.6, 8.3 and so on), so a
     * value written under the wrong attribute would not compare equal. Block type is STRADDLE and
     * direction EAST.
     */
    private void setStackBlockProperties(final StackBlock inSb) {
        inSb.setAyblkBlockType(YardBlockTypeEnum.STRADDLE);
        inSb.setStkblk40sExtendAscending(true);
        inSb.setStkblkCompressScan(true);
        inSb.setStkblkDefaultColSpacingCm(2.3);
        inSb.setStkblkDefaultColWidthCm(4.3);
        inSb.setStkblkDefaultRowSpacingCm(5.6);
        inSb.setStkblkDefaultRowWidthCm(8.3);
        inSb.setStkblkDirection(CompassDirectionEnum.EAST);
        inSb.setStkblkGeometryRotation(3.2);
        Point point = new GeometryFactory().createPoint(new Coordinate(50, 100));
        inSb.setStkblkGeometryRotationPoint(point);
        Point anchorPoint = new GeometryFactory().createPoint(new Coordinate(50, 50));
        inSb.setStkblkGridAnchor(anchorPoint);
        inSb.setStkblkGridExtendsEast(true);
        inSb.setStkblkGridExtendsNorth(true);
        inSb.setStkblkGridRotation(2.3);
        inSb.setStkblkInvertScanX(true);
        inSb.setStkblkInvertScanY(true);
        inSb.setStkblkInvertX(true);
        inSb.setStkblkInvertY(true);
        inSb.setStkblkMaxHeightCm(3444.5);
        inSb.setStkblkPixelsStackLength(11L);
        inSb.setStkblkPixelsBetween(5L);
        inSb.setStkblkPixelsStackWidth(21L);
        inSb.setStkblkRotate90(true);
        // The RTG lane is a bin group named lane in the model; the export compares its name
        // through the compound field STKBLK_RTG_LANE_NAME.
        BinGroup rtgLane = BinGroup.findOrCreateBinGroup(inSb.getAbnParentBin(), "lane");
        inSb.setStkblkRtgLane(rtgLane);
        // Label strings for the host scheme and the four UI views; verifyYardBlockAttributes
        // compares them as raw attribute text.
        inSb.setAyblkLabelSchemeHost("B3R2C2");
        inSb.setAyblkLabelUIColOnly("C2");
        inSb.setAyblkLabelUIFullPosition("B3.R2.C2.T1");
        inSb.setAyblkLabelUIRowOnly("R2");
        inSb.setAyblkLabelUITierOnly("T1");

        final String POLYGON_STRING = "POLYGON ((0 -200000, 253100 637500, 1050000 803100, 1084400 796900, " +
                "1110900 778100, 1128100 754700, 1137500 728100, 1196900 303100, 1721900 400000, 1740000 309400, " +
                "2696900 500800, 2659400 684400, 2821900 717200, 2834400 656300, 2875000 664100, 2862500 725000, 2931300 740600," +
                " 2787500 1478100, 2778100 1496900, 2762500 1515600, 2743800 1528100, 2721900 1533600, 75800 1533600, 0 -200000))";
        final String LINE_STRING_STR = "LINESTRING (20 1000, 500 1000)";
        final Geometry polygon = getGeometry(POLYGON_STRING);
        final Geometry lineString = getGeometry(LINE_STRING_STR);
        inSb.setStkblkVehicleProximityBounds(polygon);
        inSb.setStkblkVehicleTravelAxis(lineString);
    }

    /**
     * Block PARK with the shared bin, name-table, block and yard-block properties, then its own
     * fields. The block type BUILDING is set last, after setYardBlockProperties.
     */
    private NonStackBlock addNonStackBlock(YardBinModel inYbm) {

        NonStackBlock nsb = NonStackBlock.createNonStackBlock(inYbm, "PARK");
        nsb.generateBinAncestors();
        setBinProperties(nsb);
        addBinNameTable(nsb.getAbnParentBin());
        setBlockProperties(nsb);
        setYardBlockProperties(nsb);
        setNonStackBlockProperties(nsb);
        nsb.setAyblkBlockType(YardBlockTypeEnum.BUILDING);
        return nsb;
    }

    /**
     * Two different equipment kinds, FORKLIFT and REACH_STACKER, so swapping che-kind-1 and
     * che-kind-2 in the export would not compare equal; TEU capacity is 200.
     */
    private void setNonStackBlockProperties(final NonStackBlock inNonStackBlock) {
        inNonStackBlock.setNsblkCheKind1(HeapCheKindEnum.FORKLIFT);
        inNonStackBlock.setNsblkCheKind2(HeapCheKindEnum.REACH_STACKER);
        inNonStackBlock.setNsblkTeuCapacity(200);
    }

    /**
     * Code chars abc are written to the export Base64-encoded, and verifyYardBlockAttributes
     * decodes the attribute before comparing. The other values are plain fields: rotation 2.2,
     * group grp, purpose BLCK, icon 2, sub-yard SB.
     */
    private void setYardBlockProperties(final AbstractYardBlock inYardBlock) {
        inYardBlock.setAyblkCodeChars("abc");
        inYardBlock.setAyblkAngleRotation(2.2);
        inYardBlock.setAyblkBlockGroup("grp");
        inYardBlock.setAyblkBlockPurpose(YardBlockPurposeEnum.BLCK);
        inYardBlock.setAyblkIconId(2);
        inYardBlock.setAyblkSubYardCode("SB");
    }

    /**
     * Passes 0, 1 and 2, the table indices that addBinNameTable creates on the block's parent bin.
     */
    private void setBlockProperties(AbstractBlock inBlock) {
        inBlock.setBinNameTableRefs(0, 1, 2);
    }

    /**
     * Path from vertex 1 to vertex 2 in vertex 1's owning graph, with direct distance 108.0 and
     * the line from (20, 1000) to (500, 1000) as path space.
     */
    private GraphPath addGraphPath(GraphVertex inGraphVertex1, GraphVertex inGraphVertex2) {
        Geometry pathSpace = new GeometryFactory().createLineString(new Coordinate[]{new Coordinate(20, 1000),
                new Coordinate(500, 1000)});
        GraphPath graphPath = GraphPath.updateOrCreateGraphPath(inGraphVertex1.getGrvOwningGraph(), inGraphVertex1, inGraphVertex2, 108.0, pathSpace);
        return graphPath;
    }

    /**
     * Vertex with id 1 at (50, 100); together with vertex 2 it forms the ends of every path and
     * marker in these tests.
     */
    private GraphVertex addGraphVertex1(Graph inGraph) {
        Point point = new GeometryFactory().createPoint(new Coordinate(50, 100));
        return GraphVertex.updateOrCreateGraphVertex(inGraph, "1", point);
    }

    /**
     * Vertex with id 2 at (200, 200).
     */
    private GraphVertex addGraphVertex2(Graph inGraph) {
        Point point = new GeometryFactory().createPoint(new Coordinate(200, 200));
        return GraphVertex.updateOrCreateGraphVertex(inGraph, "2", point);
    }

    /**
     * Graph PRIMARY owned by the given bin, at version 1.
     */
    private Graph addGraph(AbstractBin inBin) {
        Graph g = Graph.findOrCreateGraph(inBin, "PRIMARY");
        g.setFieldValue(GraphField.GRG_VERSION, 1L);
        return g;
    }

    /**
     * Tables ROW, TIER and ROWALT at indices 0, 1 and 2 on the given bin, each with two names at
     * positions 1 and 2.
     */
    private void addBinNameTable(AbstractBin inBin) {
        BinNameTable row = BinNameTable.findOrCreateBinNameTable(0L, "ROW", inBin);
        BinNameTable tier = BinNameTable.findOrCreateBinNameTable(1L, "TIER", inBin);
        BinNameTable rowAlt = BinNameTable.findOrCreateBinNameTable(2L, "ROWALT", inBin);
        BinName.findOrCreateBinName(row, 1L, "01");
        BinName.findOrCreateBinName(row, 2L, "02");
        BinName.findOrCreateBinName(tier, 1L, "1");
        BinName.findOrCreateBinName(tier, 2L, "2");
        BinName.findOrCreateBinName(rowAlt, 1L, "1");
        BinName.findOrCreateBinName(rowAlt, 2L, "2");
    }

    /**
     * Two reference points with different map and spatial coordinates, added to the fully built
     * model.
     */
    private void addRefPoints(YardBinModel inYbm) {
        addRefPoint(inYbm, 640, 5636, 4.259806, 51.286114);
        addRefPoint(inYbm, 4960, 2052, 4.269578, 51.291339);
    }

    /**
     * Common bin fields: long name testBin, geodetic anchor at latitude 51.286114, longitude
     * 6.463377 and orientation 7.8633, centre line, polygon, vertical range 3.2733 to 5.4833, and
     * z-index 3 to 4.
     */
    private void setBinProperties(AbstractBin inBin) {
        final String POLYGON_STRING = "POLYGON ((0 -200000, 253100 637500, 1050000 803100, 1084400 796900, " +
                "1110900 778100, 1128100 754700, 1137500 728100, 1196900 303100, 1721900 400000, 1740000 309400, " +
                "2696900 500800, 2659400 684400, 2821900 717200, 2834400 656300, 2875000 664100, 2862500 725000, 2931300 740600," +
                " 2787500 1478100, 2778100 1496900, 2762500 1515600, 2743800 1528100, 2721900 1533600, 75800 1533600, 0 -200000))";
        final String LINE_STRING_STR = "LINESTRING (20 1000, 500 1000)";
        // Both shapes are parsed with getGeometry, which fails the test on a WKT parse error.
        final Geometry polygon = getGeometry(POLYGON_STRING);
        final Geometry lineString = getGeometry(LINE_STRING_STR);

        inBin.setFieldValue(BinField.ABN_LONG_NAME, "testBin");
        inBin.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, 51.286114);
        inBin.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, 6.463377);
        inBin.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, 7.8633);
        inBin.setFieldValue(BinField.ABN_CENTERLINE, lineString);
        inBin.setFieldValue(BinField.ABN_POLYGON, polygon);
        inBin.setFieldValue(BinField.ABN_VERTICAL_MIN, 3.2733);
        inBin.setFieldValue(BinField.ABN_VERTICAL_MAX, 5.4833);
        inBin.setFieldValue(BinField.ABN_Z_INDEX_MIN, 3L);
        inBin.setFieldValue(BinField.ABN_Z_INDEX_MAX, 4L);
    }

    /**
     * Sets the map image from a classpath PNG, the image update time to now, and the model name.
     */
    private void setYrdModelProperties(YardBinModel inYbm) {
        inYbm.setYrdmdlMapImage(loadBinaryFileFromClasspath("csi_tangiers_200906_mod.png"));
        inYbm.setYrdmdlMapImageUpdateTime(ArgoUtils.timeNow());
        inYbm.setYrdmdlModelName("test model");
    }

    /**
     * Builds the point with new and saves it explicitly through HibernateApi. inXCoord and
     * inYCoord are map coordinates, while the longitude and latitude go into the spatial x and y
     * fields.
     */
    private static YardMapReferencePoint addRefPoint(YardBinModel inYrdModel, double inXCoord, double inYCoord, double inLon, double inLat) {
        YardMapReferencePoint refPoint = new YardMapReferencePoint();
        refPoint.setYmrpBinModel(inYrdModel);
        refPoint.setYmrpMapXCoord(inXCoord);
        refPoint.setYmrpMapYCoord(inYCoord);
        refPoint.setYmrpSpatialXCoord(inLon);
        refPoint.setYmrpSpatialYCoord(inLat);
        HibernateApi.getInstance().save(refPoint);
        return refPoint;
    }

    /**
     * One transform NEWORIGINT at local origin (1000, 1000), anchored at longitude 4.259806 and
     * latitude 51.286114, with no rotation.
     */
    private static void addYardOriginTransforms(final YardBinModel inYrdModel) {
        addYardOriginTransform(inYrdModel, "NEWORIGINT", "NEWORIGINT", 1000.0, 1000.0, 4.259806, 51.286114, 0.0);
    }

    /**
     * Builds and saves an origin transform. Longitude goes into spatial x and latitude into
     * spatial y, the same layout addRefPoint uses.
     */
    private static YardOriginTransform addYardOriginTransform(final YardBinModel inYrdModel, final String inXyShiftId, final String inXyShiftDescription, final double inXCoord, final double inYCoord, final double inLon, final double inLat, final double inAngleOfRotationInDeg) {
        YardOriginTransform originTransform = new YardOriginTransform();
        originTransform.setXyshiftBinModel(inYrdModel);
        originTransform.setXyshiftId(inXyShiftId);
        originTransform.setXyshiftDescription(inXyShiftDescription);
        originTransform.setXyshiftXCoord(inXCoord);
        originTransform.setXyshiftYCoord(inYCoord);
        originTransform.setXyshiftSpatialXCoord(inLon);
        originTransform.setXyshiftSpatialYCoord(inLat);
        originTransform.setXyshiftRotationAngleDeg(inAngleOfRotationInDeg);
        HibernateApi.getInstance().save(originTransform);
        return originTransform;
    }

    /**
     * Streams the entities with the given keys and entity name through EntityXmlStream with root
     * tag snx and the schema location, copying 1024-byte chunks until read returns 0 or less.
     * Errors while reading or closing are logged, not thrown, so the caller gets whatever bytes
     * were collected.
     */
    private static byte[] exportSnxToByteArray(Serializable[] inPrimaryKeys, String inEntityName) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            EntityXmlStream entityXmlStream = new EntityXmlStream(inEntityName, inPrimaryKeys, "snx",
                    "http://argo.example/argo snx.xsd");
            try {
                byte[] buff = new byte[1024];
                int len;
                while ((len = entityXmlStream.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                }
            } catch (Exception e) {
                LOGGER.error(e);
            } finally {
                try {
                    entityXmlStream.close();
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        } finally {
            // The outer finally closes the byte stream even if constructing EntityXmlStream
            // throws. Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
            // the collected bytes.
            try {
                bos.close();
            } catch (IOException e) {
                LOGGER.error(e);
            }
        }
        return bos.toByteArray();

    }


    /**
     * Creates a yard with id and name inYardId at the thread's facility and a model with code
     * inYardModelCode owned by it. It sets the model name to the code, points the yard back at the
     * model, and generates the model's ancestors.
     */
    private static YardBinModel createYardAndModel(@NotNull final String inYardId, @NotNull String inYardModelCode) {
        Yard yrd = Yard.findOrCreateYard(inYardId, inYardId, ContextHelper.getThreadFacility());
        YardBinModel ybm = YardBinModel.createYardBinModel(inYardModelCode, yrd);
        ybm.setFieldValue(YardField.YRDMDL_MODEL_NAME, inYardModelCode);
        yrd.setBinModel(ybm);
        ybm.generateBinAncestors();
        return ybm;
    }

    /**
     * Create a yard bin model and populate all its properties.
     */
    private static YardBinModel createYardBinModelWithAllProperties() {
        // The values are chosen so each bin and model field differs from an empty value: a map
        // image from the classpath, a 100 by 100 square polygon, a 480-unit centre line and two
        // name tables.
        final String yardId = "YRD001";
        final String yardModelCode = "YDM001";
        final String binNameAlt = "YDMALT";
        final String yardModelName = "Freeport";
        final String binLongName = "Long Name";
        final Double latitude = 51.286114;
        final Double longitude = 4.259806;
        final Double orientation = 5.0;
        final Long zIndexMin = 1L;
        final Long zIndexMax = 4L;
        final Double verticalMin = 0.0;
        final Double verticalMax = 1200.0;
        final byte[] mapBytes = loadBinaryFileFromClasspath("csi_tangiers_200906_mod.png");
        final Date updateTime = ArgoUtils.timeNow();
        YardBinModel ybm = createYardAndModel(yardId, yardModelCode);
        ybm.setFieldValue(YardField.YRDMDL_MODEL_NAME, yardModelName);
        ybm.setFieldValue(YardField.YRDMDL_MAP_IMAGE_UPDATE_TIME, updateTime);
        ybm.setFieldValue(YardField.YRDMDL_MAP_IMAGE, mapBytes);
        GeometryFactory geoFactory = new GeometryFactory();
        LineString lineString = geoFactory.createLineString(new Coordinate[]{new Coordinate(20, 1000),
                new Coordinate(500, 1000)});

        // The ring repeats its first coordinate at the end because a JTS linear ring must be
        // closed; the polygon is created with no holes.
        Coordinate[] coordinates = {new Coordinate(0, 0), new Coordinate(0, 100),
                new Coordinate(100, 100), new Coordinate(100, 0), new Coordinate(0, 0)};

        LinearRing linearRing = geoFactory.createLinearRing(coordinates);

        Polygon polygon = geoFactory.createPolygon(linearRing, null);

        ybm.setFieldValue(BinField.ABN_CENTERLINE, lineString);
        ybm.setFieldValue(BinField.ABN_POLYGON, polygon);
        ybm.setFieldValue(BinField.ABN_NAME_ALT, binNameAlt);
        ybm.setFieldValue(BinField.ABN_LONG_NAME, binLongName);
        ybm.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LATITUDE, latitude);
        ybm.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, longitude);
        ybm.setFieldValue(BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, orientation);
        ybm.setFieldValue(BinField.ABN_VERTICAL_MIN, verticalMin);
        ybm.setFieldValue(BinField.ABN_VERTICAL_MAX, verticalMax);
        ybm.setFieldValue(BinField.ABN_Z_INDEX_MIN, zIndexMin);
        ybm.setFieldValue(BinField.ABN_Z_INDEX_MAX, zIndexMax);

        // Two tables on the model: T1 at index 0 with A and B at positions 1 and 2, and T2 at
        // index 1 with C and D at positions 3 and 4.
        BinNameTable bnt1 = BinNameTable.findOrCreateBinNameTable(0L, "T1", ybm);
        BinNameTable bnt2 = BinNameTable.findOrCreateBinNameTable(1L, "T2", ybm);
        BinName.findOrCreateBinName(bnt1, 1L, "A");
        BinName.findOrCreateBinName(bnt1, 2L, "B");
        BinName.findOrCreateBinName(bnt2, 3L, "C");
        BinName.findOrCreateBinName(bnt2, 4L, "D");
        return ybm;
    }

    /**
     * Compares name, life cycle state, long name, centre line, polygon, geodetic anchor, vertical
     * range and z-index range, then the nested bin-name-table elements. A null geometry on the bin
     * requires the attribute to be absent.
     */
    private static void verifyBinAttributes(Element inBinElement, AbstractBin inBin) {
        assertEquals(inBin.getAbnName(), inBinElement.getAttributeValue("name"));
        assertEntityValue(inBin, BinField.ABN_LIFE_CYCLE_STATE, inBinElement, LIFE_CYCLE_STATE);
        assertEquals(inBin.getAbnLongName(), inBinElement.getAttributeValue("long-name"));
        if (inBin.getAbnCenterline() == null) {
            assertNull(inBinElement.getAttributeValue("center-line"));
        } else {
            // The centre line is compared as the geometry's toString text against the raw
            // attribute, so the WKT formatting must match exactly.
            assertEquals(inBin.getAbnCenterline().toString(), inBinElement.getAttributeValue("center-line"));
        }

        if (inBin.getAbnPolygon() == null) {
            assertNull(inBinElement.getAttributeValue("polygon"));
        } else {
            final String polygonFromElementStr = inBinElement.getAttributeValue("polygon");
            Polygon polyFromElement = null;
            try {
                polyFromElement = (Polygon) new WKTReader().read(polygonFromElementStr);
            } catch (ParseException inE) {
                fail("Cannot parse polygon from Element");
            }

            // Using a "similarity" test here, in case the WKT reader deems them not equal
            final Geometry binPolygon = inBin.getAbnPolygon();
            // If exact equality fails, the polygons still pass when their bounding boxes agree
            // after each bound is cast to long, which truncates toward zero: minX 0.4 and 0.0 both
            // give 0, as do -0.7 and 0.2. For the polygon in setBinProperties the box is x
            // 0..2931300, y -200000..1533600.
            boolean polygonsAreSame = binPolygon.equals(polyFromElement);
            if (!polygonsAreSame) {
                Envelope envBinPolygon = binPolygon.getEnvelopeInternal();
                Envelope envElemPolygon = polyFromElement.getEnvelopeInternal();

                long leftBinPoly = (long) envBinPolygon.getMinX();
                long leftElemPoly = (long) envElemPolygon.getMinX();
                long rightBinPoly = (long) envBinPolygon.getMaxX();
                long rightElemPoly = (long) envElemPolygon.getMaxX();
                long bottomBinPoly = (long) envBinPolygon.getMinY();
                long bottomElemPoly = (long) envElemPolygon.getMinY();
                long topBinPoly = (long) envBinPolygon.getMaxY();
                long topElemPoly = (long) envElemPolygon.getMaxY();

                polygonsAreSame = ((leftBinPoly == leftElemPoly) &&
                        (rightBinPoly == rightElemPoly) &&
                        (bottomBinPoly == bottomElemPoly) &&
                        (topBinPoly == topElemPoly));
                // Logs the bin's polygon, the raw attribute text and the parsed polygon before the
                // assertion below fails.
                if (!polygonsAreSame) {
                    LOGGER.error("=== bin polygon " + inBin.getAbnPolygon());
                    LOGGER.error("=== element " + polygonFromElementStr);
                    LOGGER.error("=== element polygon " + polyFromElement.toString());
                }
            }
            assertTrue("Polygons should be similar", polygonsAreSame);
        }
        assertEntityValue(inBin, BinField.ABN_GEODETIC_ANCHOR_LATITUDE, inBinElement, "geo-anchor-latitude");
        assertEntityValue(inBin, BinField.ABN_GEODETIC_ANCHOR_LONGITUDE, inBinElement, "geo-anchor-longitude");
        assertEntityValue(inBin, BinField.ABN_GEODETIC_ANCHOR_ORIENTATION, inBinElement, "geo-anchor-orientation");
        assertEntityValue(inBin, BinField.ABN_VERTICAL_MIN, inBinElement, "vertical-min");
        assertEntityValue(inBin, BinField.ABN_VERTICAL_MAX, inBinElement, "vertical-max");
        assertEntityValue(inBin, BinField.ABN_Z_INDEX_MIN, inBinElement, "z-index-min");
        assertEntityValue(inBin, BinField.ABN_Z_INDEX_MAX, inBinElement, "z-index-max");
        verifyBinNameTableAttributes(inBinElement, inBin);
    }

    /**
     * A model must have sub type YDM, bin type ABM_MODEL and level 1. Its parent bin must be null
     * and its parent-name attribute absent or blank.
     */
    private static void verifyYardModelAttributes(Element inYbmEl, YardBinModel inYbm) {
        assertEquals("Wrong value for sub type", "YDM", inYbm.getAbnSubType());
        assertEquals("Wrong value for type", "ABM_MODEL", inYbm.getAbnBinType().getBtpId());
        assertEquals("Wrong value for level", 1L, inYbm.getBinLevel());
        verifyBinAttributes(inYbmEl, inYbm);
        assertEquals(inYbm.getYrdmdlModelName(), inYbmEl.getAttributeValue("model-name"));
        assertEquals(inYbm.getYrdmdlOwningYard().getYrdId(), inYbmEl.getAttributeValue("owning-yard-code"));

        // The map image is a child element, not an attribute, and holds Base64 text. The text is
        // decoded and compared byte by byte after a length check; with no stored image, the
        // element must be absent or have null text.
        Element mapEl = inYbmEl.getChild("map-image", inYbmEl.getNamespace());
        byte[] mapBytes = inYbm.getYrdmdlMapImage();
        if (mapBytes == null) {
            assertTrue(mapEl == null || mapEl.getText() == null);
        } else {
            assertNotNull(mapEl);
            String mapElText = mapEl.getText();
            assertNotNull(mapElText);
            byte[] mapElBytes = Base64.decode(mapElText);
            assertEquals(mapBytes.length, mapElBytes.length);
            for (int i = 0; i < mapBytes.length; i++) {
                assertEquals(mapBytes[i], mapElBytes[i]);
            }
        }
        assertNull(inYbm.getAbnParentBin());
        String parentBinName = inYbmEl.getAttributeValue("parent-name");
        assertTrue(parentBinName == null || parentBinName.trim().length() == 0);
    }

    /**
     * Graph elements carry the owning model's bin name as yard-model-code, plus the graph name,
     * version and life cycle state.
     */
    private static void verifyGraphElAttributes(Element inGraphEl, Graph inGraph) {
        assertEquals(inGraph.getGrgOwningBin().getAbnName(), inGraphEl.getAttributeValue("yard-model-code"));
        assertEquals(inGraph.getGrgName(), inGraphEl.getAttributeValue("name"));
        assertEntityValue(inGraph, GraphField.GRG_VERSION, inGraphEl, "version");
        assertEntityValue(inGraph, GraphField.GRG_LIFE_CYCLE_STATE, inGraphEl, LIFE_CYCLE_STATE);
    }

    /**
     * Each vertex element must name the expected graph and be ACTIVE. Its id must appear in the
     * expected list, and its location text must equal the WKT string of the point at the same
     * index.
     */
    private static void verifyGraphVertexElAttributes(@NotNull Element inElement, @NotNull String inGraphId,
                                                      @NotNull List<String> inGraphVertexIds, @NotNull List<Point> inPoints) {
        assertEquals(inGraphId, inElement.getAttributeValue("owning-graph"));
        assertTrue(LifeCycleStateEnum.ACTIVE.getKey().equals(inElement.getAttributeValue(LIFE_CYCLE_STATE)));
        String vertexId = inElement.getAttributeValue("id");
        int index = inGraphVertexIds.indexOf(vertexId);
        assertTrue("Failed to find " + vertexId + " in the list of Expected Vertex Names", index > -1);
        String point = inElement.getAttributeValue("location");
        assertNotNull("Expected to find the Graph Location in the SNX", point);
        Point p = inPoints.get(index);
        assertTrue(point.equals(p.toString()));
    }


    /**
     * A non-stack block must have sub type NSB, bin type ABM_BLOCK and level 2, and pass the
     * shared bin, block and yard-block checks before its own three fields.
     */
    private static void verifyNonStackBlockAttributes(final Element inNonStackBlkEl, final NonStackBlock inNonStkBlk) {
        assertEquals("Wrong value for sub type", "NSB", inNonStkBlk.getAbnSubType());
        assertEquals("Wrong value for type", "ABM_BLOCK", inNonStkBlk.getAbnBinType().getBtpId());
        assertEquals("Wrong value for level", 2L, inNonStkBlk.getBinLevel());
        verifyBinAttributes(inNonStackBlkEl, inNonStkBlk);
        verifyBlockAttributes(inNonStackBlkEl, inNonStkBlk);
        verifyYardBlockAttributes(inNonStackBlkEl, inNonStkBlk);
        assertEntityValue(inNonStkBlk, YardField.NSBLK_CHE_KIND1, inNonStackBlkEl, "che-kind-1");
        assertEntityValue(inNonStkBlk, YardField.NSBLK_CHE_KIND2, inNonStackBlkEl, "che-kind-2");
        assertEntityValue(inNonStkBlk, YardField.NSBLK_TEU_CAPACITY, inNonStackBlkEl, "teu-capacity");
    }


    /**
     * A stack block must have sub type SBL, bin type ABM_BLOCK and level 2. Its own fields are
     * then compared one attribute each; the RTG lane goes through a compound field that reads the
     * lane's name.
     */
    private static void verifyStackBlockAttributes(final Element inStackBlkEl, final StackBlock inStkBlk) {
        assertEquals("Wrong value for sub type", "SBL", inStkBlk.getAbnSubType());
        assertEquals("Wrong value for type", "ABM_BLOCK", inStkBlk.getAbnBinType().getBtpId());
        assertEquals("Wrong value for level", 2L, inStkBlk.getBinLevel());
        verifyBinAttributes(inStackBlkEl, inStkBlk);
        verifyBlockAttributes(inStackBlkEl, inStkBlk);
        verifyYardBlockAttributes(inStackBlkEl, inStkBlk);
        assertEntityValue(inStkBlk, YardField.STKBLK40S_EXTEND_ASCENDING, inStackBlkEl, "stkblk-40s-extend-ascending");
        assertEntityValue(inStkBlk, YardField.STKBLK_COMPRESS_SCAN, inStackBlkEl, "compress-scan");
        assertEntityValue(inStkBlk, YardField.STKBLK_DEFAULT_COL_SPACING_CM, inStackBlkEl, "default-col-spacing-cm");
        assertEntityValue(inStkBlk, YardField.STKBLK_DEFAULT_COL_WIDTH_CM, inStackBlkEl, "default-col-width-cm");
        assertEntityValue(inStkBlk, YardField.STKBLK_DEFAULT_ROW_SPACING_CM, inStackBlkEl, "default-row-spacing-cm");
        assertEntityValue(inStkBlk, YardField.STKBLK_DEFAULT_ROW_WIDTH_CM, inStackBlkEl, "default-row-width-cm");
        assertEntityValue(inStkBlk, YardField.STKBLK_DIRECTION, inStackBlkEl, "direction");
        assertEntityValue(inStkBlk, YardField.STKBLK_GEOMETRY_ROTATION, inStackBlkEl, "geometry-rotation");
        assertEntityValue(inStkBlk, YardField.STKBLK_GEOMETRY_ROTATION_POINT, inStackBlkEl, "geometry-rotation-point");
        assertEntityValue(inStkBlk, YardField.STKBLK_GRID_ANCHOR, inStackBlkEl, "grid-anchor");
        assertEntityValue(inStkBlk, YardField.STKBLK_GRID_EXTENDS_EAST, inStackBlkEl, "grid-extends-east");
        assertEntityValue(inStkBlk, YardField.STKBLK_GRID_EXTENDS_NORTH, inStackBlkEl, "grid-extends-north");
        assertEntityValue(inStkBlk, YardField.STKBLK_GRID_ROTATION, inStackBlkEl, "grid-rotation");
        assertEntityValue(inStkBlk, YardField.STKBLK_INVERT_SCAN_X, inStackBlkEl, "invert-scan-x");
        assertEntityValue(inStkBlk, YardField.STKBLK_INVERT_SCAN_Y, inStackBlkEl, "invert-scan-y");
        assertEntityValue(inStkBlk, YardField.STKBLK_INVERT_X, inStackBlkEl, "invert-x");
        assertEntityValue(inStkBlk, YardField.STKBLK_INVERT_Y, inStackBlkEl, "invert-y");
        assertEntityValue(inStkBlk, YardField.STKBLK_MAX_HEIGHT_CM, inStackBlkEl, "max-height-cm");
        assertEntityValue(inStkBlk, YardField.STKBLK_PIXELS_BETWEEN, inStackBlkEl, "pixels-between");
        assertEntityValue(inStkBlk, YardField.STKBLK_PIXELS_STACK_LENGTH, inStackBlkEl, "pixels-stack-length");
        assertEntityValue(inStkBlk, YardField.STKBLK_PIXELS_STACK_WIDTH, inStackBlkEl, "pixels-stack-width");
        assertEntityValue(inStkBlk, YardField.STKBLK_ROTATE90, inStackBlkEl, "rotate-90");
        assertEntityValue(inStkBlk, YardCompoundField.STKBLK_RTG_LANE_NAME, inStackBlkEl, "rtg-lane-name");
        assertEntityValue(inStkBlk, YardField.STKBLK_SORT_LOGICAL, inStackBlkEl, "sort-logical");
        assertEntityValue(inStkBlk, YardField.STKBLK_VEHICLE_PROXIMITY_BOUNDS, inStackBlkEl, "vehicle-proximity-bounds");
        assertEntityValue(inStkBlk, YardField.STKBLK_VEHICLE_TRAVEL_AXIS, inStackBlkEl, "vehicle-travel-axis");
    }

    /**
     * Label attributes are compared as raw strings against the getters, while typed fields go
     * through assertEntityValue.
     */
    private static void verifyYardBlockAttributes(final Element inYardBlkEl, AbstractYardBlock inAbstractYardBlock) {
        assertEquals(inAbstractYardBlock.getAyblkLabelSchemeHost(), inYardBlkEl.getAttributeValue("label-scheme-host"));
        assertEquals(inAbstractYardBlock.getAyblkLabelUIFullPosition(), inYardBlkEl.getAttributeValue("label-u_i_full-position"));
        assertEquals(inAbstractYardBlock.getAyblkLabelUIRowOnly(), inYardBlkEl.getAttributeValue("label-u_i_row-only"));
        assertEquals(inAbstractYardBlock.getAyblkLabelUIColOnly(), inYardBlkEl.getAttributeValue("label-u_i_col-only"));
        assertEquals(inAbstractYardBlock.getAyblkLabelUITierOnly(), inYardBlkEl.getAttributeValue("label-u_i_tier-only"));
        assertEntityValue(inAbstractYardBlock, YardField.AYBLK_ANGLE_ROTATION, inYardBlkEl, "angle-rotation");

        // code-chars holds Base64. An empty decode is accepted when the stored chars are null or
        // empty; otherwise the decoded text must equal them, for example abc.
        final String decodedBlockCodeChars = new String(Base64.decode(inYardBlkEl.getAttributeValue("code-chars")));
        final String actualBlockCodeChars = inAbstractYardBlock.getAyblkCodeChars();
        if (decodedBlockCodeChars.isEmpty()) {
            assertTrue(actualBlockCodeChars == null || actualBlockCodeChars.isEmpty());
        } else {
            assertEquals(actualBlockCodeChars, decodedBlockCodeChars);
        }

        assertEntityValue(inAbstractYardBlock, YardField.AYBLK_BLOCK_TYPE, inYardBlkEl, "block-type");
        assertEntityValue(inAbstractYardBlock, YardField.AYBLK_BLOCK_PURPOSE, inYardBlkEl, "block-purpose");
        assertEquals(inAbstractYardBlock.getAyblkSubYardCode(), inYardBlkEl.getAttributeValue("sub-yard-code"));
        assertEquals(inAbstractYardBlock.getAyblkBlockGroup(), inYardBlkEl.getAttributeValue("block-group"));
        assertEntityValue(inAbstractYardBlock, YardField.AYBLK_ICON_ID, inYardBlkEl, "icon-id");
    }

    /**
     * Each missing conv-id attribute defaults to 0 and is then skipped. A positive value names a
     * table index under the block's parent, so conv-id-row-alt 2 must resolve to the same table
     * that getAblConvIdRowAlt returns. Index 0 is never checked.
     */
    private static void verifyBlockAttributes(final Element inBlkEl, final AbstractBlock inBlk) {
        final String rowAlt = inBlkEl.getAttributeValue("conv-id-row-alt");
        int convIdRowAlt = 0;
        if (rowAlt != null) {
            convIdRowAlt = Integer.valueOf(rowAlt);
        }
        final String rowStd = inBlkEl.getAttributeValue("conv-id-row-std");
        int convIdRowStd = 0;
        if (rowStd != null) {
            convIdRowStd = Integer.valueOf(rowStd);
        }
        final String tier = inBlkEl.getAttributeValue("conv-id-tier");
        int convIdTier = 0;
        if (tier != null) {
            convIdTier = Integer.valueOf(tier);
        }
        if (convIdRowAlt > 0) {
            assertEquals(BinNameTable.findBinNameTableFromTableIndex(convIdRowAlt, inBlk.getAbnParentBin()), inBlk.getAblConvIdRowAlt());
        }
        if (convIdRowStd > 0) {
            assertEquals(BinNameTable.findBinNameTableFromTableIndex(convIdRowStd, inBlk.getAbnParentBin()), inBlk.getAblConvIdRowStd());
        }
        if (convIdTier > 0) {
            assertEquals(BinNameTable.findBinNameTableFromTableIndex(convIdTier, inBlk.getAbnParentBin()), inBlk.getAblConvIdTier());
        }
    }


    /**
     * Table elements are matched to tables by their table-index attribute, not by position, after
     * their count is checked against the bin's table set. Names inside each table are matched by
     * logical-position, and a null user name on the entity accepts a missing or empty attribute.
     */
    private static void verifyBinNameTableAttributes(Element inBinElement, AbstractBin inBin) {
        List<Element> bntElList = inBinElement.getChildren("bin-name-table", inBinElement.getNamespace());
        if (bntElList != null && !bntElList.isEmpty()) {
            assertEquals(inBin.getAbnBinNameTableSet().size(), bntElList.size());
            for (int i = 0; i < inBin.getAbnBinNameTableSet().size(); i++) {
                Element bntEl = bntElList.get(i);
                String tableIndex = bntEl.getAttributeValue("table-index");
                BinNameTable bnt = BinNameTable.findBinNameTableFromTableIndex(new Long(tableIndex), inBin);
                assertNotNull(bnt);
                assertEquals(bnt.getBntTableName(), bntEl.getAttributeValue("table-name"));
                assertEntityValue(bnt, BinField.BNT_LIFE_CYCLE_STATE, bntEl, LIFE_CYCLE_STATE);

                List<Element> bnElList = bntEl.getChildren("bin-name");
                if (bnElList != null && !bnElList.isEmpty()) {
                    assertEquals(bnt.getBntBinNameSet().size(), bnElList.size());
                    for (int j = 0; j < bnt.getBntBinNameSet().size(); j++) {
                        Element bnEl = bnElList.get(j);
                        long logicalPos = Long.valueOf(bnEl.getAttributeValue("logical-position"));
                        BinName binName = BinName.findBinNameFromTableAndPosition(bnt, logicalPos);
                        assertNotNull(binName);
                        if (binName.getBnmUserName() == null) {
                            assertTrue(Strings.isNullOrEmpty(bnEl.getAttributeValue("user-name")));
                        } else {
                            assertEquals(binName.getBnmUserName(), bnEl.getAttributeValue("user-name"));
                        }
                        assertEntityValue(binName, BinField.BNM_LIFE_CYCLE_STATE, bnEl, LIFE_CYCLE_STATE);
                    }
                } else {
                    assertTrue(bnt.getBntBinNameSet() == null || bnt.getBntBinNameSet().isEmpty());
                }
            }
        } else {
            assertTrue(inBin.getAbnAbstractBinSet() == null || inBin.getAbnAbstractBinSet().isEmpty());
        }
    }

    /**
     * A yard section must have sub type YSN, bin type ABM_SECTION and level 3. The shared bin,
     * section and container-section checks come next, then the section's own flags, roadway
     * column, length and optional 40-foot column table index.
     */
    private static void verifyYardSectionAttributes(final Element inYrdSecEl, final YardSection inYardSection) {
        assertEquals("Wrong value for sub type", "YSN", inYardSection.getAbnSubType());
        assertEquals("Wrong value for type", "ABM_SECTION", inYardSection.getAbnBinType().getBtpId());
        assertEquals("Wrong value for level", 3L, inYardSection.getBinLevel());
        verifyBinAttributes(inYrdSecEl, inYardSection);
        verifySectionAttributes(inYrdSecEl, inYardSection);
        verifyCtrSectionAttributes(inYrdSecEl, inYardSection);
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK20S, inYrdSecEl, "extend-opposes-block-20s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK24S, inYrdSecEl, "extend-opposes-block-24s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK30S, inYrdSecEl, "extend-opposes-block-30s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK35S, inYrdSecEl, "extend-opposes-block-35s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK40S, inYrdSecEl, "extend-opposes-block-40s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK45S, inYrdSecEl, "extend-opposes-block-45s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK48S, inYrdSecEl, "extend-opposes-block-48s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_EXTEND_OPPOSES_BLOCK53S, inYrdSecEl, "extend-opposes-block-53s");
        assertEntityValue(inYardSection, YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_FIRST_COLUMN, inYrdSecEl, "is-access-blocked-at-first-column");
        assertEntityValue(inYardSection, YardField.YRDSCTN_IS_ACCESS_BLOCKED_AT_LAST_COLUMN, inYrdSecEl, "is-access-blocked-at-last-column");
        assertEntityValue(inYardSection, YardField.YRDSCTN_ROADWAY_COLUMN, inYrdSecEl, "roadway-column");
        assertEntityValue(inYardSection, YardField.YRDSCTN_SECTION_LENGTH_CM, inYrdSecEl, "section-length-cm");
        // An absent conv-id-col-40 requires no 40-foot table; otherwise the attribute is that
        // table's index, 4 for the section built by addYardSection.
        if (inYrdSecEl.getAttributeValue("conv-id-col-40") == null) {
            assertNull(inYardSection.getYrdsctnConvIdCol40());
        } else {
            Long convIdCol40Index = Long.valueOf(inYrdSecEl.getAttributeValue("conv-id-col-40"));
            assertNotNull(inYardSection.getYrdsctnConvIdCol40());
            assertEquals(inYardSection.getYrdsctnConvIdCol40().getBntTableIndex(), convIdCol40Index);
        }
    }

    /**
     * A track plan must have sub type TPP, bin type TRACK_PLAN and level 2. When it has a sub-spot
     * table, the sub-spot-name-table attribute is that table's index under the plan, and the plan
     * must own exactly one name table.
     */
    private void verifyTrackPlanAttributes(Element inTrackPlanEl, TrackPlan inTrackPlan) {
        assertNotNull(inTrackPlan);
        assertEquals("Wrong value for sub type", "TPP", inTrackPlan.getAbnSubType());
        assertEquals("Wrong value for type", "TRACK_PLAN", inTrackPlan.getAbnBinType().getBtpId());
        assertEquals("Wrong value for level", 2L, inTrackPlan.getBinLevel());
        verifyBinAttributes(inTrackPlanEl, inTrackPlan);
        assertEntityValue(inTrackPlan, YardField.TPP_MAX_PLATFORMS_SPOT, inTrackPlanEl, "max-platforms-spot");
        assertEntityValue(inTrackPlan, YardField.TPP_SPOTS_ARE_RELATIVE, inTrackPlanEl, "spots-are-relative");
        assertEntityValue(inTrackPlan, YardField.TPP_SPOTS_SHOW_R2_L, inTrackPlanEl, "spots-show-r2-l");
        assertEntityValue(inTrackPlan, YardField.TPP_SUB_SPOTS_R2_L, inTrackPlanEl, "sub-spots-r2-l");

        if (inTrackPlan.getTppSubSpotNameTable() == null) {
            assertNull(inTrackPlanEl.getAttributeValue("sub-spot-name-table"));
        } else {
            long subSpotIndex = Long.valueOf(inTrackPlanEl.getAttributeValue("sub-spot-name-table"));
            BinNameTable subSpotTable = BinNameTable.findBinNameTableFromTableIndex(subSpotIndex, inTrackPlan);
            assertNotNull(subSpotTable);
            assertEquals(inTrackPlan.getTppSubSpotNameTable(), subSpotTable);
            assertTrue(inTrackPlan.getAbnBinNameTableSet() != null && inTrackPlan.getAbnBinNameTableSet().size() == 1);
        }
    }


    /**
     * Compares the length and door-direction defaults, which are read through the overrides fields
     * rather than yard fields.
     */
    private static void verifyCtrSectionAttributes(final Element inYrdSecEl, final AbstractCntrSection inCntrSection) {
        assertEntityValue(inCntrSection, OverridesField.ACNSN_LENGTHS_ALLOWED, inYrdSecEl, "lengths-allowed");
        assertEntityValue(inCntrSection, OverridesField.ACNSN_DEFAULT_DOOR_DIRECTIONS, inYrdSecEl, "default-door-directions");
    }


    /**
     * Compares the eight container-length permissions, one attribute per length from 20 to 53.
     */
    private static void verifyCtrStackAttributes(final Element inYrdStackEl, final AbstractCntrStack inCtrStack) {
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS20S, inYrdStackEl, "allows-20s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS24S, inYrdStackEl, "allows-24s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS30S, inYrdStackEl, "allows-30s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS35S, inYrdStackEl, "allows-35s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS40S, inYrdStackEl, "allows-40s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS45S, inYrdStackEl, "allows-45s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS48S, inYrdStackEl, "allows-48s");
        assertEntityValue(inCtrStack, OverridesField.ACNSK_ALLOWS53S, inYrdStackEl, "allows-53s");
    }

    /**
     * Section placement fields come from BlockField. An absent conv-id-col requires no column
     * table; otherwise the attribute is that table's index, 2 for addYardSection.
     */
    private static void verifySectionAttributes(final Element inYrdSecEl, final AbstractSection inSection) {
        assertEntityValue(inSection, BlockField.ASN_COL_TABLE_OFFSET, inYrdSecEl, "col-table-offset");
        assertEntityValue(inSection, BlockField.ASN_ROW_INDEX, inYrdSecEl, "row-index");
        assertEntityValue(inSection, BlockField.ASN_ROW_PAIRED_FROM, inYrdSecEl, "row-paired-from");
        assertEntityValue(inSection, BlockField.ASN_ROW_PAIRED_INTO, inYrdSecEl, "row-paired-into");

        if (inYrdSecEl.getAttributeValue("conv-id-col") == null) {
            assertNull(inSection.getAsnConvIdCol());
        } else {
            Long convIdColIndex = Long.valueOf(inYrdSecEl.getAttributeValue("conv-id-col"));
            assertNotNull(inSection.getAsnConvIdCol());
            assertEquals(inSection.getAsnConvIdCol().getBntTableIndex(), convIdColIndex);
        }
    }

    /**
     * Loads the key as the AbstractBin base entity, downcasts it to YardBinModel, and asks SnxUtil
     * for the exporter registered under that entity name. It gives the exporter the single key and
     * returns its element iterator, so the caller's first next() yields the yard-model element.
     */
    private Iterator<Element> exportYbmToSnx(final Serializable inYbmGkey) {
        AbstractBin aBin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, inYbmGkey);
        YardBinModel yrdModel = (YardBinModel) HibernateApi.getInstance().downcast(aBin, YardBinModel.class);
        assertNotNull("Expected data setup to have created a Yard Model", yrdModel);
        IEntityXmlExporter snxExporter = SnxUtil.getSnxExporterForEntity(yrdModel.getEntityName());
        assertNotNull("Expected an exporter for " + yrdModel.getEntityName(), snxExporter);
        snxExporter.setPrimaryKeys(new Serializable[]{inYbmGkey});
        final Iterator<Element> elemIterator = snxExporter.getElementIterator();
        assertNotNull("Expected a non null Element Iterator to be returned by SnxYardBinModelExporter", elemIterator);
        return elemIterator;
    }


    /**
     * Finds the field's Java class, gets the property resolver for that class, and turns the
     * attribute string into a value of that type before comparing. A missing attribute requires a
     * null field value. Geometries are compared with Geometry.equals, other types with
     * assertEquals, and a BizViolation from reading or resolving fails the test.
     */
    private static void assertEntityValue(Entity inEntity, MetafieldId inProperty, Element inElement,
                                          String inAttributeName) {
        Class clazz = HiberCache.getFieldClass(inProperty.getFieldId());
        IPropertyResolver resolver = ArgoUtils.getPropertyResolver(clazz);
        try {
            Object entityValue = inEntity.getFieldValue(inProperty);
            if (inElement.getAttributeValue(inAttributeName) == null) {
                assertNull("Expected null for " + inProperty, entityValue);
            } else {
                Object attributeValue = resolver.resolve(inAttributeName, inElement.getAttributeValue(inAttributeName));
                // Geometry fields need their own branch: after parsing they are separate objects,
                // so assertEquals would fail even when the shapes match.
                if (clazz.equals(Geometry.class)) {
                    if (entityValue == null) {
                        assertNull("Expected null for " + inAttributeName, attributeValue);
                    } else {
                        Geometry poly1 = (Geometry) attributeValue;
                        Geometry poly2 = (Geometry) entityValue;
                        assertTrue("Wrong value for " + inAttributeName + "\n" + attributeValue.toString()
                                + "\n" + entityValue.toString(), poly2.equals(poly1));
                    }
                } else {
                    assertEquals("Wrong value for " + inAttributeName, attributeValue, entityValue);
                }
            }
        } catch (BizViolation inBizViolation) {
            fail(inBizViolation.toString());
        }
    }

    /**
     * Used by the graph import test; it checks the same attributes as verifyGraphElAttributes but
     * first asserts that the lookup found a graph.
     */
    private void verifyGraphAttributes(final Element inGraphEl, final Graph inGraph) {
        assertNotNull(inGraph);
        assertEquals(inGraph.getGrgName(), inGraphEl.getAttributeValue("name"));
        assertEquals(inGraph.getGrgOwningBin().getAbnName(), inGraphEl.getAttributeValue("yard-model-code"));
        assertEntityValue(inGraph, GraphField.GRG_VERSION, inGraphEl, "version");
        assertEntityValue(inGraph, GraphField.GRG_LIFE_CYCLE_STATE, inGraphEl, LIFE_CYCLE_STATE);
    }

    /**
     * The vertex element names its graph by graph name and carries the vertex id, location and
     * life cycle state.
     */
    private void verifyGraphVertexAttributes(final Element inGraphVertexEl, final GraphVertex inGraphVertex) {
        assertNotNull(inGraphVertex);
        assertEquals(inGraphVertex.getGrvOwningGraph().getGrgName(), inGraphVertexEl.getAttributeValue("owning-graph"));
        assertEquals(inGraphVertex.getGrvId(), inGraphVertexEl.getAttributeValue("id"));
        assertEntityValue(inGraphVertex, GraphField.GRV_LOCATION, inGraphVertexEl, "location");
        assertEntityValue(inGraphVertex, GraphField.GRV_LIFE_CYCLE_STATE, inGraphVertexEl, LIFE_CYCLE_STATE);
    }

    /**
     * Path endpoints are compared by vertex id and the owning graph by name. Path space is
     * compared as a geometry and distance as a number.
     */
    private void verifyGraphPathAttributes(final Element inGraphPathEl, final GraphPath inGraphPath) {
        assertNotNull(inGraphPath);
        assertEquals(inGraphPath.getGreFromVertex().getGrvId(), inGraphPathEl.getAttributeValue("from-vertex"));
        assertEquals(inGraphPath.getGreToVertex().getGrvId(), inGraphPathEl.getAttributeValue("to-vertex"));
        assertEquals(inGraphPath.getGreOwningGraph().getGrgName(), inGraphPathEl.getAttributeValue("owning-graph"));
        assertEntityValue(inGraphPath, GraphField.GRE_PATH_SPACE, inGraphPathEl, "path-space");
        assertEntityValue(inGraphPath, GraphField.GRE_DIRECT_DISTANCE_M, inGraphPathEl, "direct-distance-m");
        assertEntityValue(inGraphPath, GraphField.GRE_LIFE_CYCLE_STATE, inGraphPathEl, LIFE_CYCLE_STATE);
    }

    /**
     * Reference points are compared on their two map coordinates, two spatial coordinates and life
     * cycle state.
     */
    private void verifyYardMapRefPointAttributes(final Element inYmrpEl, final YardMapReferencePoint inYmrp) {
        assertEntityValue(inYmrp, YardField.YMRP_MAP_X_COORD, inYmrpEl, "map-x-coord");
        assertEntityValue(inYmrp, YardField.YMRP_MAP_Y_COORD, inYmrpEl, "map-y-coord");
        assertEntityValue(inYmrp, YardField.YMRP_SPATIAL_X_COORD, inYmrpEl, "spatial-x-coord");
        assertEntityValue(inYmrp, YardField.YMRP_SPATIAL_Y_COORD, inYmrpEl, "spatial-y-coord");
        assertEntityValue(inYmrp, YardField.YMRP_LIFE_CYCLE_STATE, inYmrpEl, LIFE_CYCLE_STATE);
    }

    /**
     * Compares the transform's id, description, local origin, spatial anchor, rotation and life
     * cycle state, each through assertEntityValue.
     */
    private void verifyYardOriginTransformAttributes(final Element inXyshiftEl, final YardOriginTransform inXyshift) {
        assertEntityValue(inXyshift, YardField.XYSHIFT_ID, inXyshiftEl, "id");
        assertEntityValue(inXyshift, YardField.XYSHIFT_DESCRIPTION, inXyshiftEl, "description");
        assertEntityValue(inXyshift, YardField.XYSHIFT_X_COORD, inXyshiftEl, "x-coord");
        assertEntityValue(inXyshift, YardField.XYSHIFT_Y_COORD, inXyshiftEl, "y-coord");
        assertEntityValue(inXyshift, YardField.XYSHIFT_SPATIAL_X_COORD, inXyshiftEl, "spatial-x-coord");
        assertEntityValue(inXyshift, YardField.XYSHIFT_SPATIAL_Y_COORD, inXyshiftEl, "spatial-y-coord");
        assertEntityValue(inXyshift, YardField.XYSHIFT_ROTATION_ANGLE_DEG, inXyshiftEl, "rotation-angle-deg");
        assertEntityValue(inXyshift, YardField.XYSHIFT_LIFE_CYCLE_STATE, inXyshiftEl, LIFE_CYCLE_STATE);
    }

    /**
     * A yard stack must pass the shared bin and container-stack checks and have sub type YST, bin
     * type ABM_STACK and level 4. Its col-index comes from the stack, while its row-index comes
     * from the parent section, reached by downcasting the parent bin.
     */
    private void verifyYardStackAttributes(final Element inYrdStackEl, final YardStack inYardStack) {
        verifyBinAttributes(inYrdStackEl, inYardStack);
        verifyCtrStackAttributes(inYrdStackEl, inYardStack);
        assertEquals("Wrong value for sub type", "YST", inYardStack.getAbnSubType());
        assertEquals("Wrong value for type", "ABM_STACK", inYardStack.getAbnBinType().getBtpId());
        assertEquals("Wrong value for level", 4L, inYardStack.getBinLevel());
        assertEquals("Wrong value for col index", inYardStack.getAstColIndex(),
                Long.valueOf(inYrdStackEl.getAttributeValue("col-index")));
        final YardSection yardSection = (YardSection) HibernateApi.getInstance().downcast(inYardStack.getAbnParentBin(),
                YardSection.class);
        assertEquals("Wrong value for row index", yardSection.getAsnRowIndex(),
                Long.valueOf(inYrdStackEl.getAttributeValue("row-index")));
    }

    /**
     * The group is compared on its own name, its track plan's bin name and its life cycle state.
     */
    private void verifyPrestageGroupAttributes(Element inPgEl, PrestageGroup inPg) {
        assertNotNull(inPg);
        assertEquals(inPg.getPsgName(), inPgEl.getAttributeValue("name"));
        assertEquals(inPg.getPsgTrackPlan().getAbnName(), inPgEl.getAttributeValue("track-plan-name"));
        assertEntityValue(inPg, YardField.PSG_LIFE_CYCLE_STATE, inPgEl, LIFE_CYCLE_STATE);
    }

    /**
     * The location's block and group are compared by name, and its display rectangle as a
     * geometry.
     */
    private void verifyPrestageLocationAttributes(Element inPlEl, PrestageLocation inPl) {
        assertNotNull(inPl);
        assertEquals(inPl.getPslBlock().getAbnName(), inPlEl.getAttributeValue("block"));
        assertEquals(inPl.getPslPrestageGroup().getPsgName(), inPlEl.getAttributeValue("prestage-group-name"));
        assertEntityValue(inPl, YardField.PSL_DISPLAY_RECTANGLE, inPlEl, "display-rectangle");
        assertEntityValue(inPl, YardField.PSL_LIFE_CYCLE_STATE, inPlEl, LIFE_CYCLE_STATE);
    }

    /**
     * Optional references are compared by name. An absent adjacent-block or prestage-group-name
     * attribute requires the matching reference to be null.
     */
    private void verifyRailTrackAttributes(Element inRailTrackEl, RailTrack inRailTrack) {
        assertNotNull(inRailTrack);
        String blockCode = inRailTrackEl.getAttributeValue("adjacent-block");
        if (blockCode == null) {
            assertNull(inRailTrack.getTptAdjacentBlock());
        } else {
            assertEquals(inRailTrack.getTptAdjacentBlock().getAbnName(), blockCode);
        }
        String groupName = inRailTrackEl.getAttributeValue("prestage-group-name");
        if (groupName == null) {
            assertNull(inRailTrack.getTptPrestageGroup());
        } else {
            assertEquals(inRailTrack.getTptPrestageGroup().getPsgName(), groupName);
        }
        assertEntityValue(inRailTrack, YardField.TPT_DISPLAY_BOUNDARY, inRailTrackEl, "display-boundary");
        assertEntityValue(inRailTrack, YardField.TPT_S_A_I_C_POCKET_I_D, inRailTrackEl, "s-a-i-c-pocket-id");
        assertEntityValue(inRailTrack, YardField.TPT_TRACK_DISPLAY_ORDER, inRailTrackEl, "track-display-order");
    }

    /**
     * The transform is compared by its id; an absent origin-id requires no transform.
     */
    private void verifyCraneTrackAttributes(Element inCraneTrackEl, @NotNull CraneTrack inCraneTrack) {

        String yardOriginID = inCraneTrackEl.getAttributeValue("origin-id");

        if (yardOriginID == null) {
            assertNull(inCraneTrack.getYctOrigin());
        } else {
            assertEquals(inCraneTrack.getYctOrigin().getXyshiftId(), yardOriginID);
        }
    }

    /**
     * A spot is compared only on its display boundary and its index within the track.
     */
    private void verifyTrackSpotAttributes(Element inTrackSpotEl, TrackSpot inTrackSpot) {
        assertNotNull(inTrackSpot);
        assertEntityValue(inTrackSpot, YardField.TPS_DISPLAY_BOUNDARY, inTrackSpotEl, "display-boundary");
        assertEntityValue(inTrackSpot, YardField.TPS_INDEX_WITHIN_TRACK, inTrackSpotEl, "index-within-track");
    }

    /**
     * Compares the berth's own fields, then the paired berth by bin name. An absent paired-berth
     * requires no pair, which is how B02 differs from B01.
     */
    private void verifyBerthAttributes(final Element inBerthEl, final Berth inBerth) {
        assertNotNull(inBerth);
        assertEntityValue(inBerth, YardField.BTH1_D_SEQUENCE, inBerthEl, "bth-1d-sequence");
        assertEntityValue(inBerth, YardField.BTH_DYNAMIC_TRAFFIC_MODE, inBerthEl, "dynamic-traffic-mode");
        assertEntityValue(inBerth, YardField.BTH_FACING_DIRECTION_DEG, inBerthEl, "facing-direction-deg");
        assertEntityValue(inBerth, YardField.BTH_METER_MARK_CM, inBerthEl, "meter-mark-cm");
        assertEntityValue(inBerth, YardField.BTH_SHOW_CONFLICTS, inBerthEl, "show-conflicts");

        if (inBerthEl.getAttributeValue("paired-berth") == null) {
            assertNull(inBerth.getBthPairedBerth());
        } else {
            assertEquals(inBerth.getBthPairedBerth().getAbnName(), inBerthEl.getAttributeValue("paired-berth"));
        }
    }

    /**
     * Location, type and life cycle state go through assertEntityValue. The name and owning berth
     * are compared as text, and each vertex reference is compared by vertex id or must be null
     * when its attribute is absent.
     */
    private void verifyBerthMarkerAttributes(Element inBerthMarkerEl, BerthMarker inBerthMarker) {
        assertEntityValue(inBerthMarker, YardField.BHM_LOCATION, inBerthMarkerEl, "location");
        assertEntityValue(inBerthMarker, YardField.BHM_TYPE, inBerthMarkerEl, "type");
        assertEntityValue(inBerthMarker, YardField.BHM_LIFE_CYCLE_STATE, inBerthMarkerEl, LIFE_CYCLE_STATE);

        assertEquals(inBerthMarker.getBhmName(), inBerthMarkerEl.getAttributeValue("name"));
        assertEquals(inBerthMarker.getBhmOwningBerth().getAbnName(), inBerthMarkerEl.getAttributeValue("owning-berth"));

        if (inBerthMarkerEl.getAttributeValue("egress-vertex") == null) {
            assertNull(inBerthMarker.getBhmEgressVertex());
        } else {
            assertEquals(inBerthMarker.getBhmEgressVertex().getGrvId(), inBerthMarkerEl.getAttributeValue("egress-vertex"));
        }

        if (inBerthMarkerEl.getAttributeValue("ingress-vertex") == null) {
            assertNull(inBerthMarker.getBhmIngressVertex());
        } else {
            assertEquals(inBerthMarker.getBhmIngressVertex().getGrvId(), inBerthMarkerEl.getAttributeValue("ingress-vertex"));
        }
    }


    /**
     * owner-bin-sub-type must equal the owner's simple class name, such as StackBlock or Berth.
     * Each flag and setting is then compared, and each vertex reference is compared by id or must
     * be null when its attribute is absent.
     */
    private void verifyYardBinPathAttributes(Element inYardBinPathEl, YardBinPath inYardBinPath) {
        assertNotNull(inYardBinPath);
        assertEquals(inYardBinPath.getBphOwnerBin().getClass().getSimpleName(), inYardBinPathEl.getAttributeValue("owner-bin-sub-type"));
        assertEntityValue(inYardBinPath, YardField.BPH_ACCESS_LOCATION, inYardBinPathEl, "access-location");
        assertEntityValue(inYardBinPath, YardField.BPH_DELIVERIES_PROHIBITED, inYardBinPathEl, "deliveries-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_INGRESS_IS_LOW_END, inYardBinPathEl, "ingress-is-low-end");
        assertEntityValue(inYardBinPath, YardField.BPH_LIFE_CYCLE_STATE, inYardBinPathEl, LIFE_CYCLE_STATE);
        assertEntityValue(inYardBinPath, YardField.BPH_PATH_INDEX, inYardBinPathEl, "path-index");
        assertEntityValue(inYardBinPath, YardField.BPH_PATH_LABEL, inYardBinPathEl, "path-label");

        assertEntityValue(inYardBinPath, YardField.BPH_RAIL_DISCHS_PROHIBITED, inYardBinPathEl, "rail-dischs-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_RAIL_LOADS_PROHIBITED, inYardBinPathEl, "rail-loads-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_RECEIVALS_PROHIBITED, inYardBinPathEl, "receivals-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_TRAFFIC_FLOW, inYardBinPathEl, "traffic-flow");
        assertEntityValue(inYardBinPath, YardField.BPH_VESSEL_DISCHS_PROHIBITED, inYardBinPathEl, "vessel-dischs-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_VESSEL_LOADS_PROHIBITED, inYardBinPathEl, "vessel-loads-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_YARD_MOVES_PROHIBITED, inYardBinPathEl, "yard-moves-prohibited");
        assertEntityValue(inYardBinPath, YardField.BPH_YARD_SHIFTS_PROHIBITED, inYardBinPathEl, "yard-shifts-prohibited");


        if (inYardBinPathEl.getAttributeValue("egress-vertex") == null) {
            assertNull(inYardBinPath.getBphEgressVertex());
        } else {
            assertEquals(inYardBinPath.getBphEgressVertex().getGrvId(), inYardBinPathEl.getAttributeValue("egress-vertex"));
        }
        if (inYardBinPathEl.getAttributeValue("ingress-vertex") == null) {
            assertNull(inYardBinPath.getBphIngressVertex());
        } else {
            assertEquals(inYardBinPath.getBphIngressVertex().getGrvId(), inYardBinPathEl.getAttributeValue("ingress-vertex"));
        }
    }

    /**
     * The stowage and transfer-zone bins are compared through compound fields that read each bin's
     * name, so the attributes hold block codes such as A02 and TB.
     */
    private void verifyTzaAttributes(Element inTzaEl, TransferZoneAssociation inTza) {
        assertNotNull(inTza);
        assertEntityValue(inTza, YardField.TZA_END_LOC_INDEX, inTzaEl, "end-loc-index");
        assertEntityValue(inTza, YardField.TZA_GROUP_NAME, inTzaEl, "group-name");
        assertEntityValue(inTza, YardField.TZA_LIFE_CYCLE_STATE, inTzaEl, LIFE_CYCLE_STATE);
        assertEntityValue(inTza, YardField.TZA_LOCATION, inTzaEl, "location");
        assertEntityValue(inTza, YardField.TZA_START_LOC_INDEX, inTzaEl, "start-loc-index");
        assertEntityValue(inTza, MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_STOWAGE_BIN, BinField.ABN_NAME), inTzaEl, "stowage-bin");
        assertEntityValue(inTza, MetafieldIdFactory.getCompoundMetafieldId(YardField.TZA_TRANSFER_ZONE_BIN, BinField.ABN_NAME), inTzaEl, "transfer-zone-bin");
    }

    /**
     * Both blocks are compared by name through compound fields; sequence, relative angle and
     * offsets are compared as plain fields.
     */
    private void verifyAdjacentBlockLocation(Element inAjlEl, AdjacentBlockLocation inAjl) {
        assertEntityValue(inAjl, MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_ADJACENT_BLOCK, BinField.ABN_NAME), inAjlEl, "adjacent-block");
        assertEntityValue(inAjl, MetafieldIdFactory.getCompoundMetafieldId(YardField.AJL_BLOCK, BinField.ABN_NAME), inAjlEl, "block");
        assertEntityValue(inAjl, YardField.AJL_BLOCK_SEQUENCE, inAjlEl, "block-sequence");
        assertEntityValue(inAjl, YardField.AJL_LIFE_CYCLE_STATE, inAjlEl, LIFE_CYCLE_STATE);
        assertEntityValue(inAjl, YardField.AJL_RELATIVE_ANGLE_DEG, inAjlEl, "relative-angle-deg");
        assertEntityValue(inAjl, YardField.AJL_RELATIVE_X_CM, inAjlEl, "relative-x-cm");
        assertEntityValue(inAjl, YardField.AJL_RELATIVE_Y_CM, inAjlEl, "relative-y-cm");
    }

    /**
     * Any BizViolation from the importer's lookup is passed to failOnException. The return null
     * satisfies the compiler, which cannot tell that the call fails the test.
     */
    private YardBinModel getSnxYardModel(String inYardModelCode) {
        try {
            return SnxYardBinModelImporter.getYardBinModel(inYardModelCode);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
            return null;
        }
    }


    /**
     * Parses WKT text into a JTS geometry. A parse error is passed to failOnException, and null is
     * returned only if that call returns.
     */
    private Geometry getGeometry(String inGeoStr) {
        Geometry geo = null;
        try {
            geo = new WKTReader().read(inGeoStr);
        } catch (ParseException e) {
            failOnException("", e);
        }
        return geo;
    }

    /**
     * Builds a model with most child kinds in one session: graph, vertices, path, reference
     * points, PARK, A02 with section and stack, track plan with group, location, rail track and
     * spot, berth with marker, a section path, association, reefer range, adjacent block and
     * origin transform. Helpers add blocks TB, A03 and A04 and berth B02 along the way.
     */
    private YardBinModel createYardBinModel(String inYardId, String inYardModelCode) {
        YardBinModel ybm = createYardAndModel(inYardId, inYardModelCode);
        setBinProperties(ybm);
        setYrdModelProperties(ybm);
        Graph g = addGraph(ybm);
        GraphVertex v1 = addGraphVertex1(g);
        GraphVertex v2 = addGraphVertex2(g);
        addGraphPath(v1, v2);
        addRefPoints(ybm);

        addNonStackBlock(ybm);
        StackBlock sb = addStackBlock(ybm);
        YardSection section = addYardSection(sb);
        addYardStack(section);
        TrackPlan trackPlan = addTrackPlan(ybm);
        PrestageGroup pg = addPrestageGroup(trackPlan);
        addPrestageLocation(pg, sb);
        RailTrack railTrack = addRailTrack(trackPlan, pg);
        addTrackSpot(railTrack);
        Berth berth = addBerth(ybm);
        addBerthMarker(berth, v1, v2);
        addYardBinPath(section, v1, v2);
        addTransferZoneAssociation(sb);
        addReeferMonitorRange(sb);
        addAdjacentBlockLocation(sb);
        addYardOriginTransforms(ybm);
        return ybm;
    }

    /**
     * Static because static helpers such as verifyBinAttributes and exportSnxToByteArray log
     * through it.
     */
    public static final Logger LOGGER = Logger.getLogger(SnxYardBinModelSaTestSuite.class);
    /**
     * Attribute name shared by every life cycle state comparison in the verify helpers.
     */
    public static final String LIFE_CYCLE_STATE = "life-cycle-state";
}
