/*
 * Parses a tab-separated berth text file, held in memory as bytes, into stored berth entities and
 * the complex-wide berth model. Only lines starting with '#' count: the first field names the
 * directive and later fields carry values, with lengths in meters stored in centimeters.
 * initBerthModelForYardBinModel handles the per-yard directives. It creates berths at once and
 * holds bollard, label, slip and quay rows until all berths exist, then may call
 * initBerthModelForComplex on the same bytes to fill the complex's BerthModel, and finally
 * renumbers berths together with divisions and places bollards. Berths lie along one line modelled
 * as x, and later rows find their berth by testing points at y = 0 against berth polygons.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.TimeUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.BerthRangeTypeEnum;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;
import com.talbero.yard.business.atoms.LinearOriginEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BerthsTextFileReader.java
 * <p>
 * Reads, parses, and indexes the data read from a text file containing information
 * used to initialize the berth data structures.
 *
 */
public class BerthsTextFileReader {

	private static final Logger LOGGER = Logger.getLogger(BerthsTextFileReader.class);


	/**
	 * Constructor()
	 *
	 * @param inBerthsTextBytes
	 */
	public BerthsTextFileReader(@NotNull final byte[] inBerthsTextBytes) {
		_berthsTextBytes = inBerthsTextBytes;
		_length = _berthsTextBytes.length;
		// An empty array is rejected here, so both init methods can count on at least one byte to
		// read.
		if (_length == 0) {
			throw BizFailure.create(YardPropertyKeys.YARD__BERTHS_TXT_FILE_READING_FAILED, null, -1);
		}
	}

	/**
	 * Polygons of the berths read from the text file, keyed by berth name.
	 */
	private HashMap<String, Geometry> _savedBerthPolygons = new HashMap<>();

	/**
	 * Applies the saved polygons back into the berths of the yard bin model, looking each berth up by name.
	 * @param inYardBinModel
	 */
	private void applySavedBerthPolygons(final YardBinModel inYardBinModel) {
		// Berths with no saved entry, such as those not named by any #BERTH line in this file,
		// keep their current polygon.
		List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
		for (Berth berth : berths) {
			Geometry berthPolygon = _savedBerthPolygons.get(berth.getAbnName());
			if (berthPolygon != null) {
				berth.updateBinPolygon(berthPolygon);
			}
		}
	}

	/**
	 * initBerthModelForComplex()
	 * <p>
	 * Reads, parses, and stores
	 *
	 * @param inComplex
	 */
	@Nullable
	public void initBerthModelForComplex(@NotNull final Complex inComplex) {
		// Fetched before parsing so every directive below writes into the same model; when a
		// setting such as #LENGTH or #NAME appears more than once, the last line wins.
		BerthModel berthModel = BerthModel.findOrCreateBerthModel(inComplex);

		BizFailure bizFailure = null;
		LOGGER.warn("initBerthModelForComplex: reading berths text file for entire complex = '" + inComplex.getCpxName() + "'.");
		List<String[]> berthLabelRows = new ArrayList<>();
		List<String[]> bollardRows = new ArrayList<>();
		List<String[]> slipRows = new ArrayList<>();
		BufferedReader textStream = null;

		try {
			// Each call wraps a new stream over the stored bytes, decoded with the platform
			// default charset, so the content can be parsed again from the start.
			textStream = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(_berthsTextBytes, 0, _length)));

			// Counts only #DIVISION lines, so the first division gets sequence 0 and the second 1,
			// whatever other lines fall between them.
			int tempDivSeqIndex = 0;
			int lineNumber = 0;
			for (String lineText; ((lineText = textStream.readLine()) != null); ) {
				lineNumber++;
				// Lines of zero or one character are skipped, so a lone '#' is not treated as a
				// directive.
				if (lineText.length() <= 1) {
					continue; // ignore blank lines
				}
				int directiveCharIndex = 0; // this is where the line directive token should be found
				char directiveChar = '#'; // all directive lines start with the # character
				// Any line not starting with '#' is skipped without error, so free text can sit
				// between directives.
				if (directiveChar != lineText.charAt(directiveCharIndex)) {
					continue;
				}
				// String.split drops trailing empty fields, so a missing trailing value comes back
				// from getStrArrayElem as null, while an empty field in the middle comes back as
				// an empty string.
				String[] fieldArray = lineText.split("\t");
				if ("#LENGTH".equals(fieldArray[0])) {
					// Example: '#LENGTH\t1200' stores 120000 cm. A missing value reaches
					// Double.parseDouble as null and throws, which the catch below turns into a
					// BizFailure.
					double lengthCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(fieldArray, 1)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
					berthModel.setBrmLengthCm(lengthCm);

				} else if ("#DELAY".equals(fieldArray[0])) {
					double minTimeInMins = Double.parseDouble(getStrArrayElem(fieldArray, 1));// number of minutes
					Double minTimeInSecs = UnitUtils.convertTo(minTimeInMins, TimeUnit.MINUTES, TimeUnit.SECONDS);
					// longValue drops any fraction of a second, so 1.5 minutes gives 90 and 0.01
					// minutes gives 0.
					berthModel.setBrmMinTimeSecs(minTimeInSecs.longValue());

				} else if ("#SPACING".equals(fieldArray[0])) {
					double minGapCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(fieldArray, 1)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
					berthModel.setBrmMinGapCm(minGapCm);

				} else if ("#NAME".equals(fieldArray[0])) {
					berthModel.setBrmName(getStrArrayElem(fieldArray, 1));

				} else if ("#VERTEX".equals(fieldArray[0])) {
					// ignored

				} else if ("#VERTEXASCEND".equals(fieldArray[0])) {
					// Only 'L', in either case, selects LEFT; any other value, or no value at all,
					// selects RIGHT.
					LinearOriginEnum dir = "L".equalsIgnoreCase(getStrArrayElem(fieldArray, 1)) ? LinearOriginEnum.LEFT : LinearOriginEnum.RIGHT;
					berthModel.setBrmLinearOrigin(dir);

				} else if ("#DIVISION".equals(fieldArray[0])) {
					addDivision(berthModel, fieldArray, tempDivSeqIndex);
					tempDivSeqIndex++;

				} else if ("#USER_BERTH_RANGE".equals(fieldArray[0])) {
					addBerthRange(berthModel, fieldArray);

				} else if ("#TERMINAL".equals(fieldArray[0])) {
					addTerminal(berthModel, fieldArray);
				}
			}

			// Pushes the model and range changes made above to the database before the method
			// returns.
			HibernateApi.getInstance().flush();

		} catch (Exception e) {
			// Any exception, including a bad number on one line, abandons the rest of the file;
			// setters already called for earlier lines are not undone here.
			String exceptionMessage = "initBerthModelForComplex(): Encountered an exception: '" + e.getMessage() + "'... aborting.";
			LOGGER.error(exceptionMessage);
			// now mark this as an exception so that the reporting process on the UI knows that something went wrong.
			bizFailure = BizFailure.create("BerthsTextFileReader." + exceptionMessage);

		} finally {
			try {
				// Runs on both paths, so the reader is closed before any stored failure is
				// rethrown.
				textStream.close();
			} catch (IOException e) {
				LOGGER.info("initBerthModelForComplex(): Finished reading berths text file.");
			}
		}
		// Thrown after the finally block, so callers see one BizFailure carrying the message
		// rather than the original exception.
		if (bizFailure != null) {
			throw bizFailure;
		}
	}

	/**
	 * initBerthModelForYardBinModel()
	 * <p>
	 * Reads, parses and stores
	 *
	 * @param inYardBinModel
	 * @param inOverwritecomplexberthmodel
	 */
	@Nullable
	public void initBerthModelForYardBinModel(@NotNull final YardBinModel inYardBinModel, boolean inOverwritecomplexberthmodel) {
		BizFailure bizFailure = null;

		Yard yard = inYardBinModel.getYrdmdlOwningYard();
		LOGGER.warn("initBerthModelForYardBinModel: reading berths text file for entire complex = '" + yard.getYrdName() + "'.");
		List<String[]> berthLabelRows = new ArrayList<>();
		List<String[]> bollardRows = new ArrayList<>();
		List<String[]> slipRows = new ArrayList<>();
		List<String[]> quayRows = new ArrayList<>();
		BufferedReader textStream = null;

		try {
			textStream = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(_berthsTextBytes, 0, _length)));

			// Counts only #BERTH lines, giving berths sequences 0, 1, 2 in file order;
			// synchronizeBerthsDivsSeq may renumber them later.
			int tempBerthSeqIndex = 0;
			int lineNumber = 0;
			for (String lineText; ((lineText = textStream.readLine()) != null); ) {
				lineNumber++;
				if (lineText.length() <= 1) {
					continue; // ignore blank lines
				}
				int directiveCharIndex = 0; // this is where the line directive token should be found
				char directiveChar = '#';   // all directive lines start with '#' char
				if (directiveChar != lineText.charAt(directiveCharIndex)) {
					continue;
				}
				String[] fieldArray = lineText.split("\t");
				if ("#BERTH".equals(fieldArray[0])) {
					// Berths are created as soon as their line is read, while other row types are
					// only collected, so a bollard or label line may come before the berth it
					// falls on.
					addBerth(inYardBinModel, fieldArray, tempBerthSeqIndex);
					tempBerthSeqIndex++;

				} else if ("#BOLLARD".equals(fieldArray[0])) {
					bollardRows.add(fieldArray);

				} else if ("#QUAY".equals(fieldArray[0])) {
					quayRows.add(fieldArray);

				} else if ("#SLIP".equals(fieldArray[0])) {
					slipRows.add(fieldArray);

				} else if ("#LABEL".equals(fieldArray[0])) {
					berthLabelRows.add(fieldArray);
				}
			}

			// Puts the new berths and their polygons into the database before the steps below look
			// berths up by polygon.
			HibernateApi.getInstance().flush();

			// Now go through each set of bollard, label, slip text line that we found and process them into bin markers
			// first the labels, then the bollards, then the slips
			processBerthLabels(inYardBinModel, berthLabelRows); // berth labels are not bollards, and have nothing to do with bollards
			processBollards(inYardBinModel, bollardRows);
			processSlips(inYardBinModel, slipRows);
			// Quay rows are matched by berth code first, so they depend on berth location only
			// when the code finds no berth.
			processQuays(inYardBinModel, quayRows);
			// Runs after all markers exist, over every berth in the yard model, not only those
			// named in this file.
			createMissingBinAncestors(inYardBinModel);

			Facility facility = yard.getYrdFacility();
			Complex complex = facility.getFcyComplex();
			// The BerthModel belongs to the complex, so it is found by the complex key; every yard
			// in the complex reaches the same model.
			BerthModel berthModel = BerthModel.findBerthModelFromComplexKey(complex.getCpxGkey());
			boolean alreadyBerthModelExists = (berthModel != null);
			if (!alreadyBerthModelExists) {
				berthModel = BerthModel.findOrCreateBerthModel(complex);
			}

			// Each YardBinModel referencing the same Complex needs the master BerthModel setup.
			if (!alreadyBerthModelExists || inOverwritecomplexberthmodel) {
				// Rereads the same bytes for complex-level directives; each pass ignores the
				// other's directives because they match none of its branches. An existing model is
				// left as it is unless inOverwritecomplexberthmodel is true.
				initBerthModelForComplex(complex);
			}

			// Needs both the berths and the divisions, so it runs only after the berth model has
			// been filled.
			synchronizeBerthsDivsSeq(inYardBinModel, berthModel);
			// Bollard rows are used a second time here because placing a bollard needs the berth
			// model's getCoordinateFromOffset, and the complex pass may have just set that model.
			updateBollardLocations(inYardBinModel, berthModel, bollardRows);

			// Reapply the berth polygons saved while reading the berth lines.
			applySavedBerthPolygons(inYardBinModel);

		} catch (Exception e) {
			// Uses the exception's toString, so the message holds its class name as well as its
			// text.
			String exceptionMessage = "initBerthModelForYardBinModel(): Encountered an exception: '" + e + "'... aborting.";
			LOGGER.error(exceptionMessage);
			// now mark this as an exception so that the reporting process on the UI knows that something went wrong.
			bizFailure = BizFailure.create("BerthsTextFileReader." + exceptionMessage);

		} finally {
			try {
				textStream.close();
			} catch (IOException e) {
				LOGGER.info("initBerthModelForYardBinModel(): Finished reading berths text file. File closure issue - " + e);
			}
		}
		if (bizFailure != null) {
			throw bizFailure;
		}
	}

	/**
	 * Places each bollard marker made by processBollards at the point on the berth model's line
	 * for its offset. Rows are passed over when the location is empty, the model maps no
	 * coordinate, no berth holds the location, or no marker has the name. Example: a location of
	 * -5 m becomes -500 cm, is clamped to 0, and so takes the model's point at offset 0.
	 */
	private void updateBollardLocations(final YardBinModel inYardBinModel, final BerthModel inBerthModel, final List<String[]> inBollardRows) {
		if (inBerthModel == null) {
			return;
		}
		for (String[] bollardRow : inBollardRows) {
			String theLocStr = getStrArrayElem(bollardRow, 1);
			if (isNumber(theLocStr)) {
				double location = UnitUtils.convertTo(Double.parseDouble(theLocStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
				location = handleNegativePosition(location);
				Coordinate c = inBerthModel.getCoordinateFromOffset(location);
				if (c != null) {
					// A new Coordinate is built from the returned one so the point does not share
					// that object with the berth model.
					Point bollardPt = (new GeometryFactory()).createPoint(new Coordinate(c));
					String markerName = getStrArrayElem(bollardRow, 2);
					Berth berth = findBerthOverlappingStartEnd(inYardBinModel, location, location);
					if (berth != null) {
						// Looks the marker up by name across the yard model, not within the berth
						// found above, and never creates one.
						BerthMarker berthMarker = BerthMarker.findBerthMarkerFromName(inYardBinModel, markerName, BerthMarkerTypeEnum.BOLLARD);
						if (berthMarker != null) {
							berthMarker.setBhmLocation(bollardPt);
						}
					}
				}
			}
		}
	}

	/**
	 * Creates or updates a TERMINAL range in the berth model from fields 3 and 4, in meters, and
	 * names it with field 1; field 2 is passed to updateOrCreateUserBerthRange as given. Rows
	 * missing either end are skipped. Example: '#TERMINAL\tT1\tK\t100\t250' gives 10000 to 25000
	 * cm. Field 2 is read by index directly, which stays in bounds because a non-null field 4
	 * means at least five fields.
	 */
	private static void addTerminal(final BerthModel inBerthModel, final String[] inFieldArray) {
		String startStr = getStrArrayElem(inFieldArray, 3);
		String endStr = getStrArrayElem(inFieldArray, 4);
		if (isNumber(startStr) && isNumber(endStr)) {
			double startCm = UnitUtils.convertTo(Double.parseDouble(startStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			double endCm = UnitUtils.convertTo(Double.parseDouble(endStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			BerthUserRange ubr = BerthUserRange.updateOrCreateUserBerthRange(inBerthModel, BerthRangeTypeEnum.TERMINAL, inFieldArray[2], startCm, endCm);
			ubr.setUbrName(getStrArrayElem(inFieldArray, 1));
		}
	}

	/**
	 * Same field layout and checks as addTerminal, but the range is stored with the USER type.
	 */
	private static void addBerthRange(final BerthModel inBerthModel, final String[] inFieldArray) {
		String startStr = getStrArrayElem(inFieldArray, 3);
		String endStr = getStrArrayElem(inFieldArray, 4);
		if (isNumber(startStr) && isNumber(endStr)) {
			double startCm = UnitUtils.convertTo(Double.parseDouble(startStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			double endCm = UnitUtils.convertTo(Double.parseDouble(endStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			BerthUserRange ubr = BerthUserRange.updateOrCreateUserBerthRange(inBerthModel, BerthRangeTypeEnum.USER, inFieldArray[2], startCm, endCm);
			ubr.setUbrName(getStrArrayElem(inFieldArray, 1));
		}
	}

	/**
	 * Stores a DIVISION range from start and end in fields 1 and 2, with a null key, and gives it
	 * the count of earlier division lines as its sequence. Example: a third line
	 * '#DIVISION\t300\t320' gives 30000 to 32000 cm with sequence 2. A row with an empty end is
	 * skipped, yet the caller still advances its counter.
	 */
	private static void addDivision(final BerthModel inBerthModel, final String[] inFieldArray, final int inTempDivSeqIndex) {
		String startStr = getStrArrayElem(inFieldArray, 1);
		String endStr = getStrArrayElem(inFieldArray, 2);
		if (isNumber(startStr) && isNumber(endStr)) {
			double startCm = UnitUtils.convertTo(Double.parseDouble(startStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			double endCm = UnitUtils.convertTo(Double.parseDouble(endStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			BerthUserRange ubr = BerthUserRange.updateOrCreateUserBerthRange(inBerthModel, BerthRangeTypeEnum.DIVISION, null, startCm, endCm);
			ubr.setUbr1DSequence(inTempDivSeqIndex);
		}
	}

	/**
	 * Builds or updates the named berth from a #BERTH row: fields 1 and 2 are start and end in
	 * meters, 3 the name, 4 and 5 graph vertex ids, 6 a meter mark, 7 a facing letter and 8 'Y' to
	 * show conflicts. Start and end are required; a missing one throws from Double.parseDouble and
	 * fails the whole read. The berth becomes a rectangle from start to end along x and 0 to 1
	 * along y, so '#BERTH\t0\t300\tB1' gives corners (0,0), (30000,0), (30000,1), (0,1).
	 */
	private void addBerth(final YardBinModel inYardBinModel, final String[] inFieldArray, final int inTempBerthSeqIndex) {
		double startCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(inFieldArray, 1)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
		double endCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(inFieldArray, 2)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
		String name = getStrArrayElem(inFieldArray, 3);
		Berth berth = Berth.findOrCreateBerth(inYardBinModel, name);
		berth.setBth1DSequence(inTempBerthSeqIndex);
		// The ring repeats its first point because JTS needs a closed ring. Points at y = 0 lie on
		// the bottom edge, which is how the location lookups in findBerthOverlappingStartEnd hit
		// this polygon.
		Coordinate[] coordinates = {new Coordinate(startCm, 0.0), new Coordinate(endCm, 0.0), new Coordinate(endCm, 1.0), new Coordinate(startCm, 1.0), new Coordinate(startCm, 0.0)};
		LinearRing linearRing = (new GeometryFactory()).createLinearRing(coordinates);
		Geometry polygon = (new GeometryFactory()).createPolygon(linearRing, null);
		berth.updateBinPolygon(polygon);
		// Saves the polygon the berth holds after the update, keyed by name, so
		// applySavedBerthPolygons can set it again at the end of the yard pass.
		_savedBerthPolygons.put(berth.getAbnName(), berth.getAbnPolygon());

		// In case the graph for the berth has been or is already generated, load the ingress and egress vertex.
		// The only requirement is that we have the graph entity so we can look up the vertexes.
		GraphVertex ingressVertex = null;
		GraphVertex egressVertex = null;
		String ingressVertexName = getStrArrayElem(inFieldArray, 4);
		String egressVertexName = getStrArrayElem(inFieldArray, 5);
		// Both ids must be present and the yard's PRIMARY graph must already exist; otherwise the
		// path's vertices are left as they were.
		if (ingressVertexName != null && egressVertexName != null) {
			Graph graph = Graph.findGraphFromOwningBinAndName(inYardBinModel, "PRIMARY");
			if (graph != null) {
				// Berth vertex ids go through formatAutoGenIdForDb before lookup, unlike bollard
				// ids in processBollards.
				ingressVertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(ingressVertexName);
				ingressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, ingressVertexName);
				egressVertexName = GraphVertexIdProcessor.formatAutoGenIdForDb(egressVertexName);
				egressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, egressVertexName);
			}
		}
		if (ingressVertex != null && egressVertex != null) {
			// Both vertices must be found; path index 0 is the same path the quay rows later
			// update.
			YardBinPath ybp = YardBinPath.findOrCreateYardBinPath(berth, 0);
			if (ybp != null) {
				ybp.setBphIngressVertex(ingressVertex);
				ybp.setBphEgressVertex(egressVertex);
			}
		}

		String meterMarkStr = getStrArrayElem(inFieldArray, 6);
		// The meter mark is optional; an empty or absent field leaves the berth's current value.
		if (isNumber(meterMarkStr)) {
			double meterMarkCm = UnitUtils.convertTo(Double.parseDouble(meterMarkStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			berth.setBthMeterMarkCm(meterMarkCm);
		}
		Double cdd = getCompassDirectionDeg(getStrArrayElem(inFieldArray, 7));
		// Set even when the letter is absent or unknown, in which case the facing direction
		// becomes null.
		berth.setBthFacingDirectionDeg(cdd);

		String showConflictsStr = getStrArrayElem(inFieldArray, 8);
		// Only an exact upper-case 'Y' turns conflicts on; any other value, or none, turns them
		// off.
		berth.setBthShowConflicts("Y".equals(showConflictsStr));
	}

	/**
	 * Creates a BOLLARD marker, named by field 2, on the berth whose polygon holds each bollard's
	 * location, and links ingress and egress vertices from fields 3 and 4 when both are found in
	 * the PRIMARY graph. Rows with an empty location, or whose location falls in no berth, are
	 * skipped. updateBollardLocations sets the marker's position later.
	 */
	private static void processBollards(final YardBinModel inYardBinModel, final List<String[]> inBollardRows) {
		for (String[] bollardRow : inBollardRows) {
			String theLocStr = getStrArrayElem(bollardRow, 1);
			if (isNumber(theLocStr)) {
				double location = UnitUtils.convertTo(Double.parseDouble(theLocStr), LengthUnit.METERS, LengthUnit.CENTIMETERS);
				location = handleNegativePosition(location);    // negative values are not allowed in bin polygons, so map them to zero,
				// which is where the berth starts.
				Berth berth = findBerthOverlappingStartEnd(inYardBinModel, location, location);
				if (berth != null) {
					BerthMarker berthMarker = BerthMarker.findOrCreateBerthMarker(berth, getStrArrayElem(bollardRow, 2), BerthMarkerTypeEnum.BOLLARD);
					GraphVertex ingressVertex = null;
					GraphVertex egressVertex = null;
					String ingressVertexName = getStrArrayElem(bollardRow, 3);
					String egressVertexName = getStrArrayElem(bollardRow, 4);
					if (ingressVertexName != null && egressVertexName != null) {
						Graph graph = Graph.findGraphFromOwningBinAndName(inYardBinModel, "PRIMARY");
						if (graph != null) {
							// Bollard vertex ids are not autogenerated type ids, so they don't need the format operation.
							ingressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, ingressVertexName);
							egressVertex = GraphVertex.findGraphVertexFromGraphAndId(graph, egressVertexName);
						}
					}
					if (berthMarker != null && ingressVertex != null && egressVertex != null) {
						berthMarker.setBhmIngressVertex(ingressVertex);
						berthMarker.setBhmEgressVertex(egressVertex);
					}
				}
			}
		}
	}

	/**
	 * Clamps negative offsets to 0, so -2.5 m (-250 cm) maps to the start of the line; zero and
	 * positive values pass through unchanged.
	 */
	private static double handleNegativePosition(final double inLocation) {
		return (inLocation < 0.0) ? 0.0 : inLocation;
	}

	/**
	 * Creates a LABEL marker named by field 2 on the berth holding the location in field 1. The
	 * location is required and, unlike bollard locations, is not clamped, so a negative value is
	 * looked up as given.
	 */
	private static void processBerthLabels(final YardBinModel inYardBinModel, final List<String[]> inBerthLabelLines) {
		for (String[] labelRow : inBerthLabelLines) {
			double location = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(labelRow, 1)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			Berth berth = findBerthOverlappingStartEnd(inYardBinModel, location, location);
			BerthMarker.findOrCreateBerthMarker(berth, getStrArrayElem(labelRow, 2), BerthMarkerTypeEnum.LABEL);
		}
	}

	/**
	 * Each #SLIP row gives two ranges in fields 1 to 4 and a marker name in field 5, and all four
	 * numbers are required. When the ranges land on two different berths, each berth records the
	 * other as its pair; on the same berth no pair is made. A SLIP marker goes on the first berth
	 * whenever that berth is found, even with no pair.
	 */
	private static void processSlips(final YardBinModel inYardBinModel, final List<String[]> inSlipRows) {
		for (String[] slipRow : inSlipRows) {
			double firstStartCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(slipRow, 1)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			double firstEndCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(slipRow, 2)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			double secondStartCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(slipRow, 3)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			double secondEndCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(slipRow, 4)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
			Berth firstBerth = findBerthOverlappingStartEnd(inYardBinModel, firstStartCm, firstEndCm);
			Berth secondBerth = findBerthOverlappingStartEnd(inYardBinModel, secondStartCm, secondEndCm);
			// Connect the two berths
			if ((firstBerth != null) && (secondBerth != null) && (firstBerth != secondBerth)) {
				firstBerth.setBthPairedBerth(secondBerth);
				secondBerth.setBthPairedBerth(firstBerth);
			}
			// Now make a slip marker
			if (firstBerth != null) {
				BerthMarker.findOrCreateBerthMarker(firstBerth, getStrArrayElem(slipRow, 5), BerthMarkerTypeEnum.SLIP);
			}
		}
	}

	/**
	 * Sets traffic settings for berths named by #QUAY rows: field 1 the berth code, 2 and 3 start
	 * and end in meters, 4 a traffic direction letter and 5 a dynamic mode letter. Rows without a
	 * code are skipped. Start and end are parsed even when the code matches, so a row lacking them
	 * fails the read.
	 */
	private static void processQuays(final YardBinModel inYardBinModel, final List<String[]> inQuayRows) {
		for (String[] quayRow : inQuayRows) {
			String name = getStrArrayElem(quayRow, 1);
			if (name != null) {
				Berth berth = Berth.findBerthFromModelAndCode(inYardBinModel, name);
				double startCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(quayRow, 2)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
				double endCm = UnitUtils.convertTo(Double.parseDouble(getStrArrayElem(quayRow, 3)), LengthUnit.METERS, LengthUnit.CENTIMETERS);
				if (berth == null) {
					// Fall back to a lookup by location only when the named berth cannot be found.
					berth = findBerthOverlappingStartEnd(inYardBinModel, startCm, endCm);
				}
				if (berth != null) {
					YardBinPath ybp = YardBinPath.findOrCreateYardBinPath(berth, 0);
					if (ybp != null) {
						ybp.setBphTrafficFlow(getTrafficDirectionEnumFromCode(getStrArrayElem(quayRow, 4)));
						// The dynamic mode is set only when path 0 is available, together with the
						// traffic flow.
						berth.setBthDynamicTrafficMode(getDynamicTrafficModeEnumFromCode(getStrArrayElem(quayRow, 5)));
					}
				}
			}
		}
	}

	/**
	 * Asks every berth in the yard model, in sequence order, to generate its ancestor bins.
	 */
	private static void createMissingBinAncestors(final YardBinModel inYardBinModel) {
		List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
		for (Berth berth : berths) {
			berth.generateBinAncestors();
		}
	}

	/**
	 * Renumbers berths and divisions into one sequence along x: each division takes the slot
	 * before the first berth whose centroid x is past the division's midpoint. seqIndex advances
	 * for every berth visited; a non-final division breaks out so the next one restarts at the
	 * same berth, and the final one sets doneWithDivs so the remaining berths are simply numbered.
	 * Example: berths centered at 50, 150, 250 and divisions centered at 100, 200 give B0=0, D0=1,
	 * B1=2, D1=3, B2=4. With no divisions nothing is renumbered.
	 */
	private static void synchronizeBerthsDivsSeq(final YardBinModel inYardBinModel, final BerthModel inBerthModel) {
		List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
		List<BerthUserRange> divs = BerthUserRange.findAllDivisionsInBerthModel(inBerthModel.getBrmGkey());
		Collections.sort(divs, new BerthUserRange.SequenceComparator());
		int seqIndex = -1;
		int berthStartIndex = 0;
		boolean doneWithDivs = false;
		for (BerthUserRange div : divs) {
			double divStart = div.getUbr1DStartLocCm();
			double divCenterX = divStart + ((div.getUbr1DEndLocCm() - divStart) / 2.0);
			for (int berthIndex = berthStartIndex; berthIndex < berths.size(); berthIndex++) {
				seqIndex++;
				Berth berth = berths.get(berthIndex);
				if (berth == null) {
					continue;
				}
				Geometry berthPolygon = berth.getAbnPolygon();
				if (berthPolygon == null) {
					continue;
				}
				double berthCenterX = berthPolygon.getCentroid().getCoordinate().x;

				if (!doneWithDivs) {
					if (divCenterX < berthCenterX) {
						div.setUbr1DSequence(seqIndex);
						// The final division is found by equals against the last list element; a
						// division whose midpoint lies past every remaining berth is never
						// assigned and keeps its earlier sequence.
						if (div.equals(divs.get(divs.size() - 1))) {
							doneWithDivs = true;
							seqIndex++;
						} else {
							break; // continue with the next division
						}
					}
				}
				berth.setBth1DSequence(seqIndex);
				berthStartIndex++;
			}
		}
	}

	/**
	 * Queries active berths of the yard model whose polygon intersects a point at (start, 0) or
	 * (end, 0) and returns the first, or null if none match. Intersection counts the boundary, so
	 * a point on the edge two adjacent berths share matches both; the query sets no order, so this
	 * code does not fix which one is returned. Passing the same value twice tests a single
	 * location.
	 */
	@Nullable
	private static Berth findBerthOverlappingStartEnd(final YardBinModel inYardBinModel, final double inStartLocCm, final double inEndLocCm) {
		Berth result = null;
		Point startPoint = (new GeometryFactory()).createPoint(new Coordinate(inStartLocCm, 0));
		Point endPoint = (new GeometryFactory()).createPoint(new Coordinate(inEndLocCm, 0));
		PredicateIntf orClause = PredicateFactory.disjunction().add(PredicateFactory.geoIntersects(BinField.ABN_POLYGON, startPoint)).add(
				PredicateFactory.geoIntersects(BinField.ABN_POLYGON, endPoint));
		DomainQuery dq = QueryUtils.createDomainQuery("Berth").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inYardBinModel.getAbnGkey()))
		                           .addDqPredicate(orClause);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		List<Berth> berths = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
		if (!berths.isEmpty()) {
			result = berths.get(0);
		}
		return result;
	}

	/**
	 * Returns null rather than throwing for an index past the end, which is how absent trailing
	 * fields are told apart from present ones.
	 */
	private static String getStrArrayElem(final String[] inStringArray, final int inElementIndex) {
		String element = null;
		if (inStringArray.length > inElementIndex) {
			element = inStringArray[inElementIndex];
		}
		return element;
	}

	/**
	 * Checks only for a non-null, non-empty string; a value such as 'abc' passes and then throws
	 * NumberFormatException in Double.parseDouble, which the init methods turn into a BizFailure.
	 */
	private static boolean isNumber(final String inStr) {
		return ((inStr != null) && !inStr.isEmpty());
	}

	/**
	 * Maps 'A', 'D' and 'B' to ascending, descending and both; any other code, including null or a
	 * lower-case letter, gives UNKNOWN.
	 */
	private static TrafficDirectionEnum getTrafficDirectionEnumFromCode(final String inCode) {
		TrafficDirectionEnum result = TrafficDirectionEnum.UNKNOWN;
		String trafficDirectionAscendingStr = "A";
		String trafficDirectionDescendingStr = "D";
		String trafficDirectionBothStr = "B";
		if (trafficDirectionAscendingStr.equals(inCode)) {
			result = TrafficDirectionEnum.ASCENDING;
		} else if (trafficDirectionDescendingStr.equals(inCode)) {
			result = TrafficDirectionEnum.DESCENDING;
		} else if (trafficDirectionBothStr.equals(inCode)) {
			result = TrafficDirectionEnum.BOTH;
		}
		return result;
	}

	/**
	 * 'A' gives AFT_TO_FORE and 'F' gives FORE_TO_AFT; anything else, null included, gives NONE.
	 */
	private static DynamicTrafficModeEnum getDynamicTrafficModeEnumFromCode(final String inCode) {
		DynamicTrafficModeEnum result = DynamicTrafficModeEnum.NONE;
		String aftToForeStr = "A";
		String foreToAftStr = "F";
		if (aftToForeStr.equals(inCode)) {
			result = DynamicTrafficModeEnum.AFT_TO_FORE;
		} else if (foreToAftStr.equals(inCode)) {
			result = DynamicTrafficModeEnum.FORE_TO_AFT;
		}
		return result;
	}

	/**
	 * Converts a compass letter to degrees clockwise from north: N 0, E 90, S 180, W 270. Matching
	 * is case-sensitive, and any other input, null included, returns null.
	 */
	@Nullable
	private static Double getCompassDirectionDeg(final String inNSEW) {
		Double compassDir = null;
		String north = "N";
		String south = "S";
		String west = "W";
		String east = "E";
		double northDeg = 0.0;
		double southDeg = 180.0;
		double westDeg = 270.0;
		double eastDeg = 90.0;
		if (north.equals(inNSEW)) {
			compassDir = northDeg;
		} else if (west.equals(inNSEW)) {
			compassDir = westDeg;
		} else if (east.equals(inNSEW)) {
			compassDir = eastDeg;
		} else if (south.equals(inNSEW)) {
			compassDir = southDeg;
		}
		return compassDir;
	}

	private static final double DEFAULT_BOLLARD_POSITION = 0.0;

	/**
	 * Set by the constructor to the byte count; each init method opens a new stream over these
	 * bytes, so the same content can be parsed more than once, as the yard pass does when it calls
	 * initBerthModelForComplex.
	 */
	private int _length = -1;
	private byte[] _berthsTextBytes;

}
