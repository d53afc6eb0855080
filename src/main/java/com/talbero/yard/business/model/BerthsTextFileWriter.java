/*
 * Builds an in-memory, tab-separated text description of a berth model's quay and returns it as
 * bytes, notifying observers of progress after each section. The public entry points resolve a
 * BerthModel directly, from a complex key or from a yard key. When a YardBinModel is supplied, its
 * offset range is computed and cached first. The main writer then fills the shared _outputStream
 * in a fixed order: header info, berths, divisions, terminals, user ranges, bollards, slips,
 * labels, vertices and quays. Every position is a centimetre offset along the quay, passed through
 * getYardOffsetFromComplexOffset (which keeps only offsets inside the cached yard range) and then
 * rounded to whole metres.
 */
package com.talbero.yard.business.model;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.ui.message.MessageUtils;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.business.atoms.DynamicTrafficModeEnum;
import com.talbero.yard.business.atoms.LinearOriginEnum;
import com.talbero.yard.business.atoms.TrafficDirectionEnum;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineSegment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends Observable so progress can be pushed to observers as Integer percentages. The instance
 * carries the output stream, the per-yard-model offset range cache and the task counter across the
 * calls made during one file build.
 */
public class BerthsTextFileWriter extends Observable{
    /**
     * This is the main method called to begin the creation of the berthtext file for the given BerthModel
     * @param inBerthModel - BerthModel providing the inputs
     * @param inYardBinModel - YardBinModel, can be null
     * @return byte array of the entire file for download
     */
    @NotNull
    public byte[] getBerthsTextBytesGivenBerthModel(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) {

        // Every section writer below appends to the same stream, so the stream has to be created
        // before any of them runs.
        try {
            //append all the file details to the bytestream
            _outputStream = new ByteArrayOutputStream();

            // The range must be cached before the section writers run. writeBerthModelInfo reads
            // it, and getYardOffsetFromComplexOffset returns null for every offset when no range
            // is cached, which would drop or zero most records for this yard model.
            if (inYardBinModel != null) {
                setupBerthOffsetRange(inYardBinModel);
            }

            // avoid multiple session flush
            HibernateApi.getInstance().setFlushMode(FlushMode.MANUAL);
            // The call order fixes the order of sections in the file, and each writer advances the
            // progress counter once. writeBerthModelInfo also sets _vertexDirection before
            // anything else runs.
            writeBerthModelInfo(inBerthModel, inYardBinModel);
            writeBerths(inBerthModel, inYardBinModel);
            writeDivisions(inBerthModel, inYardBinModel);
            writeTerminals(inBerthModel, inYardBinModel);
            writeBerthUserRanges(inBerthModel, inYardBinModel);
            writeBollards(inBerthModel, inYardBinModel);
            writeSlips(inBerthModel, inYardBinModel);
            writeLabels(inBerthModel, inYardBinModel);
            writeVertices(inBerthModel, inYardBinModel);
            writeQuays(inBerthModel, inYardBinModel);
        }
        catch (IOException e) {
            // Only logged; the bytes written before the failure are still returned below.
            LOGGER.error("BerthTextFileWriter: problem writing to _outputStream - " + e);
        }
        catch (Exception e) {
            // Any other failure is logged and passed to MessageUtils.handleException. It is not
            // rethrown, so the caller still gets the partial output.
            LOGGER.error("BerthTextFileWriter: Exception occurred :" + e);
            MessageUtils.handleException(e);
        }
        finally {
            try {
                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still works after this.
                _outputStream.close();
            }
            catch (IOException e) {
                LOGGER.error("BerthTextFileWriter: problem closing _outputStream" + e);
            }
        }
        // Observers get 100 whether or not a section failed.
        setAllTasksComplete();
        // Returns everything written so far. This may be a truncated file if an exception stopped
        // the section sequence early.
        return _outputStream.toByteArray();
    }

    /**
     * Builds the berth text file for the berth model of the given complex
     * @param inComplexGkey - Gkey of the complex
     * @return byte array of the berth text file
     */
    @Nullable
    public byte[] getBerthsTextBytesGivenComplexGkey(@NotNull Serializable inComplexGkey) {
        // Passes no YardBinModel, so offsets are written unfiltered for the whole complex berth
        // model.
        BerthModel berthModel = BerthModel.findBerthModelFromComplexKey(inComplexGkey);
        if (berthModel != null) {
            return getBerthsTextBytesGivenBerthModel(berthModel, null);
        }
        // A complex without a berth model yields null here, whereas the yard-key variant returns
        // an empty array.
        return null;
    }

    /**
     * Resolves the berth model through the yard's facility and complex, and passes the yard's own
     * bin model along so output is limited to that yard's offset range. It returns an empty array
     * when the yard, the complex's berth model key or the model cannot be loaded.
     */
    public byte[] getBerthsTextBytesGivenYardGkey(@NotNull Serializable inYardGkey) {
    	YardBinModel yardBinModel = null;
        BerthModel berthModel = null;
        Yard yard = (Yard)HibernateApi.getInstance().load(Yard.class, inYardGkey);
        if (yard != null) {
	        
	        	// The complex holds only the key of its berth model, so the model itself is loaded
	        	// separately below.
	        	Serializable berthModelGkey = yard.getYrdFacility().getFcyComplex().getCpxBerthModelGkey();
				// A missing berth model is only logged at info level; the method then falls
				// through to the empty result.
				if(berthModelGkey == null){
					LogUtils.forceLogAtInfo(LOGGER," BerthModel does not exist and hence the Berth Text File has not been generated.");
				}
				if(berthModelGkey != null){
			        berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class, berthModelGkey);
			        if (berthModel != null) { 
		                // The yard's bin model is optional. Without it the file is built for the
		                // whole complex model, just as the complex-key entry point does.
		                if (yard.getYrdBinModel() != null) {
		                	// The bin model is downcast through HibernateApi to YardBinModel, the
		                	// type the writers accept.
		                	yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(yard.getYrdBinModel(), YardBinModel.class);
		                }
		            return getBerthsTextBytesGivenBerthModel(berthModel, yardBinModel);
			        }
			 }
        }
        // Reached when the yard, its berth model key or the loaded model is missing.
        return new byte[0];
    }

    /**
     * Writes the header block with quay length, name, minimum delay, minimum spacing and the
     * direction in which positions ascend. Missing numeric values become 0 and a missing name
     * becomes an empty string.
     */
    private void writeBerthModelInfo(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        Double lengthInCm;
        Long minimumTimeInSecs;
        Double minimumGapInCm;
        String directionCode;
        lengthInCm = inBerthModel.getBrmLengthCm();
        
        // With a yard model, the length written is the maximum of the cached range rather than the
        // model's own length. For example, a range of 5000 to 42000 cm gives a LENGTH of 420.
        if (inYardBinModel != null) {
            Serializable yardBinModelGkey = inYardBinModel.getAbnGkey();
            OffsetRange offsetRange = _mapYardBinGkeyToOffsetRange.get(yardBinModelGkey);
            if (offsetRange != null) {
                Double minimum = offsetRange.getMinimum();
                Double maximum = offsetRange.getMaximum();
                // The cached maximum is used only when both bounds are present, the minimum is
                // non-negative and the maximum is positive; otherwise the model length stays.
                if ((minimum != null) && (minimum >= 0.0) && (maximum != null) && (maximum > 0.0)) {
                    lengthInCm = maximum;
                }
            }
        }
        Long length = 0L;
        if (lengthInCm != null) {
            // The value is converted from cm to m and then rounded to the nearest metre. For
            // example, 12345 cm becomes 123.45 m, which is written as 123.
            Double lengthInM = UnitUtils.convertTo(lengthInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
            length = Math.round(lengthInM.doubleValue());
        }
        String name = (inBerthModel.getBrmName() != null) ? inBerthModel.getBrmName() : "";

        // A null minimum time is treated as 0 seconds.
        minimumTimeInSecs = (inBerthModel.getBrmMinTimeSecs() != null) ? inBerthModel.getBrmMinTimeSecs().longValue() : 0L;
        //berthText file wants minutes not seconds
        Long delay = minimumTimeInSecs / 60L;

        Long spacing = 0L;
        minimumGapInCm = inBerthModel.getBrmMinGapCm();
        if (minimumGapInCm != null) {
            // The gap is rounded like the length; for example, 1550 cm gives 16 m.
            spacing = Math.round(UnitUtils.convertTo(minimumGapInCm.doubleValue(), LengthUnit.CENTIMETERS, LengthUnit.METERS));
        }
        
        // This static field is shared by every instance and is overwritten on each file build.
        _vertexDirection = inBerthModel.getBrmLinearOrigin();
        // Any origin other than RIGHT, null included, is written as L.
        directionCode = "L";

        if (_vertexDirection == LinearOriginEnum.RIGHT) {
            directionCode = "R";
        }

        // IOExceptions raised by these writes are caught and logged here, so they never reach the
        // caller's IOException handler.
        try {
            // Each value is written as a "#KEY", a tab, the value and a newline, preceded by "*"
            // comment lines describing it.
            _outputStream.write(("*Length of quay in meters\n").getBytes());
            _outputStream.write(("#LENGTH\t").getBytes());
            _outputStream.write(length.toString().getBytes());
            _outputStream.write(("\n").getBytes());
            _outputStream.write(("#NAME\t").getBytes());
            _outputStream.write(name.getBytes());
            _outputStream.write(("\n").getBytes());
            _outputStream.write(("*Minimum time delay between ships in minutes.\n").getBytes());
            _outputStream.write(("#DELAY\t").getBytes());
            _outputStream.write(delay.toString().getBytes());
            _outputStream.write(("\n").getBytes());
            _outputStream.write(("*Minimum spacing between adjacent ships in meters\n").getBytes());
            _outputStream.write(("#SPACING\t").getBytes());
            _outputStream.write(spacing.toString().getBytes());
            _outputStream.write(("\n").getBytes());
            _outputStream.write(("*Indicates whether the bollard positions are increasing to the left (L) or right (R).\n").getBytes());
            _outputStream.write(("*If this is not set properly, all bollard information will be miscalculated.\n").getBytes());
            _outputStream.write(("#VERTEXASCEND\t").getBytes());
            _outputStream.write(directionCode.getBytes());
            _outputStream.write(("\n").getBytes());
        } catch (IOException e) {
            LOGGER.error("writeBerthModelInfo(): encountered exception: " + e.getMessage());
        }

        // Counts as the first of the progress steps.
        setCurrentTaskComplete();
    }

    /**
     * Returns the key of the first berth, in list order, whose waterfront start position matches
     * inStart in the "01"-suffixed form below. It returns null when none match.
     */
    public Serializable getBerthGkeyForWorkshift(@NotNull Long inStart, @NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) {
        // The range must be cached before getLinearPosition is called, because positions outside
        // the range come back as 0.
        if (inYardBinModel != null) {
            setupBerthOffsetRange(inYardBinModel);
        }

        List<Berth> berths;
        Long start;
        Long end;

        // With a yard model, only that model's berths are searched, in sequence order; otherwise
        // every berth of the berth model is searched.
        if (inYardBinModel != null) {
            berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
        } else {
            berths = inBerthModel.findAllBerthsInModel();
        }
        for (Berth berth : berths) {
            if (berth != null) {

                start = 0L;
                end = 0L;
                // A berth without a waterfront edge keeps start 0 and so can only match an encoded
                // value of 1.
                LineSegment edge = BerthModel.calcWaterfrontEdgeFromBerth(berth);
                if (edge != null) {
                    start = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(0));
                    end = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(1));
                }
                // encoded as start * 100 + 1 by appending "01"
                start = Long.parseLong(start + "" + "01");

                // For example, a start of 123 m becomes the string "12301" and the number 12301.
                // inStart must already be encoded this way to match.
                if(start.equals(inStart)){
                    return berth.getPrimaryKey();
                }
                
            }
        }
         // Returned when no berth's encoded start equals inStart.
         return null;
     }
    
    /**
     * Returns the start position in metres of the first berth matched by key or by name. It
     * returns null when no berth matches, and 0 when the matched berth has no edge or its start
     * lies outside the cached yard range.
     */
    public Long getBerthStartPoint(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel, Serializable inBerthGkey, String inBerthName) {
        //find the berth by gkey or name
        boolean validateGkey = false;
        if (inYardBinModel != null) {
            setupBerthOffsetRange(inYardBinModel);
        }

        List<Berth> berths;
        Long start;
        Long end;

        if (inYardBinModel != null) {
            berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
        } else {
            berths = inBerthModel.findAllBerthsInModel();
        }
        //if gkey is not null, use that else use name
        if(inBerthGkey != null){
            // Key matching is switched on only for a non-null key. The name comparison below
            // applies in either case.
            validateGkey = true;
        }
        for (Berth berth : berths) {
            if (berth != null) {
                start = 0L;
                end = 0L;
                LineSegment edge = BerthModel.calcWaterfrontEdgeFromBerth(berth);
                if (edge != null) {
                    start = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(0));
                    end = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(1));
                }
                // The first berth in list order that matches wins. A berth whose name equals
                // inBerthName is accepted even when a key was supplied and differs.
                if((validateGkey && berth.getPrimaryKey().equals(inBerthGkey)) || berth.getAbnName().equals(inBerthName)){
                    return start;
                }
            } 
        }
        // Returned when no berth matched by key or name.
        return null; 
    }

    /**
     * Writes one #BERTH line per berth with start, end, name, ingress and egress vertex ids, meter
     * mark and facing letter. Empty fields are written as nothing between the tabs.
     */
    private void writeBerths(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        Long start;
        Long end;
        Long mark;
        List<Berth> berths;
        // With a yard model, only that model's berths are listed, in sequence order.
        if (inYardBinModel != null) {
            berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
        } else {
            berths = inBerthModel.findAllBerthsInModel();
        }

      // The column header is written only before the first berth, so an empty list leaves the
      // section out entirely.
      int count = 0;
      // Once set, the flag stays true for every later berth in the loop.
      boolean firstBerthStartsAtZero = false;
      for (Berth berth : berths) {	
            if (berth != null) {
                start = 0L;
                end = 0L;
                LineSegment edge = BerthModel.calcWaterfrontEdgeFromBerth(berth);
                if (edge != null) {
                    start = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(0));
                    end = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(1));
                }

                // Determine first berth starts at zero and its sequence
                Integer berthSeqNumber = berth.getBth1DSequence();
                // The flag is set by the berth with sequence 0 whose start position is 0.
                if ((berthSeqNumber != null) && (berthSeqNumber == 0) && start == 0L) {
                    firstBerthStartsAtZero = true;
                }

                String name = berth.getAbnName();

                String ingressId = "";
                String egressId = "";
                //only path key 0 is used
                YardBinPath ybp = YardBinPath.findYardBinPath(berth, 0);
                // Path key 0 supplies the ingress and egress vertices; without that path both ids
                // are written as empty strings.
                if (ybp != null) {
                    GraphVertex ingressVertex = ybp.getBphIngressVertex();
                    GraphVertex egressVertex = ybp.getBphEgressVertex();
                    ingressId = (ingressVertex != null) ? ingressVertex.getGrvIdUiValue() : "";
                    egressId = (egressVertex != null) ? egressVertex.getGrvIdUiValue() : "";
                }

                mark = null;
                String facingDirection = null;
                Double compassBearingInDegrees;
                
                // An explicit meter mark in cm wins over the computed start.
                Double complexMarkCm = berth.getBthMeterMarkCm();
                if (complexMarkCm != null) {
                    Double markM = UnitUtils.convertTo(complexMarkCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                    // For example, 4049.6 cm is 40.496 m and is written as 40.
                    mark = Math.round(markM.doubleValue());
                    
                } else if( ! firstBerthStartsAtZero){
                    // The flag is tested after it may have been set for this same berth. A
                    // zero-sequence berth at start 0 with no meter mark therefore gets a blank
                    // mark, as does every later berth without one.
                    mark = start;
                }

                compassBearingInDegrees = berth.getBthFacingDirectionDeg();
                // A null bearing leaves the facing field blank.
                if (compassBearingInDegrees != null) {

                    // The bearing is bucketed into 90-degree sectors: 45 up to 135 is E, 135 up to
                    // 225 is S, and 225 up to 315 is W. Anything else, including bearings under
                    // 45, at or above 315, or negative, leaves the field blank. For example, 90
                    // gives E and 10 gives a blank.
                    if ((compassBearingInDegrees >= 45.0) && (compassBearingInDegrees < 135.0)) {
                        facingDirection = "E";

                    } else if ((compassBearingInDegrees >= 135.0) && (compassBearingInDegrees < 225.0)) {
                        facingDirection = "S";

                    } else if ((compassBearingInDegrees >= 225.0) && (compassBearingInDegrees < 315.0)) {
                        facingDirection = "W";
                    }
                }

                try {
                    
                    // The two "*" header lines are emitted only for the first berth written.
                    if(count == 0){
                        _outputStream.write(("*Mark where the berths are\n").getBytes());
                        _outputStream.write(("*Type\tStart\tEnd\tName\tIngress\tEgress\tMeter Mark\tFacing Direction\n").getBytes());
                    }
                    count++;
                    
                    _outputStream.write(("#BERTH\t").getBytes());
                    _outputStream.write(start.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(end.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(name.getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(ingressId.getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(egressId.getBytes());
                    _outputStream.write(("\t").getBytes());
                    // A null mark leaves an empty field but keeps the tab, so the column count
                    // stays fixed.
                    if (mark != null) {
                        _outputStream.write(mark.toString().getBytes());
                    }
                    _outputStream.write(("\t").getBytes());
                    if (facingDirection != null) {
                        _outputStream.write(facingDirection.getBytes());

                    }
                    _outputStream.write(("\n").getBytes());
                } catch (IOException e) {
                    LOGGER.error("writeBerths(): encountered exception: " + e.getMessage());
                }
            }
        }
        // Progress is advanced even when no berths were written.
        setCurrentTaskComplete();
    }

    /**
     * Maps an edge coordinate to a whole-metre position along the quay. It gets the complex offset
     * for the coordinate, filters it through the yard range and rounds it. When the yard filter
     * rejects the offset, 0 is returned instead of a marker.
     */
    private Long getLinearPosition(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel, Coordinate inEdgeCoordinate) {
        
    	Double complexStartOrEndCm;
        Double startOrEndCm;
        Double startOrEndM;
        Long linearPosition = 0L;

        // This calls the overload that takes the yard model, while the bollard, slip, label and
        // vertex writers use the single-argument form.
        complexStartOrEndCm = inBerthModel.getOffsetFromCoordinate(inEdgeCoordinate, inYardBinModel);
        startOrEndCm = getYardOffsetFromComplexOffset(complexStartOrEndCm, inYardBinModel);
        // A null here means the offset fell outside the cached range; the position then stays 0.
        if (startOrEndCm != null) {
            startOrEndM = UnitUtils.convertTo(startOrEndCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
            // For example, 2549.6 cm is 25.496 m and is returned as 25.
            linearPosition = Math.round(startOrEndM.doubleValue());
        }

        return linearPosition;
        
    }

    /**
     * Computes each bollard's offset first, then writes the bollards ordered by
     * ArgoUtils.sortMapByValue on those offsets, rather than in query order.
     */
    private void writeBollards(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        List<BerthMarker> bollards;
        // bollards are sorted by offset
        Map<BerthMarker, Long> bollardOffsetMap = new HashMap<BerthMarker, Long>();
        if (inYardBinModel != null) {
            // With a yard model, bollards are queried by the model's key.
            bollards = BerthMarker.findAllBollardsInYardModel(inYardBinModel.getAbnGkey());
        } else {
            bollards = inBerthModel.findAllBollardsInModel();
        }
        int count = 0;
        // A null list produces no output, but progress still advances below.
        if (bollards != null) {
            for (BerthMarker bollard : bollards) {
                if (bollard != null) {
                    Double offsetCm;
                    Double offsetM;
                    Geometry location = bollard.getBhmLocation();
                    // A bollard without a location or coordinate keeps the -1 marker and is later
                    // left out of the output.
                    Long offset = DEFAULT_OFFSET;
                    if (location != null) {
                        Coordinate coordinate = location.getCoordinate();
                        if (coordinate != null) {
                            // The single-argument overload is used here, without the yard model.
                            Double complexOffsetCm = inBerthModel.getOffsetFromCoordinate(coordinate);
                            offsetCm = getYardOffsetFromComplexOffset(complexOffsetCm, inYardBinModel);
                            if (offsetCm == null) {
                                // Offsets outside the yard range drop the bollard before it enters
                                // the map, so it is never written.
                                continue;
                            }
                            offsetM = UnitUtils.convertTo(offsetCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                            offset = Math.round(offsetM.doubleValue());
                        }
                    }
                    bollardOffsetMap.put(bollard, offset);
                }
            }
            // Only the values are used for ordering, so bollards with equal offsets may appear in
            // any order relative to each other.
            Map<BerthMarker, Long> sortedMap = ArgoUtils.sortMapByValue(bollardOffsetMap);
            for (Map.Entry<BerthMarker, Long> entry : sortedMap.entrySet()) {
                BerthMarker bollard = entry.getKey();
                String name = bollard.getBhmName();

                GraphVertex ingressVertex = bollard.getBhmIngressVertex();
                GraphVertex egressVertex = bollard.getBhmEgressVertex();

                String ingressId = (ingressVertex != null) ? ingressVertex.getGrvIdUiValue() : "";
                String egressId = (egressVertex != null) ? egressVertex.getGrvIdUiValue() : "";
                Long offset = entry.getValue();
                try {
                    // The header goes out with the first map entry, even if that entry is then
                    // skipped for a -1 offset. The section can therefore contain headers with no
                    // #BOLLARD lines.
                    if(count == 0){
                        _outputStream.write(("*Mark where the bollards are\n").getBytes());
                        _outputStream.write(("*Type\tStart\tName\tIngress\tEgress\n").getBytes());
                    
                    } 
                    count++; 
                    // Bollards that kept the -1 marker, because they had no location, are left out
                    // here.
                    if (offset != null && offset.longValue() != DEFAULT_OFFSET.longValue()) {
                        // bollards without a valid offset are skipped
                        _outputStream.write(("#BOLLARD\t").getBytes());
                        _outputStream.write(offset.toString().getBytes());
                        _outputStream.write(("\t").getBytes());
                        _outputStream.write(name.getBytes());
                        _outputStream.write(("\t").getBytes());
                        _outputStream.write(ingressId.getBytes());
                        _outputStream.write(("\t").getBytes());
                        _outputStream.write(egressId.getBytes());
                        _outputStream.write(("\n").getBytes());
                    }

                } catch (IOException e) {
                    LOGGER.error("writeBollards(): encountered exception: " + e.getMessage());
                }
            }
        }
        // Progress advances whether or not any bollard was written.
        setCurrentTaskComplete();
    }

    /**
     * Writes one #SLIP line per slip with the owning berth's waterfront start and end, the paired
     * berth's start and end, and the slip name. The paired values stay -1 when there is no paired
     * berth or edge.
     */
    private void writeSlips(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        List<BerthMarker> slips;
        if (inYardBinModel != null) {
            slips = BerthMarker.findAllSlipsInYardModel(inYardBinModel.getAbnGkey());
        } else {
            slips = inBerthModel.findAllSlipsInModel();
        }
        int count = 0;
        if (slips != null) {
            for (BerthMarker slip : slips) {
                if (slip != null) {
                	LineSegment owningBerthQuaySeg, pairedBerthQuaySeg;
                    Double owningBerthComplexStartingOffsetCm, owningBerthComplexEndingOffsetCm, owningBerthStartingOffsetCm, owningBerthEndingOffsetCm;
                    Double owningBerthStartingOffsetM, owningBerthEndingOffsetM, pairedBerthComplexStartingOffsetCm, pairedBerthComplexEndingOffsetCm, pairedBerthStartingOffsetCm;
                    Double pairedBerthEndingOffsetCm, pairedBerthStartingOffsetM, pairedBerthEndingOffsetM;
                    Berth owningBerth = slip.getBhmOwningBerth();
                    // The paired berth is reached only through the owning berth; a slip without an
                    // owning berth is skipped below without being counted.
                    Berth pairedBerth = (owningBerth != null) ? owningBerth.getBthPairedBerth() : null;
                    if (owningBerth != null) {
                        // get the owning berth's coordinates
                        owningBerthQuaySeg = BerthModel.calcWaterfrontEdgeFromBerth(owningBerth);
                        // Both owning offsets stay -1 when the owning berth has no waterfront
                        // edge.
                        Long owningBerthStartingOffset = DEFAULT_OFFSET;
                        Long owningBerthEndingOffset = DEFAULT_OFFSET;
                        if (owningBerthQuaySeg != null) {
                            // Get the starting complex offset for the owning berth
                            owningBerthComplexStartingOffsetCm = inBerthModel.getOffsetFromCoordinate(owningBerthQuaySeg.getCoordinate(0));
                            // Get the starting yard offset for the owning berth
                            owningBerthStartingOffsetCm = getYardOffsetFromComplexOffset(owningBerthComplexStartingOffsetCm, inYardBinModel);
                            if (owningBerthStartingOffsetCm == null) {
                                // If any one of the four offsets falls outside the yard range, the
                                // whole slip is dropped, including when only the paired berth is
                                // out of range.
                                continue;
                            }
                            owningBerthStartingOffsetM = UnitUtils.convertTo(owningBerthStartingOffsetCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                            // Each offset is rounded to whole metres; for example, 10060 cm
                            // becomes 101.
                            owningBerthStartingOffset = Math.round(owningBerthStartingOffsetM.doubleValue());

                            // Get the ending complex offset for the owning berth
                            owningBerthComplexEndingOffsetCm = inBerthModel.getOffsetFromCoordinate(owningBerthQuaySeg.getCoordinate(1));
                            // Get the ending yard offset for the owning berth
                            owningBerthEndingOffsetCm = getYardOffsetFromComplexOffset(owningBerthComplexEndingOffsetCm, inYardBinModel);
                            if (owningBerthEndingOffsetCm == null) {
                                continue;
                            }
                            owningBerthEndingOffsetM = UnitUtils.convertTo(owningBerthEndingOffsetCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                            owningBerthEndingOffset = Math.round(owningBerthEndingOffsetM.doubleValue());
                        }

                        // get the paired berth's coordinates
                        Long pairedBerthStartingOffset = DEFAULT_OFFSET;
                        Long pairedBerthEndingOffset = DEFAULT_OFFSET;
                        // The paired berth is optional, and when missing its -1 defaults are
                        // written as they are.
                        if (pairedBerth != null) {
                            pairedBerthQuaySeg = BerthModel.calcWaterfrontEdgeFromBerth(pairedBerth);
                            if (pairedBerthQuaySeg != null) {
                                // Get the starting complex offset for the paired berth
                                pairedBerthComplexStartingOffsetCm = inBerthModel.getOffsetFromCoordinate(pairedBerthQuaySeg.getCoordinate(0));
                                // Get the starting yard offset for the paired berth
                                pairedBerthStartingOffsetCm = getYardOffsetFromComplexOffset(pairedBerthComplexStartingOffsetCm, inYardBinModel);
                                if (pairedBerthStartingOffsetCm == null) {
                                    continue;
                                }
                                pairedBerthStartingOffsetM = UnitUtils.convertTo(pairedBerthStartingOffsetCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                                pairedBerthStartingOffset = Math.round(pairedBerthStartingOffsetM.doubleValue());

                                // Get the ending complex offset for the paired berth
                                pairedBerthComplexEndingOffsetCm = inBerthModel.getOffsetFromCoordinate(pairedBerthQuaySeg.getCoordinate(1));
                                // Get the ending yard offset for the paired berth
                                pairedBerthEndingOffsetCm = getYardOffsetFromComplexOffset(pairedBerthComplexEndingOffsetCm, inYardBinModel);
                                if (pairedBerthEndingOffsetCm == null) {
                                    continue;
                                }
                                pairedBerthEndingOffsetM = UnitUtils.convertTo(pairedBerthEndingOffsetCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                                pairedBerthEndingOffset = Math.round(pairedBerthEndingOffsetM.doubleValue());
                            }
                        }

                        String name = slip.getBhmName();

                        try {
                            // The header is written for the first counted slip, even one that the
                            // -1 test below then leaves out.
                            if (count == 0) {
                                _outputStream.write(("*Mark where the slips are\n").getBytes());
                                _outputStream.write(("*Type\tOwning Berth Start\tOwning Berth End\tPaired Berth Start\tPaired Berth End\tName\n").getBytes());
                            }
                            // The count goes up before the -1 test, so a skipped slip still
                            // suppresses later headers.
                            count++;
                            // skip slips whose owning berth has no waterfront edge
                            if (owningBerthStartingOffset != -1L) {
                                _outputStream.write(("#SLIP\t").getBytes());
                                _outputStream.write(owningBerthStartingOffset.toString().getBytes());
                                _outputStream.write(("\t").getBytes());
                                _outputStream.write(owningBerthEndingOffset.toString().getBytes());
                                _outputStream.write(("\t").getBytes());
                                _outputStream.write(pairedBerthStartingOffset.toString().getBytes());
                                _outputStream.write(("\t").getBytes());
                                _outputStream.write(pairedBerthEndingOffset.toString().getBytes());
                                _outputStream.write(("\t").getBytes());
                                _outputStream.write(name.getBytes());
                                _outputStream.write(("\n").getBytes());
                            }
                        } catch (IOException e) {
                            LOGGER.error("writeSlips(): encountered exception: " + e.getMessage());
                        }
                    }
                }
            }
        }
        // Progress advances whether or not any slip was written.
        setCurrentTaskComplete();

    }

    /**
     * Writes one #LABEL line per label, in query order. Unlike bollards, a label without a
     * location or coordinate is still written, with offset -1.
     */
    private void writeLabels(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        List<BerthMarker> labels;
        if (inYardBinModel != null) {
            labels = BerthMarker.findAllLabelsInYardModel(inYardBinModel.getAbnGkey());
        } else {
            labels = inBerthModel.findAllLabelsInModel();
        }
        int count = 0;
        if (labels != null) {
            for (BerthMarker label : labels) {
                if (label != null) {
                    Double offsetCm;
                    Double offsetM;
                    Geometry location = label.getBhmLocation();
                    // The -1 default is written as-is for labels that have no position.
                    Long offset = DEFAULT_OFFSET;
                    if (location != null) {
                        Coordinate coordinate = location.getCoordinate();
                        if (coordinate != null) {
                            Double complexOffsetCm = inBerthModel.getOffsetFromCoordinate(coordinate);
                            offsetCm = getYardOffsetFromComplexOffset(complexOffsetCm, inYardBinModel);
                            if (offsetCm == null){
                                // A label whose offset is outside the yard range is dropped and
                                // not counted.
                                continue;
                            }
                            offsetM = UnitUtils.convertTo(offsetCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                            offset = Math.round(offsetM.doubleValue());
                        }
                    }
                    String name = label.getBhmName();

                    try {
                        // The headers appear only if at least one label reaches this point.
                        if (count == 0) {
                            _outputStream.write(("*Mark where the labels are\n").getBytes());
                            _outputStream.write(("*Type\tStart\tName\n").getBytes());
                        }
                        count++;
                        
                        _outputStream.write(("#LABEL\t").getBytes());
                        _outputStream.write((offset.toString()).getBytes());
                        _outputStream.write(("\t").getBytes());
                        _outputStream.write(name.getBytes());
                        _outputStream.write(("\n").getBytes());

                    } catch (IOException e) {
                        LOGGER.error("writeLabels(): encountered exception: " + e.getMessage());
                    }
                }
            }
        }
        // Progress advances whether or not any label was written.
        setCurrentTaskComplete();
    }

    /**
     * Writes #DIVISION start and end positions in metres for every division of the berth model, in
     * sequence order. A division is skipped when either end falls outside the yard range.
     */
    private void writeDivisions(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {


        // The query uses the berth model key, not the yard model. Any yard restriction comes only
        // from the offset filter below.
        List<BerthUserRange> divisions = BerthUserRange.findAllDivisionsInBerthModel(inBerthModel.getBrmGkey());
        // Sorting happens in place on the list the query returned.
        Collections.sort(divisions, new BerthUserRange.SequenceComparator());
        int count = 0;
        for (BerthUserRange division : divisions) {
            if (division != null) {
                Double complexStartingOffsetInCm;
                Double startingOffsetInCm;
                Double startingOffsetInM;
                Long startingOffset;
                Double complexEndingOffsetInCm;
                Double endingOffsetInCm;
                Double endingOffsetInM;
                Long endingOffset;
                // Get the complex starting offset for the division
                complexStartingOffsetInCm = division.getUbr1DStartLocCm();
                // Get the yard starting offset for the division
                startingOffsetInCm = getYardOffsetFromComplexOffset(complexStartingOffsetInCm, inYardBinModel);
                if (startingOffsetInCm == null) {
                    // If the start is out of range, the end is not looked at and nothing is
                    // written for this division.
                    continue;
                }
                startingOffsetInM = UnitUtils.convertTo(startingOffsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                // The start is rounded to the nearest metre, e.g. 7549.9 cm gives 75.
                startingOffset = Math.round((startingOffsetInM).doubleValue());

                // Get the complex ending offset for the division
                complexEndingOffsetInCm = division.getUbr1DEndLocCm();
                // Get the yard ending offset for the division
                endingOffsetInCm = getYardOffsetFromComplexOffset(complexEndingOffsetInCm, inYardBinModel);
                if (endingOffsetInCm == null) {
                    continue;
                }
                endingOffsetInM = UnitUtils.convertTo(endingOffsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                endingOffset = Math.round(endingOffsetInM.doubleValue());

                try {
                    // The header lines are written before the first division that survives the
                    // range checks.
                    if (count == 0) {
                        _outputStream.write(("*Gaps in the quay: where ships cannot cross boundaries in meters.\n").getBytes());
                        _outputStream.write(("*\tStart\tEnd\n").getBytes());
                    }
                    count++;
                    _outputStream.write(("#DIVISION\t").getBytes());
                    _outputStream.write(startingOffset.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(endingOffset.toString().getBytes());
                    _outputStream.write(("\n").getBytes());
                } catch (IOException e) {
                    LOGGER.error("writeDivisions(): encountered exception: " + e.getMessage());
                }
            }

        }
        // Progress advances whether or not any division was written.
        setCurrentTaskComplete();
    }

    /**
     * Writes #TERMINAL lines with name, code, and start and end metres. The lines follow sequence
     * order, and any terminal with an end outside the yard range is skipped.
     */
    private void writeTerminals(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        // Terminals come from the berth model key and are sorted by sequence before writing.
        List<BerthUserRange> terminals = BerthUserRange.findAllTerminalsInBerthModel(inBerthModel.getBrmGkey());
        Collections.sort(terminals, new BerthUserRange.SequenceComparator());
        int count = 0;
        for (BerthUserRange terminal : terminals) {
            if (terminal != null) {
                Double complexStartingOffsetInCm;
                Double startingOffsetInCm;
                Double startingOffsetInM;
                Long startingOffset;
                Double complexEndingOffsetInCm;
                Double endingOffsetInCm;
                Double endingOffsetInM;
                Long endingOffset;
                // Get the complex starting offset for the terminal
                complexStartingOffsetInCm = terminal.getUbr1DStartLocCm();
                // Get the yard starting offset for the terminal
                startingOffsetInCm = getYardOffsetFromComplexOffset(complexStartingOffsetInCm, inYardBinModel);
                // A terminal is dropped as soon as its start lies outside the cached yard range.
                if (startingOffsetInCm == null) {
                    continue;
                }
                startingOffsetInM = UnitUtils.convertTo(startingOffsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                startingOffset = Math.round((startingOffsetInM).doubleValue());

                // Get the complex ending offset for the terminal
                complexEndingOffsetInCm = terminal.getUbr1DEndLocCm();
                // Get the yard ending offset for the terminal
                endingOffsetInCm = getYardOffsetFromComplexOffset(complexEndingOffsetInCm, inYardBinModel);
                if (endingOffsetInCm == null) {
                    continue;
                }
                endingOffsetInM = UnitUtils.convertTo(endingOffsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                endingOffset = Math.round(endingOffsetInM.doubleValue());

                try {
                    // Headers are emitted only before the first terminal that passed both range
                    // checks.
                    if (count == 0) {
                        _outputStream.write(("*Mark where the terminals are\n").getBytes());
                        _outputStream.write(("*\tStart\tEnd\n").getBytes());
                    }
                    count++;
                    // a missing terminal name or code is written as an empty string
                    _outputStream.write(("#TERMINAL\t").getBytes());
                    // A null name or code is also logged as a warning that names the attribute,
                    // such as "TERMINAL NAME is null."
                    _outputStream.write(convertToString(terminal.getUbrName(), "", TERMINAL_NAME, LOG_WARNING).getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(convertToString(terminal.getUbrCode(), "", TERMINAL_CODE, LOG_WARNING).getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(startingOffset.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(endingOffset.toString().getBytes());
                    _outputStream.write(("\n").getBytes());
                } catch (IOException e) {
                    LOGGER.error("writeTerminals(): encountered exception: " + e.getMessage());
                }
            }
        }
        // Progress advances whether or not any terminal was written.
        setCurrentTaskComplete();
    }

    /**
     * Writes #USER_BERTH_RANGE lines the same way the terminals are written: name, code and start
     * and end metres, in sequence order, with out-of-range entries skipped.
     */
    private void writeBerthUserRanges(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        // User ranges come from the berth model key and are sorted by sequence before writing.
        List<BerthUserRange> berthUserRanges = BerthUserRange.findAllBerthUserRangesInBerthModel(inBerthModel.getBrmGkey());
        Collections.sort(berthUserRanges, new BerthUserRange.SequenceComparator());
        int count = 0;
        for (BerthUserRange berthUserRange : berthUserRanges) {
            if (berthUserRange != null) {
                Double complexStartingOffsetInCm;
                Double startingOffsetInCm;
                Double startingOffsetInM;
                Long startingOffset;
                Double complexEndingOffsetInCm;
                Double endingOffsetInCm;
                Double endingOffsetInM;
                Long endingOffset;
                // Get the complex starting offset for the berth user range
                complexStartingOffsetInCm = berthUserRange.getUbr1DStartLocCm();
                // Get the yard starting offset for the berth user range
                startingOffsetInCm = getYardOffsetFromComplexOffset(complexStartingOffsetInCm, inYardBinModel);
                // A user range is dropped as soon as its start lies outside the cached yard range.
                if (startingOffsetInCm == null) {
                    continue;
                }
                startingOffsetInM = UnitUtils.convertTo(startingOffsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                startingOffset = Math.round((startingOffsetInM).doubleValue());

                // Get the complex ending offset for the berth user range
                complexEndingOffsetInCm = berthUserRange.getUbr1DEndLocCm();
                // Get the yard ending offset for the berth user range
                endingOffsetInCm = getYardOffsetFromComplexOffset(complexEndingOffsetInCm, inYardBinModel);
                if (endingOffsetInCm == null) {
                    continue;
                }
                endingOffsetInM = UnitUtils.convertTo(endingOffsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                endingOffset = Math.round(endingOffsetInM.doubleValue());

                try {
                    // Headers are emitted only before the first user range that passed both range
                    // checks.
                    if (count == 0) {
                        _outputStream.write(("*Mark where the berth user ranges are\n").getBytes());
                        _outputStream.write(("*\tStart\tEnd\n").getBytes());
                    }
                    count++;
                    // a missing USER_BERTH_RANGE name or code is written as an empty string
                    _outputStream.write(("#USER_BERTH_RANGE\t").getBytes());
                    // A null name or code is logged as a warning naming USER_BERTH_RANGE NAME or
                    // CODE.
                    _outputStream.write(convertToString(berthUserRange.getUbrName(), "", USER_BERTH_RANGE_NAME, LOG_WARNING).getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(convertToString(berthUserRange.getUbrCode(), "", USER_BERTH_RANGE_CODE, LOG_WARNING).getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(startingOffset.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(endingOffset.toString().getBytes());
                    _outputStream.write(("\n").getBytes());
                } catch (IOException e) {
                    LOGGER.error("writeBerthUserRanges(): encountered exception: " + e.getMessage());
                }
            }
        }
        // Progress advances whether or not any user range was written.
        setCurrentTaskComplete();
    }

    /**
     * Writes one #VERTEX line with the metre offset and id for each berth model vertex that has an
     * id, a location, a known offset and an offset inside the yard range.
     */
    private void writeVertices(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {
        // The vertex list is asked for with the yard model, which may be null.
        List<GraphVertex> vertices = inBerthModel.getBerthModelVertices(inYardBinModel);
        int count = 0;
        for (GraphVertex vertex : vertices) {
            if (vertex != null) {
                String vertexId = vertex.getGrvIdUiValue();
                Geometry location = vertex.getGrvLocation();
                // Vertices without an id or location are skipped silently.
                if (vertexId == null || vertexId.isEmpty() || location == null) {
                    continue;
                }
                // The result is held in a primitive double, so the -1.0 comparison below is a
                // plain numeric test.
                double complexOffsetInCms = inBerthModel.getOffsetFromCoordinate(location.getCoordinate());
                Double offsetInCm;
                Double offsetInM;
                Long offset;
                // An offset of -1.0 is treated as no position, and the vertex is skipped.
                if (complexOffsetInCms != -1.0) {
                    // The value is autoboxed for the range filter; a null result means the vertex
                    // lies outside the yard range.
                    offsetInCm = getYardOffsetFromComplexOffset(complexOffsetInCms, inYardBinModel);
                    if (offsetInCm == null) {
                        continue;
                    }
                    offsetInM = UnitUtils.convertTo(offsetInCm, LengthUnit.CENTIMETERS, LengthUnit.METERS);
                    offset = Math.round(offsetInM.doubleValue());

                    try {

                        // Headers are written only once a vertex passes every check.
                        if (count == 0) {
                            _outputStream.write(("*Mark where the vertices along the berth are\n").getBytes());
                            _outputStream.write(("*\tCoord\tVertex\n").getBytes());
                        }
                        count++;
                        _outputStream.write(("#VERTEX\t").getBytes());
                        _outputStream.write(offset.toString().getBytes());
                        _outputStream.write(("\t").getBytes());
                        _outputStream.write(vertexId.getBytes());
                        _outputStream.write(("\n").getBytes());

                    } catch (IOException e) {
                        LOGGER.error("writeVertices(): encountered exception: " + e.getMessage());
                    }
                }
            }
        }
        // Progress advances whether or not any vertex was written.
        setCurrentTaskComplete();
    }

    /**
     * Writes one #QUAY line per berth with name, min and max metres, a traffic direction code and
     * a dynamic traffic code. It uses the same berth list as writeBerths.
     */
    private void writeQuays(@NotNull BerthModel inBerthModel, YardBinModel inYardBinModel) throws IOException {


        List<Berth> berths;
        if (inYardBinModel != null) {
            berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
        } else {
            berths = inBerthModel.findAllBerthsInModel();
        }
        int count = 0;
        for (Berth berth : berths) {
            if (berth != null) {
                // With a yard model, berths whose parent bin is not that model are skipped, on top
                // of the yard query that built the list.
                if (inYardBinModel != null 
                		&& !berth.getAbnParentBin().equals(inYardBinModel)) {
                	continue;
                }

                // Without a waterfront edge, min and max are both written as 0.
                Long min = 0L;
                Long max = 0L;
                LineSegment edge = BerthModel.calcWaterfrontEdgeFromBerth(berth);
                if (edge != null) {
                    min = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(0));
                    max = getLinearPosition(inBerthModel, inYardBinModel, edge.getCoordinate(1));

                }

                String name = berth.getAbnName();

                TrafficDirectionEnum trafficDirectionEnum;
                DynamicTrafficModeEnum dynamicTrafficModeEnum;
                //only path key 0 is used
                YardBinPath ybp = YardBinPath.findYardBinPath(berth, 0);
                // Traffic flow comes from path key 0, and the dynamic mode from the berth itself.
                if (ybp != null) {
                    trafficDirectionEnum = ybp.getBphTrafficFlow();
                    dynamicTrafficModeEnum = berth.getBthDynamicTrafficMode();
                } else {
                    // Without a path, both values fall back to enums that encode as empty fields
                    // below.
                    LOGGER.error("Unable to get the traffic direction enum becuse the yard bin path is null - assuming UNKNOWN direction");
                    trafficDirectionEnum = TrafficDirectionEnum.UNKNOWN;
                    dynamicTrafficModeEnum = DynamicTrafficModeEnum.NONE;
                }
                // Unrecognised values become empty strings, so the line always has six
                // tab-separated fields.
                String trafficDirection = getTrafficDirectionCodeFromEnum(trafficDirectionEnum);
                String dynamicTrafficMode = getDynamicTrafficModeCodeFromEnum(dynamicTrafficModeEnum);

                try {
                    // Headers are written before the first quay line only.
                    if(count == 0){
                        _outputStream.write(("*Mark where the quays are\n").getBytes());
                        _outputStream.write(("*\tname\tmin\tmax\ttraffic\tDTraffic\n").getBytes());
                    }
                    count++;
                    _outputStream.write(("#QUAY\t").getBytes());
                    _outputStream.write(name.getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(min.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(max.toString().getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(trafficDirection.getBytes());
                    _outputStream.write(("\t").getBytes());
                    _outputStream.write(dynamicTrafficMode.getBytes());
                    _outputStream.write(("\n").getBytes());
                } catch (IOException e) {
                    LOGGER.error("writeQuays(): encountered exception: " + e);
                }
            }
        }

        // This is the tenth progress step of a full build.
        setCurrentTaskComplete();
    }

    //notify observers of the progress so far
    public void setCurrentTaskComplete() {
        // Observable only notifies observers after setChanged has been called.
        setChanged();
        // The percentage uses the counter before it is incremented. With 9 as the task count, the
        // first call reports 0, the second 11 (1/9 × 100 rounds to 11), the ninth 89, and the
        // tenth 100.
        notifyObservers(
                Integer.valueOf(Math.round(((float)(_currentTask))/NUMBER_OF_TASKS * 100)));
                // The increment comes after the notification, so each step reports the work done
                // before it.
                _currentTask++;
    }
    /**
     * Notify observers progress complete.
     */
    public void setAllTasksComplete() {
        // As with the per-task updates, setChanged must come first or no observer is notified.
        setChanged();
        // A final 100 is sent, which repeats the value after the tenth section step.
        notifyObservers(Integer.valueOf(100));
    }

    /**
     * Maps traffic flow to the QUAY column: ASCENDING gives A, DESCENDING gives D, BOTH gives B.
     * Every other value, including UNKNOWN and null, gives an empty string, because equals on the
     * constant returns false for those.
     */
    @NotNull
    private static String getTrafficDirectionCodeFromEnum(TrafficDirectionEnum inTrafficDirectionEnum) {
        String result;
        if (TrafficDirectionEnum.ASCENDING.equals(inTrafficDirectionEnum)) {
            result = TRAFFIC_DIRECTION_ASCENDING;
        } else if (TrafficDirectionEnum.DESCENDING.equals(inTrafficDirectionEnum)) {
            result = TRAFFIC_DIRECTION_DESCENDING;
        } else if (TrafficDirectionEnum.BOTH.equals(inTrafficDirectionEnum)) {
            result = TRAFFIC_DIRECTION_BOTH;
        } else {
            result = EMPTY_STRING;
        }
        return result;
    }
    
    /**
     * Maps dynamic mode to the DTraffic column: AFT_TO_FORE gives A and FORE_TO_AFT gives F. NONE,
     * null and any other value give an empty string.
     */
    @NotNull
    private static String getDynamicTrafficModeCodeFromEnum(DynamicTrafficModeEnum inDynamicTrafficModeEnum) {
        String result;
        if (DynamicTrafficModeEnum.AFT_TO_FORE.equals(inDynamicTrafficModeEnum)) {
            result = AFT_TO_FORE;
        } else if (DynamicTrafficModeEnum.FORE_TO_AFT.equals(inDynamicTrafficModeEnum)) {
            result = FORE_TO_AFT;
        } 
        else {
            result = EMPTY_STRING;
        }
        return result;
    }
    
    /**
     * Computes and caches, per yard model key, the offset range its berths cover. The minimum is
     * the start of the first qualifying berth in sequence order; the maximum is the largest start
     * plus edge length. When a range is already cached, nothing is recomputed.
     */
    private void setupBerthOffsetRange(@NotNull YardBinModel inYardBinModel) {
        Double minimum = null;
        // The maximum starts at 0, so the put below happens only if some berth produced a positive
        // end.
        Double maximum = 0.0;

        Serializable inYardBinModelGkey = inYardBinModel.getAbnGkey();
        OffsetRange offsetRange = _mapYardBinGkeyToOffsetRange.get(inYardBinModelGkey);
        // A cached range is left untouched, because minimum stays null and the put condition then
        // fails.
        if (offsetRange == null) {
            // get Complex berth model
        	Serializable berthModelGkey = inYardBinModel.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey();
            BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class, berthModelGkey);
            if (berthModel != null) {
                // Berths are taken in sequence order, which decides which berth supplies the
                // minimum.
                List<Berth> berths = Berth.findBerthsInYardModelOrderBySequence(inYardBinModel);
                if (!berths.isEmpty()) {
                    for (Berth berth : berths) {
                        if (berth != null) {
                            YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(berth.getAbnParentBin(), YardBinModel.class);  
                            if (yardBinModel != null) {
                                Serializable yardBinModelGkey = yardBinModel.getAbnGkey();
                                // Only berths whose parent bin has the same key as this yard model
                                // contribute.
                                if (yardBinModelGkey.equals(inYardBinModelGkey)) {
                                    LineSegment waterfrontEdge = BerthModel.calcWaterfrontEdgeFromBerth(berth);
                                    if (waterfrontEdge != null) {
                                        // The start is the offset of the edge's first coordinate,
                                        // using the overload that takes the yard model. Null or
                                        // negative starts are ignored.
                                        Double start = berthModel.getOffsetFromCoordinate(waterfrontEdge.getCoordinate(0), yardBinModel);
                                        if (start != null && start >= 0.0) {
                                            // The first qualifying berth sets the minimum; later
                                            // berths never change it. For example, starts of 3000
                                            // and then 1000 give a minimum of 3000.
                                            if (minimum == null) {
                                                minimum = start;
                                            }
                                            if (waterfrontEdge != null) {
                                                double length = waterfrontEdge.getLength();
                                                if (length > 0.0) {
                                                    // For example, a start of 1000 with an edge length
                                                    // of 25000 gives an end of 26000. The largest such
                                                    // end becomes the maximum.
                                                    Double end = start + length;
                                                    if (end > maximum) {
                                                        maximum = end;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A range is stored only when at least one berth contributed. Otherwise later lookups find
        // no entry and filter every offset out.
        if (minimum != null && maximum > 0.0) {
            _mapYardBinGkeyToOffsetRange.put(inYardBinModelGkey, new OffsetRange(minimum, maximum));
        }
    }
    
    /**
     * Returns the complex offset unchanged when there is no yard model. Otherwise it returns the
     * offset only if it lies inside the cached range, both bounds inclusive, for the yard model.
     * Offsets are never rebased; for example, with a range of 1000 to 26000, 500 gives null and
     * 26000 gives 26000.
     */
    @Nullable
    private Double getYardOffsetFromComplexOffset(Double inComplexOffset, YardBinModel inYardBinModel) {
    	Serializable inYardBinModelGkey;
        Serializable berthModelGkey;
        Serializable yardBinModelGkey;
        OffsetRange offsetRange;
        Double minimum;
        Double maximum;
    	
    	// without a yard model the complex offset is used as is
        if (inYardBinModel == null) { 
            // With no yard model, the complex offset passes through unchanged, so writers built
            // for the whole complex see every offset.
            return inComplexOffset;
        }
        // get Complex berth model
        berthModelGkey = inYardBinModel.getYrdmdlOwningYard().getYrdFacility().getFcyComplex().getCpxBerthModelGkey();
        BerthModel berthModel = (BerthModel)HibernateApi.getInstance().load(BerthModel.class, berthModelGkey);
        if (berthModel != null) {
            // All berths of the complex model are scanned, not just the yard model's berths.
            List<Berth> berths = berthModel.findAllBerthsInModel();
            if (!berths.isEmpty()) {
                // The sort puts the berth list in sequence order before scanning.
                Collections.sort(berths, new Berth.SequenceComparator());
                for (Berth berth : berths) {
                    if (berth != null) {
                        YardBinModel yardBinModel = (YardBinModel)HibernateApi.getInstance().downcast(berth.getAbnParentBin(), YardBinModel.class);
                        if (yardBinModel != null) {
                            inYardBinModelGkey = inYardBinModel.getAbnGkey();
                            yardBinModelGkey = yardBinModel.getAbnGkey();
                            // Only a berth parented by the requested yard model leads to the range
                            // check; with no such berth the result is null.
                            if (yardBinModelGkey.equals(inYardBinModelGkey)) {
                                offsetRange = _mapYardBinGkeyToOffsetRange.get(yardBinModelGkey);
                                if (offsetRange != null) {
                                    minimum = offsetRange.getMinimum();
                                    maximum = offsetRange.getMaximum();
                                    // The range is checked with the same validity tests as the
                                    // header writer, plus inclusive bounds on the offset.
                                    if ((minimum != null) && (minimum >= 0.0) && (maximum != null) && (maximum > 0.0)
                                        	&& (inComplexOffset >= minimum) && (inComplexOffset <= maximum)) {
                                        return inComplexOffset;
                                    }
                                }
                            }
                        }
                     }
                }
            }
        }
        // Null is returned when no range is cached, no berth belongs to the yard model, or the
        // offset is outside the range.
        return null;
    }
    
    /**
     * Returns inNullStr for a null object, after logging "<attribute> is null." at warn or error
     * level as inLogLevel selects; any other level string logs nothing. Non-null objects are
     * written via toString.
     */
    private static String convertToString(Object inObj, String inNullStr, String inAttributeName, String inLogLevel) {
        if (inObj == null) {
            if (LOG_WARNING.equals(inLogLevel)) {
                LOGGER.warn(String.format("%s is null.", inAttributeName));
            } else if (LOG_ERROR.equals(inLogLevel)) {
                LOGGER.error(String.format("%s is null.", inAttributeName));
            }
            return inNullStr;
        }
        return inObj.toString();
    }
        
    /**
     * Holds a minimum and maximum offset in centimetres for one yard model; both are set only by
     * the constructor.
     */
    private static class OffsetRange {

        private OffsetRange(Double inMinimum, Double inMaximum) {
        	_minimum = inMinimum; 
        	_maximum = inMaximum;
        }
        
        public Double getMinimum() {
        	return _minimum;
        }
        
        public Double getMaximum() {
        	return _maximum;
        }
        
        private Double _minimum;
        private Double _maximum;
    }

    /**
     * The cache is keyed by yard model key and filled by setupBerthOffsetRange. Nothing in the
     * class removes entries, so a range is computed once per writer instance.
     */
    private Map<Serializable, OffsetRange> _mapYardBinGkeyToOffsetRange = new HashMap<Serializable, OffsetRange>();
    /**
     * Starts at 0 and goes up once per section; it drives the percentages in
     * setCurrentTaskComplete.
     */
    private int _currentTask;

    /**
     * Used as "no position" for bollards, slips and labels. Bollards keeping it are omitted,
     * paired slip values keep it, and labels write it.
     */
    private static final Long DEFAULT_OFFSET = -1L;

    /**
     * The progress denominator. Ten section writers each advance progress, so the last one reports
     * 100.
     */
    private static final int NUMBER_OF_TASKS = 9;

    /**
     * One-letter codes for the QUAY traffic column.
     */
    private static final String TRAFFIC_DIRECTION_ASCENDING = "A";
    private static final String TRAFFIC_DIRECTION_DESCENDING = "D";
    private static final String TRAFFIC_DIRECTION_BOTH = "B";
    /**
     * AFT_TO_FORE shares the letter A with ascending traffic but is written to the separate
     * DTraffic column.
     */
    private static final String AFT_TO_FORE = "A";
    private static final String FORE_TO_AFT = "F";
    private static final String EMPTY_STRING = "";
    
    
    /**
     * These level selectors for convertToString are compared with equals.
     */
    private static final String LOG_WARNING = "LOG_WARNING";
    private static final String LOG_ERROR = "LOG_ERROR";

    // constants below are used for error messages
    private static final String TERMINAL_NAME = "TERMINAL NAME";
    /**
     * Attribute labels inserted into the null-value log messages.
     */
    private static final String TERMINAL_CODE = "TERMINAL CODE";
    private static final String USER_BERTH_RANGE_NAME = "USER_BERTH_RANGE NAME";
    private static final String USER_BERTH_RANGE_CODE = "USER_BERTH_RANGE CODE";
    /**
     * Static, so the value set by the latest header write is shared by every instance.
     */
    private static LinearOriginEnum _vertexDirection;

    private static final Logger LOGGER = Logger.getLogger(BerthsTextFileWriter.class);
    /**
     * Replaced at the start of each getBerthsTextBytesGivenBerthModel call; the section writers
     * expect it to be set already.
     */
    private ByteArrayOutputStream _outputStream;
}
