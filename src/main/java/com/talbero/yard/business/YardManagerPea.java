package com.talbero.yard.business;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.GraphField;
import com.talbero.spatial.business.api.IGraphPathMatrix;
import com.talbero.spatial.business.api.IGraphPathMatrixManager;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.spatial.business.model.BinAncestor;
import com.talbero.spatial.business.model.BinType;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.IYardManager;
import com.talbero.yard.business.model.BerthMarker;
import com.talbero.yard.business.model.BinEndpoint;
import com.talbero.yard.business.model.IDistanceEndpoint;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.TransferZoneAssociation;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Yard-side geometry and graph queries: picking graph vertices for bins, estimating travel
 * distance between bins or berth markers, reading stack block row and column bounds, and moving
 * bins or editing vertices and paths.
 */
public class YardManagerPea extends BaseSessionPea implements IYardManager {

	private static final Logger LOGGER = Logger.getLogger(YardManagerPea.class);

	/**
	 * Returns the ingress or egress vertex of the first path of the bin that has the requested
	 * vertex. If no path has it, the last path is kept and its null vertex is returned; no paths
	 * at all also gives null.
	 */
	@Override
	@Nullable
	public GraphVertex getVertexForBin(AbstractBin inBin, boolean inIngressVertex) {
		GraphVertex retVertex = null;
		List<YardBinPath> paths =  YardBinPath.findYardBinPathsForBin(inBin);
		YardBinPath ybp = null;
		if(paths != null){
			for (YardBinPath path : paths) {
				ybp = path;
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
		if(ybp != null) {
			LOGGER.debug("yard bin path index is "+ybp.getBphPathIndex()+", label is "+ybp.getBphPathLabel());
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
	 * Walks the bin's ancestors and returns the egress vertex of the first one, in the set's
	 * iteration order, that has one; null if none does.
	 */
	@Override
	@Nullable
	public GraphVertex getEgressVertexUsingAncestors(AbstractBin inBin) {
		GraphVertex resultVertex = null;
		Set<BinAncestor> binSet = inBin.getAbnBinAncestorSet();
		if(binSet != null) {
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
	 * Same walk as the egress lookup, but for ingress vertices.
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

	@Override
	public double getDistanceBetweenBins(final YardBinModel inYardBinModel, final AbstractBin inSrcBin, final AbstractBin inDestBin) {
		final IDistanceEndpoint sourceEndpoint = new BinEndpoint(inSrcBin);
		final IDistanceEndpoint destinationEndpoint = new BinEndpoint(inDestBin);
		return getDistanceBetweenObjects(inYardBinModel, sourceEndpoint, destinationEndpoint);
	}

	/**
	 * Only bins and berth markers are accepted. A null or other endpoint gives 0.0 with an error
	 * logged, so 0.0 alone does not prove the endpoints coincide.
	 */
	@Override
	public double getDistanceBetweenObjects(final YardBinModel inYardBinModel, final IDistanceEndpoint inSource, final IDistanceEndpoint inDestination) {
		Double distance = 0.0;
		if (inSource != null && inDestination != null) {
			if (isEndpointAcceptable(inSource) && isEndpointAcceptable(inDestination)) {

				// Within one block, or across blocks joined by a transfer zone, the straight
				// geometric distance is used instead of the graph.
				if (endpointsInSameBlockOrTransferZone(inSource, inDestination)) {
					return calculateSpatialDistanceM(inSource, inDestination);

				} else {
					IGraphPathMatrixManager graphPathMatrixManager = (IGraphPathMatrixManager) Roastery.getBean("graphPathMatrixManager");
					IGraphPathMatrix gpm = graphPathMatrixManager.getGraphPathMatrix(inYardBinModel, "PRIMARY");
					if (gpm == null) {
						LOGGER.warn("found null GraphPathMatrix. It's likely there is no graph is associated to " + "YardBinModel[gkey=" + inYardBinModel.getAbnGkey() + " name=" + inYardBinModel.getYrdmdlModelName() + "]");
					} else {
						GraphVertex sourceEgressVertex = null;
						GraphVertex destinationIngressVertex = null;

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
						// Identical vertices, including both being null, leave the distance at
						// 0.0.
						if (sourceEgressVertex != destinationIngressVertex) {
							if (sourceEgressVertex != null && destinationIngressVertex != null) {
								LOGGER.info("calculating distance between vertices: " + sourceEgressVertex + " and " + destinationIngressVertex);
								distance = gpm.getNetDistanceM(sourceEgressVertex, destinationIngressVertex);
							} else {
								// Reached when only one of the two vertices was found; the pair
								// then gets this fixed large distance instead of a graph distance.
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
	 * Returns null when the block path lacks either vertex or its location, and an empty list when
	 * the owner bin is not a stack block.
	 */
	@Override
	@Nullable
	public List<Serializable> getRowVerticesGkeysUsingBlockBinPath(final Serializable inBlockBinPathGkey) {
		List<Serializable> rowVertices = new ArrayList<>();
		HibernateApi hibernateApi = HibernateApi.getInstance();
		YardBinPath blockBinPath = (YardBinPath) hibernateApi.load(YardBinPath.class, inBlockBinPathGkey);

		GraphVertex ingressVertex = blockBinPath.getBphIngressVertex();
		GraphVertex egressVertex = blockBinPath.getBphEgressVertex();

		if(ingressVertex == null || ingressVertex.getGrvLocation() == null) {
			return null;
		}
		if(egressVertex == null || egressVertex.getGrvLocation() == null) {
			return null;
		}

		// Path index 0 keeps section vertices whose id starts with "-"; any other index keeps
		// those starting with "+".
		String prefix = blockBinPath.getBphPathIndex().equals(0) ? "-" : "+";

		AbstractBin blockBin = blockBinPath.getBphOwnerBin();
		if(AbstractBin.isBinInstanceOf(blockBin, StackBlock.class)) {
			StackBlock stackBlock = (StackBlock)hibernateApi.downcast(blockBin, StackBlock.class);
			List<AbstractBin> sectionList = stackBlock.findDescendantsOfBinType(BinType.findBinType("ABM_SECTION"));
			for (AbstractBin sectionBin : sectionList) {
				// Only each section's path at index 0 is consulted; both its ingress and egress
				// vertex can be added.
				YardBinPath sectionBinPath = YardBinPath.findYardBinPath(sectionBin, 0);
				if(sectionBinPath != null) {
					GraphVertex sectionIngressVertex = sectionBinPath.getBphIngressVertex();
					GraphVertex sectionEgressVertex = sectionBinPath.getBphEgressVertex();

					String ingressVertexId = (sectionIngressVertex != null) ? sectionIngressVertex.getGrvId() : "";
					String egressVertexId = (sectionEgressVertex != null) ? sectionEgressVertex.getGrvId() : "";

					if (sectionIngressVertex != null && ingressVertexId.startsWith(prefix)) {
						rowVertices.add(sectionIngressVertex.getGrvGkey());
					}

					if (sectionEgressVertex != null && egressVertexId.startsWith(prefix)) {
						rowVertices.add(sectionEgressVertex.getGrvGkey());
					}
				}
			}
		}
		return rowVertices;
	}

	/**
	 * Polygon or location distances are divided by 100, so a geometric distance of 2500 gives
	 * 25.0. Touching or overlapping shapes give 0, and a missing geometry also gives 0.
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

		if (sourceGeometry != null && destinationGeometry != null) {
			return sourceGeometry.distance(destinationGeometry) / 100;
		}
		return 0;
	}

	/**
	 * The ancestor at level 2 is taken as the block. The transfer zone association is looked up in
	 * both orders, so either direction of the link counts.
	 */
	private boolean endpointsInSameBlockOrTransferZone(final IDistanceEndpoint inSource, final IDistanceEndpoint inDestination) {
		if (!(inSource.getEndpoint() instanceof AbstractBin)) {
			return false;
		}
		if (!(inDestination.getEndpoint() instanceof AbstractBin)) {
			return false;
		}

		final AbstractBin sourceBin = (AbstractBin) inSource.getEndpoint();
		final AbstractBin sourceBlockBin = sourceBin.findAncestorBinAtLevel(2L);
		final AbstractBin destBin = (AbstractBin) inDestination.getEndpoint();
		final AbstractBin destBlockBin = destBin.findAncestorBinAtLevel(2L);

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

	private boolean isEndpointAcceptable(final IDistanceEndpoint inEndpoint) {
		return inEndpoint.getEndpoint() instanceof AbstractBin || inEndpoint.getEndpoint() instanceof BerthMarker;
	}

	/**
	 * 0 is returned both when the query finds no row and when the column index is null, so it
	 * cannot be told apart from a real index 0. The other three bounds below follow the same rule.
	 */
	@Override
	public Long getStackBlockMinColumnIndex(final Serializable inBlockGkey) {
		DomainQuery dq = getStackBlockFirstColumnDq(inBlockGkey);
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
	 * Every descendant gets the same translation as the bin so the layout keeps its relative
	 * placement. Descendants without a polygon are left untouched.
	 */
	@Override
	public void moveBinAndDescendants(AbstractBin inBin, Double inDx, Double inDy) {
		HibernateApi hibernateApi = HibernateApi.getInstance();
		// Compute translation
		AffineTransformation translation = AffineTransformation.translationInstance(inDx, inDy);

		// The descendant bins are moved by the same transform (translation),
		// to keep them relatively placed.
		List<Serializable> descendantGkeys = inBin.findAllDescendantBinGkeys(null);
		for (Serializable childBinGkey : descendantGkeys) {
			AbstractBin childBin = (AbstractBin) hibernateApi.load(AbstractBin.class, childBinGkey);
			// The bin may appear in its own descendant list; it is skipped here so it is
			// translated once, at the end.
			if(childBin.getAbnGkey() == inBin.getAbnGkey()) {
				LOGGER.debug("found parent bin in list of child bins");
				continue;
			}

			if (childBin.getAbnPolygon() != null) {
				// Geometry.apply changes coordinates in place, so a clone is translated and then
				// handed to updateBinPolygon rather than the stored polygon being changed
				// directly.
				Geometry childBinGeometry = createClone(childBin.getAbnPolygon());
				childBinGeometry.apply(translation);
				childBin.updateBinPolygon(childBinGeometry);
				hibernateApi.update(childBin);
			}
		}
		Geometry binGeometry = createClone(inBin.getAbnPolygon());
		binGeometry.apply(translation);
		inBin.updateBinPolygon(binGeometry);
		hibernateApi.update(inBin);
	}

	/**
	 * Moves the bottom-left corner of the bin's bounding box onto the anchor: envelope minimum
	 * (10, 20) and anchor (100, 50) give a move of (90, 30).
	 */
	@Override
	public void moveBinAndDescendantsToAnchor(AbstractBin inBin, Double inAnchorX, Double inAnchorY) {
		Geometry binGeometry = inBin.getAbnPolygon();
		Envelope binEnvelope = binGeometry.getEnvelopeInternal();

		double minX = binEnvelope.getMinX();
		double minY = binEnvelope.getMinY();

		moveBinAndDescendants(inBin, inAnchorX-minX, inAnchorY-minY);
	}

	/**
	 * With a gkey the stored vertex is edited; otherwise a vertex is looked up by id or gkey text
	 * and moved, or created in the named graph when none is found.
	 */
	@Override
	public GraphVertex createOrUpdateYardVertex(String inGraphName, FieldChanges inFieldChanges, List<ValueObject> inEdgesIntersected, Serializable inVertexGkey, String inVertexIdOrGkey, String inVtxIdInDbFormat, YardBinModel inYardModel) {
		GraphVertex vertex;

		//Edit existing vertex
		if (inVertexGkey != null) {
			vertex = (GraphVertex)HibernateApi.getInstance().load(GraphVertex.class, inVertexGkey);
			//Grv_gkey change is to be ignored
			inFieldChanges.removeFieldChange(GraphField.GRV_GKEY);
			inFieldChanges.removeFieldChange(YardBizMetafield.GRV_ID_UI_VALUE);
			if (inVtxIdInDbFormat != null) {
				vertex.setFieldValue(GraphField.GRV_ID, inVtxIdInDbFormat);
			}
			vertex.applyFieldChanges(inFieldChanges);

		} else {
			//If modifying an existing vertex, update the location
			vertex = getExistingVertex(inVertexIdOrGkey);
			Point location = (Point) getNewValue(GraphField.GRV_LOCATION, inFieldChanges);
			if (vertex != null) {
				moveVertex(vertex, location);
			} else { //Create new vertex
				Graph graph = Graph.findOrCreateGraph(inYardModel, inGraphName);
				vertex = GraphVertex.createGraphVertex(graph, inVtxIdInDbFormat, location);
			}
		}

		// Intersected edges are handled for both edited and new vertices, before the vertex is
		// saved.
		processIntersectedEdges(vertex, inEdgesIntersected);

		HibernateApi.getInstance().saveOrUpdate(vertex);

		return vertex;
	}

	/**
	 * Both end vertices are found or created before any path is built, because path creation needs
	 * them.
	 */
	@Override
	public List<Serializable> processYardNodePath(FieldChanges inFieldChanges, Serializable[] inIntersectedVtxGkeys, List<LineString> inPathSections, List<ValueObject> inFromVtxIntersectedEdges, List<ValueObject> inToVtxIntersectedEdges, YardBinModel inYardModel, final String inGraphName) {

		String fromVertexId = null;
		Point fromVertexLocation = null;
		String toVertexId = null;
		Point toVertexLocation = null;
		LineString pathSpace = null;

		Graph yrdMdlGraph = Graph.findOrCreateGraph(inYardModel, inGraphName);

		fromVertexId = (String) getNewValue(YardBizMetafield.FROM_VERTEX_ID, inFieldChanges);
		fromVertexLocation = (Point) getNewValue(GraphField.GRE_FROM_VERTEX, inFieldChanges);

		GraphVertex fromVertex = processGraphVertex(fromVertexId, yrdMdlGraph, fromVertexLocation);
		toVertexId = (String) getNewValue(YardBizMetafield.TO_VERTEX_ID, inFieldChanges);
		toVertexLocation = (Point) getNewValue(GraphField.GRE_TO_VERTEX, inFieldChanges);

		GraphVertex toVertex = processGraphVertex(toVertexId, yrdMdlGraph, toVertexLocation);

		Boolean isTwoWayPath = (Boolean) getNewValue(YardBizMetafield.GRE_IS_TWO_WAY_PATH, inFieldChanges);

		List<Serializable> pathGkeys;

		// Intersected vertices split the path into the given sections; without them a single path
		// is built from the path space in the field changes.
		if(inIntersectedVtxGkeys != null && inIntersectedVtxGkeys.length > 0) {
			pathGkeys = persistSectionsAsGraphPath(yrdMdlGraph, fromVertex, toVertex, inIntersectedVtxGkeys, inPathSections, isTwoWayPath);
		} else {
			pathSpace = (LineString) getNewValue(GraphField.GRE_PATH_SPACE, inFieldChanges);
			pathGkeys = createGraphPath(yrdMdlGraph, fromVertex, toVertex, pathSpace, isTwoWayPath);
		}

		// Edges crossed at each end are processed only after the path itself exists.
		processIntersectedEdges(fromVertex, inFromVtxIntersectedEdges);
		processIntersectedEdges(toVertex, inToVtxIntersectedEdges);

		return pathGkeys;
	}

}
