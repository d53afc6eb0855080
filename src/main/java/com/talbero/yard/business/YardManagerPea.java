/*
 * Handles yard-model edits and lookups over bins, graph vertices and paths, stack blocks, rail and
 * crane tracks, and prestage locations, saving most changes through HibernateApi. Distance queries
 * wrap bins or berth markers as endpoints. Endpoints in one block or in linked transfer zones are
 * measured directly between their geometries; all others are looked up through YardBinPath
 * vertices in the PRIMARY path matrix. Stack block edits apply field changes, fill in block-type
 * defaults, then rebuild section and stack rectangles in an unrotated grid and rotate them back.
 * updateStackBlock passes reefer spacing to that rebuild through a per-thread list and clears it
 * afterwards. Coordinate edits keep the bin's centerline or polygon in step with the
 * BinCoordinateDetail sequence numbers, and track edits rebuild polygons by buffering the
 * centerline.
 */
package com.talbero.yard.business;
import com.google.common.base.Preconditions;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.CheZone;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.Tuple;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.GraphVertexIdProcessor;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.GraphCompoundField;
import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinContext;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.block.AbstractSection;
import com.talbero.spatial.business.model.block.AbstractStack;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.spatial.util.EncompassingRectangle;
import com.talbero.spatial.util.JTSUtils;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardConfig;
import com.talbero.yard.YardField;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.atoms.BerthMarkerTypeEnum;
import com.talbero.yard.business.atoms.YardBlockTypeEnum;
import com.talbero.yard.business.model.AbstractYardBlock;
import com.talbero.yard.business.model.AdjacentBlockLocation;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.BinEndpoint;
import com.talbero.yard.business.model.CraneTrack;
import com.talbero.yard.business.model.IDistanceEndpoint;
import com.talbero.yard.business.model.PrestageLocation;
import com.talbero.yard.business.model.RailTrack;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TrackPlan;
import com.talbero.yard.business.model.TrackSpot;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardMapReferencePoint;
import com.talbero.yard.business.model.YardOriginTransform;
import com.talbero.yard.business.model.YardSection;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.business.stow2.hazmat.SegReqPolygonCalculator;
import com.talbero.yard.business.stow2.hazmat.SpatialPositionablesFinderPea;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.math3.util.Precision;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Yard-side geometry and graph queries: picking graph vertices for bins, estimating travel
 * distance between bins or berth markers, reading stack block row and column bounds, and moving
 * bins or editing vertices and paths.
 *
 * Session bean that updates stack blocks, rebuilds their default footprint, and re-pairs yard
 * section rows when the 40s extension direction changes.
 *
 * This class edits bin geometry one coordinate at a time, keeps BinCoordinateDetail sequences
 * aligned with the centerline or polygon, and rebuilds rail track display geometry.
 */
public class YardManagerPea extends BaseSessionPea implements IYardManager {

	private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);

	/**
	 * Scans the bin's YardBinPath records in the order they are returned and stops at the first
	 * one whose ingress vertex is set, or whose egress vertex is set when inIngressVertex is
	 * false. If no path has that vertex, ybp is left on the last path scanned, whose vertex is
	 * null, so the result is still null. A null or empty path list also gives null.
	 */
	@Override
	@Nullable
	public GraphVertex getVertexForBin(AbstractBin inBin, boolean inIngressVertex) {
		GraphVertex retVertex = null;
		List<YardBinPath> paths =  YardBinPath.findYardBinPathsForBin(inBin);
		YardBinPath ybp = null;
		// A null list skips the loop entirely, leaving ybp null and the method returning null.
		if(paths != null){
			for (YardBinPath path : paths) {
				ybp = path;
				// The flag chooses both the end tested here and the end returned below, so the two
				// checks must stay in step.
				if(inIngressVertex) {
					if(path.getBphIngressVertex() != null)   {
						break;
					}
				} else {
					if(path.getBphEgressVertex() != null)   {
						break;
					}
				}
			}
		}
		LOGGER.debug("yard bin path for bin " + inBin.getAbnName()+" is "+ybp);
		// ybp is non-null whenever any path exists, even one with no vertex at the requested end;
		// retVertex then simply comes back null.
		if(ybp != null) {
			LOGGER.debug("yard bin path index is "+ybp.getBphPathIndex()+", label is "+ybp.getBphPathLabel());
			// The same flag picks the vertex here, so the returned end always matches the end the
			// loop tested.
			if(inIngressVertex) {
				retVertex = ybp.getBphIngressVertex();
			} else {
				retVertex = ybp.getBphEgressVertex();
			}
			LOGGER.debug("vertex is " + retVertex);
			if(retVertex != null) {
				LOGGER.debug("vertex grvId is " + retVertex.getGrvId());
			}
		}
		return retVertex;
	}

	/**
	 * Walks the bin's ancestor set and returns the egress vertex of the first ancestor for which
	 * getVertexForBin finds one. The Set's iteration order decides which ancestor wins when
	 * several carry a vertex, not the ancestor level. Returns null when the ancestor set is null
	 * or no ancestor has an egress vertex.
	 */
	@Override
	@Nullable
	public GraphVertex getEgressVertexUsingAncestors(AbstractBin inBin) {
		GraphVertex resultVertex = null;
		Set<BinAncestor> binSet = inBin.getAbnBinAncestorSet();
		if(binSet != null) {
			// Each ancestor row points at an ancestor bin; only that bin's own YardBinPath records
			// are consulted, not those of its ancestors.
			for (BinAncestor binAncestor : binSet) {
				AbstractBin parent = binAncestor.getBanAncestorBin();
				GraphVertex vertex = getVertexForBin(parent, false);
				if (vertex != null) {
					resultVertex = vertex;
					break;
				}
			}
		}
		return resultVertex;
	}

	/**
	 * Same walk as getEgressVertexUsingAncestors but asks for ingress vertices.
	 * getDistanceBetweenObjects uses this one for a destination bin and the egress variant for a
	 * source bin.
	 */
	@Override
	@Nullable
	public GraphVertex getIngressVertexUsingAncestors(AbstractBin inBin) {
		GraphVertex resultVertex = null;
		Set<BinAncestor> binSet = inBin.getAbnBinAncestorSet();
		if(binSet != null) {
			for (BinAncestor binAncestor : binSet) {
				AbstractBin parent = binAncestor.getBanAncestorBin();
				GraphVertex vertex = getVertexForBin(parent, true);
				if (vertex != null) {
					resultVertex = vertex;
					break;
				}
			}
		}
		return resultVertex;
	}

	/**
	 * Wraps both bins as BinEndpoint and defers to getDistanceBetweenObjects, so the same-block
	 * shortcut, the graph lookup and all fallback values apply unchanged.
	 */
	@Override
	public double getDistanceBetweenBins(final YardBinModel inYardBinModel, final AbstractBin inSrcBin, final AbstractBin inDestBin) {
		final IDistanceEndpoint sourceEndpoint = new BinEndpoint(inSrcBin);
		final IDistanceEndpoint destinationEndpoint = new BinEndpoint(inDestBin);
		return getDistanceBetweenObjects(inYardBinModel, sourceEndpoint, destinationEndpoint);
	}

	/**
	 * The result is in metres. It is 0.0 for null or unacceptable endpoints, when no path matrix
	 * exists, and when both vertices are the same object, so callers cannot tell those cases from
	 * a true zero. Endpoints in one block or in linked transfer zones get a straight polygon
	 * distance. All other pairs get the graph net distance from the source's egress vertex to the
	 * destination's ingress vertex.
	 */
	@Override
	public double getDistanceBetweenObjects(final YardBinModel inYardBinModel, final IDistanceEndpoint inSource, final IDistanceEndpoint inDestination) {
		// Starts at 0.0, which is what every branch returns when it assigns nothing else.
		Double distance = 0.0;
		if (inSource != null && inDestination != null) {
			// Only bins and berth markers pass; anything else is logged as an error and the method
			// returns 0.0.
			if (isEndpointAcceptable(inSource) && isEndpointAcceptable(inDestination)) {

				// Same-block and transfer-zone pairs never reach the graph. Two bins in one block
				// therefore always get a straight-line figure, never a path-based one.
				if (endpointsInSameBlockOrTransferZone(inSource, inDestination)) {
					return calculateSpatialDistanceM(inSource, inDestination);

				} else {
					// The matrix for the model's PRIMARY graph is fetched from the
					// graphPathMatrixManager bean on every call. A null matrix means no graph is
					// tied to the model, and distance stays 0.0.
					IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
					IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(inYardBinModel, "PRIMARY");
					if (gpm == null) {
						LOGGER.warn("found null GraphPathMatrix. It's likely there is no graph is associated to " + "YardBinModel[gkey=" + inYardBinModel.getAbnGkey() + " name=" + inYardBinModel.getYrdmdlModelName() + "]");
					} else {
						// Both vertices start null; an endpoint of an unexpected class leaves its
						// vertex null, which feeds the mismatch test below.
						GraphVertex sourceEgressVertex = null;
						GraphVertex destinationIngressVertex = null;

						// A bin's vertex comes from the YardBinPath records of its ancestors; a
						// berth marker carries its egress and ingress vertices directly.
						if (inSource.getEndpoint() instanceof AbstractBin) {
							AbstractBin inSrcBin = (AbstractBin) inSource.getEndpoint();
							sourceEgressVertex = getEgressVertexUsingAncestors(inSrcBin);
							LOGGER.debug("source bin is " + inSrcBin.getAbnName()+", vertex is "+sourceEgressVertex);

						} else if (inSource.getEndpoint() instanceof BerthMarker) {
							BerthMarker inSrcBollard = (BerthMarker) inSource.getEndpoint();
							sourceEgressVertex = inSrcBollard.getBhmEgressVertex();
							LOGGER.debug("source bollard is " + inSrcBollard.getBhmName()+", vertex is "+sourceEgressVertex);

						} else {
							LOGGER.warn("source endpoint is "+inSource.getEndpoint().getClass().getName());
						}

						// The destination takes the ingress end, mirroring the source's egress
						// end, so the matrix is asked for travel out of one and into the other.
						if (inDestination.getEndpoint() instanceof AbstractBin) {
							AbstractBin inDestBin = (AbstractBin) inDestination.getEndpoint();
							destinationIngressVertex = getIngressVertexUsingAncestors(inDestBin);
							LOGGER.debug("destination bin is " + inDestBin.getAbnName()+", vertex is "+destinationIngressVertex);

						} else if (inDestination.getEndpoint() instanceof BerthMarker) {
							BerthMarker inDestBollard = (BerthMarker) inDestination.getEndpoint();
							destinationIngressVertex = inDestBollard.getBhmIngressVertex();
							LOGGER.debug("destination bollard is " + inDestBollard.getBhmName()+", vertex is "+destinationIngressVertex);

						} else {
							LOGGER.warn("destination endpoint is "+inDestination.getEndpoint().getClass().getName());
						}
						// This compares references. Identical vertices, including both being null,
						// leave distance at 0.0. Example: a source egress vertex V7 and a
						// destination ingress vertex V7 report 0.0 without consulting the matrix.
						if (sourceEgressVertex != destinationIngressVertex) {
							if (sourceEgressVertex != null && destinationIngressVertex != null) {
								LOGGER.info("calculating distance between vertices: " + sourceEgressVertex + " and " + destinationIngressVertex);
								distance = gpm.getNetDistanceM(sourceEgressVertex, destinationIngressVertex);
							} else {
								// Exactly one of the two vertices is missing here, and the method
								// returns the fixed 100000000.0 instead of a graph distance.
								distance = 100000000.0;
							}
						}
					}
				}
			} else {
				LOGGER.error("source " + inSource + " or destination " + inDestination + " is not an acceptable endpoint. Cannot calculate distance.");
			}
		} else {
			LOGGER.error("source or destination is null. Cannot calculate distance.");
		}
		return distance;
	}

	/**
	 * Loads the block-level YardBinPath. When it belongs to a stack block, collects the gkeys of
	 * section-path vertices whose ids start with the sign chosen by the path index. Returns null,
	 * not an empty list, when the block path lacks a located ingress or egress vertex. A block
	 * path owned by anything other than a stack block gives an empty list.
	 */
	@Override
	@Nullable
	public List<Serializable> getRowVerticesGkeysUsingBlockBinPath(final Serializable inBlockBinPathGkey) {
		List<Serializable> rowVertices = new ArrayList<>();
		HibernateApi hibernateApi = HibernateApi.getInstance();
		// load is used, so the gkey must name an existing YardBinPath.
		YardBinPath blockBinPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inBlockBinPathGkey);

		GraphVertex ingressVertex = blockBinPath.getBphIngressVertex();
		GraphVertex egressVertex = blockBinPath.getBphEgressVertex();

		// Both end vertices must have a location before any section vertex is collected.
		if(ingressVertex == null || ingressVertex.getGrvLocation() == null) {
			return null;
		}
		if(egressVertex == null || egressVertex.getGrvLocation() == null) {
			return null;
		}

		// Path index 0 keeps vertex ids beginning with "-"; any other index keeps ids beginning
		// with "+".
		String prefix = blockBinPath.getBphPathIndex().equals(0) ? "-" : "+";

		// The owner is checked with isBinInstanceOf and then downcast through HibernateApi, rather
		// than with a plain instanceof check.
		AbstractBin blockBin = blockBinPath.getBphOwnerBin();
		if(AbstractBin.isBinInstanceOf(blockBin, StackBlock.class)) {
			StackBlock stackBlock = (StackBlock)hibernateApi.downcast(blockBin, StackBlock.class);
			// Only descendants of bin type "ABM_SECTION" are examined, and only their path at
			// index 0.
			List<AbstractBin> sectionList = stackBlock.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));
			for (AbstractBin sectionBin : sectionList) {
				// Sections with no path at index 0 contribute nothing.
				YardBinPath sectionBinPath = YardBinPath.findYardBinPath(sectionBin, 0);
				if(sectionBinPath != null) {
					GraphVertex sectionIngressVertex = sectionBinPath.getBphIngressVertex();
					GraphVertex sectionEgressVertex = sectionBinPath.getBphEgressVertex();

					String ingressVertexId = (sectionIngressVertex != null) ? sectionIngressVertex.getGrvId() : "";
					String egressVertexId = (sectionEgressVertex != null) ? sectionEgressVertex.getGrvId() : "";

					// Both ends of one section path can qualify, so one section may add two gkeys.
					// A vertex shared by two sections is added once per section; the list is not
					// de-duplicated.
					if (sectionIngressVertex != null && ingressVertexId.startsWith(prefix)) {
						rowVertices.add(sectionIngressVertex.getGrvGkey());
					}

					// Checked independently of the ingress test, so the egress vertex is added
					// even when the ingress one was rejected.
					if (sectionEgressVertex != null && egressVertexId.startsWith(prefix)) {
						rowVertices.add(sectionEgressVertex.getGrvGkey());
					}
				}
			}
		}
		return rowVertices;
	}

	/**
	 * Takes the distance between the two endpoints' geometries (bin polygon or berth marker
	 * location) and divides it by 100, the same centimetre-to-metre step calculatePathDistanceM
	 * takes. JTS gives 0 for touching or overlapping shapes, so neighbouring bins in one block
	 * report 0. Example: polygons 2500 apart give 25.0. A missing geometry on either side also
	 * gives 0.
	 */
	private double calculateSpatialDistanceM(final IDistanceEndpoint inSource, final IDistanceEndpoint inDestination) {
		Geometry sourceGeometry;
		Geometry destinationGeometry;

		if (inSource.getEndpoint() instanceof AbstractBin) {
			sourceGeometry = ((AbstractBin) inSource.getEndpoint()).getAbnPolygon();
		} else if (inSource.getEndpoint() instanceof BerthMarker) {
			sourceGeometry = ((BerthMarker) inSource.getEndpoint()).getBhmLocation();
		} else {
			sourceGeometry = null;
		}

		if (inDestination.getEndpoint() instanceof AbstractBin) {
			destinationGeometry = ((AbstractBin) inDestination.getEndpoint()).getAbnPolygon();
		} else if (inDestination.getEndpoint() instanceof BerthMarker) {
			destinationGeometry = ((BerthMarker) inDestination.getEndpoint()).getBhmLocation();
		} else {
			destinationGeometry = null;
		}

		// Endpoints of any other class leave their geometry null and fall through to the 0 return.
		if (sourceGeometry != null && destinationGeometry != null) {
			// Example: a bin polygon 1830 from a marker location returns 18.3.
			return sourceGeometry.distance(destinationGeometry) / 100;
		}
		return 0;
	}

	/**
	 * Compares each bin's ancestor at level 2, held in variables named for the block. It accepts
	 * equal ancestors, or a TransferZoneAssociation in either direction. Berth markers, and bins
	 * with no level-2 ancestor, always go to the graph branch.
	 */
	private boolean endpointsInSameBlockOrTransferZone(final IDistanceEndpoint inSource, final IDistanceEndpoint inDestination) {
		if (!(inSource.getEndpoint() instanceof AbstractBin)) {
			return false;
		}
		if (!(inDestination.getEndpoint() instanceof AbstractBin)) {
			return false;
		}

		final AbstractBin sourceBin = (AbstractBin) inSource.getEndpoint();
		// The same fixed level is used for both bins, so both must sit in the same hierarchy shape
		// for the comparison to mean anything.
		final AbstractBin sourceBlockBin = sourceBin.findAncestorBinAtLevel(2L);
		final AbstractBin destBin = (AbstractBin) inDestination.getEndpoint();
		final AbstractBin destBlockBin = destBin.findAncestorBinAtLevel(2L);

		// If either ancestor is missing the pair is not treated as local, whatever their
		// positions.
		if (sourceBlockBin != null && destBlockBin != null) {
			if (sourceBlockBin.equals(destBlockBin)) {
				return true;
			}
			else if(TransferZoneAssociation.existsTransferZoneAssociation(sourceBlockBin, destBlockBin)) {
				return true;
			} else if(TransferZoneAssociation.existsTransferZoneAssociation(destBlockBin, sourceBlockBin))	{
				return true;
			}
		}
		return false;
	}

	/**
	 * Only AbstractBin and BerthMarker endpoints have the geometry and vertex lookups used later;
	 * anything else is rejected before any distance work.
	 */
	private boolean isEndpointAcceptable(final IDistanceEndpoint inEndpoint) {
		return inEndpoint.getEndpoint() instanceof AbstractBin || inEndpoint.getEndpoint() instanceof BerthMarker;
	}

	/**
	 * Runs a MIN aggregate over the column indexes of active YardStack rows whose grandparent is
	 * the block. An empty result or a null aggregate gives 0, so a block with no stacks looks the
	 * same as one whose lowest column is 0.
	 */
	@Override
	public Long getStackBlockMinColumnIndex(final Serializable inBlockGkey) {
		DomainQuery dq = getStackBlockFirstColumnDq(inBlockGkey);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		// The aggregate query returns one row, read at index 0.
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	/**
	 * MAX counterpart of getStackBlockMinColumnIndex, with the same default of 0 for no stacks.
	 */
	@Override
	public Long getStackBlockMaxColumnIndex(final Serializable inBlockGkey) {
		DomainQuery dq = getStackBlockLastColumnDq(inBlockGkey);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	/**
	 * Row bounds come from YardSection rows whose direct parent is the block, whereas the column
	 * queries go through each stack's grandparent.
	 */
	@Override
	public Long getStackBlockMinRowIndex(final Serializable inBlockGkey) {
		DomainQuery dq = getStackBlockFirstRowDq(inBlockGkey);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.ASN_ROW_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	/**
	 * MAX row index over the block's active sections; 0 when there are none.
	 */
	@Override
	public Long getStackBlockMaxRowIndex(final Serializable inBlockGkey) {
		DomainQuery dq = getStackBlockLastRowDq(inBlockGkey);
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		Long returnVal = 0L;
		if (qr != null && qr.getTotalResultCount() > 0) {
			returnVal = (Long) qr.getValue(0, BlockField.ASN_ROW_INDEX);
			if (returnVal == null) {
				returnVal = 0L;
			}
		}
		return returnVal;
	}

	/**
	 * Translates the bin and every descendant that has a polygon by (inDx, inDy) in polygon units.
	 * Each geometry is cloned before the translation, so the stored polygon object is not changed
	 * in place before updateBinPolygon receives the new one. Descendants without a polygon are
	 * skipped. The bin itself must have one, because createClone is called on it with no null
	 * check.
	 */
	@Override
	public void moveBinAndDescendants(AbstractBin inBin, Double inDx, Double inDy) {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		// Compute translation
		AffineTransformation translation = AffineTransformation.translationInstance(inDx, inDy);

		// The descendant bins are moved by the same transform (translation),
		// to keep them relatively placed.
		List<Serializable> descendantGkeys = inBin.findAllDescendantBinGkeys(null);
		// Each descendant is loaded by gkey and saved on its own, so a large subtree issues one
		// update per bin.
		for (Serializable childBinGkey : descendantGkeys) {
			AbstractBin childBin = (AbstractBin) hibernateApi.load(AbstractBin.class, childBinGkey);
			// The list can include the bin itself; that entry is skipped here so the bin is not
			// moved twice.
			if(childBin.getAbnGkey() == inBin.getAbnGkey()) {
				LOGGER.debug("found parent bin in list of child bins");
				continue;
			}

			// A descendant with no polygon has nothing to move and is left untouched.
			if (childBin.getAbnPolygon() != null) {
				Geometry childBinGeometry = createClone(childBin.getAbnPolygon());
				childBinGeometry.apply(translation);
				childBin.updateBinPolygon(childBinGeometry);
				hibernateApi.update(childBin);
			}
		}
		// The bin itself is moved last, with the same translation, once all descendants are done.
		Geometry binGeometry = createClone(inBin.getAbnPolygon());
		binGeometry.apply(translation);
		inBin.updateBinPolygon(binGeometry);
		hibernateApi.update(inBin);
	}

	/**
	 * Moves the bin and its subtree so the lower-left corner of the bin's envelope lands on the
	 * anchor. Example: an envelope minimum of (1000, 2000) and an anchor of (1500, 1800) move
	 * everything by (500, -200).
	 */
	@Override
	public void moveBinAndDescendantsToAnchor(AbstractBin inBin, Double inAnchorX, Double inAnchorY) {
		Geometry binGeometry = inBin.getAbnPolygon();
		// The envelope is axis-aligned, so for a rotated block the anchor is matched by the
		// bounding box corner, not by a polygon corner.
		Envelope binEnvelope = binGeometry.getEnvelopeInternal();

		double minX = binEnvelope.getMinX();
		double minY = binEnvelope.getMinY();

		moveBinAndDescendants(inBin, inAnchorX-minX, inAnchorY-minY);
	}

	/**
	 * Covers three cases. A known vertex gkey edits that vertex from the field changes. Otherwise
	 * inVertexIdOrGkey is tried as a numeric gkey; if that vertex exists, only its location moves
	 * and its attached path ends move with it. Failing that, a new vertex is created in the named
	 * graph, which is created if missing. In all three cases the vertex then splits the listed
	 * intersected edges and is saved, so inEdgesIntersected must not be null.
	 */
	@Override
	public GraphVertex createOrUpdateYardVertex(String inGraphName, FieldChanges inFieldChanges, List<ValueObject> inEdgesIntersected, Serializable inVertexGkey, String inVertexIdOrGkey, String inVtxIdInDbFormat, YardBinModel inYardModel) {
		GraphVertex vertex;

		//Edit existing vertex
		if (inVertexGkey != null) {
			// load is used here, so an unknown gkey is not expected on this branch.
			vertex = (GraphVertex)HibernateApi.getInstance().load(GraphVertex.class, inVertexGkey);
			//Grv_gkey change is to be ignored
			inFieldChanges.removeFieldChange(GraphField.GRV_GKEY);
			// The UI form of the id is removed as well. When inVtxIdInDbFormat is given, the id is
			// written in its database form instead.
			inFieldChanges.removeFieldChange(YardBizMetafield.GRV_ID_UI_VALUE);
			if (inVtxIdInDbFormat != null) {
				vertex.setFieldValue(GraphField.GRV_ID, inVtxIdInDbFormat);
			}
			// Remaining changes, which may include a location, are applied directly. This branch
			// does not drag path ends the way moveVertex does.
			vertex.applyFieldChanges(inFieldChanges);

		} else {
			//If modifying an existing vertex, update the location
			vertex = getExistingVertex(inVertexIdOrGkey);
			// A missing location change gives null. moveVertex then returns without moving, while
			// a new vertex would be created with a null location.
			Point location = (Point) getNewValue(GraphField.GRV_LOCATION, inFieldChanges);
			// A vertex found by numeric gkey keeps its id; only its location and path ends change.
			if (vertex != null) {
				moveVertex(vertex, location);
			} else { //Create new vertex
				// The graph is looked up by name under the yard model, so a new vertex always
				// lands in that model's graph of that name.
				Graph graph = Graph.findOrCreateGraph(inYardModel, inGraphName);
				vertex = GraphVertex.createGraphVertex(graph, inVtxIdInDbFormat, location);
			}
		}

		// Splitting runs after the create or move, so the vertex already has its final location
		// when intersected paths are cut at it.
		processIntersectedEdges(vertex, inEdgesIntersected);

		// saveOrUpdate covers both the loaded vertex and a newly created one.
		HibernateApi.getInstance().saveOrUpdate(vertex);

		return vertex;
	}

	/**
	 * Resolves both end vertices, creating them or moving them when the changes carry a location,
	 * then lays the path. With intersected vertices, one path is chained per supplied section
	 * through those vertices; without them, one path is built from the single path-space change. A
	 * two-way request adds a reversed twin for each path. Finally each end vertex splits the edges
	 * listed for it. Returns the gkeys of all paths created, in creation order.
	 */
	@Override
	public List<Serializable> processYardNodePath(FieldChanges inFieldChanges, Serializable[] inIntersectedVtxGkeys, List<LineString> inPathSections, List<ValueObject> inFromVtxIntersectedEdges, List<ValueObject> inToVtxIntersectedEdges, YardBinModel inYardModel, final String inGraphName) {

		String fromVertexId = null;
		Point fromVertexLocation = null;
		String toVertexId = null;
		Point toVertexLocation = null;
		LineString pathSpace = null;

		// Found or created up front, so both vertex lookups and all new paths refer to the same
		// graph.
		Graph yrdMdlGraph = Graph.findOrCreateGraph(inYardModel, inGraphName);

		// Vertex ids come from the biz metafields, while locations come from the edge's from and
		// to vertex fields.
		fromVertexId = (String) getNewValue(YardBizMetafield.FROM_VERTEX_ID, inFieldChanges);
		fromVertexLocation = (Point) getNewValue(GraphField.GRE_FROM_VERTEX, inFieldChanges);

		GraphVertex fromVertex = processGraphVertex(fromVertexId, yrdMdlGraph, fromVertexLocation);
		toVertexId = (String) getNewValue(YardBizMetafield.TO_VERTEX_ID, inFieldChanges);
		toVertexLocation = (Point) getNewValue(GraphField.GRE_TO_VERTEX, inFieldChanges);

		GraphVertex toVertex = processGraphVertex(toVertexId, yrdMdlGraph, toVertexLocation);

		// May be null; createGraphPath treats null like false and makes one-way paths.
		Boolean isTwoWayPath = (Boolean) getNewValue(YardBizMetafield.GRE_IS_TWO_WAY_PATH, inFieldChanges);

		List<Serializable> pathGkeys;

		// inPathSections holds one leg per gap: leg i ends at intersected vertex i, and the last
		// leg ends at the destination.
		if(inIntersectedVtxGkeys != null && inIntersectedVtxGkeys.length > 0) {
			pathGkeys = persistSectionsAsGraphPath(yrdMdlGraph, fromVertex, toVertex, inIntersectedVtxGkeys, inPathSections, isTwoWayPath);
		} else {
			// Without intersected vertices, the single path-space change is the whole route from
			// start to end.
			pathSpace = (LineString) getNewValue(GraphField.GRE_PATH_SPACE, inFieldChanges);
			pathGkeys = createGraphPath(yrdMdlGraph, fromVertex, toVertex, pathSpace, isTwoWayPath);
		}

		// Each end vertex then splits the edges the caller found under it; isOwnPath skips edges
		// that already end at that vertex.
		processIntersectedEdges(fromVertex, inFromVtxIntersectedEdges);
		processIntersectedEdges(toVertex, inToVtxIntersectedEdges);

		return pathGkeys;
	}


    /**
     * Fills in a straight two-point path space for each active path of the model that has both end
     * vertices but no path space. When a vertex has no location, generatePathSpace returns null,
     * so the path stays without a path space and is picked up again on the next run.
     */
    @Override
    public void generateYardPathSpaces(YardBinModel inYardModel) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        // The query returns gkeys only; each path is loaded separately below.
        Serializable[] pathGkeys = fetchGraphPathsWithNoPathSpace(inYardModel);
        for (Serializable pathGkey : pathGkeys) {
            GraphPath path = (GraphPath)hibernateApi.load(GraphPath.class, pathGkey);
            Geometry pathSpace = generatePathSpace(path.getGreFromVertex(), path.getGreToVertex());
            // Only the path space is set here; nothing else on the path is recalculated in this
            // method.
            path.updatePathSpace(pathSpace);
            hibernateApi.update(path);
        }
    }

    /**
     * Matches on the graph's owning bin, so paths from every graph owned by this model are
     * included, not just one named graph.
     */
    private static Serializable[] fetchGraphPathsWithNoPathSpace(YardBinModel inYardModel) {
        DomainQuery dq = QueryUtils.createDomainQuery("GraphPath")
                .addDqPredicate(PredicateFactory.eq(GraphCompoundField.GRE_GRAPH_OWNING_BIN, inYardModel.getAbnGkey()))
                .addDqPredicate(PredicateFactory.isNull(GraphField.GRE_PATH_SPACE))
                .addDqPredicate(PredicateFactory.isNotNull(GraphField.GRE_FROM_VERTEX))
                .addDqPredicate(PredicateFactory.isNotNull(GraphField.GRE_TO_VERTEX));
        // Obsolete paths are filtered out, so retired paths are never backfilled.
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

        return HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
    }

    /**
     * Builds a two-point LineString from the from vertex's location to the to vertex's location.
     * Any bends the route has are ignored.
     */
    private static Geometry generatePathSpace(GraphVertex inFromVtx, GraphVertex inToVtx) {
        //No path space can be generated unless both vertices have a location
        if (inFromVtx == null || inToVtx == null
                || inFromVtx.getGrvLocation() == null || inToVtx.getGrvLocation() == null) {
            return null;
        }
        Coordinate[] pathSpaceCoords = new Coordinate[2];
        pathSpaceCoords[0] = inFromVtx.getGrvLocation().getCoordinate();
        pathSpaceCoords[1] = inToVtx.getGrvLocation().getCoordinate();
        return new GeometryFactory().createLineString(pathSpaceCoords);
    }

    /**
     * For each edge the vertex landed on, unless the edge already ends at that vertex: the edge's
     * path space is cut at the vertex location, two new paths (from→vertex and vertex→to) replace
     * it, the original is deleted from the database, and any reverse path named by
     * GRE_OTHER_PATH_GKEY is deleted too. The two-way flag comes from the value object, so a
     * two-way edge is rebuilt as two two-way halves.
     */
    private void processIntersectedEdges(GraphVertex inVertex, List<ValueObject> inEdges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        for (ValueObject vo : inEdges) {
            GraphPath intersectedPath = (GraphPath)hibernateApi
                    .load(GraphPath.class, (Serializable)vo.getFieldValue(GraphField.GRE_GKEY));
            // An edge that already starts or ends at this vertex needs no split, and splitting it
            // would produce a zero-length half.
            if (!isOwnPath(inVertex, intersectedPath)) {
                // The path space is assumed to pass within one unit of the vertex;
                // splitPathAtVertexPoint relies on that test to find the cut.
                LineString[] splitPaths = splitPathAtVertexPoint(intersectedPath.getGrePathSpace(),
                        inVertex.getGrvLocation());

                // The halves are created before the original is deleted, so the original's
                // vertices are still available to read.
                persistSplitPaths(intersectedPath.getGreFromVertex(), inVertex,
                        intersectedPath.getGreToVertex(), splitPaths, (Boolean)vo.getFieldValue(
                                YardBizMetafield.GRE_IS_TWO_WAY_PATH));

                // true is passed as the database-delete flag, so the original row is removed, not
                // just marked.
                hibernateApi.delete(intersectedPath, true);
                //Delete otherside yard path of original path
                if (vo.getFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY) != null) {
                    deleteYardPath((Serializable)vo.getFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY), true);
                }
            }
        }
    }

    /**
     * Loads the path by gkey and deletes it, passing the database-delete flag straight through.
     */
    private void deleteYardPath(Serializable inYardPathGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();
        GraphPath yardPath = (GraphPath)ha.load(GraphPath.class, inYardPathGkey);
        ha.delete(yardPath, inDatabaseDelete);
    }


    /**
     * Refuses when any bollard berth marker uses the vertex, and shows a dialog naming the first
     * such bollard. Otherwise deletes every path linked to the vertex, clears the vertex from
     * YardBinPath records, and deletes the vertex last, after nothing refers to it any more.
     */
    @Override
    public void deleteYardVertex(Serializable inVertexGkey, boolean inDatabaseDelete) {
        HibernateApi ha = HibernateApi.getInstance();
        //Don't delete the vertex if it's linked to the Bollard
        List<Entity> entityList = BerthMarker.getBerthMarkersListFromVertex(inVertexGkey,
                                                                             BerthMarkerTypeEnum.BOLLARD);
        // The method returns here without deleting anything; only the first matching bollard is
        // named in the message.
        if (!entityList.isEmpty()) {
            MessageTranslator translator = PresentationContextUtils.getRequestContext().getMessageTranslator();
            String message = translator.getMessage(YardPropertyKeys.CANNOT_DELETE_VERTEX_REFERENCING_BOLLARD,
                                                   new Object[]{((BerthMarker) entityList.get(0)).getBhmName().toString()});

            OptionDialog.showMessage(message, "", ButtonTypes.OK, "errorMessage", null);
            return;
        }

        // Linked paths are removed before the vertex so none is left pointing at it.
        Serializable[] linkedPathGkeys = GraphPath.getAllPathsLinkedToVertex(inVertexGkey);
        if (linkedPathGkeys.length > 0) {
            for (Serializable pathGkey : linkedPathGkeys) {
                GraphPath path = (GraphPath)ha.load(GraphPath.class, pathGkey);
                ha.delete(path, inDatabaseDelete);
            }
        }

        //Clear references to this vertex in yard paths
        deleteYardBinPaths(inVertexGkey);

        // Loaded only after the references are gone, then deleted with the caller's flag.
        GraphVertex vertex = (GraphVertex)ha.load(GraphVertex.class, inVertexGkey);
        ha.delete(vertex, inDatabaseDelete);
    }

    /**
     * Check if RTG Lanes are referenced by Stack Blocks
     * @param inRtgLaneBinGroupGKeys - gkeys of the RTG lane bin groups to check
     * @return true if atleast one RTG lane is referenced by a Stack Block, false otherwise
     */
    @Override
    public Boolean areRtgLanesReferenced(@NotNull Serializable[] inRtgLaneBinGroupGKeys) {
        // Any referring block, even one, is enough for true.
        Serializable[] stackBlockGkeys = StackBlock.findAllStackBlocksReferringToRtgLanes(inRtgLaneBinGroupGKeys);
        return stackBlockGkeys.length > 0;
    }

    /**
     * Unlinks every stack block from the given lanes, flushes so the cleared references are
     * written, then batch-deletes the lane BinGroups. The flush comes first so the database no
     * longer holds block references to the lanes when the batch delete runs.
     */
    @Override
    public void clearRefsAndDeleteRtgLanes(@NotNull Serializable[] inRtgLaneBinGroupGKeys) {
        Serializable[] stackBlockGkeys = StackBlock.findAllStackBlocksReferringToRtgLanes(inRtgLaneBinGroupGKeys);
        for (Serializable stackBlockGkey : stackBlockGkeys) {
            StackBlock stackBlock = (StackBlock)HibernateApi.getInstance().load(StackBlock.class, stackBlockGkey);
            // Setting the block's lane to null is what lets the lanes be deleted afterwards.
            stackBlock.updateStkblkRtgLane(null);
        }

        // Pushes the pending lane-reference updates out before the batch delete below.
        HibernateApi.getInstance().flush();

        // Deletes by gkey in one batch rather than loading each group.
        HibernateApi.getInstance().batchDelete(BinGroup.class.getName(), inRtgLaneBinGroupGKeys);
    }

    /**
     * Returns the query without running it; the caller supplies the fields. No filter on the kind
     * of group is added, so any BinGroup owned by the model matches.
     */
    @Override
    public DomainQuery getRtgLanesForYardBinModelDq(@NotNull Serializable inYardModelGkey, MetafieldIdList inFields) {
        return QueryUtils.createDomainQuery("BinGroup")
                         .addDqFields(inFields)
                         .addDqPredicate(PredicateFactory.eq(BinField.BGP_OWNING_BIN, inYardModelGkey));

    }

    /**
     * Clears the vertex from each YardBinPath linked to it, passing the same vertex gkey in both
     * vertex argument positions of YardUtils.clearYardBinPathVertices.
     */
    private void deleteYardBinPaths(Serializable inVertexGkey) {
        Serializable[] linkedYardBinPathGkeys = YardBinPath.getAllBinPathsLinkedToVertex(inVertexGkey);
        if (linkedYardBinPathGkeys.length > 0) {
            for (Serializable binPathGkey : linkedYardBinPathGkeys) {
                // The path records themselves are kept; only their vertex references are cleared.
                YardUtils.clearYardBinPathVertices(binPathGkey, inVertexGkey, inVertexGkey);
            }
        }
    }

    /**
     * inSplitPaths[0] runs from the original start to the splitting vertex and inSplitPaths[1]
     * from there to the original end; both new paths join the from vertex's graph. A half left
     * with fewer than two points one unit apart after filtering is not created, and the returned
     * gkeys are discarded here.
     */
    private void persistSplitPaths(GraphVertex inFromVtx, GraphVertex inIntersectingVtx,
                                   GraphVertex inToVtx, LineString[] inSplitPaths, Boolean inIsTwoWayPath) {
        Graph owningGraph = inFromVtx.getGrvOwningGraph();
        createGraphPath(owningGraph, inFromVtx, inIntersectingVtx, inSplitPaths[0], inIsTwoWayPath);
        createGraphPath(owningGraph, inIntersectingVtx, inToVtx, inSplitPaths[1], inIsTwoWayPath);
    }


    /**
     * True when the vertex point sits on the given path coordinate. In that case the split can
     * reuse the stored coordinate instead of adding a new point next to it.
     */
    private Boolean canSnapToPathVirtualVertex(Geometry inVtxPoint, Coordinate inPathVirtualVtx) {
        Geometry virtualVtx = new GeometryFactory().createPoint(inPathVirtualVtx);
        return (inVtxPoint.intersects(virtualVtx) || inVtxPoint.equalsExact(virtualVtx));
    }

    /**
     * Given a vertex and segment of path space, check if the vertex lies on the segment (less than 1 unit away)
     */
    private boolean isVertexOnPathSegment(Coordinate inSegmentCoord1, Coordinate inSegmentCoord2,
                                          Geometry inVtxPoint) {

        // Flooring the distance treats anything under 1 unit as on the segment: 0.8 floors to 0
        // and counts, 1.2 floors to 1 and does not.
        LineSegment segment = new LineSegment(inSegmentCoord1, inSegmentCoord2);
        return Precision.equals(Math.floor(segment.distance(inVtxPoint.getCoordinate())), 0.0, Precision.EPSILON);
    }


    /**
     * Slice path space polyline into 2 separate polylines at the vertex's point location
     */
    private LineString[] splitPathAtVertexPoint(Geometry inPathSpace, Geometry inVtxPoint) {
        GeometryFactory gf = new GeometryFactory();
        LineString[] splitPaths = new LineString[2];
        Coordinate[] segmentCoordArray = new Coordinate[0];
        List<Coordinate> firstSegmentCoords = new ArrayList<Coordinate>();
        List<Coordinate> secondSegmentCoords = new ArrayList<Coordinate>();

        Coordinate[] pathCoords = inPathSpace.getCoordinates();
        Boolean canSnapToVirtualVtx = false;

        // Example: path (0,0)-(100,0)-(200,0) with the vertex at (50,0) gives (0,0)-(50,0) and
        // (50,0)-(100,0)-(200,0). With the vertex at (100,0) it gives (0,0)-(100,0) and
        // (100,0)-(200,0), without a repeated point.
        for (int index = 0; index < pathCoords.length - 1; index++) {
            if (splitPaths[0] == null) {
                firstSegmentCoords.add(pathCoords[index]);

                // The first segment within one unit of the vertex closes the first piece; segments
                // further along are not tested again.
                if (isVertexOnPathSegment(pathCoords[index], pathCoords[index + 1], inVtxPoint)) {
                    //Close off the first segment
                    firstSegmentCoords.add(inVtxPoint.getCoordinate());
                    // Checks whether the vertex is on the segment's end coordinate. If it is, the
                    // stored coordinate replaces the vertex point, so both pieces share the exact
                    // path coordinate.
                    canSnapToVirtualVtx = canSnapToPathVirtualVertex(inVtxPoint, pathCoords[index + 1]);
                    segmentCoordArray = firstSegmentCoords.toArray(segmentCoordArray);
                    if (canSnapToVirtualVtx) {
                        // Replaces only the last element, the vertex point just added, leaving
                        // earlier coordinates alone.
                        segmentCoordArray[segmentCoordArray.length - 1] = pathCoords[index + 1];
                    }
                    splitPaths[0] = gf.createLineString(segmentCoordArray);
                    // The second piece always begins at the exact point where the first one ended,
                    // so the two halves join without a gap.
                    secondSegmentCoords.add(segmentCoordArray[segmentCoordArray.length - 1]);
                }
            }
            else{
                //Start with new segment's coords
                if (canSnapToVirtualVtx) {
                    // pathCoords[index] here is the coordinate the first piece ended on, already
                    // placed at the head of the second piece, so it is skipped this once.
                    canSnapToVirtualVtx = false;
                }
                else {
                    // Every later interior coordinate is copied; the final coordinate is added
                    // after the loop.
                    secondSegmentCoords.add(pathCoords[index]);
                }
            }
        }

        //Close off the second segment
        secondSegmentCoords.add(pathCoords[pathCoords.length - 1]);
        // Reset to an empty array so toArray allocates one of the right size for the second piece.
        segmentCoordArray = new Coordinate[]{};
        segmentCoordArray = secondSegmentCoords.toArray(segmentCoordArray);
        splitPaths[1] = gf.createLineString(segmentCoordArray);
        return splitPaths;
    }

    /**
     * Compares entities with equals against both ends; either match counts as the vertex's own
     * path.
     */
    private Boolean isOwnPath(GraphVertex inVertex, GraphPath inPath) {
        return (inPath.getGreFromVertex().equals(inVertex) || inPath.getGreToVertex().equals(inVertex));
    }

    /**
     * Chains the legs: the first leg starts at the origin, leg i ends at inIntersectedVtxGkeys[i],
     * the last leg ends at the destination, and each leg starts where the previous one ended.
     * Example: two sections and one intersected vertex V give origin→V then V→destination. An
     * empty section list creates nothing, and intersected gkeys beyond the section count minus one
     * are never used.
     */
    private List<Serializable> persistSectionsAsGraphPath(Graph inOwningYrdMdlGraph, GraphVertex inOriginVtx,
                                          GraphVertex inDestinationVtx, Serializable[] inIntersectedVtxGkeys,
                                          List<LineString> inPathSections, Boolean inIsTwoWayPath){
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        List<Serializable> pathGkeys = new ArrayList<Serializable>();

        GraphVertex fromVtx = inOriginVtx;
        GraphVertex toVtx;

        for (int index = 0; index < inPathSections.size(); index ++){
            LineString pathSpace = inPathSections.get(index);

            // The last section always ends at the destination, regardless of how many intersected
            // gkeys were passed.
            if (index == inPathSections.size() - 1){
                toVtx = inDestinationVtx;
            }
            else{
                // Intersected vertices are loaded by gkey in the order given, which must match the
                // order of the sections.
                toVtx = (GraphVertex)hibernateApi.load(GraphVertex.class, inIntersectedVtxGkeys[index]);
            }

            // A leg may add zero, one or two gkeys depending on filtering and the two-way flag.
            pathGkeys.addAll(createGraphPath(inOwningYrdMdlGraph, fromVtx, toVtx, pathSpace, inIsTwoWayPath));
            // The next leg starts where this one ended, so consecutive paths share vertices.
            fromVtx = toVtx;
        }

        return pathGkeys;
    }

    /**
     * Drops coordinates closer than one unit to the previous kept one, then creates a path whose
     * distance is the filtered length converted to metres. Returns an empty list when fewer than
     * two distinct coordinates remain, one gkey for a one-way path, and two when inIsTwoWayPath is
     * true; the second path runs backwards over the reversed geometry with the same distance.
     */
    private List<Serializable> createGraphPath(Graph inGraph, GraphVertex inFromVtx, GraphVertex inToVtx,
                                        Geometry inPathSpace, Boolean inIsTwoWayPath) {
        List<Serializable> pathGkeys = new ArrayList<Serializable>();

        // Filtering happens before the distance is measured, so removed near-duplicate points do
        // not change the stored length noticeably, and degenerate input creates no path at all.
        Geometry filteredPathSpace = filterOverlyingVertices(inPathSpace);
        if (filteredPathSpace != null) {
            Double pathDistance = calculatePathDistanceM(filteredPathSpace);
            GraphPath path = GraphPath.createGraphPath(inGraph, inFromVtx, inToVtx,
                                                       pathDistance, filteredPathSpace);
            pathGkeys.add(path.getGreGkey());
            // A null flag counts as one-way.
            if (inIsTwoWayPath != null && inIsTwoWayPath) {
                path = GraphPath.createGraphPath(inGraph, inToVtx, inFromVtx, pathDistance,
                                                 filteredPathSpace.reverse());
                pathGkeys.add(path.getGreGkey());
            }
        }

        return pathGkeys;
    }

    /**
     * Filter out a LineString Geometry's overlying vertices.
     * Returns null if fewer than 2 distinct vertices remain.
     */
    @Nullable
    private Geometry filterOverlyingVertices(Geometry inLineString) {
        // Starts with the first coordinate; the input must have at least one.
        LineString filteredLine = null;
        Coordinate[] coords = inLineString.getCoordinates();
        List<Coordinate> filteredCoords = new ArrayList<Coordinate>();
        // The first coordinate is always kept and is the reference for the next comparison.
        filteredCoords.add(coords[0]);

        for (int index = 1; index < coords.length; index ++) {
            // Distance is measured from the last kept coordinate, not the previous raw one, so a
            // run of tiny steps is dropped until the total gap reaches 1. Example: x = 0, 0.6, 1.3
            // keeps 0 and 1.3.
            double distance = filteredCoords.get(filteredCoords.size() - 1).distance(coords[index]);
            //Add all vertices that are >=1 cm away from their previous vertices
            if (Math.floor(distance) > 0.0) {
                filteredCoords.add(coords[index]);
            }
        }

        // A single surviving coordinate yields null, which createGraphPath treats as nothing to
        // create.
        if (filteredCoords.size() > 1) {  //Coordinate Set must contain atleast 2 distinct vertices
            coords = new Coordinate[]{};
            coords = filteredCoords.toArray(coords);

            filteredLine = new GeometryFactory().createLineString(coords);
        }

        return filteredLine;
    }

    /**
     * Path space is stored in centimetres; e.g. a length of 2500 gives 25.0 m.
     */
    private Double calculatePathDistanceM(Geometry inPathSpace) {
        return inPathSpace.getLength() * 0.01;  // Convert cm to m
    }

    /**
     * Treats the string as a gkey only when StringUtils.isNumeric accepts it. An id with a sign or
     * letters never matches here, and the caller then goes on to create a vertex. A null string,
     * or a numeric gkey that matches no vertex, gives null.
     */
    private GraphVertex getExistingVertex(String inVtxIdOrGkey) {
        GraphVertex vertex = null;
        // Signed or decimal strings fail this test and are never looked up as gkeys.
        if (StringUtils.isNumeric(inVtxIdOrGkey)) {
            Long vertexGkey = Long.valueOf(inVtxIdOrGkey);
            DomainQuery dq = QueryUtils.createDomainQuery("GraphVertex")
                    .addDqPredicate(PredicateFactory.eq(GraphField.GRV_GKEY, vertexGkey));
            // A query is used rather than load, so a missing gkey gives an empty list instead of
            // failing.
            List<GraphVertex> vertices = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (!vertices.isEmpty()) {
                vertex = vertices.get(0);
            }
        }
        return vertex;
    }

    /**
     * A null location does nothing. Otherwise the vertex is moved first, then the end coordinate
     * of each active linked path is dragged to the same point.
     */
    private void moveVertex(GraphVertex inVertex, Geometry inNewLocation) {
        if (inNewLocation == null) { return; }

        // The vertex is updated before its paths, so both reflect the same new coordinate.
        inVertex.updateLocation(inNewLocation);
        movePaths(inVertex, inNewLocation);
    }

    /**
     * For each active path touching the vertex, a copy of the path space gets its first coordinate
     * replaced when the vertex is the path's from end, and its last coordinate otherwise. Interior
     * bends stay where they are, and paths without a path space are left alone.
     */
    private void movePaths(GraphVertex inVertex, Geometry inNewLocation) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        Coordinate newCoord = inNewLocation.getCoordinate();
        // Only active paths are dragged; inactive ones keep their old end points.
        Serializable[] paths = GraphPath.getActivePathsLinkedToVertex(inVertex.getGrvGkey());
        for (Serializable pathGkey : paths) {
            GraphPath path = (GraphPath) hibernateApi.load(GraphPath.class, pathGkey);
            Geometry existingPathSpace = path.getGrePathSpace();
            if (existingPathSpace != null) {
                // Works on copies so the loaded path space is not changed in place before
                // updatePathSpace receives the new geometry.
                Coordinate[] movedPathCoords = copyCoordinates(existingPathSpace);
                // Equality with the from vertex decides the end; any other linked path is treated
                // as ending at this vertex.
                if (inVertex.equals(path.getGreFromVertex())) {
                    movedPathCoords[0] = newCoord;
                } else {
                    movedPathCoords[movedPathCoords.length - 1] = newCoord;
                }
                Geometry movedPathSpace = new GeometryFactory().createLineString(movedPathCoords);
                path.updatePathSpace(movedPathSpace);
                HibernateApi.getInstance().update(path);
            }
        }
    }

    /**
     * Copies each coordinate, because JTS getCoordinates may hand back the geometry's own
     * Coordinate objects, and writing into them would change the stored geometry.
     */
    private Coordinate[] copyCoordinates(Geometry inGeometry) {
        Coordinate[] coords = inGeometry.getCoordinates();
        Coordinate[] copyCoords  = new Coordinate[coords.length];
        for (int i = 0; i < coords.length; i++) {
            copyCoords[i] = new Coordinate(coords[i]);
        }
        return copyCoords;
    }

    /**
     * Puts the id into database form, then branches on the location. With no location the vertex
     * is only looked up in the graph and may come back null. With a location it is looked up by id
     * under the graph's owning bin rather than the graph itself, and is then moved, or created in
     * this graph if not found.
     */
    private GraphVertex processGraphVertex(String inVertexId, Graph inOwningGraph, Point inVertexLocation) {
        // The id is put into database form first, so both lookups and any creation use the same
        // form.
        String vtxIdInDbFormat = GraphVertexIdProcessor.formatAutoGenIdForDb(inVertexId);
        GraphVertex vertex;
        //blank inVertexLocation is a signal that the vertex should not be moved
        if (inVertexLocation == null) {
            // No location means no move and no create; a missing vertex stays null for the caller.
            vertex = GraphVertex.findGraphVertexFromGraphAndId(inOwningGraph, vtxIdInDbFormat);
        }
        else {
            // Keyed on the owning bin's gkey, so the match is not limited to this graph.
            vertex = GraphVertex.findVertexByIdAndOwningBin(vtxIdInDbFormat, inOwningGraph.getGrgOwningBin().getAbnGkey());
            if (vertex != null) {
                moveVertex(vertex, inVertexLocation);
            }
            else {
                vertex = GraphVertex.createGraphVertex(inOwningGraph, vtxIdInDbFormat, inVertexLocation);
            }
        }
        return vertex;
    }

    /**
     * Throws a wrapped BizViolation when any yard block of the model already has this name. It is
     * called only before a stack block is created.
     */
    private void checkDuplicateYardBlock(YardBinModel inYardModel, String inBinName) {
        AbstractYardBlock block = AbstractYardBlock.findAbstractYardBlock(inYardModel, inBinName);
        if(block != null) {
            BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_ABSTRACT_YARD_BLOCK_WITH_NAME, null, inBinName);
            throw BizFailure.wrap(bv);
        }
    }

    /**
     * Requires a name, rejects duplicates, creates the block and its ancestor rows, applies the
     * changes, fills any field still null from the block type's defaults, and finally gives the
     * block a 3048 by 3048 square polygon. The square's lower-left corner is at the anchor, and a
     * null anchor coordinate counts as 0. No sections or stacks are made here.
     */
    @Override
    public StackBlock createStackBlock(@NotNull YardBinModel inYardModel,
                                       @NotNull FieldChanges inFieldChanges,
                                       @Nullable Double inAnchorXcm,
                                       @Nullable Double inAnchorYcm) {
        // Read before the changes are applied, so the duplicate check sees the requested name.
        String binName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);
        Preconditions.checkNotNull(binName, "bin name is required");
        // Runs before anything is created, so a duplicate name leaves nothing behind.
        checkDuplicateYardBlock(inYardModel, binName);

        StackBlock stackBlock = StackBlock.createStackBlock(inYardModel, binName);
        // Ancestor rows are created right after the block, before any field change is applied.
        stackBlock.createBinAncestors();
        stackBlock.applyFieldChanges(inFieldChanges);

        // Defaults never overwrite a value the changes supplied; only fields that are still null
        // are filled.
        ValueHolder defaultValues = StackBlock.getDefaultValuesForBlockType(stackBlock.getAyblkBlockType());
        for (MetafieldId field : defaultValues.getFields()) {
            if (stackBlock.getFieldValue(field) == null) {
                stackBlock.setFieldValue(field, defaultValues.getFieldValue(field));
            }
        }

        // Each anchor coordinate is defaulted on its own, so a given x with a null y gives (x, 0).
        Geometry binPolygon = createStackBlockPolygon(inAnchorXcm != null ? inAnchorXcm.doubleValue() : 0.0,
                inAnchorYcm != null ? inAnchorYcm.doubleValue() : 0.0);
        stackBlock.updateBinPolygon(binPolygon);

        return stackBlock;
    }

    /**
     * Defaults to an empty list for each thread; it holds a stack block update's reefer values until that update is done.
     */
    private final ThreadLocal<List<Double>> _reefSpaceTempConfig = ThreadLocal.withInitial(() -> new ArrayList<Double>(2));

    /**
     * @param inXCoord X coordinate of the stack block.
     * @param inYCoord Y coordinate of the stack block.
     * @return Geometry representing the polygon of the stack block.
     */
    protected Geometry createStackBlockPolygon(double inXCoord, double inYCoord) {
        // The ring runs lower-left, upper-left, upper-right, lower-right and back to the start,
        // forming a square of side 3048 (HUNDRED_FT_IN_CM). updateStackBlock builds the same
        // square inline.
        GeometryFactory gf = new GeometryFactory();

        Coordinate stackLeftBottom = new Coordinate(inXCoord, inYCoord);
        Coordinate stackLeftTop = new Coordinate(inXCoord, inYCoord + 3048.0);
        Coordinate stackRightTop = new Coordinate(inXCoord + 3048.0, inYCoord + 3048.0);
        Coordinate stackRightBottom = new Coordinate(inXCoord + 3048.0, inYCoord);

        return gf.createPolygon(gf.createLinearRing(new Coordinate[]{stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom}), null);
    }

    /**
     * Order matters here. A moved anchor clears the polygon so it is rebuilt as the default
     * square. Reefer column changes are moved into the thread-local list and removed, so
     * applyFieldChanges never sees them. Defaults fill null fields. Label-scheme changes refresh
     * cached descendant names. Spacing, width or reefer changes rebuild all section and stack
     * geometry, which reads the reefer list; the list is then cleared. A change to the 40s
     * extension direction re-pairs section rows. The block is saved last.
     */
    @Override
    public StackBlock updateStackBlock(StackBlock inStackBlock, FieldChanges inFieldChanges, Double inAnchorXcm, Double inAnchorYcm) {
        HibernateApi hibernateApi = HibernateApi.getInstance();
        boolean isReeferSpaceConfigSet = false;
        Geometry polygon = inStackBlock.getAbnPolygon();
        // Acts only when a polygon exists and both anchor values are given: an anchor equal to the
        // envelope's lower-left corner keeps the polygon, and any other anchor drops it.
        if (polygon != null && inAnchorXcm != null && inAnchorYcm != null) {
            final Envelope blockEnvelope = (polygon).getEnvelopeInternal();
            // Example: envelope minimum (100, 200) with anchor (100, 200) keeps the polygon;
            // anchor (100, 250) sets it to null, so the default square is rebuilt at (100, 250).
            if (!(Precision.equals(blockEnvelope.getMinX(), inAnchorXcm, Precision.EPSILON)
                    && Precision.equals(blockEnvelope.getMinY(), inAnchorYcm, Precision.EPSILON))) {
                //Dont change the geometry if the minx and miny are same. 
                inStackBlock.updateBinPolygon(null);
            }
        }
        // Either change alone triggers this block, but setReeferSpaceConfig records values only
        // when both are present. With just one, both changes are still removed and the rebuild
        // runs with no reefer spacing.
        if (inFieldChanges.hasFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM) ||
                inFieldChanges.hasFieldChange(YardBizMetafield.STKBLK_REEFER_COL)) {
            //create a reeferSpaceConfig temp variable
            setReeferSpaceConfig(inFieldChanges);
            //delete these field changes
            inFieldChanges.removeFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM);
            inFieldChanges.removeFieldChange(YardBizMetafield.STKBLK_REEFER_COL);
            isReeferSpaceConfigSet = true;
        }
        // By now the reefer fields are gone, so only real block fields are applied.
        inStackBlock.applyFieldChanges(inFieldChanges);

        // Same default filling as createStackBlock, after the changes, so a field the changes
        // cleared gets its default back.
        ValueHolder defaultValues = StackBlock.getDefaultValuesForBlockType(inStackBlock.getAyblkBlockType());
        for (MetafieldId field : defaultValues.getFields()) {
            if (inStackBlock.getFieldValue(field) == null)
                inStackBlock.setFieldValue(field, defaultValues.getFieldValue(field));
        }


        // Reached when the anchor moved or the block never had a polygon. Both anchors are unboxed
        // below, so they must be non-null on this path.
        if (inStackBlock.getAbnPolygon() == null) {
            //Build a default polygon from the anchor X,Y values.


            double currentX = (inAnchorXcm);
            // The anchor is taken as the new lower-left corner, unrotated; any stored rotation is
            // not applied to this square.
            double currentY = (inAnchorYcm);


            GeometryFactory gf = new GeometryFactory();

            Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
            Coordinate stackLeftTop = new Coordinate(currentX, currentY + 3048.0);
            Coordinate stackRightTop = new Coordinate(currentX + 3048.0, currentY + 3048.0);
            Coordinate stackRightBottom = new Coordinate(currentX + 3048.0, currentY);

            Geometry stackPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[]{stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom}), null);
            // Only the block's outline changes here; its sections and stacks keep their geometry
            // unless the rebuild below runs.
            inStackBlock.updateBinPolygon(stackPolygon);
        }

        // Changes to the standard or alternate row naming, or to the host label scheme, rename
        // descendants, so their cached names are refreshed for the whole block.
        if (inFieldChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_STD)
                || inFieldChanges.hasFieldChange(BlockField.ABL_CONV_ID_ROW_ALT)
                || inFieldChanges.hasFieldChange(YardField.AYBLK_LABEL_SCHEME_HOST)) {
            AbstractBin.updateCachedBinNamesForDescendants(ContextHelper.getThreadUserContext(), inStackBlock.getAbnGkey(), ContextHelper.getThreadMessageCollector());
        }

        // Geometry is rebuilt only for these width and spacing fields or for extracted reefer
        // values; other changes leave sections and stacks where they are.
        if (inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_COL_SPACING_CM) ||
                inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_COL_WIDTH_CM) ||
                inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_ROW_SPACING_CM) ||
                inFieldChanges.hasFieldChange(YardField.STKBLK_DEFAULT_ROW_WIDTH_CM) ||
                isReeferSpaceConfigSet
                ) {
            // Reads the thread-local reefer list while it still holds this update's values.
            setDefaultGeometriesForStackBlock(inStackBlock);
        }
        // Cleared right after the rebuild, so the values cannot reach a later call on the same
        // thread; a rebuild started from anywhere else then sees an empty list.
        _reefSpaceTempConfig.remove();
        // Only a Boolean new value re-pairs rows. All sections of the block are collected first so
        // each paired index can be checked against rows that exist.
        if (inFieldChanges.hasFieldChange(YardField.STKBLK40S_EXTEND_ASCENDING)) {
            FieldChange fieldChange = inFieldChanges.getFieldChange(YardField.STKBLK40S_EXTEND_ASCENDING);
            Object newValObj = fieldChange.getNewValue();
            // A null or non-Boolean value leaves every section's pairing untouched.
            if (newValObj != null && newValObj instanceof Boolean) {
                Boolean stackBlock40sExtendAscending = (Boolean) newValObj;
                List<YardSection> yardSectionList = YardSection.findAllYardSectionsFromBlockGkey(inStackBlock.getAbnGkey());
                if (!yardSectionList.isEmpty()) {
                    // The block's row indexes let the helpers reset a pairing to 0 when the
                    // neighbouring row does not exist.
                    Set<Long> rowIndexSet = new HashSet<>();
                    for (YardSection yardSection : yardSectionList) {
                        rowIndexSet.add(yardSection.getAsnRowIndex());
                    }
                    // Both helpers run for every section, one for each direction of the pairing.
                    for (YardSection yardSection : yardSectionList) {
                        Long rowIndex = yardSection.getAsnRowIndex();
                        Long pairedInto = yardSection.getAsnRowPairedInto();
                        Long pairedFrom = yardSection.getAsnRowPairedFrom();
                        // Each helper reports whether it changed the section, so unchanged
                        // sections are not saved.
                        boolean sectionPairedIntoUpdated = updateSectionPairedInto(yardSection, pairedInto, rowIndex, rowIndexSet, stackBlock40sExtendAscending);
                        boolean sectionPairedFromUpdated = updateSectionPairedFrom(yardSection, pairedFrom, rowIndex, rowIndexSet, stackBlock40sExtendAscending);
                        // A section is saved if either of its pairings changed.
                        if (sectionPairedIntoUpdated || sectionPairedFromUpdated) {
                            hibernateApi.update(yardSection);
                        }

                    }
                }
            }
        }
        // Saved after every step above, so the block is stored with its final polygon and fields.
        hibernateApi.saveOrUpdate(inStackBlock);
        return inStackBlock;
    }

    /**
     * Returns this thread's list, created empty on first use and again after each remove().
     */
    private List<Double> getReeferSpaceConfig(){
        return _reefSpaceTempConfig.get();
    }

    /**
     * Stores the reefer column value at index 0 and the spacing at index 1, and only when both
     * changes are present. setDefaultGeometriesForStackBlock uses index 0 as the number of stacks
     * that share one extra gap and index 1 as the gap size.
     */
    private void setReeferSpaceConfig(FieldChanges inFieldChanges){
        FieldChange reefColFieldChange = inFieldChanges.getFieldChange(YardBizMetafield.STKBLK_REEFER_COL);
        FieldChange reefColSpaceCmFieldChange = inFieldChanges.getFieldChange(YardBizMetafield.STKBLK_REEFER_COL_SPACING_CM);
        // With either change missing nothing is stored, and the rebuild uses plain column spacing.
        if(reefColFieldChange != null && reefColSpaceCmFieldChange != null){
            Double reefCol = (Double) reefColFieldChange.getNewValue();
            Double reefColSpaceCm = (Double) reefColSpaceCmFieldChange.getNewValue();
            // Inserted by position, so index 0 and index 1 are the only slots the rebuild reads.
            getReeferSpaceConfig().add(0, reefCol);
            getReeferSpaceConfig().add(1, reefColSpaceCm);
        }
    }

    /**
     * The target is the next row up when 40s extend ascending, and the next row down otherwise. A
     * null pairing is set to the target if that row exists, else 0, and always counts as a change.
     * A zero pairing is set to the target only if that row exists. A non-zero pairing on the wrong
     * side is reset to the target or 0. A non-zero pairing already on the correct side is left
     * alone, even if it is two rows away.
     */
    private boolean updateSectionPairedInto(@NotNull YardSection inYardSection, @Nullable Long inPairedInto, @NotNull Long inRowIndex, @NotNull Set inRowIndexSet, boolean inStackBlock40sExtendAscending) {
        boolean sectionUpdated = false;
        long pairedInto = 0;
        // Example, ascending, row 5, rows {4,5,6}: pairedInto 4 becomes 6, pairedInto 0 becomes 6,
        // and pairedInto 7 stays 7.
        if (inStackBlock40sExtendAscending) {
            pairedInto = inRowIndex + 1;
        } else {
            pairedInto = inRowIndex - 1;
        }
        // A null value is always rewritten, so sections never keep a null pairing after a
        // direction change.
        if (inPairedInto != null) {
            // The order test uses the new direction: ascending needs the paired row above this
            // one, descending needs it below.
            boolean correctOrder = inStackBlock40sExtendAscending ? (inRowIndex < inPairedInto) : (inRowIndex > inPairedInto);
            // 0 marks an unpaired section, so it is handled apart from the order test.
            if (inPairedInto != 0) {
                if (!correctOrder) {
                    if (inRowIndexSet.contains(pairedInto)) {
                        inYardSection.updateRowPairedInto(pairedInto);
                    } else {
                        inYardSection.updateRowPairedInto(0L);
                    }
                    sectionUpdated = true;
                }
            } else {
                // An unpaired section is linked only when its neighbour exists; otherwise it stays
                // 0 and is not reported as changed.
                if (inRowIndexSet.contains(pairedInto)) {
                    inYardSection.updateRowPairedInto(pairedInto);
                    sectionUpdated = true;
                }
            }
        } else {
            // The row set holds only this block's section rows, so pairing never crosses into
            // another block.
            if (inRowIndexSet.contains(pairedInto)) {
                inYardSection.updateRowPairedInto(pairedInto);
            } else {
                inYardSection.updateRowPairedInto(0L);
            }
            sectionUpdated = true;
        }
        return sectionUpdated;
    }

    /**
     * Mirror of updateSectionPairedInto: the target is the row below when ascending and the row
     * above otherwise, and a correct pairing lies on that side. The same null, zero and wrong-side
     * rules apply.
     */
    private boolean updateSectionPairedFrom(@NotNull YardSection inYardSection, @Nullable Long inPairedFrom, @NotNull Long inRowIndex, @NotNull Set inRowIndexSet, boolean inStackBlock40sExtendAscending) {
        boolean sectionUpdated = false;
        long pairedFrom = 0;
        // Example, descending, row 5, rows {5,6}: pairedFrom 4 becomes 6, and a null pairedFrom
        // becomes 6; with rows {5} only, both become 0.
        if (inStackBlock40sExtendAscending) {
            pairedFrom = inRowIndex - 1;
        } else {
            pairedFrom = inRowIndex + 1;
        }
        if (inPairedFrom != null) {
            // Ascending needs the row this one is paired from to be below it; descending needs it
            // above.
            boolean correctOrder = inStackBlock40sExtendAscending ? (inRowIndex > inPairedFrom) : (inRowIndex < inPairedFrom);
            if (inPairedFrom != 0) {
                if (!correctOrder) {
                    if (inRowIndexSet.contains(pairedFrom)) {
                        inYardSection.updateRowPairedFrom(pairedFrom);
                    } else {
                        inYardSection.updateRowPairedFrom(0L);
                    }
                    sectionUpdated = true;
                }
            } else {
                if (inRowIndexSet.contains(pairedFrom)) {
                    inYardSection.updateRowPairedFrom(pairedFrom);
                    sectionUpdated = true;
                }
            }
        } else {
            if (inRowIndexSet.contains(pairedFrom)) {
                inYardSection.updateRowPairedFrom(pairedFrom);
            } else {
                inYardSection.updateRowPairedFrom(0L);
            }
            sectionUpdated = true;
        }
        return sectionUpdated;
    }

	/**
	 * Sets the default geometries for the given stack block based on the block's default widths and spacings.
	 * These geometries are updated for the block and all its sections and stacks.
	 */
	@Override
	public void setDefaultGeometriesForStackBlock(StackBlock inStackBlock){

		// Any missing width or spacing, or a missing block polygon, posts a SEVERE invalid-field
		// message to the thread's collector and returns without changing anything.
		HibernateApi hibernateApi = HibernateApi.getInstance();

		//Get and validate attributes like slot('col') width, row width, row spacing and column spacing
		Double rowWidthCm = inStackBlock.getStkblkDefaultRowWidthCm();
		Double colWidthCm = inStackBlock.getStkblkDefaultColWidthCm();
		Double rowSpacingCm = inStackBlock.getStkblkDefaultRowSpacingCm();
		Double colSpacingCm = inStackBlock.getStkblkDefaultColSpacingCm();
		// The four checks stop at the first missing value, so only one message is posted even when
		// several are missing.
		if (rowWidthCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_ROW_WIDTH_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}
		if (colWidthCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_COL_WIDTH_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}
		if (rowSpacingCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_ROW_SPACING_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}
		if (colSpacingCm == null) {
			Object[] parms = { YardField.STKBLK_DEFAULT_COL_SPACING_CM.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}

		//Validate the block polygon
		Geometry polygon = inStackBlock.getAbnPolygon();
		// Without a polygon there is no grid origin, so nothing can be laid out.
		if (polygon == null) {
			Object[] parms = { BinField.ABN_POLYGON.getFieldId(), null };
			ContextHelper.getThreadMessageCollector().appendMessage(MessageLevel.SEVERE, FrameworkPropertyKeys.CRUD__INVALID_FIELD_VALUE, null, parms);
			return;
		}

		// So we start w/ a rectangle/polygon encompassing the block in a normalized grid,
		// and compute the geometries of all of its children in that same grid coord system.
		// Then we add the rotation to all of the children, after this.
		GeometryFactory gf = new GeometryFactory();
		// The stored angle is in radians, the same unit rotateBinAndDescendants adds to it.
		Double gridAngle = inStackBlock.getStkblkGeometryRotation();
		Point rotationPoint = (Point) inStackBlock.getStkblkGeometryRotationPoint(); // could be null if no rotation

		AffineTransformation rotation = null; // default to none
		AffineTransformation inverseRotation = null;
		// Rotation needs both an angle and a point. If either is missing, both transforms stay
		// null, transformGeometry leaves shapes untouched, and the block is laid out axis-aligned.
		if (gridAngle != null && rotationPoint != null) {
			rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
			inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
		}

		// un-rotate the polygon, and get other objects we need for un-rotating
		Geometry blockGeometry = createClone(polygon);
		// The clone is unrotated, so the block's stored polygon is not changed by this step.
		transformGeometry(blockGeometry, inverseRotation);
		Envelope blockEnvelope = blockGeometry.getEnvelopeInternal();
		// The unrotated envelope's lower-left corner is the origin that every row and column
		// offset below is added to.
		Coordinate blockLeftBottom = new Coordinate(blockEnvelope.getMinX(), blockEnvelope.getMinY());

		//Get the sections owned by the block in the STOWAGE_CONTAINERS bin context
		List<AbstractBin> sectionAbns = inStackBlock.findOwnedBins(BinContext.findBinContext("STOWAGE_CONTAINERS"));
		// A block with no sections in the STOWAGE_CONTAINERS context keeps all its polygons,
		// including its own.
		if(sectionAbns.isEmpty()) {
			return;
		}
		//Sort the sections based on RowIndex in ascending order
		sectionAbns.sort(new AbstractSection.RowIndexComparator());
		// Bounds are queried again from active sections and stacks instead of being taken from the
		// sorted lists; missing values default to 0.
		DomainQuery dq = getStackBlockLastRowDq(inStackBlock.getAbnGkey());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		// Each bound is read the same way: a row must exist and its aggregate must be non-null,
		// otherwise 0.
		long maxRowIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.ASN_ROW_INDEX) != null ? (Long) qr.getValue(0, BlockField.ASN_ROW_INDEX) : 0L;

		dq = getStackBlockLastColumnDq(inStackBlock.getAbnGkey());
		qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		long maxColumnIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.AST_COL_INDEX) != null ? (Long) qr.getValue(0, BlockField.AST_COL_INDEX) : 0L;

		dq = getStackBlockFirstRowDq(inStackBlock.getAbnGkey());
		qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		long minRowIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.ASN_ROW_INDEX) != null ? (Long) qr.getValue(0, BlockField.ASN_ROW_INDEX) : 0L;

		dq = getStackBlockFirstColumnDq(inStackBlock.getAbnGkey());
		qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		long minColumnIdx = qr.getTotalResultCount() > 0 && qr.getValue(0, BlockField.AST_COL_INDEX) != null ? (Long) qr.getValue(0, BlockField.AST_COL_INDEX) : 0L;

		double currentX = 0d;
		double currentY = 0d;
		double previousX = 0d;
		double previousY = 0d;
		// The MATCH_YE_IMAGE_TO_PREVIEW setting swaps the axes. When on, rows run along y counted
		// down from the highest row index, and columns run along x. When off, rows run along x
		// from the lowest row index, and columns run along y.
		boolean syncYardOrientation = YardConfig.MATCH_YE_IMAGE_TO_PREVIEW.isOn(ContextHelper.getThreadUserContext());

		// For calculating spacing for stack
		long previousColumnIndex = 0L;
		// Row-gap rectangles are built while one section is laid out and are added to the block
		// polygon while the next section is laid out, keyed by column index. The two maps are
		// swapped at the end of each section.
		Map<Long, Geometry> currentSectionRowSpacePolygons = new HashMap<>();
		Map<Long, Geometry> nextSectionRowSpacePolygons = new HashMap<>();

		// A capacity hint of one entry per possible row and column cell plus the block; e.g. rows
		// 1..3 and columns 1..4 give 13.
		int capacity = Long.valueOf(1L + ((maxRowIdx - minRowIdx + 1L) * (maxColumnIdx - minColumnIdx + 1L))).intValue();

		Map<Serializable, Geometry> binGeometries = new HashMap<>(capacity);
		// Without reefer values every stack gets the normal column spacing and no extra reefer
		// gap.
		Double reefColSpace = colSpacingCm;
		Double noOfSlotsToSpace = 1.0;

		// The list is whatever updateStackBlock stored for this thread; when called from elsewhere
		// it is usually empty.
		List<Double> reefSpaceConfig = getReeferSpaceConfig();
		if (!reefSpaceConfig.isEmpty()) {
			noOfSlotsToSpace = reefSpaceConfig.get(0);
			reefColSpace = reefSpaceConfig.get(1);
		}

		// Starts as an empty polygon, so the first union yields just the first section.
		Geometry blockPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[0]), null);
		for (AbstractBin sectionAbn : sectionAbns) {
			// Reset for each section. In the layout with the setting off, it suppresses the
			// row-gap and column-gap pieces for the first stack, which has no earlier stack to
			// join.
			boolean isNewRow = true;

			// Sections are processed in ascending row order, which the gap maps depend on.
			AbstractSection section = (AbstractSection)HibernateApi.getInstance().downcast(sectionAbn, AbstractSection.class);

			// previousX or previousY starts each section at the row's own coordinate, so the first
			// stack measures from this row and not the last one.
			if (syncYardOrientation) {
				// Example: row width 1220, row spacing 30, maxRow 3, origin y 0: row 3 starts at y
				// 0, row 2 at 1250, row 1 at 2500.
				currentY = blockLeftBottom.y + (maxRowIdx - section.getAsnRowIndex()) * rowWidthCm + (maxRowIdx - section.getAsnRowIndex()) * rowSpacingCm;
				previousY = currentY;
			} else {

				// Example: minRow 1, row width 1220, row spacing 30, origin x 500: row 1 starts at
				// x 500, row 2 at 1750.
				currentX = blockLeftBottom.x + (section.getAsnRowIndex() - minRowIdx) * rowWidthCm + (section.getAsnRowIndex() - minRowIdx) * rowSpacingCm;
				previousX = currentX;
			}

			// Each section starts with an empty polygon built from its own stacks and gaps.
			Geometry sectionPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[0]), null);
			//Filter out the stacks based on stack's BinContext
			List<AbstractBin> stackAbns = section.findOwnedBins(BinContext.findBinContext("STOWAGE_CONTAINERS"));
			//Sort the stacks based on colIndex in ascending order
			stackAbns.sort(new AbstractStack.ColIndexComparator());

			// Stacks are taken in ascending column order; loopIndex is also the position used for
			// reefer grouping.
			for (int loopIndex = 0; loopIndex < stackAbns.size(); loopIndex++) {
				AbstractStack stack = (AbstractStack)HibernateApi.getInstance().downcast(stackAbns.get(loopIndex), AbstractStack.class);

				// Extra offset for stacks in later reefer groups, counted by position in the
				// sorted list, not by column index. Example: 2 stacks per group and a gap of 60:
				// positions 0 and 1 get 0, 2 and 3 get 60, and 4 gets 120.
				double reefSpaceCoord = 0;
				if (!reefSpaceConfig.isEmpty() && noOfSlotsToSpace > 0) {
					reefSpaceCoord = Math.floor(loopIndex / noOfSlotsToSpace) * reefColSpace;
				}

				// The same stack offsets feed either x or y depending on the axis setting.
				if (syncYardOrientation) {
					// Column offsets add the normal spacing for every skipped index, so a missing
					// column leaves its slot empty rather than closing up.
					currentX = blockLeftBottom.x + (stack.getAstColIndex() - minColumnIdx) * colWidthCm + (stack.getAstColIndex() - minColumnIdx) * colSpacingCm;
					currentX += reefSpaceCoord;
				} else {
					currentY = blockLeftBottom.y + (stack.getAstColIndex() - minColumnIdx) * colWidthCm + (stack.getAstColIndex() - minColumnIdx) * colSpacingCm;
					currentY += reefSpaceCoord;
				}

				// logic for row spacing
				if (syncYardOrientation) {

					// Records, for the next section, a gap rectangle just below this stack, with
					// row spacing and column width as its sides; in this layout the next section
					// lies at lower y.
					if (rowSpacingCm > 0) {
						double rowSpacePolygonBottomX = currentX;
						double rowSpacePolygonBottomY = currentY - rowSpacingCm;
						double rowSpacePolygonHeight = rowSpacingCm;
						double rowSpacePolygonWidth = (loopIndex == 0 || loopIndex == stackAbns.size()-1) ? colWidthCm : colWidthCm;
						// Keyed by column, so the next section picks it up only for the same
						// column index.
						Geometry rowSpacePolygon = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacePolygonWidth);
						nextSectionRowSpacePolygons.put(stack.getAstColIndex(), rowSpacePolygon);

					}


					//For calculating column spacing
					if (colSpacingCm > 0d) {
						// Starts as an empty placeholder that is replaced only when a neighbouring
						// stack exists.
						Geometry colSpacePolygon = JTSUtils.createRectangle(new Coordinate(0, 0), 0, 0);
						Coordinate colSpacePolygonBottomLeft = new Coordinate(0, 0);
						double colSpacePolygonBottomY = 0;
						// The last stack in the row has no right-hand neighbour, so it gets no
						// column gap.
						if (loopIndex != stackAbns.size()-1) {
							AbstractStack nextStack = (AbstractStack)HibernateApi.getInstance().downcast(stackAbns.get(loopIndex + 1), AbstractStack.class);
							long nextstackColumnIndex = nextStack.getAstColIndex();
							// The gap is filled only when the next stack in sorted order is the
							// direct column neighbour, so a missing column keeps its hole.
							if (isAdjacentStack(stack, nextstackColumnIndex)) {
								colSpacePolygonBottomY = currentY;
								// The gap starts at this stack's right edge and spans the column
								// spacing across the row width.
								colSpacePolygonBottomLeft = new Coordinate(currentX + colWidthCm, colSpacePolygonBottomY);
								colSpacePolygon = JTSUtils.createRectangle(colSpacePolygonBottomLeft, rowWidthCm, colSpacingCm);

								// Column gaps become part of the section, so the section's
								// envelope covers them.
								sectionPolygon = sectionPolygon.union(colSpacePolygon);
							}
						}
					}
				} else {
					// In this layout, gap rectangles lie to the right of a stack, between this row
					// and the next along x.
					if (rowSpacingCm > 0) {
						// The left edge of the gap is this row's right edge, currentX plus the row
						// width.
						double rowSpacePolygonBottomX = currentX + rowWidthCm;
						double rowSpacePolygonBottomY = previousY;
						double rowSpacePolygonHeight = colWidthCm;
						// The first stack of a section records nothing here; its rectangle is
						// written when the next stack is handled or, if it is last, below.
						if (!isNewRow) {
							// When this stack is the previous one's neighbour, the previous
							// stack's rectangle is stretched by the column spacing so the gap
							// strip runs without a break.
							if (isAdjacentStack(stack, previousColumnIndex)) {
								rowSpacePolygonHeight = colWidthCm + colSpacingCm;
							}
							// Keyed under the previous stack's column, covering the gap next to
							// the previous stack.
							Geometry rowSpacePolygon = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacingCm);
							nextSectionRowSpacePolygons.put(previousColumnIndex, rowSpacePolygon);

							// The last stack records its own rectangle, because no later stack
							// will do it.
							if (loopIndex == stackAbns.size() - 1) {
								// Right side row spacing for the last stack in the current section
								rowSpacePolygonHeight = colWidthCm;
								rowSpacePolygonBottomY = currentY;

								Geometry lastStackRowSpacePolygonRight = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacingCm);
								nextSectionRowSpacePolygons.put(stack.getAstColIndex(), lastStackRowSpacePolygonRight);
							}
						}

						// Applies when the previous section left a gap rectangle for this column.
						if (currentSectionRowSpacePolygons.get(stack.getAstColIndex()) != null) {
								// When this stack ends a run of neighbouring columns, the
								// inherited rectangle is replaced by one of plain column width on
								// this stack's left side, so no gap strip runs past the end of the
								// run.
								if (loopIndex == stackAbns.size() - 1 || !isAdjacentStack(stackAbns.get(loopIndex + 1), stack.getAstColIndex())) {
									rowSpacePolygonHeight = colWidthCm;
									rowSpacePolygonBottomY = currentY;

									// Sits to the left of this row, in the gap shared with the
									// previous row.
									rowSpacePolygonBottomX = currentX - rowSpacingCm;
									rowSpacePolygonBottomY = currentY;
									Geometry lastStackRowSpacePolygonLeft = JTSUtils.createRectangle(new Coordinate(rowSpacePolygonBottomX, rowSpacePolygonBottomY), rowSpacePolygonHeight, rowSpacingCm);
									currentSectionRowSpacePolygons.put(stack.getAstColIndex(), lastStackRowSpacePolygonLeft);
								}
						}

					}

					// add the column spacing between this stack and the previous adjacent stack
					if (isNewRow) {
						// The first stack has no previous stack to join, so only the flag is
						// cleared.
						isNewRow = false;
					} else {
						// Only a direct column neighbour is joined; a skipped column keeps its
						// hole.
						if (colSpacingCm > 0d && isAdjacentStack(stack, previousColumnIndex)) {
							// The strip starts at the previous stack's top edge and spans the
							// column spacing across the row width.
							double colSpacePolygonBottomY = previousY + colWidthCm;
							Coordinate colSpacePolygonBottomLeft = new Coordinate(currentX, colSpacePolygonBottomY);
							Geometry colSpacePolygon = JTSUtils.createRectangle(colSpacePolygonBottomLeft, colSpacingCm, rowWidthCm);

							sectionPolygon = sectionPolygon.union(colSpacePolygon);
						}
					}
				}

				// Recorded after the gap logic, which needs the previous stack's column, and
				// before the next stack reads it.
				previousColumnIndex = stack.getAstColIndex();

				// build the stack polygon and add it to its section and the block
				if (syncYardOrientation) {

					// previousX keeps the last stack's coordinate for this layout, mirroring
					// previousY in the other branch.
					previousX = currentX;
					Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
					Coordinate stackLeftTop = new Coordinate(currentX, currentY + rowWidthCm);
					Coordinate stackRightTop = new Coordinate(currentX + colWidthCm, currentY + rowWidthCm);
					Coordinate stackRightBottom = new Coordinate(currentX + colWidthCm, currentY);

					Geometry stackPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[] { stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom }), null);
					// Stored as its envelope; the rectangle is axis-aligned, so nothing is lost,
					// and rotation is applied to the stored geometry later.
					binGeometries.put(stack.getPrimaryKey(), stackPolygon.getEnvelope());

					sectionPolygon = sectionPolygon.union(stackPolygon);
					// The row-gap rectangle inherited for this column joins the block polygon
					// only, not the section.
					blockPolygon = addRowSpaceToBlockPolygon(blockPolygon, currentSectionRowSpacePolygons.get(stack.getAstColIndex()));

				} else {

					// The next stack's gap pieces are measured from this stack's y.
					previousY = currentY;
					Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
					Coordinate stackLeftTop = new Coordinate(currentX, currentY + colWidthCm);
					Coordinate stackRightTop = new Coordinate(currentX + rowWidthCm, currentY + colWidthCm);
					Coordinate stackRightBottom = new Coordinate(currentX + rowWidthCm, currentY);
					Geometry stackPolygon = gf.createPolygon(gf.createLinearRing(new Coordinate[] { stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom }), null);
					binGeometries.put(stack.getPrimaryKey(), stackPolygon.getEnvelope());
					sectionPolygon = sectionPolygon.union(stackPolygon);
					// Same block-only treatment of the inherited row gap as in the other layout.
					blockPolygon = addRowSpaceToBlockPolygon(blockPolygon, currentSectionRowSpacePolygons.get(stack.getAstColIndex()));
				}

			}

			// The next section's gaps become current, and the next-section map is emptied for
			// reuse.
			currentSectionRowSpacePolygons.clear();
			currentSectionRowSpacePolygons.putAll(nextSectionRowSpacePolygons);
			nextSectionRowSpacePolygons.clear();
			// The section keeps only its bounding envelope, so holes left by missing columns are
			// covered over.
			binGeometries.put(section.getPrimaryKey(), sectionPolygon.getEnvelope());

			// The block polygon takes the full section shape rather than the envelope, so
			// computeBlockPolygon can follow the real outline.
			blockPolygon = blockPolygon.union(sectionPolygon);
		}

		// see if polygon/rectangle for whole block needed to be expanded, and update it if so
		if (!blockPolygon.isEmpty()) {
			// Holes are removed or the shape is replaced by its envelope before the block takes
			// it.
			binGeometries.put(inStackBlock.getPrimaryKey(), computeBlockPolygon(blockPolygon));
		}
		else {
			// An empty union, such as sections without stacks, keeps the unrotated original block
			// polygon, which is rotated back below.
			binGeometries.put(inStackBlock.getPrimaryKey(), blockGeometry);
			LOGGER.debug("blockPolygon is null/empty for StackBlock " + inStackBlock.getAbnName());
		}


		// Every stored geometry is still in the unrotated grid; rotating it here puts it back in
		// yard orientation before saving.
		for (Map.Entry<Serializable, Geometry> entry : binGeometries.entrySet()) {
			Serializable binGkey = entry.getKey();
			Geometry binGeometry = entry.getValue();
			// Rotated in place, on geometries built in this method, so no stored polygon is
			// modified twice.
			transformGeometry(binGeometry, rotation);
			AbstractBin bin = (AbstractBin) hibernateApi.load(AbstractBin.class, binGkey);
			// Yard blocks always take their geometry; other bins with an empty one get null
			// instead.
			if (AbstractBin.isBinInstanceOf(bin, AbstractYardBlock.class) || (binGeometry != null && !binGeometry.isEmpty())) {
				bin.updateBinPolygon(binGeometry);
			} else {
				bin.updateBinPolygon(null);
			}
			hibernateApi.update(bin);
		}
	}

	/**
	 * Returns a clone of the given geometry; fails if the geometry could not be cloned.
	 */
    @NotNull
	private Geometry createClone(Geometry inPolygon) {
		// The cast is needed because Geometry.clone returns Object.
		Geometry clone = (Geometry)inPolygon.clone();
		if (clone == null) {
			throw BizFailure.createProgrammingFailure("geometry could not be cloned because its not supported: " + inPolygon);
		}
		return clone;
	}

    /**
     * Takes the name out of the changes and passes it directly to findOrCreateRailTrack, after
     * rejecting a name already used in the plan. Buffers the centerline by half the track width to
     * make the polygon, strips the fields that belong to the track plan, applies the rest, and
     * lays out the track and spot display boundaries through YardUtils. Width defaults to 1 m. A
     * relative plan uses the whole centerline length as its spot length; otherwise the
     * TPS_SPOT_LENGTH change must be present.
     */
    @Override
    public Serializable createOrUpdateRailTrack(Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {

        HibernateApi hibernateApi = Roastery.getHibernateApi();
        List<TrackSpot> spots = new ArrayList<TrackSpot>();
        // Removed from the changes next, so applyFieldChanges does not set the name a second time.
        String trackName = (String) getNewValue(BinField.ABN_NAME, inFieldChanges);
        inFieldChanges.removeFieldChange(BinField.ABN_NAME);
        // Runs before findOrCreateRailTrack, so that method only ever sees names not yet used in
        // the plan.
        checkDuplicateRailTrack(inTrackPlanGkey, trackName);

        TrackPlan trackPlan = (TrackPlan)hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        RailTrack railTrack;
        try {
            // A BizViolation from the lookup is rethrown as a BizFailure.
            railTrack = RailTrack.findOrCreateRailTrack(trackPlan, trackName);
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }
        // Generate the new track's bin ancestors
        railTrack.generateBinAncestors();

        // A null centerline fails the call, because both the polygon and the spot layout depend on
        // it.
        LineString binCenterLine = (LineString)getNewValue(BinField.ABN_CENTERLINE, inFieldChanges);
        if(binCenterLine == null) {
            throw BizFailure.create(FrameworkPropertyKeys.ERROR__NULL_MESSAGE, null, "Could not create or update rail track: binCenterLine is null for [name=" + trackName + " gkey=" + inTrackPlanGkey);
        }
        Point trackCenterStartPoint = binCenterLine.getStartPoint();

        // Width arrives in metres; e.g. 2.5 becomes 250 cm, and JTSUtils.addBuffer receives 125.
        double trackWidthM = (getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inFieldChanges) != null) ? (Double)getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inFieldChanges) : 1.0;
        Double spotLengthMeters;
        // Read from the stored plan, not from the changes.
        Boolean isTrackSpotRelative = isTrackSpotRelative(inTrackPlanGkey);
        if (Boolean.TRUE.equals(isTrackSpotRelative)) {
            // A relative plan makes one spot span the whole track: a centerline 30000 long gives
            // 300 m.
            spotLengthMeters = UnitUtils.convertTo(binCenterLine.getLength(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
        } else {
            // Unboxed directly, so an absolute plan needs this change to be present.
            spotLengthMeters = ((Double) getNewValue(YardBizMetafield.TPS_SPOT_LENGTH, inFieldChanges)).doubleValue();
        }

        // These three display values are read from the changes and then removed with the other
        // track-plan fields below.
        Long trackTopOffset = (Long)getNewValue(YardBizMetafield.TPT_TOP_OFFSET, inFieldChanges);
        Long trackWidthPixels = (Long)getNewValue(YardBizMetafield.TPT_WIDTH, inFieldChanges);
        Long spotLeftOffset = (Long)getNewValue(YardBizMetafield.TPS_LEFT_OFFSET, inFieldChanges);

        //Remove the track plan properties from the field-changes before applying them to the RailTrack
        inFieldChanges.removeFieldChange(YardBizMetafield.TPT_TRACK_WIDTH);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPT_TOP_OFFSET);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPT_WIDTH);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPS_LEFT_OFFSET);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPS_LENGTH);
        inFieldChanges.removeFieldChange(YardBizMetafield.TPS_SPOT_LENGTH);

        // The whole width is converted once and halved for the buffer.
        double trackWidthCm = UnitUtils.convertTo(trackWidthM, LengthUnit.METERS, LengthUnit.CENTIMETERS);
        // The polygon is derived from the centerline rather than read from the changes.
        Geometry trackPolygon = JTSUtils.addBuffer(binCenterLine, 2, trackWidthCm/2);
        // Passed as a field change, so applyFieldChanges sets it together with the centerline in
        // one pass.
        inFieldChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        
        // The remaining changes include the centerline, which the track stores as its own
        // geometry.
        railTrack.applyFieldChanges(inFieldChanges);
        hibernateApi.update(railTrack);

        // The spot length goes back to centimetres, because the display layout works in
        // centimetres.
        Double spotLengthCm = UnitUtils.convertTo(spotLengthMeters, LengthUnit.METERS, LengthUnit.CENTIMETERS);
        // spots is a fresh empty list, and whatever YardUtils puts into it is discarded here.
        YardUtils.calculateTrackAndSpotsDisplayBoundary(trackPlan, railTrack, trackWidthCm, spotLengthCm, spots);

        return railTrack.getAbnGkey();
    }

    /**
     * Reads the name and the YCT_ORIGIN gkey straight from the changes, so both must be present,
     * and removes them so applyFieldChanges does not see them. The origin is passed to
     * findOrCreateCraneTrack as a loaded YardOriginTransform. Crane tracks have a fixed 100 cm
     * width, so the polygon is the centerline buffered by 50.
     */
    @Override
    public Serializable createCraneTrack(Serializable inTrackPlanGkey, FieldChanges inFieldChanges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();

        // Read without a presence check, unlike the getNewValue calls used elsewhere.
        String trackName = (String) inFieldChanges.getFieldChange(BinField.ABN_NAME).getNewValue();
        inFieldChanges.removeFieldChange(BinField.ABN_NAME);
        
        // The change carries the origin's gkey; the entity is loaded below.
        Long yardOriginTransformGkey = (Long) inFieldChanges.getFieldChange(YardField.YCT_ORIGIN).getNewValue();
        inFieldChanges.removeFieldChange(YardField.YCT_ORIGIN);

        // Checked against the plan's crane tracks before the track is found or created.
        checkDuplicateCraneTrack(inTrackPlanGkey, trackName);

        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        // load is used, so the origin gkey must exist.
        YardOriginTransform yardOriginTransform = (YardOriginTransform) hibernateApi.load(YardOriginTransform.class, yardOriginTransformGkey);
        CraneTrack craneTrack;
        try {
            // A BizViolation from the lookup is rethrown as a BizFailure.
            craneTrack = CraneTrack.findOrCreateCraneTrack(trackPlan, trackName, yardOriginTransform);
        } catch (BizViolation inBizViolation) {
            throw BizFailure.wrap(inBizViolation);
        }

        LineString binCenterLine = (LineString)getNewValue(BinField.ABN_CENTERLINE, inFieldChanges);
        if(binCenterLine == null) {
            throw BizFailure.create(FrameworkPropertyKeys.ERROR__NULL_MESSAGE, null, "Could not create or update crane track: binCenterLine is null for [name=" + trackName + " track plan gkey=" + inTrackPlanGkey);
        }
        
        // Fixed width, independent of any change; updateCraneTrack uses the same 100.
        double trackWidthCm = 100.0;
        Geometry trackPolygon = JTSUtils.addBuffer(binCenterLine, 2, trackWidthCm/2);
        // The polygon is set as a field change so it is applied together with the centerline.
        inFieldChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        
        //Set the fieldChanges on the craneTrack instance
        craneTrack.applyFieldChanges(inFieldChanges);
        hibernateApi.update(craneTrack);

        return craneTrack.getAbnGkey();
    }

    /**
     * Handles only the fields present. A new name is checked for duplicates in the parent plan and
     * replaced by the name computeBinNameFromPlanAndTrackName builds. An origin gkey is replaced
     * by the loaded entity. A new centerline also rebuilds the 100 cm-wide polygon.
     */
    @Override
    public Serializable updateCraneTrack(Serializable inCraneTrackGkey, FieldChanges inFieldChanges) {
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        // load is used, so the gkey must name an existing crane track.
        CraneTrack craneTrack = (CraneTrack) hibernateApi.load(CraneTrack.class, inCraneTrackGkey);

        //Check if their is a fieldChange for the track name
        if (inFieldChanges.hasFieldChange(BinField.ABN_NAME)) {

            //Check if there exists a different track with the same name in this track plan
            String trackName = (String) inFieldChanges.getFieldChange(BinField.ABN_NAME).getNewValue();
            // The duplicate check receives the name as typed, before it is turned into the stored
            // form below.
            checkDuplicateCraneTrack(craneTrack.getAbnParentBin().getAbnGkey(), trackName);

            //Compute the new aliased track name
            AbstractBin ab = craneTrack.getAbnParentBin();
            // The parent bin is reloaded as a TrackPlan so the name can be built from the plan.
            TrackPlan tp = (TrackPlan)hibernateApi.load(TrackPlan.class, ab.getAbnGkey());
            // The stored name is derived from the plan and the typed name, not the typed name
            // alone.
            trackName = CraneTrack.computeBinNameFromPlanAndTrackName(tp, trackName);

            //Replace the original trackName with the newly computed aliased track name
            inFieldChanges.removeFieldChange(BinField.ABN_NAME);
            inFieldChanges.setFieldChange(BinField.ABN_NAME, trackName);
        }

        //Check if their is a fieldChange for the crane track origin
        if (inFieldChanges.hasFieldChange(YardField.YCT_ORIGIN)) {
            // The change holds a gkey, which is swapped for the entity before the changes are
            // applied.
            Long yardOriginTransformGkey = (Long) inFieldChanges.getFieldChange(YardField.YCT_ORIGIN).getNewValue();
            inFieldChanges.removeFieldChange(YardField.YCT_ORIGIN);
            
            //Load the yard origin transform
            YardOriginTransform yardOriginTransform = (YardOriginTransform) hibernateApi.load(YardOriginTransform.class, yardOriginTransformGkey);
            // The same field now carries the YardOriginTransform itself.
            inFieldChanges.setFieldChange(YardField.YCT_ORIGIN, yardOriginTransform);
        }

        //Check if their is a fieldChange for the crane track centerline, if there is one,
        // then generate the new polygon based on the track centerline and knowing a constant track width
        if (inFieldChanges.hasFieldChange(BinField.ABN_CENTERLINE)) {
            // The centerline change stays in place; this branch adds the matching polygon.
            Geometry trackCenterLine = (Geometry) inFieldChanges.getFieldChange(BinField.ABN_CENTERLINE).getNewValue();
            inFieldChanges.setFieldChange(BinField.ABN_CENTERLINE, trackCenterLine);
            
            // Crane tracks always use 100 cm here, as in createCraneTrack.
            double trackWidthCm = 100.0;
            Geometry trackPolygon = JTSUtils.addBuffer(trackCenterLine, 2, trackWidthCm/2);
            inFieldChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        }

        //apply the field changes to the crane track instance
        craneTrack.applyFieldChanges(inFieldChanges);
        hibernateApi.update(craneTrack);
        return craneTrack.getAbnGkey();
    }

    /**
     * Create new geometry coordinate and assign to the specified track or yard block.
     * @param inYardModelGkey The gkey of the yard in which to create the geometry coordinate.
     * @param inFieldChanges Changes used to apply to the new geometry coordinate.
     */
    @Override
    @Nullable
    public BinCoordinateDetail addNewGeometryCoordinate(final Serializable inYardModelGkey, FieldChanges inFieldChanges) {
        // Steps in order: clamp the sequence, shift the details at or after it up by one, create
        // the new detail at that sequence, convert the given latitude and longitude to yard x/y,
        // and insert the point into the bin's centerline or polygon. A missing latitude or
        // longitude becomes 0.0 before conversion. If the insert fails after the detail is
        // created, this is only logged and the detail is still returned.
        BinCoordinateDetail newBinCoordinateDetail = null;

        // Find the track or yard block to which the new coordinate will be added.
        Serializable abstractBinGkey = (Serializable) inFieldChanges.getFieldChange(BinField.BCD_OWNER_BIN).getNewValue();
        // get is used rather than load, so an unknown gkey gives null and the method returns null.
        AbstractBin abstractBin = (AbstractBin)Roastery.getHibernateApi().get(AbstractBin.class, abstractBinGkey);
        if (abstractBin == null)
        {
            LOGGER.error("addNewGeometryCoordinate: AbstractBin[gkey=" + abstractBinGkey + "] is null.");
            return newBinCoordinateDetail;
        }

        // The id and sequence come from the changes; the sequence is clamped before use.
        String newCoordinateID = (String)getNewValue(BinField.BCD_ID, inFieldChanges);
        // The requested sequence is 1-based, like every BinCoordinateDetail sequence in this file.
        Integer newSequence = (Integer)getNewValue(BinField.BCD_SEQUENCE, inFieldChanges);

        // Adjust sequence number, in case the sequence number is larger than the number of coordinates.
        int validSequence = getValidSequenceNumber(abstractBin, newSequence);

        // Move down the other coordinates starting at the new validSequence.
        moveDownBinCoordinateDetail(abstractBin, validSequence);

        // Tracks are keyed on their centerline and other bins on their polygon, the same split
        // every coordinate method here uses.
        String geometryType = YardUtils.isAbstractBinATrack(abstractBin) ? abstractBin.getAbnCenterline().getGeometryType() : abstractBin.getAbnPolygon().getGeometryType();
        // The detail is created only after the existing ones have been shifted, so its sequence
        // slot is free.
        newBinCoordinateDetail = BinCoordinateDetail.createCoordinateDetail(validSequence, newCoordinateID, abstractBin, geometryType);
        if (newBinCoordinateDetail == null)
        {
            LOGGER.error("addNewGeometryCoordinate: Cannot create new BinCoordinateDetail for AbstractBin[gkey=" + abstractBinGkey + "].");
            return newBinCoordinateDetail;
        }

        // Defaults to 0.0 when no latitude change is given; the longitude below works the same
        // way.
        Double newLatitude = 0.0;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LATITUDE)) {
            newLatitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LATITUDE).getNewValue();
        }
        Double newLongitude = 0.0;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LONGITUDE)) {
            newLongitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LONGITUDE).getNewValue();
        }

        // Converted using the yard model's two map reference points, falling back to the thread's
        // yard model when the gkey is null.
        Point newPoint = calculateNewXYFromLatLong(inYardModelGkey, newLatitude, newLongitude);
        // The geometry is updated only after the detail exists, at the same clamped sequence.
        boolean successfullInsert = insertCoordinateInBin(abstractBin, newPoint.getCoordinate(), validSequence);

        // The detail stays even when the geometry could not be updated; only an error is logged.
        if (!successfullInsert)
        {
            LOGGER.error("addNewGeometryCoordinate: Cannot insert new coordinate in AbstractBin[gkey=" + abstractBinGkey + "].");
            return newBinCoordinateDetail;
        }

        return newBinCoordinateDetail;
    }

    /*
     * Adjust sequence number so that maximum sequence number is (numOfPoints in binGeometry + 1), or numOfPoints for a polygon.
     */
    private int getValidSequenceNumber(@NotNull AbstractBin inOwnerBin, int inSequenceNum) {
        // Tracks are measured by their centerline, and other bins by their polygon.
        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            binGeometry = inOwnerBin.getAbnCenterline();
        } else {
            binGeometry = inOwnerBin.getAbnPolygon();
        }

        // With no geometry the requested sequence is returned unclamped.
        if (binGeometry == null)
        {
            LOGGER.error("Error in getValidSequenceNumber: AbstracBin " + inOwnerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be updated.");
            return inSequenceNum;
        }

        // Only the upper bound is clamped, to one past the last point, which means append. A
        // 4-point centerline turns sequence 9 into 5. A polygon appends before its closing point,
        // so a 5-point ring turns 9 into 5. Values below 1 pass through unchanged.
        int maxSequence = binGeometry.getNumPoints() + (YardUtils.isAbstractBinATrack(inOwnerBin) ? 1 : 0);
        // Only the upper bound is enforced here.
        if (inSequenceNum > maxSequence) {
            return maxSequence;
        }

        return inSequenceNum;
    }

    /*
     * Insert new coordinate in bin geometry and update bin.
     */
    private boolean insertCoordinateInBin(@NotNull AbstractBin inOwnerBin, @NotNull Coordinate inNewCoordinate, int inSequenceNum) {
        // Inserts the point at index sequence minus one into a copy of the coordinates and
        // rebuilds the geometry. A track gets a new centerline and a fresh polygon buffered to 200
        // cm wide; a polygon gets a new ring. Returns false only when the bin has no geometry.
        boolean successful = false;
        
        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            binGeometry = inOwnerBin.getAbnCenterline();
        } else {
            binGeometry = inOwnerBin.getAbnPolygon();
        }
        
        if (binGeometry == null)
        {
            LOGGER.error("Error in insertCoordinateInBin: AbstracBin " + inOwnerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be updated.");
            return successful;
        }        

        // The array is copied into a list so an element can be inserted; the original geometry is
        // not touched.
        Coordinate[] coordinates = binGeometry.getCoordinates();
        // Example: centerline A,B,C,D with sequence 5 appends E at the end, while sequence 2 gives
        // A,E,B,C,D.
        ArrayList<Coordinate> newCoordinates = new ArrayList<Coordinate>(Arrays.asList(coordinates));

        // Insert new coordinate at the appropriate sequence number.
        newCoordinates.add(inSequenceNum - 1, inNewCoordinate);
        GeometryFactory gf = new GeometryFactory();
        FieldChanges binChanges = new FieldChanges();
        Coordinate[] newCoordinateArray = newCoordinates.toArray(new Coordinate[newCoordinates.size()]);

        // The track test is repeated here to choose between a line and a ring.
        if (YardUtils.isAbstractBinATrack(inOwnerBin))
        {
            LineString newCenterLine = gf.createLineString(newCoordinateArray);
            binChanges.setFieldChange(BinField.ABN_CENTERLINE, newCenterLine);
            // Rebuilt tracks get a fixed 200 cm width, so the polygon's half-width is 100.
            double trackWidthCm = 200.0;
            Geometry trackPolygon = JTSUtils.addBuffer(newCenterLine, 2, trackWidthCm/2);
            binChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        }
        else
        {
            // JTS only builds a linear ring whose first and last coordinates are equal, with at
            // least four points. A corner inserted first becomes the closing coordinate too.
            newCoordinateArray[newCoordinateArray.length - 1] = new Coordinate(newCoordinateArray[0]);
            // Example: ring A,B,C,D,A with sequence 5 inserts E before the closing A, giving
            // A,B,C,D,E,A; the last element is then reset to A.
            Geometry newPolygon = gf.createPolygon(gf.createLinearRing(newCoordinateArray), null);
            binChanges.setFieldChange(BinField.ABN_POLYGON, newPolygon);
        }
        // Both the centerline and the polygon are applied together for tracks, keeping them
        // consistent.
        inOwnerBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inOwnerBin);

        return true;
    }

    /**
    * Update a bin coordinate detail.
    * @param inYardModelGkey the GKey of the yardModel in which the bin coordinate detail lives
    * @param inBinCoordGkey The gkey of the bin coordinate detail to modify
    * @param inFieldChanges Changes used to existing bin coordinate detail instance
    * @return the gkey of the updated bin coordinate detail
    */
    @Override
    public Serializable updateBinCoordinateDetail (Serializable inYardModelGkey, @NotNull Serializable inBinCoordGkey, FieldChanges inFieldChanges)
    {
        // Coordinate fields are handled here and then removed. Latitude and longitude win when
        // both kinds change, x/y is used otherwise, and the point at the detail's sequence is
        // replaced in the bin geometry. The four coordinate fields are then removed so only the
        // detail's own fields are applied to it.
        BinCoordinateDetail binCoordinateDetail = (BinCoordinateDetail)HibernateApi.getInstance().load(BinCoordinateDetail.class, inBinCoordGkey);
        if(binCoordinateDetail == null) {
            LOGGER.error("Error in updateBinCoordinateDetail: BinCoordinateDetail is null.");
            return inBinCoordGkey;
        }

        // The geometry being edited belongs to the owner bin, not to the detail.
        AbstractBin ownerBin = binCoordinateDetail.getBcdOwnerBin();
        // Either axis alone counts as a change, and the missing axis is taken from the current
        // point.
        boolean n4CoordsChanged = inFieldChanges.hasFieldChange(YardBizMetafield.BCD_X_COORD) || inFieldChanges.hasFieldChange(YardBizMetafield.BCD_Y_COORD);
        boolean latLongChanged = inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LATITUDE) || inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LONGITUDE);
        
        if (n4CoordsChanged && latLongChanged)
        {
            // If both N4coordinate and LatLong coordinate are changed, recalculate based on the Lat Long only
            n4CoordsChanged = false;
        }
        
        // Recalculate x and y of the geometry coordinate based on the changed Lat Long or x and y coordinates
        Point newPoint = null;
        // Latitude and longitude are converted through the yard model's reference points; x/y
        // values are used as they are.
        if (latLongChanged) {
            newPoint = recalculateXYFromLatLong(inYardModelGkey, ownerBin, binCoordinateDetail, inFieldChanges);
        } else if (n4CoordsChanged) {
            newPoint = recalculateXYFromNewXY(ownerBin, binCoordinateDetail, inFieldChanges);
        }
        
        // A null point, from missing reference data or an out-of-range sequence, leaves the bin
        // geometry unchanged while the detail's other changes are still applied.
        if (newPoint != null) {
            int sequenceNum = binCoordinateDetail.getBcdSequence();
            updateBinCoordinate(ownerBin, sequenceNum, newPoint);
        }

        // Remove LatLong and N4 coordinates from fieldchanges.
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_X_COORD);
        // The coordinate fields are removed whether or not a point was computed, so the detail
        // never stores them itself.
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_Y_COORD);
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_LATITUDE);
        inFieldChanges.removeFieldChange(YardBizMetafield.BCD_LONGITUDE);

        // Only the remaining detail fields, such as id or sequence, reach the detail.
        binCoordinateDetail.applyFieldChanges(inFieldChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(binCoordinateDetail);
        return binCoordinateDetail.getBcdGkey();
    }
    
    /*
     * Get the current N4 x-y point and the x-y point calculated from the latitude-longitude point of the BinCoordinateDetail.
     * If the latitude or longitude was changed, then recaluclate the x-y of the BinCoordinateDetail using the new
     * latitude and longitude and return the point. 
     */
    @Nullable
    private Point recalculateXYFromLatLong(Serializable inYardModelGkey, @NotNull AbstractBin inOwnerBin, @NotNull BinCoordinateDetail inBinCoordinateDetail, FieldChanges inFieldChanges) {
        Point newXYPoint = null;
        
        // A null model gkey is replaced by the thread's yard model before the reference points are
        // read.
        Serializable yardModelGkey = inYardModelGkey;
        // A null yard model gkey is resolved from the thread's yard, for tracks and other bins alike.
        if (yardModelGkey == null)
        {
            Yard yard = ContextHelper.getThreadYard();
            if (yard == null)
            {
                LOGGER.error("Yard is null in recalculateXYFromLatLong.");
                return newXYPoint;
            }
            
            AbstractBin yardBinModel = yard.getYrdBinModel();
            if (yardBinModel == null)
            {
                LOGGER.error("YardBinModel is null in recalculateXYFromLatLong.");
                return newXYPoint;
            }
            
            yardModelGkey = yardBinModel.getAbnGkey();
        }
        
        // Get the map reference points used for the longLat to XY conversion
        Map<String, Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(yardModelGkey);
        
        // The conversion uses two reference points, each known both as map x/y and as
        // longitude/latitude; all four are passed to JTSUtils.convertLatLongToXYInCm.
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");
        // Defaults to the polygon and is switched to the centerline for tracks below.
        Geometry binGeometry = inOwnerBin.getAbnPolygon();
        
        // Tracks convert against their centerline, so the sequence indexes the same points the
        // track's details refer to.
        if (YardUtils.isAbstractBinATrack(inOwnerBin))
        {
            binGeometry = (LineString) inOwnerBin.getAbnCenterline();
        }
        
        if(binGeometry == null)
        {
            LOGGER.error("Error in recalculateXYFromLatLong: Bin's geometry = null.");
            return newXYPoint;
        }
        
        // Retrieve the current Long-Lat point of the coordinate
        int sequenceNum = inBinCoordinateDetail.getBcdSequence();
        // The coordinate's current longitude and latitude are computed so an unchanged component
        // can be kept; e.g. changing only latitude keeps the old longitude.
        Point oldLongLatPoint = YardUtils.getLongLatPointOfGeometryCoordinate(yardModelGkey, binGeometry, sequenceNum);
        if (oldLongLatPoint == null) {
            LOGGER.error("Error in recalculateXYFromLatLong: Old Coordinate = null.");
            return newXYPoint;
        }

        // The latitude change wins; otherwise the old point's y value is kept.
        Double newLatitude = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LATITUDE)) {
            newLatitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LATITUDE).getNewValue();
        }
        else {
            newLatitude = oldLongLatPoint.getY();
        }

        Double newLongitude = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_LONGITUDE)) {
            newLongitude = (Double)inFieldChanges.getFieldChange(YardBizMetafield.BCD_LONGITUDE).getNewValue();
        }
        else {
            newLongitude = oldLongLatPoint.getX();
        }

        // Both components are always set by this point unless a change carries null.
        if(newLatitude != null && newLongitude != null) {

            // JTS points hold longitude as x and latitude as y, matching the getX and getY reads
            // above.
            Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(newLongitude, newLatitude));
            newXYPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, longLat1, longLat2);
        }

        return newXYPoint;
    }

    /**
     * Same conversion as recalculateXYFromLatLong but for a new coordinate, so both components
     * must be given. A null yard or yard model gives null.
     */
    @Nullable
    private Point calculateNewXYFromLatLong(Serializable inYardModelGkey, @NotNull Double inNewLatitude, @NotNull Double inNewLongitude) {
        //Passed in Latitude and Longitude to be converted into X,Y
        Point newXYPoint = null;

        //Verify the yardModelGkey is set
        Serializable yardModelGkey = inYardModelGkey;
        // The fallback resolves to the yard model of the thread's yard.
        if (yardModelGkey == null) {
            Yard yard = ContextHelper.getThreadYard();
            if (yard != null) {
                AbstractBin yardBinModel = yard.getYrdBinModel();
                if (yardBinModel != null) {
                    yardModelGkey = yardBinModel.getAbnGkey();
                } else {
                    LOGGER.error("YardBinModel is null in calculateNewXYFromLatLong.");
                    return newXYPoint;
                }
            } else {
                LOGGER.error("Yard is null in calculateNewXYFromLatLong.");
                return newXYPoint;
            }
        }

        //Get the ReferencePoints for the YardModel.
        Map<String, Point> refPointsXYLatLongPointsMap = YardMapReferencePoint.getMapReferencePointsXYAndLongLatPoints(yardModelGkey);
        // The reference points are read from the map under fixed keys, for both pairs.
        Point mapXY1 = refPointsXYLatLongPointsMap.get("refPoint1MapXYPoint");
        Point longLat1 = refPointsXYLatLongPointsMap.get("refPoint1LongLatPoint");
        Point mapXY2 = refPointsXYLatLongPointsMap.get("refPoint2MapXYPoint");
        Point longLat2 = refPointsXYLatLongPointsMap.get("refPoint2LongLatPoint");

        // Longitude is x and latitude is y, as in recalculateXYFromLatLong.
        Point lonLatPt = new GeometryFactory().createPoint(new Coordinate(inNewLongitude, inNewLatitude));
        newXYPoint = JTSUtils.convertLatLongToXYInCm(lonLatPt, mapXY1, mapXY2, longLat1, longLat2);

        return newXYPoint;
    }

    /**
     * Builds the new point from whichever of x and y changed, taking the other from the coordinate
     * at the detail's sequence.
     */
    @Nullable
    private Point recalculateXYFromNewXY(@NotNull AbstractBin inOwnerBin, @NotNull BinCoordinateDetail inBinCoordinateDetail, FieldChanges inFieldChanges) {
        // Example: old coordinate (1000, 2000) with only a new x of 1500 gives (1500, 2000).
        Point newXYPoint = null;
        int sequenceNum = inBinCoordinateDetail.getBcdSequence();

        Coordinate oldCoordinate = null;
        // The track and polygon branches index the same way; only the polygon branch checks the
        // range.
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            LineString binCenterLine = (LineString) inOwnerBin.getAbnCenterline();
            /**NOTE: the BinCoordinateDetailsSequence refer to LineString.getCoordinateN(sequence-1), because its indexing starts at 0.*/
            oldCoordinate = binCenterLine.getCoordinateN(sequenceNum - 1);
        } else {
            Geometry binPolygon = inOwnerBin.getAbnPolygon();
            Coordinate[] coordinates = binPolygon.getCoordinates();
            // Like tracks, a polygon uses sequence minus one. A sequence outside 1..length leaves
            // oldCoordinate null.
            if (sequenceNum > 0 && sequenceNum <= coordinates.length) {
                oldCoordinate = coordinates[sequenceNum - 1];
            }
        }
        // No old coordinate means there is nothing to base the unchanged axis on, so no point is
        // returned.
        if (oldCoordinate == null) {
            LOGGER.error("Error in recalculateXYFromNewXY: Old Coordinate = null.");
            return newXYPoint;
        }

        //First we need the X.
        Double newX = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_X_COORD)) {
            newX = (Double) inFieldChanges.getFieldChange(YardBizMetafield.BCD_X_COORD).getNewValue();
        } else {
            newX = oldCoordinate.x;
        }

        //Secondly we need the Y.
        Double newY = null;
        if (inFieldChanges.hasFieldChange(YardBizMetafield.BCD_Y_COORD)) {
            newY = (Double) inFieldChanges.getFieldChange(YardBizMetafield.BCD_Y_COORD).getNewValue();
        } else {
            newY = oldCoordinate.y;
        }

        // Both values come from the change or the old coordinate, so this normally holds unless a
        // change carries null.
        if (newX != null && newY != null) {
            newXYPoint = new GeometryFactory().createPoint(new Coordinate(newX, newY));
        }
        return newXYPoint;
    }

    /**
     * Updates the AbstracBin's Centerline or Polygon to have a new coordinate in it.
     */
    private void updateBinCoordinate(@NotNull AbstractBin inOwnerBin, int inSequenceNum, @NotNull Point inNewXYPoint) {

        // Tracks edit their centerline and other bins their polygon, as in the insert and delete
        // paths.
        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            binGeometry = inOwnerBin.getAbnCenterline();
        } else {
            binGeometry = inOwnerBin.getAbnPolygon();
        }

        if (binGeometry == null) {
            LOGGER.error("Error in updateBinCoordinate: AbstracBin " + inOwnerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be updated.");
            return;
        }

        // Copies every coordinate, replacing the one at index sequence minus one. A sequence
        // outside 1..length replaces nothing but still rewrites the geometry.
        ArrayList<Coordinate> newCoordinates = new ArrayList<Coordinate>();
        Coordinate[] coordinates = binGeometry.getCoordinates();
        for (int i = 0; i < coordinates.length; i++) {
            Coordinate aNewCoord = null;
            // Sequence numbers are 1-based, so sequence 1 edits index 0.
            if (i == inSequenceNum - 1) {
                aNewCoord = new Coordinate(inNewXYPoint.getX(), inNewXYPoint.getY());
            } else {
                aNewCoord = new Coordinate(coordinates[i]);
            }
            newCoordinates.add(aNewCoord);
        }

        GeometryFactory gf = new GeometryFactory();
        FieldChanges binChanges = new FieldChanges();
        Coordinate[] newCoordinateArray = newCoordinates.toArray(new Coordinate[newCoordinates.size()]);
        // A track's polygon is regenerated from the new centerline so the two do not drift apart.
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            LineString newCenterLine = gf.createLineString(newCoordinateArray);
            binChanges.setFieldChange(BinField.ABN_CENTERLINE, newCenterLine);
            double trackWidthCm = 200; //default to 2 meters
            Geometry trackPolygon = JTSUtils.addBuffer(newCenterLine, 2, (trackWidthCm / 2));
            binChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
        } else {
            // createLinearRing needs a closed array, with its first and last coordinates equal.
            // Both are kept in step when the first or the closing corner is moved.
            if (inSequenceNum == coordinates.length) {
                // Example: ring A,B,C,D,A edited at sequence 5 to E gives E,B,C,D,E; editing
                // sequence 1 gives the same ring.
                newCoordinateArray[0] = new Coordinate(newCoordinateArray[inSequenceNum - 1]);
            }
            // The closing coordinate is always rewritten from the first, so editing any corner
            // keeps the ring closed.
            newCoordinateArray[newCoordinateArray.length - 1] = new Coordinate(newCoordinateArray[0]);
            Geometry newPolygon = gf.createPolygon(gf.createLinearRing(newCoordinateArray), null);
            binChanges.setFieldChange(BinField.ABN_POLYGON, newPolygon);
        }
        inOwnerBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inOwnerBin);
    }

    /**
     * Creates the BinCoordinateDetails from a AbstracBin's Centerline and/or Polygon.
     */
    @Override
    public void generateBinCoordinateDetails(@NotNull Serializable inBinGkey) {
        // get rather than load, so an unknown gkey is only logged.
        AbstractBin abstractBin = (AbstractBin) Roastery.getHibernateApi().get(AbstractBin.class, inBinGkey);
        if (abstractBin == null) {
            LOGGER.error("generateBinCoordinateDetails: AbstractBin[gkey=" + inBinGkey + "] is null.");
            return;
        }
        // Delegates to BinCoordinateDetail.findOrCreateCoordinateDetails with the centerline for
        // tracks and the polygon otherwise.
        if (YardUtils.isAbstractBinATrack(abstractBin)) {
            BinCoordinateDetail.findOrCreateCoordinateDetails(abstractBin.getAbnCenterline(), abstractBin);
        } else {
            BinCoordinateDetail.findOrCreateCoordinateDetails(abstractBin.getAbnPolygon(), abstractBin);
        }
    }

    @Override
    public boolean deleteBinCoordinateDetail(@NotNull Serializable inBinCoordGkey) {
        // Removes the point at the detail's sequence from the bin geometry only. The detail row is
        // not deleted here and later sequences are not shifted.
        boolean successful = false;

        // load is used, so a missing gkey is not expected to reach the null check.
        BinCoordinateDetail binCoordinateDetail = (BinCoordinateDetail) HibernateApi.getInstance().load(BinCoordinateDetail.class, inBinCoordGkey);
        if (binCoordinateDetail == null) {
            LOGGER.error("Error in deleteBinCoordinateDetail: BinCoordinateDetail is null.");
            return successful;
        }

        //Get the parent AbstracBin and other information to update the coordinate.
        AbstractBin ownerBin = binCoordinateDetail.getBcdOwnerBin();
        if (ownerBin == null) {
            LOGGER.error("Error in deleteBinCoordinateDetail: ownerBin is null.");
            return successful;
        }
        // The sequence is read before any geometry change, while it still matches the geometry.
        int deleteSequenceNum = binCoordinateDetail.getBcdSequence();

        Geometry binGeometry = null;
        if (YardUtils.isAbstractBinATrack(ownerBin)) {
            binGeometry = ownerBin.getAbnCenterline();
        } else {
            binGeometry = ownerBin.getAbnPolygon();
        }
        if (binGeometry == null) {
            LOGGER.error("Error in deleteBinCoordinateDetail: AbstracBin " + ownerBin.getAbnName() + " has a null Centerline or Polygon. Therefore a coordinate cannot be deleted.");
            return successful;
        }

        // Tracks and polygons have different minimum sizes, so each has its own removal helper.
        if (YardUtils.isAbstractBinATrack(ownerBin)) {
            successful = removeCoordinateFromTrack(ownerBin, deleteSequenceNum);
        } else {
            successful = removeCoordinateFromPolygon(ownerBin, deleteSequenceNum);
        }
        return successful;
    }

    /**
     * Refuses when only two points remain, the fewest a LineString can have. Otherwise drops the
     * point at sequence minus one and rebuilds the centerline and its 200 cm buffer polygon.
     * Example: A,B,C with sequence 2 becomes A,C.
     */
    private boolean removeCoordinateFromTrack(@NotNull AbstractBin inTrackBin, int inDeleteSeqNum) {

        ArrayList<Coordinate> newCenterlineCoordinates = new ArrayList<Coordinate>();
        LineString oldCenterLine = (LineString) inTrackBin.getAbnCenterline();
        // Counts points on the stored centerline, which this method assumes to be a LineString.
        int numPoints = oldCenterLine.getNumPoints();
        // Exactly two points is the floor; the track is left unchanged and false is returned.
        if (numPoints == 2.0) {
            LOGGER.error("Error in removeCoordinateFromTrack: AbstracBin " + inTrackBin.getAbnName() + " can have no less than 2 coordinates for its Centerline. Therefore a coordinate cannot be deleted.");
            return false;
        }

        /**NOTE: the BinCoordinateDetailsSequence refer to LineString.getCoordinateN(sequence-1), because its indexing starts at 0.*/
        for (int i = 0; i < numPoints; i++) {
            // A sequence outside 1..numPoints removes nothing, yet the centerline is still
            // rewritten.
            if (i != (inDeleteSeqNum - 1)) {
                Coordinate aNewCoord = new Coordinate(oldCenterLine.getCoordinateN(i));
                newCenterlineCoordinates.add(aNewCoord);
            }
        }

        Coordinate[] newCenterlineCoordinateArray = newCenterlineCoordinates.toArray(new Coordinate[newCenterlineCoordinates.size()]);
        // The new line is built from copies, so the stored centerline is not changed in place.
        LineString newCenterline = new GeometryFactory().createLineString(newCenterlineCoordinateArray);

        FieldChanges binChanges = new FieldChanges();
        binChanges.setFieldChange(BinField.ABN_CENTERLINE, newCenterline);
        // Same fixed 200 cm width as the other coordinate edits.
        double trackWidthCm = 200; //default to 2 meters
        Geometry trackPolygon = JTSUtils.addBuffer(newCenterline, 2, (trackWidthCm / 2));
        binChanges.setFieldChange(BinField.ABN_POLYGON, trackPolygon);

        inTrackBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inTrackBin);

        return true;
    }

    /**
     * Refuses at five ring points, which is four corners. Otherwise removes one corner and
     * re-closes the ring. Example: A,B,C,D,E,A with sequence 5 gives A,B,C,D,A; sequence 6, the
     * closing point, is treated as 1 and gives B,C,D,E,B.
     */
    private boolean removeCoordinateFromPolygon(@NotNull AbstractBin inBin, int inDeleteSeqNum) {
        ArrayList<Coordinate> newPolygonCoordinates = new ArrayList<Coordinate>();
        Polygon oldPolygon = (Polygon) inBin.getAbnPolygon();
        LineString oldPolygonExteriorRing = oldPolygon.getExteriorRing();
        int numPoints = oldPolygonExteriorRing.getNumPoints();
        // Five ring points means four corners; the polygon is left unchanged and false is
        // returned.
        if (numPoints == 5.0) {
            LOGGER.error("Error in removeCoordinateFromPolygon: AbstracBin " + inBin.getAbnName() + " can have no less than 4 coordinates for its Polygon. Therefore a coordinate cannot be deleted.");
            return false;
        }

        // The closing coordinate is the first corner, so deleting it deletes the first corner.
        if (inDeleteSeqNum == numPoints) {
            // Deleting the closing point means deleting the first corner, so the sequence is
            // remapped to 1.
            inDeleteSeqNum = 1;
        }
        for (int i = 0; i < numPoints; i++) {
            // The ring is walked with the same 1-based sequence as tracks. The rebuilt array must
            // still be closed, with its first and last coordinates equal, for createLinearRing to
            // accept it, so the closing coordinate is set to the first one below.
            if (i != (inDeleteSeqNum - 1)) {
                Coordinate aNewCoord = new Coordinate(oldPolygonExteriorRing.getCoordinateN(i));
                newPolygonCoordinates.add(aNewCoord);
            }
        }
        // Re-closes the ring after any corner is removed, including the first.
        newPolygonCoordinates.set(newPolygonCoordinates.size() - 1, new Coordinate(newPolygonCoordinates.get(0)));

        Coordinate[] newPolygonCoordinateArray = newPolygonCoordinates.toArray(new Coordinate[newPolygonCoordinates.size()]);
        // Only the exterior ring is rebuilt; the new polygon has no holes.
        LinearRing newPolygonLinearRing = new GeometryFactory().createLinearRing(newPolygonCoordinateArray);
        Polygon newPolygon = new GeometryFactory().createPolygon(newPolygonLinearRing, null);
        FieldChanges binChanges = new FieldChanges();
        binChanges.setFieldChange(BinField.ABN_POLYGON, newPolygon);

        inBin.applyFieldChanges(binChanges);
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        hibernateApi.update(inBin);

        return true;
    }

    @Override
    public void moveUpBinCoordinateDetail(@NotNull AbstractBin inOwnerBin, int inStartSequence) {
        // Shifts by list position: entries from index start minus one onward are decremented, with
        // positions taken to match sequence order. Example: if the deleted detail is gone from a
        // list of four, a start of 2 turns sequences 3 and 4 into 2 and 3.
        List<BinCoordinateDetail> listOfBinCoordDetails = null;
        // Only the existing details are shifted: the geometry has already lost the deleted point, so
        // creating the missing ones would bring the deleted detail back.
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            // Existing details are found without creating any.
            listOfBinCoordDetails = BinCoordinateDetail.findCoordinateDetailsForBin(inOwnerBin);
        } else {
            listOfBinCoordDetails = BinCoordinateDetail.findCoordinateDetailsForBin(inOwnerBin);
        }

        // A null list stops here; an empty list simply shifts nothing.
        if (listOfBinCoordDetails == null) {
            LOGGER.error("moveUpBinCoordinateDetail: Could not shift up BinCoordinateDetails.m  There are no BinCoordinateDetails that belong to AbstracBin " + inOwnerBin.getAbnName());
            return;
        }

        // Decrement the sequence of every coordinate detail from the start sequence onwards
        for (int i = (inStartSequence - 1); i < listOfBinCoordDetails.size(); i++) {
            // The index starts at inStartSequence minus one, so the start sequence is 1-based.
            BinCoordinateDetail binCoordinateDetail = listOfBinCoordDetails.get(i);
            int oldSequenceNum = binCoordinateDetail.getBcdSequence();
            FieldChanges binChanges = new FieldChanges();
            // Each detail is saved on its own after its sequence is lowered by one.
            binChanges.setFieldChange(BinField.BCD_SEQUENCE, Integer.valueOf(oldSequenceNum - 1));
            binCoordinateDetail.applyFieldChanges(binChanges);
            HibernateApi hibernateApi = Roastery.getHibernateApi();
            hibernateApi.update(binCoordinateDetail);
        }
    }

    @Override
    public void moveDownBinCoordinateDetail(@NotNull AbstractBin inOwnerBin, int inStartSequence) {
        // Counterpart of moveUpBinCoordinateDetail. It uses findOrCreate, so details exist for
        // every current geometry point before shifting. Entries from position start minus one
        // onward get sequence plus one, opening a slot for the insert. Example: four details and
        // start 3: sequences 3 and 4 become 4 and 5.
        List<BinCoordinateDetail> listOfBinCoordDetails = null;
        if (YardUtils.isAbstractBinATrack(inOwnerBin)) {
            // Runs before the geometry gains the new point, so details match the current points.
            listOfBinCoordDetails = BinCoordinateDetail.findOrCreateCoordinateDetails(inOwnerBin.getAbnCenterline(), inOwnerBin);
        } else {
            listOfBinCoordDetails = BinCoordinateDetail.findOrCreateCoordinateDetails(inOwnerBin.getAbnPolygon(), inOwnerBin);
        }

        if (listOfBinCoordDetails == null) {
            LOGGER.error("moveUpBinCoordinateDetail: Could not shift up BinCoordinateDetails.m  There are no BinCoordinateDetails that belong to AbstracBin " + inOwnerBin.getAbnName());
            return;
        }

        // Increment the sequence of every coordinate detail from the start sequence onwards
        for (int i = (inStartSequence - 1); i < listOfBinCoordDetails.size(); i++) {
            // Positions and sequences are assumed to line up, as in moveUpBinCoordinateDetail.
            BinCoordinateDetail binCoordinateDetail = listOfBinCoordDetails.get(i);
            int oldSequenceNum = binCoordinateDetail.getBcdSequence();
            FieldChanges binChanges = new FieldChanges();
            // Raised by one, leaving the start sequence free for the new detail.
            binChanges.setFieldChange(BinField.BCD_SEQUENCE, Integer.valueOf(oldSequenceNum + 1));
            binCoordinateDetail.applyFieldChanges(binChanges);
            HibernateApi hibernateApi = Roastery.getHibernateApi();
            hibernateApi.update(binCoordinateDetail);
        }
    }

    @Override
    public List<AbstractBin> findTransferZonesForTrackPlan(TrackPlan inTrackPlan) {
        // Lists the transfer-zone bin of each association whose stowage bin is the plan, in the
        // order the associations are returned; duplicates are kept.
        List<TransferZoneAssociation> tzaList = TransferZoneAssociation.findAllTZAssociationsForStowageBin(inTrackPlan.getAbnGkey());
        List<AbstractBin> tzBins = new ArrayList<AbstractBin>();
        for (TransferZoneAssociation tza : tzaList) {
            tzBins.add(tza.getTzaTransferZoneBin());
        }
        return tzBins;
    }

    @Override
    public void regenerateRailTrackXPSDisplayGeometry(@NotNull Serializable inTrackPlanGkey) {
        /**
         * Recalculates the display geometry of the individual RailTracks and their spots
         * based on their Center Line coordinates.
         */
        HibernateApi hibernateApi = Roastery.getHibernateApi();
        // For each track, the spot length is the whole centerline length for a relative plan, or
        // the length divided by the active spot count and floored for an absolute plan. The width
        // is the height of the first spot's display boundary when it has one.
        TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
        if (trackPlan == null) {
            LOGGER.warn("Cannot regenerate Rail Track geometries. Failed to load Track Plan with Gkey = " + inTrackPlanGkey.toString());
            return;
        }

        // Get list of Rail tracks
        List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan(trackPlan);

        // Is a Relative plan ?
        boolean isRelativeTrackPlan = isTrackSpotRelative(inTrackPlanGkey);

        //Build the rail track geometries
        double trackWidthCm = 200; //default to 2 meters
        // The debug banner prints the starting 200 cm width, before any track has adjusted it.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("RGEN> =======================================");
            LOGGER.debug("RGEN> Start:  XPS track geometries");
            LOGGER.debug(String.format("RGEN>  Track Plan: %s  Width (cm): %f", trackPlan.getAbnName(), trackWidthCm));
        }

        // The width variable is shared across tracks, so a track with no spots, or whose first
        // spot has no boundary, reuses the previous track's width.
        for (RailTrack railTrack : railTracks) {
            // Get track length
            LineString trackBinCenterLine = (LineString) railTrack.getAbnCenterline();
            // Track and spot length both start as the centerline length; the spot length changes
            // only for absolute plans with spots.
            double trackLengthCm = trackBinCenterLine.getLength();
            double spotLengthCm = trackBinCenterLine.getLength();

            // Get track-spots currently attached to the track
            DomainQuery dq = QueryUtils.createDomainQuery("TrackSpot").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, railTrack.getAbnGkey()))
                                       .addDqOrdering(Ordering.asc(YardField.TPS_INDEX_WITHIN_TRACK));
            dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
            // Spots are ordered by their index within the track, so the first spot is the one with
            // the lowest index.
            List<TrackSpot> trackSpots = hibernateApi.findEntitiesByDomainQuery(dq);

            // Spot length is either track length / spot count (absolute) or the track length (relative)
            if (!trackSpots.isEmpty()) {
                // Calculate spot length for an Absolute plan
                if (!isRelativeTrackPlan) {
                    // Example: an absolute plan with a track 10000 long and 3 spots gives a spot
                    // length of 3333.
                    spotLengthCm = Math.floor(trackLengthCm / trackSpots.size());
                }

                // Use track-spot width as track width
                TrackSpot aTrackSpot = trackSpots.get(0);
                // Only the first spot's boundary sets the width for the whole track.
                Geometry spotDisplayBoundary = aTrackSpot.getTpsDisplayBoundary();
                Geometry spotEnvelope = spotDisplayBoundary != null ? spotDisplayBoundary.getEnvelope() : null;
                Envelope spotInternalEnv = spotEnvelope != null ? spotEnvelope.getEnvelopeInternal() : null;
                if (spotInternalEnv != null) {
                    // spot width is defined from top-left to bottom-right so zone height is the same as spot width
                    trackWidthCm = spotInternalEnv.getHeight();
                }
            }

            // A fresh list is passed and not read afterwards.
            List<TrackSpot> spots = new ArrayList<TrackSpot>();
            // The stored centerline is used as it is; only the display boundaries are recomputed.
            YardUtils.calculateTrackAndSpotsDisplayBoundary(trackPlan, railTrack, trackWidthCm, spotLengthCm, spots);
        }
    }

    /**
     * Throws a wrapped BizViolation naming the track and the plan when the plan already has a rail
     * track with this name.
     */
    private void checkDuplicateRailTrack(Serializable inTrackPlanGkey, String inTrackName) {
        TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
        RailTrack track = RailTrack.findRailTrackFromPlanAndName(trackPlan, inTrackName);
        if (track != null) {
            BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_TRACK_WITH_NAME_AND_PLAN, null, inTrackName, trackPlan.getAbnName());
            throw BizFailure.wrap(bv);
        }
    }

	/**
	 * Crane-track counterpart of checkDuplicateRailTrack, looked up with
	 * findCraneTrackFromPlanAndName.
	 */
	private void checkDuplicateCraneTrack(Serializable inTrackPlanGkey, String inTrackName) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		CraneTrack track = CraneTrack.findCraneTrackFromPlanAndName(trackPlan, inTrackName);

		if (track != null) {
			BizViolation bv = BizViolation.create(YardPropertyKeys.DUPLICATE_CRANE_TRACK_WITH_NAME_AND_PLAN, null, inTrackName, trackPlan.getAbnName());
			throw BizFailure.wrap(bv);
		}
	}

	/**
	 * Loads the plan only to read its relative-spots flag, which is returned as stored and may be
	 * null.
	 */
	private static Boolean isTrackSpotRelative(Serializable inTrackPlanGkey) {
		TrackPlan trackPlan = (TrackPlan) HibernateApi.getInstance().load(TrackPlan.class, inTrackPlanGkey);
		return trackPlan.getTppSpotsAreRelative();
	}

	@Override
	@NotNull
	public Map<PrestageLocation, Geometry> regeneratePrestageLocationsXPSDisplayGeometry(Serializable inTrackPlanGkey) {
		// Splits the plan's rail prestage locations into those nearer the top-most track and those
		// nearer the bottom-most one. For each group, one vertical band is taken from a reference
		// location, beyond the top or bottom track, and a horizontal span is computed for each
		// location from its projection onto that track. The resulting rectangles are written onto
		// the locations. Returns every rectangle made, keyed by location.
		Map<PrestageLocation, Geometry> allPrestageLocationGeometries = new HashMap<PrestageLocation, Geometry>();

		// Test for left to right or right to left rendering of the centerlines
		Boolean tracksFromLeftToRight = YardUtils.railTracksDrawnFromLeftToRight(inTrackPlanGkey);

		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);

		double rightTrackPlanOrigin = 0.0;
		// When the plan shows spots right to left, spans are measured back from the right-most
		// track's right edge.
		if(trackPlan.getTppSpotsShowR2L()){
			RailTrack rightMostTrack = findRightMostTrackInTrackPlan(trackPlan);
			if( rightMostTrack == null ){
				LOGGER.warn("Cannot flip XPS Track Plan View Prestage Location display rectangles.");
			} else{
				// Display boundaries are in metres; e.g. a max x of 850 becomes an origin of 85000
				// cm.
				double rightTrackPlanOriginMeters = rightMostTrack.getTptDisplayBoundary().getEnvelopeInternal().getMaxX();
				rightTrackPlanOrigin = UnitUtils.convertTo(rightTrackPlanOriginMeters, LengthUnit.METERS, LengthUnit.CENTIMETERS);
			}
		}
		// Always returns two lists, top and bottom, even when one or both are empty.
		List<List<PrestageLocation>> splitPrestageLocationLists = findTopAndBottomPrestageLocations(inTrackPlanGkey);
		if (splitPrestageLocationLists.isEmpty()) {
			return allPrestageLocationGeometries;
		}
		// Index 0 is the top group and index 1 the bottom group.
		List<PrestageLocation> upperPrestageLocations = splitPrestageLocationLists.get(0);
		List<PrestageLocation> lowerPrestageLocations = splitPrestageLocationLists.get(1);

		// Upper Prestage Locations
		Map<PrestageLocation, Geometry> prestageLocationGeometryMapUpper = null;
		// An empty group is skipped, and its map stays null.
		if (!upperPrestageLocations.isEmpty()) {
			PrestageLocation upperReferencePrestageLocation = null;

			// The reference location is the left-most one when tracks are drawn left to right,
			// otherwise the right-most; only its height sets the band for the whole group.
			if (tracksFromLeftToRight) {
				upperReferencePrestageLocation = leftMostPrestageLocation(upperPrestageLocations);
			} else {
				upperReferencePrestageLocation = rightMostPrestageLocation(upperPrestageLocations);
			}

			// Calculate the upper and lower rectangle offsets for the reference Prestage Location
			List<Double> upperReferenceUpperAndLowerOffset = calculateUpperAndLowerOffsetOfPrestageLocation(inTrackPlanGkey, true,
					upperReferencePrestageLocation);

			// Calculate the left and right rectangle offsets for Upper Prestage Locations
			Map<PrestageLocation, List<Double>> leftAndRightOffsetsOfTopPrestageLocations = calculateLeftAndRightOffsetOfPrestageLocation(inTrackPlanGkey,
					upperPrestageLocations, true, rightTrackPlanOrigin);

			// Every location in the group gets the same top and bottom offsets and its own left
			// and right offsets.
			prestageLocationGeometryMapUpper = calculatePrestageDisplayRectangleForPrestageLocations(upperPrestageLocations, upperReferenceUpperAndLowerOffset,
					leftAndRightOffsetsOfTopPrestageLocations);
		}

		// Lower Prestage Locations
		Map<PrestageLocation, Geometry> prestageLocationGeometryMapLower = null;
		if (!lowerPrestageLocations.isEmpty()) {
			PrestageLocation lowerReferencePrestageLocation = null;
			if (tracksFromLeftToRight) {
				lowerReferencePrestageLocation = leftMostPrestageLocation(lowerPrestageLocations);
			} else {
				lowerReferencePrestageLocation = rightMostPrestageLocation(lowerPrestageLocations);
			}

			// Calculate the rectangle offsets for the reference Prestage Location
			List<Double> lowerReferenceUpperAndLowerOffset = calculateUpperAndLowerOffsetOfPrestageLocation(inTrackPlanGkey, false,
					lowerReferencePrestageLocation);

			// Calculate the left and right rectangle offsets for LowerPrestageLocations
			Map<PrestageLocation, List<Double>> leftAndRightOffsetsOfLowerPrestageLocations = calculateLeftAndRightOffsetOfPrestageLocation(inTrackPlanGkey,
					lowerPrestageLocations, false, rightTrackPlanOrigin);

			prestageLocationGeometryMapLower = calculatePrestageDisplayRectangleForPrestageLocations(lowerPrestageLocations, lowerReferenceUpperAndLowerOffset,
					leftAndRightOffsetsOfLowerPrestageLocations);
		}

		// Both groups are merged into one result; a location appears in only one group.
		if (prestageLocationGeometryMapUpper != null) {
			allPrestageLocationGeometries.putAll(prestageLocationGeometryMapUpper);
		}
		if (prestageLocationGeometryMapLower != null) {
			allPrestageLocationGeometries.putAll(prestageLocationGeometryMapLower);
		}
		return allPrestageLocationGeometries;
	}

	/**
	 * how high is a prestage location by default
	 */
	public static final double DEFAULT_PRESTAGE_LOCATION_HEIGHT = 100; // cm

	/**
	 * buffer between the track and the closest prestage location
	 */
	public static final double PRESTAGE_LOCATION_AND_RAIL_TRACK_BUFFER = 200; // cm

	/**
	 * Track display boundaries are in metres, so their envelope values are multiplied by this
	 * before being combined with centimetre offsets.
	 */
	public static final double METER_TO_CM_FACTOR = 100;

	private static final double HUNDRED_FT_IN_CM = 3048.0; // cm

	public static final double MIN_NUM_POLYGON_COORDINATES = 5;

	public static final double MIN_NUM_LINESTRING_COORDINATES = 2;

	/**
	 * Picks the location whose block's enclosing rectangle has the smallest min x; a
	 * non-rectangular polygon is first replaced by EncompassingRectangle. Any block without a
	 * polygon ends the scan early and returns the current best, so later locations are not
	 * considered.
	 */
	@Nullable
	private PrestageLocation leftMostPrestageLocation(@NotNull List<PrestageLocation> inPrestageLocations) {
		if (inPrestageLocations.isEmpty()) {
			return null;
		}

		// The first location seeds the search; ties later in the list keep the earlier one.
		PrestageLocation leftMost = inPrestageLocations.get(0);
		StackBlock stackBlock = leftMost.getPslBlock();
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		// A first block with no polygon is returned without looking at the others.
		if (stackBlockGeom == null) {
			return leftMost;
		}

		// Using the enclosing rectangle makes an irregular block compare by its bounding shape.
		Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
		Envelope envelope = smallestRectangle.getEnvelopeInternal();
		double minX = envelope.getMinX();

		// The loop starts again at the first location, which compares equal to the seed and does
		// not replace it.
		for (PrestageLocation aPrestageLocation : inPrestageLocations) {
			stackBlock = aPrestageLocation.getPslBlock();
			stackBlockGeom = stackBlock.getAbnPolygon();
			// A block without a polygon in the middle of the list stops the scan.
			if (stackBlockGeom == null) {
				return leftMost;
			}

			smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
			envelope = smallestRectangle.getEnvelopeInternal();
			// Strictly smaller, so equal min x values keep the earlier location.
			if (envelope.getMinX() < minX) {
				minX = envelope.getMinX();
				leftMost = aPrestageLocation;
			}
		}
		return leftMost;
	}

	/**
	 * Mirror of leftMostPrestageLocation using the largest max x, with the same early stop on a
	 * missing polygon.
	 */
	@Nullable
	private PrestageLocation rightMostPrestageLocation(@NotNull List<PrestageLocation> inPrestageLocations) {
		if (inPrestageLocations.isEmpty()) {
			return null;
		}

		PrestageLocation rightMost = inPrestageLocations.get(0);
		StackBlock stackBlock = rightMost.getPslBlock();
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if (stackBlockGeom == null) {
			return rightMost;
		}

		Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
		Envelope envelope = smallestRectangle.getEnvelopeInternal();
		double maxX = envelope.getMaxX();

		for (PrestageLocation aPrestageLocation : inPrestageLocations) {
			stackBlock = aPrestageLocation.getPslBlock();
			stackBlockGeom = stackBlock.getAbnPolygon();
			if (stackBlockGeom == null) {
				return rightMost;
			}

			smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
			envelope = smallestRectangle.getEnvelopeInternal();
			// Strictly larger, so equal max x values keep the earlier location.
			if (envelope.getMaxX() > maxX) {
				maxX = envelope.getMaxX();
				rightMost = aPrestageLocation;
			}
		}
		return rightMost;
	}

	/**
	 * Split the rail prestage locations of the track plan into those closer to the top-most rail track (index 0)
	 * and those closer to the bottom-most rail track (index 1).
	 */
	@NotNull
	private List<List<PrestageLocation>> findTopAndBottomPrestageLocations(Serializable inTrackPlanGkey) {
		// The two lists are filled below and returned in a fixed order.
		List<PrestageLocation> topPrestageLocations = new ArrayList<PrestageLocation>();
		List<PrestageLocation> bottomPrestageLocations = new ArrayList<PrestageLocation>();
		List<List<PrestageLocation>> prestageLocationLists = new ArrayList<List<PrestageLocation>>();

		// Only rail prestage locations of this plan are considered.
		List<PrestageLocation> prestageLocations = PrestageLocation.getRailPrestageLocations(inTrackPlanGkey);
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		// The top-most and bottom-most tracks are looked up once and used for every location.
		RailTrack topRailTrack = RailTrack.findTopMostRailTrackFromPlan(trackPlan);
		if (topRailTrack != null && LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("RGEN> Top track: %s", topRailTrack.getTrackName()));
		}

		RailTrack bottomRailTrack = RailTrack.findBottomMostRailTrackFromPlan(trackPlan);
		if (bottomRailTrack != null && LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("RGEN> Bottom track: %s", bottomRailTrack.getTrackName()));
		}

		// Each location's upper-left corner is compared with the two centerlines. Locations whose
		// block has no left edge are skipped with a warning.
		for (PrestageLocation prestageLocation : prestageLocations) {
			// Only the first point, the upper-left one, is used for the distance test.
			List<Point> leftPoints = leftPointsOfPrestageLocation(prestageLocation);
			if (leftPoints == null) {
				LOGGER.warn("Cannot calculate display boundary of Prestage Location " + prestageLocation.getPslGkey().toString());
				continue;
			}

			Point upperLeftPoint = leftPoints.get(0);
			// Distances are measured to the centerlines, not to the display boundaries.
			double distToUpperRailTrack = new DistanceOp(topRailTrack.getAbnCenterline(), upperLeftPoint).distance();
			double distToLowerRailTrack = new DistanceOp(bottomRailTrack.getAbnCenterline(), upperLeftPoint).distance();

			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace(String.format("RGEN> Dist to (lower track: %.5f) (upper track: %.5f)", distToLowerRailTrack, distToUpperRailTrack));
			}

			// Strictly greater, so a tie goes to the bottom list; with a single track both
			// distances are equal and every location lands there.
			if (distToLowerRailTrack > distToUpperRailTrack) {
				topPrestageLocations.add(prestageLocation);
			} else {
				bottomPrestageLocations.add(prestageLocation);
			}
		}

		// Index 0 is the top list and index 1 the bottom list, always both present.
		prestageLocationLists.add(0, topPrestageLocations);
		prestageLocationLists.add(1, bottomPrestageLocations);

		return prestageLocationLists;
	}

	/**
	 * Given a single prestage location, return the top and bottom offsets (in cm) of its display rectangle, placed above the
	 * top-most or below the bottom-most rail track of the track plan.
	 * <p/>
	 * A buffer is kept between the track and the prestage location.
	 */
	private List<Double> calculateUpperAndLowerOffsetOfPrestageLocation(Serializable inTrackPlanGkey, boolean inIsAboveRailTrack,
																								PrestageLocation inPrestageLocation) {
		// The list holds the top offset at index 0 and the bottom offset at index 1.
		List<Double> upperAndLowerOffsets = new ArrayList<Double>();
		double topOffset = 0;
		double bottomOffset = 100;
		// The default height of 100 is used only when no reference location is passed.
		double prestageLocationHight = (inPrestageLocation != null) ? PrestageLocation.getPrestageLocationPolygonHeight(inPrestageLocation)
																	: DEFAULT_PRESTAGE_LOCATION_HEIGHT;
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		RailTrack refRailTrack = null;

		// Get the display boundary of a rail track
		if (inIsAboveRailTrack) {
			refRailTrack = RailTrack.findTopMostRailTrackFromPlan(trackPlan);
			Geometry refTrackDisplayBoundary = refRailTrack.getTptDisplayBoundary();
			Envelope refTrackEnvelope = refTrackDisplayBoundary.getEnvelopeInternal();
			// Above the top track, the band ends 200 cm before the boundary's min y and extends
			// one location height further down. Example: min y 12 m and height 100 give top 1000
			// and bottom 900.
			topOffset = (refTrackEnvelope.getMinY() * METER_TO_CM_FACTOR) - PRESTAGE_LOCATION_AND_RAIL_TRACK_BUFFER;
			bottomOffset = topOffset - prestageLocationHight;
		} else {
			refRailTrack = RailTrack.findBottomMostRailTrackFromPlan(trackPlan);
			Geometry refTrackDisplayBoundary = refRailTrack.getTptDisplayBoundary();
			Envelope refTrackEnvelope = refTrackDisplayBoundary.getEnvelopeInternal();
			// Below the bottom track, the band starts 200 cm past the boundary's max y and extends
			// up by the height. Example: max y 20 m and height 100 give bottom 2200 and top 2300.
			bottomOffset = (refTrackEnvelope.getMaxY() * METER_TO_CM_FACTOR) + PRESTAGE_LOCATION_AND_RAIL_TRACK_BUFFER;
			topOffset = bottomOffset + prestageLocationHight;
		}

		upperAndLowerOffsets.add(0, topOffset);
		upperAndLowerOffsets.add(1, bottomOffset);
		return upperAndLowerOffsets;
	}

	/**
	 * Collect the left and right offsets for all prestage locations relative to the top-most or bottom-most rail track.
	 */
	private Map<PrestageLocation, List<Double>> calculateLeftAndRightOffsetOfPrestageLocation(Serializable inTrackPlanGkey,
																									  @NotNull List<PrestageLocation> inPrestageLocations,
																									  Boolean inUseTopTrackAsReference,
																									  double inXPSTrackPlanViewRightOriginInCM) {
		// Each span is as long as the block's long rectangle edge. For a left-to-right track, the
		// block's upper-left corner is projected onto the centerline and its distance along it,
		// plus the boundary's min x in cm, gives the left offset. A right-to-left track uses the
		// upper-right corner. With a right origin set, the right offset is counted back from that
		// origin instead.
		Map<PrestageLocation, List<Double>> prestageLeftAndRightOffsets = new HashMap<PrestageLocation, List<Double>>();
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, inTrackPlanGkey);
		List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan(trackPlan);
		// A plan with no rail tracks gives an empty map.
		if (railTracks.isEmpty()) {
			LOGGER.warn("There are no RailTracks in the TrackPlan to calculate the Prestage Location display boundaries.");
			return prestageLeftAndRightOffsets;
		}

		// Seeded with the first track, then replaced by the top-most or bottom-most one.
		RailTrack referenceTrack = railTracks.get(0);
		if (inUseTopTrackAsReference) {
			referenceTrack = RailTrack.findTopMostRailTrackFromPlan(trackPlan);
		} else {
			referenceTrack = RailTrack.findBottomMostRailTrackFromPlan(trackPlan);
		}

		// Both the centerline, for projection, and the display boundary, for the left origin, come
		// from the same reference track.
		LineString trackCenterLine = (LineString) referenceTrack.getAbnCenterline();
		Geometry refTrackDisplayBoundary = referenceTrack.getTptDisplayBoundary();
		Envelope trackOffsets = refTrackDisplayBoundary.getEnvelopeInternal();

		// Example: origin 0, boundary min x 5 m, projection 1200 along the track, block 6000 long:
		// left 1700, right 7700.
		for (PrestageLocation prestageLocation : inPrestageLocations) {
			double leftOffset = 0;
			double rightOffset = 100;

			double stackLength = 0;

			StackBlock stackBlock = prestageLocation.getPslBlock();
			Geometry stackBlockGeom = stackBlock.getAbnPolygon();
			if (stackBlockGeom == null) {
				LOGGER.warn("Stack Block " + stackBlock.getAbnName() + " has no Polygon.");
				// A block without a polygon is left out of the map.
				continue;
			}

			// The stack length is the length of the long edge of the smallest enclosing rectangle
			Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
			// The long edge of the enclosing rectangle sets the span length; with no edges found,
			// the length stays 0.
			List<LineString> smallestRectangleLongEdges = JTSUtils.findLongOrShortEdgesOfRectangle(smallestRectangle, true);
			if (smallestRectangleLongEdges != null) {
				LineString longEdge = smallestRectangleLongEdges.get(0);
				stackLength = longEdge.getLength();
			}

			// A location outside the track keeps the default span of 0 to 100 and is still put in
			// the map, so it gets a rectangle.
			if (!isPrestageLocationWithinRailTrackBoundaries(prestageLocation, trackCenterLine)) {
				LOGGER.warn("Prestage Location - " + stackBlock.getBlockName() + " is not positioned within the boundaries of RailTrack " + referenceTrack
						.getAbnName() + ". Please move the Prestage Location in YardEditor.");
			} else if (YardUtils.isLineStringLeftToRight(trackCenterLine)) {
				// Tracks drawn from left to right
				// Collect the left points of the top parallel
				List<Point> leftPoints = leftPointsOfPrestageLocation(prestageLocation);

				// Project the upper left point of the prestage location onto the reference rail track
				Point upperLeftPoint = leftPoints.get(0);
				// Projects the corner onto the centerline, so blocks beside the track are measured
				// at their perpendicular foot.
				Point leftProjectedPoint = JTSUtils.getProjectionPoint(trackCenterLine, upperLeftPoint);

				// Find the distance offset along the reference track of the left projected point
				double distanceAlongRailTrackOfLeftProjectedPoint = JTSUtils.getDistanceAlongLineString(trackCenterLine, leftProjectedPoint);

				// A right origin above 0 means right-to-left display; spans then grow leftward
				// from the origin.
				if (inXPSTrackPlanViewRightOriginInCM > 0) {
					rightOffset = inXPSTrackPlanViewRightOriginInCM - distanceAlongRailTrackOfLeftProjectedPoint;
					leftOffset = rightOffset - stackLength;
				} else {
					// - Track plan based on the left most point of the track plan (left to right)
					leftOffset = (trackOffsets.getMinX() * METER_TO_CM_FACTOR) + distanceAlongRailTrackOfLeftProjectedPoint;
					// With no right origin, spans grow rightward from the boundary's left edge.
					rightOffset = leftOffset + stackLength;
				}
			} else {
				// Right-to-left tracks are measured from the block's right corner instead.
				List<Point> rightPoints = rightPointsOfPrestageLocation(prestageLocation);

				// Project the upper right point of the prestage location onto the reference rail track
				Point upperRightPoint = rightPoints.get(0);
				// Uses the right edge's upper point, the counterpart of the left edge's upper
				// point.
				Point rightProjectedPoint = JTSUtils.getProjectionPoint(trackCenterLine, upperRightPoint);

				// Find the distance offset along the reference rail track of the right projected point
				double distanceAlongRailTrackOfRightProjectedPoint = JTSUtils.getDistanceAlongLineString(trackCenterLine, rightProjectedPoint);

				// Tracks drawn from right to left...
				if (inXPSTrackPlanViewRightOriginInCM > 0) {
					// Example: origin 85000 and a projection 2000 along give right 83000 and, for
					// a 6000 block, left 77000.
					rightOffset = inXPSTrackPlanViewRightOriginInCM - distanceAlongRailTrackOfRightProjectedPoint;
					leftOffset = rightOffset - stackLength;
				} else {
					// - Based on the leftmost point of the track plan (right to left)
					leftOffset = (trackOffsets.getMinX() * METER_TO_CM_FACTOR) + distanceAlongRailTrackOfRightProjectedPoint;
					rightOffset = leftOffset + stackLength;
				}
			}
			List<Double> offsets = new ArrayList<Double>();
			offsets.add(0, leftOffset);
			offsets.add(1, rightOffset);
			// Keyed by location, with left at index 0 and right at index 1.
			prestageLeftAndRightOffsets.put(prestageLocation, offsets);
		}

		return prestageLeftAndRightOffsets;
	}

	/*
	 * A prestage location is within the rail track boundaries when both its extended left edge and its extended right edge
	 * intersect the rail track centerline.
	 */
	private Boolean isPrestageLocationWithinRailTrackBoundaries(@NotNull PrestageLocation inPrestageLocation, @NotNull LineString inRailTrackCenterline) {
		// Starts false; both edges must exist and reach the centerline for true.
		Boolean isWithinBoundary = false;

		LineString leftEdgeOfStackBlock = leftEdgeOfPrestageLocation(inPrestageLocation);
		if (leftEdgeOfStackBlock == null) {
			return isWithinBoundary;
		}
		LineString extendedLeftEdge = JTSUtils.extendEdge(leftEdgeOfStackBlock);
		// The left short edge is extended before the intersection test, so a block slightly beside
		// the track can still count.
		Geometry geometryAB1 = inRailTrackCenterline.intersection(extendedLeftEdge);

		LineString rightEdgeOfStackBlock = rightEdgeOfPrestageLocation(inPrestageLocation);
		if (rightEdgeOfStackBlock == null) {
			return isWithinBoundary;
		}
		LineString extendedRightEdge = JTSUtils.extendEdge(rightEdgeOfStackBlock);
		Geometry geometryAB2 = inRailTrackCenterline.intersection(extendedRightEdge);

		// Both intersections must be non-empty; one reaching the centerline is not enough.
		if (geometryAB1 != null && !geometryAB1.isEmpty() && geometryAB2 != null && !geometryAB2.isEmpty()) {
			isWithinBoundary = true;
		}

		return isWithinBoundary;
	}

	/**
	 * Plain holder of four whole-number offsets, filled by the instance
	 * calculateRailTrackDisplayOffsets, which truncates each distance to a long.
	 */
	public static class BlockEnvelopeOffset {
		public long _leftOffset = 0;
		public long _rightOffset = 0;
		public long _topOffset = 0;
		public long _bottomOffset = 0;
	}

	/**
	 * Calculate the Left Edge of the Smallest Rectangle that circumscribes/Encompasses the
	 * Polygon in the PrestageLocation's PslBlock.
	 *
	 * @param inPrestageLocation
	 * @return the left short edge, or null.
	 */
	@Nullable
	private LineString leftEdgeOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		// Returns null when the location has no block or the block has no polygon.
		LineString leftEdge = null;
		StackBlock stackBlock = inPrestageLocation.getPslBlock();
		if ( stackBlock == null ){
			LOGGER.warn( "Cannot calculate left edge of Prestage Location " + inPrestageLocation.getPslGkey().toString() );
			return leftEdge;
		}
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if ( stackBlockGeom != null ) {
			// An irregular polygon is replaced by its enclosing rectangle, so short edges are well
			// defined.
			Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
            List<LineString> smallestRectangleShortEdges = JTSUtils.findLongOrShortEdgesOfRectangle(smallestRectangle, false);
            if (smallestRectangleShortEdges != null) {
                leftEdge = smallestRectangleShortEdges.get(0);
                Envelope smallestRectangeEnvelop = smallestRectangle.getEnvelopeInternal();
                // Of the short edges, the one touching the envelope's min x is taken; if neither
                // touches it, the first short edge is kept.
                for (LineString aEdge : smallestRectangleShortEdges) {
                    // NOTE: this relies on the fact that this is a rectangle and not a jaggedy polygon
                    Coordinate edgeCoordinates[] = aEdge.getCoordinates();
                    // Exact double equality works because the edge and the envelope are built from
                    // the same coordinate values.
                    if (edgeCoordinates[0].x == smallestRectangeEnvelop.getMinX() || edgeCoordinates[1].x == smallestRectangeEnvelop.getMinX()) {
                        leftEdge = aEdge;  // the last matching edge wins
                    }
                }
            }
		} else {
			LOGGER.warn( "Stack Block " + stackBlock.getAbnName() + " has no Polygon.");
		}
		return leftEdge;
	}

	/**
	 * Calculate the Right Edge of the Smallest Rectangle that circumscribes the
	 * Polygon in the PrestageLocation's PslBlock.
	 *
	 * @param inPrestageLocation
	 * @return the right short edge, or null.
	 */
	@Nullable
	private LineString rightEdgeOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		// Mirror of leftEdgeOfPrestageLocation for the envelope's max x.
		LineString rightEdge = null;
		StackBlock stackBlock = inPrestageLocation.getPslBlock();
		if ( stackBlock == null ) {
			LOGGER.warn( "Cannot calculate right edge of Prestage Location " + inPrestageLocation.getPslGkey().toString() );
			return rightEdge;
		}
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		if ( stackBlockGeom != null ) {
			Geometry smallestRectangle = stackBlockGeom.isRectangle() ? stackBlockGeom : EncompassingRectangle.get(stackBlockGeom);
            List<LineString> smallestRectangleShortEdges = JTSUtils.findLongOrShortEdgesOfRectangle( smallestRectangle, false );
            if ( smallestRectangleShortEdges != null ) {
                rightEdge = smallestRectangleShortEdges.get(0);
                Envelope smallestRectangeEnvelop = smallestRectangle.getEnvelopeInternal();
                // If both short edges touch max x, the later one is kept, as in the left-edge
                // version.
                for( LineString aEdge : smallestRectangleShortEdges ) {
                    // NOTE: this relies on the fact that this is a rectangle and not a jaggedy polygon
                    Coordinate edgeCoordinates[] = aEdge.getCoordinates();
                    // Same exact-equality test against the envelope's max x.
                    if ( edgeCoordinates[0].x == smallestRectangeEnvelop.getMaxX() || edgeCoordinates[1].x == smallestRectangeEnvelop.getMaxX() ) {
                        rightEdge = aEdge;
                    }
                }
            }
		} else {
			LOGGER.warn( "Stack Block " + stackBlock.getAbnName() + " has no Polygon.");
		}
		return rightEdge;
	}

	/**
	 * Calculate the Points (top point and bottom point -- in that order!) of the left edge
	 * of the Smallest Rectangle that circumscribes the Polygon for PrestageLocation's Block.
	 * @param inPrestageLocation
	 * @return List of Point; top point first followed by bottom point.  Or null.
	 */
	@Nullable
	private List<Point> leftPointsOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		// Null whenever no left edge could be found.
		List<Point> leftPoints = null;
		LineString leftEdge = leftEdgeOfPrestageLocation( inPrestageLocation );
		if (leftEdge != null ) {
			leftPoints = new ArrayList<Point>();
			// Upper and lower are decided by JTSUtils, and callers rely on index 0 being the upper
			// point.
			Point upperLeftPoint = JTSUtils.getUpperPointOfLineString( leftEdge );
			leftPoints.add( 0, upperLeftPoint );
			Point lowerLeftPoint = JTSUtils.getLowerPointOfLineString( leftEdge );
			leftPoints.add( 1, lowerLeftPoint );
		}
		return leftPoints;
	}

	/**
	 * Calculate the Points (top point and bottom point -- in that order!) of the right edge
	 * of the Smallest Rectangle that circumscribes the Polygon for PrestageLocation's Block.
	 * @param inPrestageLocation
	 * @return List of Point; top point first followed by bottom point.  Or null.
	 */
	@Nullable
	private List<Point> rightPointsOfPrestageLocation(
			@NotNull PrestageLocation inPrestageLocation ){
		// Null whenever no right edge could be found.
		List<Point> rightPoints = null;
		LineString rightEdge = rightEdgeOfPrestageLocation( inPrestageLocation );
		if ( rightEdge != null ) {
			rightPoints = new ArrayList<Point>();
			// Index 0 is the upper end of the right edge, despite the variable names.
			Point upperLeftPoint = JTSUtils.getUpperPointOfLineString( rightEdge );
			rightPoints.add( 0, upperLeftPoint );
			Point lowerLeftPoint = JTSUtils.getLowerPointOfLineString( rightEdge );
			rightPoints.add( 1, lowerLeftPoint );
		}
		return rightPoints;
	}

	private Map<PrestageLocation, Geometry> calculatePrestageDisplayRectangleForPrestageLocations(
			@NotNull final List<PrestageLocation> inPrestageLocations,
			@NotNull final List<Double> inReferenceUpperAndLowerOffset,
			@NotNull final Map<PrestageLocation, List<Double>> inLeftAndRightOffsetsOfPrestageLocations ){
		// Converts each location's four centimetre offsets to metres, truncated to whole metres by
		// the cast to long, and stores the resulting axis-aligned rectangle on the location. Every
		// location in the list must have an entry in the offsets map.
		Map<PrestageLocation, Geometry> prestageLocationGeometryMap = new HashMap<PrestageLocation, Geometry>();
		for ( PrestageLocation aPrestageLocation : inPrestageLocations ) {
			// The same top and bottom offsets apply to every location in the group.
			double upperOffset = inReferenceUpperAndLowerOffset.get(0).doubleValue();
			double lowerOffset = inReferenceUpperAndLowerOffset.get(1).doubleValue();
			List<Double> leftAndRightOffset = inLeftAndRightOffsetsOfPrestageLocations.get( aPrestageLocation );
			double leftOffset = leftAndRightOffset.get(0).doubleValue();
			double rightOffset = leftAndRightOffset.get(1).doubleValue();
			// Example: left 1750 and right 7750 cm become 17 and 77 m.
			leftOffset = (long)UnitUtils.convertTo( leftOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			rightOffset = (long)UnitUtils.convertTo( rightOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			upperOffset = (long)UnitUtils.convertTo( upperOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			lowerOffset = (long)UnitUtils.convertTo( lowerOffset, LengthUnit.CENTIMETERS, LengthUnit.METERS);
			// create an envelop
			Envelope blockEnvelop = new Envelope(leftOffset, rightOffset,upperOffset, lowerOffset);
			// convert the envelop to a JTS Polygon ...
			Coordinate coordinates[] = new Coordinate[]
					{ new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMaxY() ),
							new Coordinate(blockEnvelop.getMaxX(), blockEnvelop.getMaxY() ),
							new Coordinate(blockEnvelop.getMaxX(), blockEnvelop.getMinY() ),
							new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMinY() ),
							new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMaxY() )
					};
			// The Envelope constructor sorts each pair, so passing the top offset first works
			// whether it is the larger or the smaller y.
			LinearRing linearRing = new GeometryFactory().createLinearRing( coordinates );
			Geometry displayRectangle = new GeometryFactory().createPolygon( linearRing, null );
			if ( displayRectangle != null) {
				// The rectangle is set on the location as a field value, and the same geometry is
				// returned in the map.
				aPrestageLocation.setFieldValue( YardField.PSL_DISPLAY_RECTANGLE, displayRectangle );
				prestageLocationGeometryMap.put( aPrestageLocation, displayRectangle );
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug( String.format("RGEN> PSL %s  Rectangle %s",
							aPrestageLocation.getPslBlock().getAbnName(), displayRectangle.toString() ) );
				}
			}
		}
		return  prestageLocationGeometryMap;
	}

	/**
	 * For the input TrackPlan, find the rightmost RailTrack within it; i.e.,
	 * the RailTrack whose display boundary has the largest maxX of all of the RailTracks in the TrackPlan.
	 * Returns the RailTrack defining the rightmost track, or null if the TrackPlan has no RailTracks.
	 * @param inTrackPlan
	 * @return
	 */
	@Nullable
	public static RailTrack findRightMostTrackInTrackPlan( @NotNull TrackPlan inTrackPlan ){
		// Null only when the plan has no rail tracks.
		RailTrack rightMostTrack = null;
		List<RailTrack> railTracks = RailTrack.findAllRailTracksFromPlan( inTrackPlan );
		if ( railTracks.isEmpty() ){
			LOGGER.warn("There are no RailTracks in the TrackPlan to find right-most Track in XPSClient TrackPlan View.");
			return rightMostTrack;
		}
		// Starts from 0, so if no boundary has a max x above 0 the first track is returned.
		double maxX = 0L;
		rightMostTrack = railTracks.get(0); // seed for what we need to find
		for (RailTrack aTrack : railTracks ) {
			// Tracks without a display boundary are skipped and can only win as the seed.
			if ( aTrack.getTptDisplayBoundary() != null ) {
				Envelope aTrackEnvelopeInternal = aTrack.getTptDisplayBoundary().getEnvelopeInternal();
				if ( aTrackEnvelopeInternal.getMaxX() > maxX ) {
					maxX = aTrackEnvelopeInternal.getMaxX();
					rightMostTrack = aTrack;
				}
			}
		}
		return rightMostTrack;
	}

	/**
	 * Flip a Track and its Spots by horizontally moving the Track's display boundary over by inXOffset,
	 * then regenerating the display boundaries of the Spots, laid out from right to left along the shifted Track.
	 *
	 * @param inRailTrack
	 * @param inSpots
	 * @param inXOffset
	 */
	public static void flipRailTrackAndSpots(
			@NotNull RailTrack inRailTrack,
			@NotNull List<TrackSpot> inSpots,
			double inXOffset ){
		// Shifts the rectangle by inXOffset along x only.
		Geometry shiftedDisplayBoundary = JTSUtils.shiftRectangle( inRailTrack.getTptDisplayBoundary(), inXOffset, 0 );
		// Update Track display boundary
		inRailTrack.setFieldValue( YardField.TPT_DISPLAY_BOUNDARY, shiftedDisplayBoundary );
		// With no spots only the track is shifted.
		if ( inSpots.isEmpty() ) {
			return;
		}
		// Regenerate Spot display boundaries
		Envelope trackDisplayBoundaryEnvelope = shiftedDisplayBoundary.getEnvelopeInternal();
		// Spot length is derived from track length and number of spots
		Double spotDisplayBoundaryLength = Math.floor( ( trackDisplayBoundaryEnvelope.getMaxX() -
				trackDisplayBoundaryEnvelope.getMinX() ) / inSpots.size() );
		// Spots are laid from the shifted boundary's right edge toward the left, each floor(length
		// / count) wide, so the first spot in the list is the right-most and any remainder is left
		// at the left end. Example: a boundary 1000 wide with 3 spots gives widths of 333 and
		// leaves 1.
		Coordinate cursorBottomRight = new Coordinate( trackDisplayBoundaryEnvelope.getMaxX(),
				trackDisplayBoundaryEnvelope.getMinY() );
		// List order sets placement: earlier spots sit further right.
		for ( TrackSpot spot : inSpots ) {
			Coordinate spotBottomRight = new Coordinate( cursorBottomRight );
			Coordinate spotBottomLeft = new Coordinate( spotBottomRight.x - spotDisplayBoundaryLength.doubleValue(),
					trackDisplayBoundaryEnvelope.getMinY() );
			Coordinate spotTopRight = new Coordinate( spotBottomRight.x, trackDisplayBoundaryEnvelope.getMaxY() );
			Coordinate spotTopLeft = new Coordinate( spotBottomLeft.x, trackDisplayBoundaryEnvelope.getMaxY() );
			Coordinate spotCoordinates[] = new Coordinate[]{      spotBottomLeft, spotBottomRight, spotTopRight, spotTopLeft, spotBottomLeft	};
			LinearRing spotLinearRing = new GeometryFactory().createLinearRing( spotCoordinates );
			Geometry spotDisplayBoundary = new GeometryFactory().createPolygon( spotLinearRing, null );
			spot.setFieldValue( YardField.TPS_DISPLAY_BOUNDARY, spotDisplayBoundary );
			// The cursor moves to this spot's left edge, which becomes the next spot's right edge.
			cursorBottomRight.setCoordinate( spotBottomLeft );
		}
	}

	/**
	 * Flip a RailTrack and its TrackSpots so that the RailTrack's display boundary lines up on the right
	 * with the rightmost RailTrack of inTrackPlan.
     *
	 * @param inTrackPlan
	 * @param inRailTrack
	 * @param inSpots
	 */
	public static void flipRailTrackAndSpots(
			@NotNull TrackPlan inTrackPlan,
			@NotNull RailTrack inRailTrack,
			@NotNull List<TrackSpot> inSpots ){
		// Aligns the track's right edge with the right-most track's right edge.
		double rightMostTrackMaxX = 0;
		RailTrack rightMostTrack = findRightMostTrackInTrackPlan( inTrackPlan );
		if ( rightMostTrack == null ) {
			LOGGER.warn( "Cannot flip XPS Track Plan View display rectangles." );
			return;
		}
		rightMostTrackMaxX = rightMostTrack.getTptDisplayBoundary().getEnvelopeInternal().getMaxX();
		// Example: a right-most max x of 900 and a track max x of 750 give an offset of 150.
		double xOffset = rightMostTrackMaxX - inRailTrack.getTptDisplayBoundary().getEnvelopeInternal().getMaxX();
		flipRailTrackAndSpots( inRailTrack, inSpots, xOffset );
	}

	/**
	 * Rebuilds the Track polygon from its centerline and the new Track Width, then updates the
	 * TptDisplayBoundary of the Track and TpsDisplayBoundary of the Spots.
	 *
	 * @param inUserContext
	 * @param inMc
	 * @param inRailTrackGkey
	 * @param inChanges
	 */
	@Override
	public void regenerateGeometriesForRailTrack(UserContext inUserContext, MessageCollector inMc, Serializable inRailTrackGkey, FieldChanges inChanges) {
		// Unlike createOrUpdateRailTrack, the stored centerline is used, not a field change. Width
		// defaults to 1 m, and an absolute plan with no spot-length change passes a spot length of
		// 0.
		RailTrack track = (RailTrack) Roastery.getHibernateApi().load(RailTrack.class, inRailTrackGkey);

		// Fetch New Track Width from fieldChanges, taking 1m as default value.
		double trackWidthM = (getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inChanges) != null)
				? (double) getNewValue(YardBizMetafield.TPT_TRACK_WIDTH, inChanges) : 1.0d;
		// The width arrives in metres and is converted by multiplying by 100.
		Double trackWidthCm =  (trackWidthM * 100);

		// The plan is the track's parent bin.
		Boolean isTrackSpotRelative = isTrackSpotRelative(track.getAbnParentBin().getAbnGkey());

		Geometry trackBinCenterLine = track.getAbnCenterline();

		// IF trackSpots are relative to track length, then we use track length as spotLength
		// ELSE, we take spot_length from field changes.
		Double spotLengthMeters = 0.0d;
		// Relative plans use the centerline length, in metres, as the spot length.
		if ( Boolean.TRUE.equals(isTrackSpotRelative) ) {
			spotLengthMeters = UnitUtils.convertTo(trackBinCenterLine.getLength(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
		} else if ( inChanges.hasFieldChange(YardBizMetafield.TPS_SPOT_LENGTH)) {
			// An absolute plan takes the spot length from the change when present, otherwise keeps
			// 0.
			spotLengthMeters = (Double) getNewValue(YardBizMetafield.TPS_SPOT_LENGTH, inChanges);
		}

		// Computing new Track Polygon by buffering the Track Centerline
		Geometry trackPolygon = JTSUtils.addBuffer(trackBinCenterLine, 2, (trackWidthCm / 2.0d));

		// Persist New track polygon.
		FieldChanges fc = new FieldChanges();
		// Only the polygon is changed; the centerline stays as stored.
		fc.setFieldChange(BinField.ABN_POLYGON, trackPolygon);
		track.applyFieldChanges(fc );

		HibernateApi hibernateApi = Roastery.getHibernateApi();
		hibernateApi.update(track);
		TrackPlan trackPlan = (TrackPlan) hibernateApi.load(TrackPlan.class, track.getAbnParentBin().getAbnGkey());
		List<TrackSpot> spots = new ArrayList<TrackSpot>();
		// Converted back to centimetres for the display layout.
		Double spotLengthCm = UnitUtils.convertTo(spotLengthMeters, LengthUnit.METERS, LengthUnit.CENTIMETERS);
		// spots is a new empty list, and whatever is put into it is not read here.
		YardUtils.calculateTrackAndSpotsDisplayBoundary(trackPlan, track, trackWidthCm, spotLengthCm, spots);

		hibernateApi.update(track);
	}

	/**
	 * Generate the Display Rectangle for a PrestageLocation's Block, wrt its PrestageGroup's TrackPlan,
	 * and store it on the PrestageLocation.
	 *
	 * @param inPrestageLocation
	 * @return the display rectangle, or null if the TrackPlan or Block is missing.
	 */
	@Override
	@Nullable
	public Geometry generateDisplayRectangleForPrestageLocation(
			PrestageLocation inPrestageLocation ) {
		// Null when the prestage group has no track plan or the location has no block.
		Geometry displayRectangle = null;
		Envelope blockEnvelop = null;
		StackBlock stackBlock = inPrestageLocation.getPslBlock();
		TrackPlan trackPlan = inPrestageLocation.getPslPrestageGroup().getPsgTrackPlan();
		// Both the plan and the block are needed to compute the offsets.
		if ( trackPlan == null || stackBlock == null ) {
			return displayRectangle;
		}
		Geometry trackPlanGeom = trackPlan.getAbnPolygon();
		Geometry stackBlockGeom = stackBlock.getAbnPolygon();
		// JTSUtils.calculateInnerPolygonOffsetsWithinOuterPolygon returns the block's offsets
		// inside the plan polygon as an envelope, which is turned into a closed five-point ring.
		blockEnvelop = JTSUtils.calculateInnerPolygonOffsetsWithinOuterPolygon(trackPlanGeom, stackBlockGeom);
		// convert the envelop to a JTS Polygon ...
		Coordinate coordinates[] = new Coordinate[] {
				new Coordinate(blockEnvelop.getMinX(), blockEnvelop.getMaxY() ),
				new Coordinate( blockEnvelop.getMaxX(), blockEnvelop.getMaxY() ),
				new Coordinate( blockEnvelop.getMaxX(), blockEnvelop.getMinY() ),
				new Coordinate( blockEnvelop.getMinX(), blockEnvelop.getMinY() ),
				new Coordinate( blockEnvelop.getMinX(), blockEnvelop.getMaxY() )
		};
		LinearRing linearRing = new GeometryFactory().createLinearRing( coordinates );
		displayRectangle = new GeometryFactory().createPolygon( linearRing, null );
		// The rectangle is stored on the location as well as returned.
		if ( displayRectangle != null ) {
			inPrestageLocation.setFieldValue( YardField.PSL_DISPLAY_RECTANGLE, displayRectangle );
		}
		return  displayRectangle;
	}
	
	/**
	 * Calculate the RailTrack's display offsets from its startPoint within the TrackPlan polygon.
	 * @param inTrackPlan
	 * @param inRailTrackStartPoint
	 * @param inTrackWidth
	 * @param inTrackLength
	 * @return
	 */
	@Override
	public BlockEnvelopeOffset calculateRailTrackDisplayOffsets(
			TrackPlan inTrackPlan,
			Point inRailTrackStartPoint,
			double inTrackWidth,
			double inTrackLength ) {
		// The top offset is the start point's distance to the plan's top edge, and the left offset
		// its distance to the left edge, both converted from cm to m and truncated. The bottom
		// offset adds the width and the right offset adds the length, both also truncated. Edges
		// missing for a null or short plan polygon leave those offsets at 0.
		BlockEnvelopeOffset blockEnvelopeOffset = new BlockEnvelopeOffset();
		Geometry trackPlanGeom = inTrackPlan.getAbnPolygon();
		// The reference edges are computed fresh from the plan polygon on each call.
		TrackPlanReferenceEdges trackPlanReferenceEdges = new TrackPlanReferenceEdges(trackPlanGeom).calculateReferenceEdges();
		LineString trackPlanTopEdge = trackPlanReferenceEdges.getTrackPlanTopEdge();
		LineString trackPlanLeftEdge = trackPlanReferenceEdges.getTrackPlanLeftEdge();
		// Example: 1250 cm from the top edge and a width of 2.7 give top 12 and bottom 14.
		if ( trackPlanTopEdge != null ) {
			blockEnvelopeOffset._topOffset = (long) UnitUtils.convertTo(
					new DistanceOp(trackPlanTopEdge, inRailTrackStartPoint).distance(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
			// The width is truncated to a whole number before it is added.
			blockEnvelopeOffset._bottomOffset = blockEnvelopeOffset._topOffset + (long)inTrackWidth;
		}
		if ( trackPlanLeftEdge != null ) {
			blockEnvelopeOffset._leftOffset = (long) UnitUtils.convertTo(
					new DistanceOp(trackPlanLeftEdge, inRailTrackStartPoint).distance(), LengthUnit.CENTIMETERS, LengthUnit.METERS);
		}
		// Computed even when there is no left edge, in which case it equals the truncated length.
		blockEnvelopeOffset._rightOffset = blockEnvelopeOffset._leftOffset + (long) inTrackLength;
		return blockEnvelopeOffset;
	}

	/**
	 * Calculate the inRailTrack's offsets within inTrackPlan, using YardUtils.
	 *
	 * @param inTrackPlan
	 * @param inRailTrack
	 * @return
	 */
	@NotNull
	public static Envelope calculateRailTrackDisplayOffsets( @NotNull TrackPlan inTrackPlan, @NotNull RailTrack inRailTrack ) {
		// Delegates entirely to YardUtils, passing both polygons and the track's centerline.
		Envelope blockEnvelopeOffset = null;
		Geometry trackPlanPoly = inTrackPlan.getAbnPolygon();
		Geometry railTrackPoly = inRailTrack.getAbnPolygon();
		// The centerline is cast to LineString, so a track must store one.
		blockEnvelopeOffset = YardUtils.calculateRailTrackDisplayOffsetsInTrackPlan(trackPlanPoly, railTrackPoly, (LineString)inRailTrack.getAbnCenterline() );
		return blockEnvelopeOffset;
	}

	/**
	 * True when the bin's column index differs from the given one by exactly one, in either
	 * direction: 4 and 5 or 5 and 4, but not 4 and 6.
	 */
	private boolean isAdjacentStack(AbstractBin inYardStack, long inStackColIndex) {
		long nextStackColIndex = YardStack.downcast(inYardStack).getAstColIndex();
		// Absolute difference, so the order of the two stacks does not matter.
		return Math.abs(nextStackColIndex - inStackColIndex) == 1;
	}

	/**
	 * Unions the row-gap rectangle when one exists for the column; otherwise returns the block
	 * polygon unchanged.
	 */
	private Geometry addRowSpaceToBlockPolygon(Geometry inBlockPolygon, Geometry inRowSpacePolygon) {
		if(inRowSpacePolygon != null)
		{
			return inBlockPolygon.union(inRowSpacePolygon);
		}
		return inBlockPolygon;
	}

	/**
	 * A single polygon keeps only its outer ring, dropping holes such as missing stacks inside the
	 * block.
	 */
	private Geometry computeBlockPolygon(Geometry inCombinedBlockPolygon) {

		Geometry blockPolygon= null;
		GeometryFactory geoFactory= new GeometryFactory();

		// Disjoint parts: fall back to the bounding envelope
		if(inCombinedBlockPolygon instanceof MultiPolygon){
			// A MultiPolygon means disjoint pieces, and one envelope covers them all.
			blockPolygon = inCombinedBlockPolygon.getEnvelope();
		}else {
			// Find outer ring of polygon and set it as blockPolygon
			LineString externalRing = ((Polygon) inCombinedBlockPolygon).getExteriorRing();
			// Rebuilt from the exterior ring's coordinate sequence, so interior rings are left
			// out.
			blockPolygon = geoFactory.createPolygon(new LinearRing(externalRing.getCoordinateSequence(), geoFactory), null);
		}
		return blockPolygon;
	}

	/**
	 * Lays out rows inTop..inBottom and columns inLeft..inRight. Each row's section is found or
	 * created, given pairing, the block's z range and the field changes, and saved. All stacks
	 * those sections already own are collected, batch-deleted with their ancestor rows, and
	 * recreated one per column. Then block-type defaults are filled in and all geometry is
	 * rebuilt. Example: rows 2..4 and columns 1..5 give 3 sections of 5 new stacks each.
	 */
	@Override
	public void createOrUpdateYardSectionsAndStacksForStackBlock(StackBlock inStackBlock, int inTop, int inBottom, int inLeft, int inRight, FieldChanges inFieldChanges) throws BizViolation {
		// Sections outside the given row range are not touched.
		HibernateApi hibernateApi = HibernateApi.getInstance();
		List<Serializable> existingStackGkeys = new ArrayList<Serializable>();

		// Both bounds are inclusive.
		int inNumRows = inBottom - inTop + 1;
		int inNumColumns = inRight - inLeft + 1;
		Long minZindex = inStackBlock.getAbnZIndexMin();
		Long maxZindex = inStackBlock.getAbnZIndexMax();

		Boolean stackBlock40sExtendsAscending = inStackBlock.getStkblk40sExtendAscending();
		// Rows just outside the range count only if a section already exists there, which widens
		// the pairing bounds by one so edge rows can pair with them. Example: rows 2..4 with an
		// existing row 1 give bounds 1..4.
		boolean beforeFirstRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(inStackBlock.getAbnGkey(), inTop - 1) != null;
		boolean afterLastRowSectionExist = YardSection.findYardSectionFromBlockGkeyAndRowIndex(inStackBlock.getAbnGkey(), inBottom + 1) != null;
		// Without a neighbouring section, the edge rows pair only inside the range.
		int rowIndexLowerBound = beforeFirstRowSectionExist ? inTop - 1 : inTop;
		int rowIndexUpperBound = afterLastRowSectionExist ? inBottom + 1 : inBottom;
		Serializable[] sectionGkeys = new Serializable[inNumRows];
		// One section per row, in ascending row order.
		for (int i = 0; i < inNumRows; i++) {
			int rowIndex = inTop + i;
			// A section that already exists for the row is reused.
			YardSection section = YardSection.findOrCreateYardSection(inStackBlock, rowIndex, true);
			// update paired info
			updateYardSectionPairedInfo(section, rowIndex, stackBlock40sExtendsAscending, rowIndexLowerBound, rowIndexUpperBound);
			// Sections take the block's z range, overwriting any range of their own.
			section.updateZIndexMin(minZindex);
			section.updateZIndexMax(maxZindex);
            // The same field changes are applied to every section.
            section.applyFieldChanges(inFieldChanges);

			hibernateApi.saveOrUpdate(section);

			// Existing stacks are gathered now and deleted after the loop.
			collectStackGkeys(section.getPrimaryKey(), existingStackGkeys);
			sectionGkeys[i] = section.getPrimaryKey();
		}

		// Old stacks are removed before new ones are made for the same columns, so stacks are
		// always replaced, never updated, and their gkeys change.
		deleteYardStacks(existingStackGkeys);
		// Every section gets the full column range, whatever columns it had before.
		createStacksForSections(sectionGkeys, inLeft, inNumColumns, minZindex, maxZindex);
		ValueHolder defaultValues = StackBlock.getDefaultValuesForBlockType(inStackBlock.getAyblkBlockType());
		for (MetafieldId field : defaultValues.getFields()) {
			if (inStackBlock.getFieldValue(field) == null) {
				inStackBlock.setFieldValue(field, defaultValues.getFieldValue(field));
			}
		}
		// Geometry is rebuilt after the stacks exist, so the new stacks get rectangles.
		setDefaultGeometriesForStackBlock(inStackBlock);
	}

	/**
	 * Ancestor rows go first, then the stacks, both as batch deletes.
	 */
	private void deleteYardStacks(List<Serializable> inStackGkeys) {
		if (!inStackGkeys.isEmpty()) {
			// An empty list skips both deletes.
			BinAncestor.batchDeleteAncestorsForBins(inStackGkeys);
			Roastery.getHibernateApi().batchDelete("YardStack", inStackGkeys.toArray(new Serializable[0]));
		}
	}

	/**
	 * Creates column indexes inFirstColumn through inFirstColumn + inNumColumns − 1 in every
	 * section, each with the block's z range.
	 */
	private void createStacksForSections(Serializable[] inSectionGkeys, int inFirstColumn, int inNumColumns, Long inMinZIndex, Long inMaxZIndex) {
		HibernateApi hibernateApi = Roastery.getHibernateApi();
		// The stack bin type is found or created once for all sections.
		BinType yardStackType = YardStack.findOrCreateYardStackBinType();
		for (Serializable sectionGkey : inSectionGkeys) {
            YardSection section = (YardSection)hibernateApi.load(YardSection.class, sectionGkey);
            for (int j = 0; j < inNumColumns; j++) {
                // Each new stack is saved as soon as its z range is set.
                YardStack stack = YardStack.createYardStack(section, inFirstColumn + j, yardStackType, true);
                stack.updateZIndexMin(inMinZIndex);
                stack.updateZIndexMax(inMaxZIndex);
                hibernateApi.saveOrUpdate(stack);
            }
        }
	}


	/**
	 * Adds the gkeys of the stacks the section owns to the shared list; a null or empty result
	 * adds nothing.
	 */
	private void collectStackGkeys(Serializable inSectionGkey, List<Serializable> inStackGkeys) {
		Serializable[] stackGkeys = YardStack.findAllYardStacksOwnedBySection(inSectionGkey);
		if (stackGkeys != null && stackGkeys.length > 0) {
			inStackGkeys.addAll(Arrays.asList(stackGkeys));
		}
	}



	/**
	 * Update a yard section's adjacency information (paired from and paired into)
	 * @param inSection YardSection whose paired information needs to be updated
	 * @param inRowIndex row index of the yard section
	 * @param inStackBlock40sExtendsAscending whether 40s of the stack block extend ascending
	 * @param inFirstRow lowest row index a section may be paired with
	 * @param inLastRow highest row index a section may be paired with
	 */
	private void updateYardSectionPairedInfo(YardSection inSection, long inRowIndex, boolean inStackBlock40sExtendsAscending, int inFirstRow, int inLastRow) {
		// Ascending: the section is paired into the next row and from the previous one. Descending
		// swaps the two. A neighbour outside the bounds becomes 0.
		if (inStackBlock40sExtendsAscending) {
			// Example, ascending, row 4, bounds 1..4: into becomes 0 and from becomes 3.
			if (inRowIndex + 1 <= inLastRow) {
				inSection.updateRowPairedInto(inRowIndex + 1);
			} else {
				inSection.updateRowPairedInto(0L);
			}

			if (inRowIndex - 1 >= inFirstRow) {
				inSection.updateRowPairedFrom(inRowIndex - 1);
			} else {
				inSection.updateRowPairedFrom(0L);
			}
		} else {
			// Example, descending, row 4, bounds 1..4: from becomes 0 and into becomes 3.
			if (inRowIndex + 1 <= inLastRow) {
				inSection.updateRowPairedFrom(inRowIndex + 1);
			} else {
				inSection.updateRowPairedFrom(0L);
			}

			if (inRowIndex - 1 >= inFirstRow) {
				inSection.updateRowPairedInto(inRowIndex - 1);
			} else {
				inSection.updateRowPairedInto(0L);
			}
		}
	}

	/**
	 * Rotate a bin and all of its descendants in CCW order around a given point.
	 *
	 * @param inBin The top-level bin that must be rotated, along with its descendants.
	 * @param inRotationDegrees The number of degrees to rotate CCW.
	 * @param inRotateAboutPoint The Point to use as the origin for the rotation
	 */
	@Override
	public void rotateBinAndDescendants(@NotNull AbstractBin inBin, @NotNull Double inRotationDegrees, @NotNull Point inRotateAboutPoint) {
		// Converts the degrees to radians, the unit AffineTransformation and the stored block
		// rotation use.
		Double rotationRadians = Math.toRadians(inRotationDegrees);
		AffineTransformation rotation = AffineTransformation.rotationInstance(rotationRadians, inRotateAboutPoint.getX(), inRotateAboutPoint.getY());

		if (rotation != null) {
			// All descendants are loaded up front and rotated with the same transform, which keeps
			// their relative placement.
			DomainQuery dq = inBin.getAllDescendantBinsDq(null, true);
			List<AbstractBin> descendants = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

			// The bin's own polygon must be present; it is cloned and rotated without a null
			// check.
			Geometry binGeometry = createClone(inBin.getAbnPolygon());
			binGeometry.apply(rotation);
			inBin.updateBinPolygon(binGeometry);

			// A descendant with no polygon is skipped, and its rotation field is not updated
			// either.
			for (AbstractBin descendant : descendants) {
				if (descendant.getAbnPolygon() != null) {
                    binGeometry = createClone(descendant.getAbnPolygon());
					binGeometry.apply(rotation);
					descendant.updateBinPolygon(binGeometry);
					// Stack blocks among the descendants add the angle to their stored rotation,
					// so later grid rebuilds unrotate them correctly.
					updateBlockRotationIfStackBlock(descendant, inRotateAboutPoint, rotationRadians);
				}
			}
			// update this bin being rotated now
			updateBlockRotationIfStackBlock(inBin, inRotateAboutPoint, rotationRadians);
			// Flushed so the rotated polygons are written before the method returns.
			HibernateApi.getInstance().flush();
		}
	}


	/**
	 * Example: a block stored at 0.5 rad and rotated by 0.2 rad stores 0.7, and its pivot is set
	 * to the latest point.
	 */
	private static void updateBlockRotationIfStackBlock(AbstractBin inBin, Point inRotateAboutPoint, Double inRotationRadians) {
		// Only stack blocks keep a rotation angle and pivot; other bins just get their polygon
		// rotated.
		if (AbstractBin.isBinInstanceOf(inBin, StackBlock.class)) {
			StackBlock block = StackBlock.downcast(inBin);
			// The polygons are rotated from where they are, so the block's angle adds up.
			block.updateStkblkGeometryRotation(block.getStkblkGeometryRotation() == null ? inRotationRadians : block.getStkblkGeometryRotation() + inRotationRadians);
			// The pivot is replaced rather than combined with the old one.
			block.updateStkblkGeometryRotationPoint(inRotateAboutPoint);
		}
	}

    /**
     * Stacks are matched by grandparent and sections by parent, so these queries assume stacks sit
     * directly under sections, which sit directly under the block.
     */
    private static DomainQuery getStackBlockFirstColumnDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BlockField.AST_COL_INDEX);
		// Matches on the grandparent gkey, the same relation getStackInAdjacentRow uses.
		dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inBlockGkey));
		// Scoping is turned off for all four bound queries, together with the active-only filter.
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
	    return dq;
    }

	private static DomainQuery getStackBlockLastColumnDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardStack");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BlockField.AST_COL_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

	private static DomainQuery getStackBlockFirstRowDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection");
		dq.addDqAggregateField(AggregateFunctionType.MIN, BlockField.ASN_ROW_INDEX);
		// Sections are direct children of the block, so the parent relation is enough here.
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

	private static DomainQuery getStackBlockLastRowDq(Serializable inBlockGkey) {
		DomainQuery dq = QueryUtils.createDomainQuery("YardSection");
		dq.addDqAggregateField(AggregateFunctionType.MAX, BlockField.ASN_ROW_INDEX);
		dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBlockGkey));
		dq.setScopingEnabled(false);
		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
		return dq;
	}

	@Override
	public List<TransferZoneAssociation> fetchAllTzAssociationsInYard() {
		// Reads the thread's yard, so a yard must be set in the context.
		AbstractBin bin = ContextHelper.getThreadYard().getYrdBinModel();
		return TransferZoneAssociation.findAllTransferZoneAssociationsForYardModel(YardBinModel.downcast(bin));
	}

	@Override
	public List<AdjacentBlockLocation> getAdjacentBlockLocations(YardBinModel inYardBinModel, @NotNull AbstractYardBlock inBlock) {
		// Outsets the block polygon with SegReqPolygonCalculator, replaces an invalid result with
		// its convex hull, and returns adjacency records for the ASC blocks that area touches. No
		// polygon or no outset gives an empty list.
		Polygon poly = (Polygon) inBlock.getAbnPolygon();
		if(poly == null){
			LOGGER.warn("Polygon not found for block - "+inBlock.getBlockName());
			return Collections.emptyList();
		}
		// The outset polygon, in centimetres, is the search area for neighbouring blocks.
		Geometry areaOfConcernCm = SegReqPolygonCalculator.getPolygonCmForMaxOutset(poly);
        if (areaOfConcernCm == null) {
			LOGGER.warn("Not able to outset the Polygon for block - "+inBlock.getBlockName());
            return Collections.emptyList();
        }
        // An invalid outset is replaced by its convex hull before the spatial search.
        if (!areaOfConcernCm.isValid()) {
			LOGGER.warn("Invalid Polygon for block - "+inBlock.getBlockName() + "attempt correction via buffering");
            areaOfConcernCm = areaOfConcernCm.convexHull();
        }
        return getAdjacentBlockLocationList(inYardBinModel, inBlock, areaOfConcernCm);
	}

    private List<AdjacentBlockLocation> getAdjacentBlockLocationList(YardBinModel inYardBinModel, AbstractYardBlock inBlock, Geometry inAreaOfConcernCm) {
        List<AdjacentBlockLocation> ablList = new ArrayList<AdjacentBlockLocation>();

        // The block's own min and max column stacks are found once and reused for every candidate.
        DoubleValue<YardStack, YardStack> ystMinMaxColumn = findYardStacksWithMinMaxColumnForYardBlock(inBlock);
        YardStack minYardStack = ystMinMaxColumn.getFirst();
        YardStack maxYardStack = ystMinMaxColumn.getSecond();

        // Candidates are every block whose geometry intersects the area, including the block
        // itself.
        Collection<Serializable> blockGkeys = SpatialPositionablesFinderPea.findBlockGkeysIntersectingPolygonCm(inYardBinModel, inAreaOfConcernCm);
        int seq = 0;
        double distance = 0;
        for (Serializable key : blockGkeys) {
            AbstractYardBlock adjBlock = (AbstractYardBlock) HibernateApi.getInstance().load(AbstractYardBlock.class, key);
            // Only ASC blocks other than this one are turned into records.
            if (YardBlockTypeEnum.ASC.equals(adjBlock.getAyblkBlockType()) && !inBlock.equals(adjBlock)) {
                // If this block's end stacks lack polygons, every candidate is skipped.
                if (minYardStack == null || maxYardStack == null || minYardStack.getAbnPolygon() == null || maxYardStack.getAbnPolygon() == null) {
                    LOGGER.debug("Did not create an Adjacent Block information because yard stack polygons are missing! inBlock: " + inBlock.getAbnName());
                    continue;
                }
                // The distance is signed by which end of this block the neighbour lies at.
                distance = getBlockDistance(inBlock, adjBlock, minYardStack, maxYardStack);
                seq++;
                // Sequence numbers count only records actually made, starting at 1, in the order
                // the spatial search returns gkeys.
                ablList.add(createAdjacentBlockLocation(inBlock, adjBlock, seq, distance));
            }
        }
        return ablList;
    }

    /**
     * Check the abn min/max column index to find the yard stacks
     */
    private DoubleValue<YardStack,YardStack> findYardStacksWithMinMaxColumnForYardBlock(AbstractYardBlock inBlock) {
        // Candidate stacks are those at the block's min and max column indexes.
        List<AbstractStack> yardStacks = inBlock.findMinAndMaxColumnYardStacks(inBlock.getMinColumn(), inBlock.getMaxColumn());
        YardStack yardStackMin =null;
        YardStack yardStackMax = null;
        // Looks for a min-column stack and a max-column stack with the same parent section, so
        // both ends come from one row, and returns the first such pair or a pair of nulls.
        // Example: if row A has columns 1 and 8 and row B only column 1, the pair comes from row
        // A.
        for(AbstractStack stack : yardStacks){
            AbstractBin abn = null;
            // Only stacks at the min column start a search for a partner.
            if(stack.getAstColIndex() == inBlock.getMinColumn()){
                abn = stack.getAbnParentBin();
            }
            if(abn != null){
                for(AbstractStack innerStack : yardStacks){
                    if(innerStack.getAstColIndex() == inBlock.getMaxColumn()){
                        // The partner must share the same non-null parent section.
                        if(innerStack.getAbnParentBin() != null && abn.equals(innerStack.getAbnParentBin())){
                            yardStackMin = (YardStack) _hibernateApi.downcast(stack, YardStack.class);
                            yardStackMax = (YardStack) _hibernateApi.downcast(innerStack, YardStack.class);
                            return new DoubleValue<YardStack, YardStack>(yardStackMin, yardStackMax);
                        }
                    }
                }
            }
        }
        return new DoubleValue<YardStack, YardStack>(yardStackMin, yardStackMax);
  }

    /**
     * Calculate the distance between the centroid of two blocks; negative when the adjacent block
     * lies on the side of the min column stack.
     */
    private double getBlockDistance(AbstractYardBlock inBlock, AbstractYardBlock inAdjBlock,
                                    YardStack inYardStackMin,YardStack inYardStackMax) {
        // The neighbour's own end stacks are needed to tell which side it lies on.
        DoubleValue<YardStack, YardStack> ystMinMaxColumn = findYardStacksWithMinMaxColumnForYardBlock(inAdjBlock);
        YardStack minAdjYardStack = ystMinMaxColumn.getFirst();
        YardStack maxAdjYardStack = ystMinMaxColumn.getSecond();
        // When the neighbour has no usable end stacks, the unsigned centroid distance is returned.
        double distance = inBlock.getAbnPolygon().getCentroid().distance(inAdjBlock.getAbnPolygon().getCentroid());
        if (minAdjYardStack != null && maxAdjYardStack != null && minAdjYardStack.getAbnPolygon() != null && maxAdjYardStack.getAbnPolygon() != null) {
            // Example: centroids 5000 apart with the neighbour's min column nearer this block's
            // max column give +5000; otherwise −5000.
            if (minAdjYardStack.getAbnPolygon().distance(inYardStackMax.getAbnPolygon()) < maxAdjYardStack.getAbnPolygon().distance(inYardStackMin.getAbnPolygon())) {
                return inBlock.getAbnPolygon().getCentroid().distance(inAdjBlock.getAbnPolygon().getCentroid());
            } else {
                return inBlock.getAbnPolygon().getCentroid().distance(inAdjBlock.getAbnPolygon().getCentroid()) * -1.0D;
            }
        }
        return distance;
    }

    /**
     * Builds a record that is not saved here; the signed distance is stored as the relative y,
     * with x and angle fixed at 0.
     */
    private AdjacentBlockLocation createAdjacentBlockLocation(AbstractYardBlock inBlock, AbstractYardBlock inAdjBlock, int inSequence, double inDistance) {
        AdjacentBlockLocation adjacentBlockLocation = new AdjacentBlockLocation();
        adjacentBlockLocation.setFieldValue(YardField.AJL_BLOCK, inBlock);
        adjacentBlockLocation.setFieldValue(YardField.AJL_ADJACENT_BLOCK, inAdjBlock);
        adjacentBlockLocation.setFieldValue(YardField.AJL_BLOCK_SEQUENCE, inSequence);
        adjacentBlockLocation.setFieldValue(YardField.AJL_RELATIVE_X_CM, 0.0);
        // Relative y carries the signed centroid distance from getBlockDistance.
        adjacentBlockLocation.setFieldValue(YardField.AJL_RELATIVE_Y_CM, inDistance);
        adjacentBlockLocation.setFieldValue(YardField.AJL_RELATIVE_ANGLE_DEG, 0.0);
        return adjacentBlockLocation;
    }

	/**
	 * Returns null both when the field has no change and when its change sets null; callers cannot
	 * tell the two apart.
	 */
	@Nullable
	private static Object getNewValue(MetafieldId inFieldId, FieldChanges inFieldChanges) {
		Object newValue = null;
		if (inFieldChanges.hasFieldChange(inFieldId)) {
			newValue = inFieldChanges.getFieldChange(inFieldId).getNewValue();
		}
		return newValue;
	}

    /**
     * Immutable pair in which either side may be null.
     */
    private final class DoubleValue<T, U> {
        @Nullable
        private final T _first;
        @Nullable
        private final U _second;

        private DoubleValue(@Nullable T inFirst, @Nullable U inSecond) {
            _first = inFirst;
            _second = inSecond;
        }

        @Nullable
        public T getFirst() {
            return _first;
        }

        @Nullable
        public U getSecond() { return _second;}
    }

    /**
     * Builds, in the block's unrotated grid, a rectangle of default stack size shifted along x by
     * whole row pitches from the reference stack's lower-left corner, rotates it back, and returns
     * the first active bin two levels under the block whose polygon contains the rectangle's
     * centroid. Example: row width 1220, spacing 30 and relative index −2 shift x by −2500.
     */
    @Override
    @Nullable
    public Serializable getStackInAdjacentRow(YardStack inReferenceStack, int inRelativeRowIndex) {
        // The owning block supplies the rotation and the default widths and spacings.
        StackBlock owningBlock = inReferenceStack.getOwningBlock();

        // Grab the Rotation transform so we can create proper-orientation rectangle
        Double gridAngle = owningBlock.getStkblkGeometryRotation();
        Point rotationPoint = (Point) owningBlock.getStkblkGeometryRotationPoint();
        AffineTransformation rotation = null;
        AffineTransformation inverseRotation = null;
        // Rotation needs both an angle and a point, as in setDefaultGeometriesForStackBlock.
        if (gridAngle != null && rotationPoint != null) {
            rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
            inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
        }

        // A stack with no polygon gives null.
        Geometry referenceBinPolygon = inReferenceStack.getAbnPolygon();
        if (referenceBinPolygon == null) {
            LOGGER.error("getStackInAdjacentRow: Stack[gkey=" + inReferenceStack.getAbnGkey() +
                    ", name=" + inReferenceStack.getAbnName() + "] has null polygon ");
            return null;
        }

        // Need to work it on an unrotated (x-y aligned sides) polygon, a clone so the stack's own polygon is kept
        referenceBinPolygon = createClone(referenceBinPolygon);
        // With no rotation, transformGeometry leaves the clone as it is.
        transformGeometry(referenceBinPolygon, inverseRotation);

        // The unrotated envelope is the grid-aligned box of the reference stack.
        Envelope refBinEnv = referenceBinPolygon.getEnvelopeInternal();  // unrotated envelope

        // Create an adjacent bin
        double adjBinBottomX = refBinEnv.getMinX() + inRelativeRowIndex * owningBlock.getStkblkDefaultRowWidthCm() +
                inRelativeRowIndex * owningBlock.getStkblkDefaultRowSpacingCm();
        // Only x moves; y stays at the reference stack's bottom.
        Coordinate adjBinLeftBottom = new Coordinate(adjBinBottomX, refBinEnv.getMinY());

        // Create the rectangle polygon based on the size of the adjacent stack bin
        Geometry adjBinPolygon = JTSUtils.createRectangle(adjBinLeftBottom,
                owningBlock.getStkblkDefaultColWidthCm(),
                owningBlock.getStkblkDefaultRowWidthCm());

        // JTSUtils.createRectangle may return null, which gives null here.
        if (adjBinPolygon == null) {
            return null;
        }

        // Rotate the polygon to align with the yard geometry
        transformGeometry(adjBinPolygon, rotation);

        // Matches bins whose grandparent is the block and whose polygon contains the rectangle's
        // centroid.
        DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin")
                .addDqPredicate(PredicateFactory.eq(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, owningBlock.getPrimaryKey()))
                .addDqPredicate(PredicateFactory.geoContains(BinField.ABN_POLYGON, adjBinPolygon.getCentroid()));
        dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());
        // If several bins match, the first gkey returned is used.
        Serializable[] keys = _hibernateApi.findPrimaryKeysByDomainQuery(dq);
        return keys.length > 0 ? keys[0] : null;

    }

    @Override
    public void validateCorruptedGeometries(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull Serializable inYardBinModelGkey) {
        // Runs only when the automation feature is on. For each stack block it checks the block
        // against each section and each section against its stacks. It reports two SEVERE
        // messages: the sections that have no stacks, and the sorted, de-duplicated names of
        // blocks whose geometry needs regenerating.
        if (!ArgoUtils.isAutomationFeatureOn()) {
            LOGGER.trace("Validate Geometries only if automation is licensed");
            return;
        }
        // get is used, so an unknown gkey gives null.
        YardBinModel yardBinModel = (YardBinModel) HibernateApi.getInstance().get(YardBinModel.class, inYardBinModelGkey);

        // A model with no stack blocks has nothing to check.
        List<BinPolygon> yardBlocks = yardBinModel.findStackBlockBins();
        if (yardBlocks.isEmpty()) {
            return;
        }
        Map<Serializable, List<BinPolygon>> sections = yardBinModel.findSectionBins(yardBlocks.size());
        Map<Serializable, List<BinPolygon>> stacks = yardBinModel.findStackBins();

        // A TreeSet keeps block names sorted and unique for the message.
        TreeSet<String> blocksToRegenerateGeometry = new TreeSet<>();  // Sorted unique list of block names
        StringBuilder sectionNeedsStack = new StringBuilder();

        // Blocks without sections are skipped.
        for (BinPolygon yardBlockBin : yardBlocks) {
            List<BinPolygon> yardSectionBins = sections.get(yardBlockBin.getAbnGkey());
            // A missing or empty section list skips the block.
            if (yardSectionBins == null || yardSectionBins.isEmpty()) {
                continue;  // Nothing to validate
            }
            yardBlockBin.getAbnPolygon();
            for (BinPolygon yardSectionBin : yardSectionBins) {
                List<BinPolygon> yardStackBins = stacks.get(yardSectionBin.getAbnGkey());
                // A section with no stacks is reported and ends the checks for the rest of that
                // block.
                if (yardStackBins == null || yardStackBins.isEmpty()) {
                    LOGGER.trace("YardSection " + yardSectionBin.getAbnName() + " in StackBlock " + yardBlockBin.getAbnName() + " needs yard stack");
                    sectionNeedsStack.append("YardSection " + yardSectionBin.getAbnName() + " in StackBlock " + yardBlockBin.getAbnName() + ", ");
                    break;
                }
                // A block already marked needs no further checking.
                if (blocksToRegenerateGeometry.contains(yardBlockBin.getAbnName())) {
                    break; // done with geometry validation for this block since it is already marked
                }
                // The block is checked against this section first; a bad section stops the rest of
                // the block.
                if (hasBadGeometry(inMessageCollector, yardBlockBin, yardBlockBin, yardSectionBin, blocksToRegenerateGeometry)) {
                    break; // done with geometry validation for this block since block is invalid
                }
                // Each stack is checked against its section; the first bad stack ends this
                // section's loop.
                for (BinPolygon yardStackBin : yardStackBins) {
                    if (hasBadGeometry(inMessageCollector, yardBlockBin, yardSectionBin, yardStackBin, blocksToRegenerateGeometry)) {
                        break; // done with geometry validation for this section since the section is invalid
                    }
                }
            }
        }
        // Listed sections are joined into a single message.
        if (ArgoUtils.isNotEmpty(sectionNeedsStack.toString())) {
            inMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.SECTION_HAS_NO_STACK, null, new Object[]{sectionNeedsStack.toString()});
        }
        // The block names are reported in sorted order.
        if (!blocksToRegenerateGeometry.isEmpty()) {
            inMessageCollector.appendMessage(MessageLevel.SEVERE, YardPropertyKeys.BAD_GEOMETRY, null, new Object[]{blocksToRegenerateGeometry.toString()});
        }
    }

    @Nullable
    @Override
    public LineString getCraneTrackLineStringForYardOriginId(@NotNull Serializable inYardBinModelGkey,
                                                             @NotNull String inYardOriginId) {
        // Null when no crane track matches the origin id.
        CraneTrack ct = CraneTrack.findCraneTrackForOriginId(inYardBinModelGkey, inYardOriginId);
        if (ct != null) {
            return (LineString) ct.getAbnCenterline();
        }
        return null;
    }

    @Override
    @NotNull
    public Point getCraneTrackXYPointForN4XYCoordinates(double inXN4Coord ,
                                                        double inYN4Coord,
                                                        @NotNull LineString inCraneTrackLineString) {
        // Converts a yard x/y point into crane-track coordinates. x is the distance along the
        // track to the point's perpendicular snap; y is the distance from the track, negated when
        // the point's y is above the snapped point's y. Example: a track along y = 0 from x 0 maps
        // (300, 50) to (300, −50) and (300, −50) to (300, 50).
        GeometryFactory gf = new GeometryFactory();
        // Create a new point with the X Y values from N4
        Point tmpXYPoint = gf.createPoint(new Coordinate(inXN4Coord, inYN4Coord));
        // Find the perpendicular point on the track
        Point craneTrackPoint = JTSUtils.snapPointToLineString(tmpXYPoint, inCraneTrackLineString);

        // The snap must produce a point; otherwise the call fails here.
        Preconditions.checkNotNull(craneTrackPoint);

        // Measured along the track from its start, so a bent track still gives a running distance.
        double convertedX = JTSUtils.getDistanceAlongLineString(inCraneTrackLineString, craneTrackPoint);
        // Always positive at this point; the sign is applied below.
        double convertedY = craneTrackPoint.distance(tmpXYPoint);

        // The sign for the Y distance depends on which side the original graph point is, relative to the crane track
        // We will use the sign to denote which side of the crane track for which the point lies.

        // From N4 lower left orientation, if the incoming Y coordinate is greater than
        // the snapped crane track y coordinate, that means the Y point is behind the crane
        // so we make it negative.
        // Things behind the crane get negative coords
        // and the things that are front of the crane get positive coordinates.
        if (inYN4Coord > craneTrackPoint.getY()) {
            // Only the y comparison decides the sign, whatever the track's direction.
            convertedY = -convertedY;
        }
        return gf.createPoint(new Coordinate(convertedX, convertedY));
    }

    @Override
    @NotNull
    public Point getN4XYPointForCraneTrackXYPoint(Point inCraneTrackXYPoint,
                                                  @NotNull LineString inCraneTrackLineString) {
        LOGGER.trace("getN4XYPointForCraneTrackXYPoint");
        LOGGER.trace("inCraneTrackXYPoint " + inCraneTrackXYPoint);
        LOGGER.trace("inCraneTrackLineString " + inCraneTrackLineString);

        // Reverses the conversion. It walks x along the track from its start, takes the
        // perpendicular of the nearest segment there, and projects |y| along it.
        Point craneTrackStart = inCraneTrackLineString.getStartPoint();
        LOGGER.trace("craneTrackStart " + craneTrackStart);

        // From the start point on the crane track, find the point that's perpendicular to the inTrackXYPoint x value
        Point pointOnCraneTrackForProvidedX = JTSUtils.pointAlongLineString(inCraneTrackLineString,
                craneTrackStart,
                inCraneTrackXYPoint.getX());
        LOGGER.trace("pointOnCraneTrackForProvidedX " + pointOnCraneTrackForProvidedX);

        LineSegment craneTrackSegment = JTSUtils.getClosestSegmentToPointNearLine(inCraneTrackLineString, pointOnCraneTrackForProvidedX);
        LOGGER.trace("craneTrackSegment " + craneTrackSegment);

        // The slope comes from the nearest segment, so a bent track uses the local direction.
        Double craneTrackSegmentSlope = JTSUtils.calculateSlopeForCoordPair(craneTrackSegment.getCoordinate(0),
                craneTrackSegment.getCoordinate(1));
        LOGGER.trace("craneTrackSegmentSlope " + craneTrackSegmentSlope);

        // A null or zero segment slope passes null as the perpendicular slope.
        Double perpendicularSlope = craneTrackSegmentSlope != null && Math.abs(craneTrackSegmentSlope) != 0 ?
                -(1 / craneTrackSegmentSlope) :
                null;
        LOGGER.trace("perpendicularSlope " + perpendicularSlope);

        // The absolute y value is the projection length; the sign picks an end below.
        LineString perpendicularLineString = JTSUtils.projectLineStringFromPoint(pointOnCraneTrackForProvidedX,
                perpendicularSlope,
                Math.abs(inCraneTrackXYPoint.getY()));
        LOGGER.trace("perpendicularLineString " + perpendicularLineString);
        Preconditions.checkNotNull(perpendicularLineString);

        // Positive y means the point lies on the side the forward conversion labels positive.
        boolean isRailPoint = inCraneTrackXYPoint.getY() > 0;
        LOGGER.trace("isRailPoint " + isRailPoint);

        double startPointY = perpendicularLineString.getStartPoint().getY();
        LOGGER.trace("startPointY " + startPointY);
        double endPointY = perpendicularLineString.getEndPoint().getY();
        LOGGER.trace("endPointY " + endPointY);

        Point retVal;
        // Of the projected line's two ends, positive y takes the one with the lower y, and zero or
        // negative y the higher one, matching the sign rule of the forward conversion.
        if (startPointY > endPointY) {
            retVal =  isRailPoint ?
                    perpendicularLineString.getEndPoint() :
                    perpendicularLineString.getStartPoint();
        }
        else {
            retVal = isRailPoint ?
                    perpendicularLineString.getStartPoint() :
                    perpendicularLineString.getEndPoint();
        }
        LOGGER.trace("retVal " + retVal);
        return retVal;
    }

    private boolean hasBadGeometry(@NotNull MessageCollector inMessageCollector, @NotNull BinPolygon inBlockBin, @NotNull BinPolygon inParentBin, @NotNull BinPolygon inChildBin,
                                   @NotNull TreeSet<String> inBlocksToRegenerateGeometry) {
        // A child is bad when either polygon is missing, its area is not positive, less than 95%
        // of its area lies inside the parent, the parent does not contain its centroid, or a
        // geometry operation throws. Any bad pair adds the block's name to the shared set.
        final double minOverlapAreaPercentage = 0.95;

        boolean isBadGeometry = false;

        Geometry parentPolygon = inParentBin.getAbnPolygon();
        Geometry childPolygon = inChildBin.getAbnPolygon();

        try {
            // A missing polygon on either side counts as bad.
            if (parentPolygon != null && childPolygon != null) {
                Geometry blockSectionIntersection = parentPolygon.intersection(childPolygon);
                double intersectionArea = blockSectionIntersection.getArea();
                double yardSectionArea = childPolygon.getArea();
                double intersectionAreaPercentage = 0.0;
                // A zero-area child cannot be measured as a fraction, so it is bad outright.
                if (yardSectionArea <= 0) {
                    isBadGeometry = true;
                    LOGGER.trace("Area of the yard section is zero for " + inChildBin.getAbnName());
                } else {
                    intersectionAreaPercentage = intersectionArea/yardSectionArea;

                    // Example: a section of area 100 overlapping the block by 94 fails, because
                    // 0.94 is below 0.95.
                    if (intersectionAreaPercentage < minOverlapAreaPercentage || !parentPolygon.contains(childPolygon.getCentroid())) {
                        isBadGeometry = true;
                    }
                }
            } else {
                isBadGeometry = true;
                LOGGER.trace("Polygon is empty for either parent - " + parentPolygon + " - or child - " + childPolygon +
                        " - parent name - " + inParentBin.getAbnName() + " - child name -" + inChildBin.getAbnName());
            }
        } catch (Exception excp) {
            // Any exception from JTS operations marks the pair bad instead of failing validation.
            isBadGeometry = true;
            LOGGER.trace("parent name -" + inParentBin.getAbnName() + "- child name -" + inChildBin.getAbnName() + " Something went wrong during yard model validation - " + excp);
        }

        // The block's name is recorded, not the parent or child, so the report lists blocks to
        // regenerate.
        if (isBadGeometry) {
            inBlocksToRegenerateGeometry.add(inBlockBin.getAbnName());
            LOGGER.trace("StackBlock name - " + inBlockBin.getAbnName() + ", Parent - " + inParentBin.getAbnName() + ", Parent geometry - " + parentPolygon + ", Child - " + inChildBin.getAbnName() + ", Child geometry - " + childPolygon);
        }

        return isBadGeometry;
    }

    /**
     * Applies the transform in place. A null geometry or a null transform, meaning no rotation,
     * does nothing, so callers can pass the optional rotation without checking it.
     */
    private void transformGeometry(Geometry inOutGeometry, AffineTransformation inTransformation) {
        if (inOutGeometry == null || inTransformation == null) return;

        inOutGeometry.apply(inTransformation);
    }

    /**
     * Derives a top and a left reference edge from the plan polygon's first corner. Both stay null
     * for a null geometry or fewer than five coordinates, and calculateReferenceEdges must run
     * before the getters return anything.
     */
    private class TrackPlanReferenceEdges {
        private Geometry _trackPlanGeom;
        private LineString _trackPlanTopEdge;
        private LineString _trackPlanLeftEdge;

        TrackPlanReferenceEdges(Geometry inTrackPlanGeom) {
            _trackPlanGeom = inTrackPlanGeom;
        }

        public LineString getTrackPlanTopEdge() {
            return _trackPlanTopEdge;
        }

        public LineString getTrackPlanLeftEdge() {
            return _trackPlanLeftEdge;
        }

        /**
         * Returns this, so it can be chained straight after the constructor.
         */
        public TrackPlanReferenceEdges calculateReferenceEdges() {
            if (_trackPlanGeom == null) {
                return this;
            }

            Coordinate[] trackPlanGeomCoords = _trackPlanGeom.getCoordinates();

            int numCoords = trackPlanGeomCoords.length;
            //4 edges and one repeat corner coordinate is 5 coordinates
            if (numCoords < 5) {
                // The count printed excludes the repeated closing coordinate.
                LOGGER.error("TrackPlan geometry is invalid. Track Plan should have four corners. Number of corners clicked=" + (numCoords - 1));
                return this;
            }

            // Both edges are cleared before they are recomputed.
            _trackPlanTopEdge = null;
            _trackPlanLeftEdge = null;

            // Of the two sides starting at corner 0, the longer one becomes the top edge and the other the left edge.
            LineSegment line01 = new LineSegment(trackPlanGeomCoords[0], trackPlanGeomCoords[1]);
            // Corners 1 and 3 are the two neighbours of corner 0 in a closed four-corner ring.
            LineSegment line03 = new LineSegment(trackPlanGeomCoords[0], trackPlanGeomCoords[3]);

            // Example: sides of 5000 and 1200 make the 5000 side the top edge; equal lengths pick
            // the side to corner 1.
            if (line01.getLength() >= line03.getLength()) {
                _trackPlanTopEdge = new GeometryFactory().createLineString((new Coordinate[] {line01.getCoordinate(0), line01.getCoordinate(1)}));
                _trackPlanLeftEdge = new GeometryFactory().createLineString((new Coordinate[] {line03.getCoordinate(0), line03.getCoordinate(1)}));
            } else {
                _trackPlanTopEdge = new GeometryFactory().createLineString((new Coordinate[] {line03.getCoordinate(0), line03.getCoordinate(1)}));
                _trackPlanLeftEdge = new GeometryFactory().createLineString((new Coordinate[] {line01.getCoordinate(0), line01.getCoordinate(1)}));
            }

            return this;
        }

    }

    /**
     * Delegates with reset true, so the Che's existing zones in the yard are deleted first.
     */
    @Override
    public void assignCheRange(Che inChe, Yard inYard, AbstractYardBlock inAbstractYardBlock)
            throws BizViolation {
        assignCheRange(inChe, inYard, inAbstractYardBlock, true);
    }

    /**
     * Rejects Che kinds not in ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE with a violation listing the
     * allowed kind keys. With inResetRanges, every existing zone of this Che in the yard is
     * deleted before one new zone is created for the block; otherwise the new zone is added
     * alongside the others.
     */
    @Override
    public void assignCheRange(Che inChe, Yard inYard, AbstractYardBlock inAbstractYardBlock, boolean inResetRanges)
            throws BizViolation {
        // The check comes before any zone is deleted, so a rejected Che keeps its zones.
        if (!CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE.contains(inChe.getCheKindEnum())) {
            List<String> allowedCheKinds = new ArrayList<String>();
            for (CheKindEnum cheKindEnum : CheZone.ALLOWED_CHE_KINDS_FOR_ASSIGN_CHE_RANGE) {
                allowedCheKinds.add(cheKindEnum.getKey());
            }
            throw BizViolation.create(YardPropertyKeys.CANNOT_ASSIGN_CHE_RANGE_FOR_CHE_KIND, null, inChe.getCheKindEnum().getDescriptionPropertyKey(), String.join(", ", allowedCheKinds));
        }
        // Deletion is scoped to this Che and this yard.
        if (inResetRanges) {
            CheZone.deleteCheZonesInYardByCheId(inChe.getCheId(), inYard.getYrdGkey());
        }
        // Exactly one zone is created per call.
        CheZone.createCheZone(inChe, inYard, inAbstractYardBlock);
    }

    /**
     * Assigns the equipment in question to the lane containing given yard block.
     */
    @Override
    public void assignCheRangeToLaneContainingBlock(Che inChe, Yard inYard,
                                                    AbstractYardBlock inAbstractYardBlock) throws BizViolation {
        // The cast requires a stack block. A block with no RTG lane is logged and nothing changes.
        StackBlock block = (StackBlock) inAbstractYardBlock;
        BinGroup rtgLane = block.getStkblkRtgLane();
        // The method returns before any zones are cleared.
        if (rtgLane == null) {
            LOGGER.error("Given block " + block + " does not belong to an RTG Lane");
            return;
        }

        // First reset (delete zones, if any) for this che
        CheZone.deleteCheZonesInYardByCheId(inChe.getCheId(), inYard.getYrdGkey());

        // Now, assign the RTG to all blocks sitting in the lane.
        List<StackBlock> blocksInTheLane = StackBlock.findAllStackBlocksReferringToRtgLane(rtgLane.getBgpGkey());
        // Zones were cleared once above, and each lane block is then added without a reset, so the
        // Che ends up with one zone per block in the lane.
        for (AbstractYardBlock b : blocksInTheLane) {
            assignCheRange(inChe, inYard, b, false);
        }

    }

    @Override
    public Tuple<Long, String> getLaneGkeyAndNameFromBlockGkey(@NotNull Serializable inBlockGkey) throws BizViolation {
        // Looked up as a StackBlock class with get, so a missing gkey gives null.
        AbstractBin originBin = (AbstractBin) HibernateApi.getInstance().get(StackBlock.class, inBlockGkey);
        // A gkey that does not resolve to a stack block throws CANNOT_FIND_YARD_BLOCK.
        if (AbstractBin.isBinInstanceOf(originBin, StackBlock.class)) {
            StackBlock originStkBlk = (StackBlock) HibernateApi.getInstance().downcast(originBin, StackBlock.class);
            BinGroup lane = originStkBlk.getStkblkRtgLane();
            if (lane != null) {
                return Tuple.create(lane.getBgpGkey(), lane.getBgpName());
            }
        } else {
            throw BizViolation.create(YardPropertyKeys.CANNOT_FIND_YARD_BLOCK, null, inBlockGkey);
        }
        // A stack block with no lane gives null rather than an error.
        return null;
    }

    @Override
    public void findOrCreateGraph(Serializable inYardModelGkey, String inGraphName) {
        // Creates the named graph for the yard model if it does not exist; the graph is not
        // returned.
        AbstractBin owningBin = (AbstractBin) HibernateApi.getInstance().get(AbstractBin.class, inYardModelGkey);
        Graph.findOrCreateGraph(owningBin, inGraphName);
    }
}
