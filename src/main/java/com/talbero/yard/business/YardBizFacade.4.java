package com.talbero.yard.business;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.ObsoletableFilterFactory;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.spatial.BinField;
import com.talbero.spatial.BlockField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.spatial.business.api.BlockCompoundField;
import com.talbero.spatial.business.model.AbstractBin;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.YardField;
import com.talbero.yard.business.api.YardCompoundField;
import com.talbero.yard.business.atoms.YardBinAccessEnum;
import com.talbero.yard.business.model.StackBlock;
import com.talbero.yard.business.model.YardBinModel;
import com.talbero.yard.business.model.YardBinPath;
import com.talbero.yard.business.model.YardStack;
import com.talbero.yard.portal.IYardBizFacade;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YardBizFacade implements IYardBizFacade {


	private static class BlockEnvelope {
		public Coordinate _bottomLeft;
		public Coordinate _bottomRight;
		public Coordinate _topLeft;
		public Coordinate _topRight;
	}

	/**
	 * Builds connection points for a whole stack block: the block centroid, then one point at each
	 * outer corner of its stack grid. Returns an empty list when the block is not found or has no
	 * polygon.
	 */
	private List<ValueObject> getConnectionPointsForStackBlock(Serializable inStackBlockGkey) {
		HibernateApi hibernateApi = HibernateApi.getInstance();

		List<ValueObject> vaos = new ArrayList<ValueObject>();

		DomainQuery blockDq = QueryUtils.createDomainQuery("StackBlock").addDqField(BinField.ABN_POLYGON).addDqField(BinField.ABN_NAME).addDqField(YardField.STKBLK_GEOMETRY_ROTATION).addDqField(YardField.STKBLK_GEOMETRY_ROTATION_POINT).addDqField(YardField.STKBLK_INVERT_X).addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inStackBlockGkey));

		QueryResult blockQr = hibernateApi.findValuesByDomainQuery(blockDq);

		if (blockQr == null || blockQr.getTotalResultCount() == 0) {
			return vaos;
		}

		YardBinAccessEnum minXlocation = YardBinAccessEnum.LOW;
		YardBinAccessEnum maxXlocation = YardBinAccessEnum.HIGH;

		GeometryFactory gf = new GeometryFactory();

		// Both transforms stay null when the block has no rotation angle or no rotation point;
		// then all geometry is used as stored, with no rotation step.
		AffineTransformation rotation = null;
		AffineTransformation inverseRotation = null;

		Double gridAngle = (Double) blockQr.getValue(0, YardField.STKBLK_GEOMETRY_ROTATION);
		Point rotationPoint = (Point) blockQr.getValue(0, YardField.STKBLK_GEOMETRY_ROTATION_POINT);

		if (gridAngle != null && rotationPoint != null) {
			rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
			// The inverse turns the stored, rotated geometry back into the axis-aligned grid frame
			// so envelope min/max values mean real block corners; the forward rotation then puts
			// the computed points back into yard coordinates.
			inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
		}

		Serializable blockGkey = (Serializable) blockQr.getValue(0, blockQr.getPrimaryKeyField());
		Geometry blockGeometry = (Geometry) blockQr.getValue(0, BinField.ABN_POLYGON);
		String blockBinName = (String) blockQr.getValue(0, BinField.ABN_NAME);

		if (blockGeometry != null && blockGeometry.getEnvelopeInternal() != null) {

			ValueObject vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);

			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			// Centroid entry carries no access location, only path index 0.
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, blockGeometry.getCentroid());
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);

			vaos.add(vao);


			// Corners come from the corner stacks, not from the block polygon, so they match where
			// the stacks actually sit.
			BlockEnvelope blockEnvelope = getBlockEnvelope(blockGkey, inverseRotation);

			Point cxMinY1 = gf.createPoint(blockEnvelope._bottomLeft);
			Point cxMinY2 = gf.createPoint(blockEnvelope._bottomRight);
			Point cxMaxY1 = gf.createPoint(blockEnvelope._topLeft);
			Point cxMaxY2 = gf.createPoint(blockEnvelope._topRight);

			// Corner points are computed unrotated and are rotated back only here, after all
			// envelope math is done.
			if (rotation != null) {
				cxMinY1.apply(rotation);
				cxMinY2.apply(rotation);
				cxMaxY1.apply(rotation);
				cxMaxY2.apply(rotation);
			}

			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			// Bottom corners (the lowest column) get path index 0, top corners (highest column)
			// path index 1; the left corner of each pair is LOW access, the right HIGH.
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMinY1);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, minXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
			vaos.add(vao);

			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMinY2);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, maxXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
			vaos.add(vao);

			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMaxY1);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, minXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 1);
			vaos.add(vao);

			vao = new ValueObject("AbstractBin");
			vao.setEntityPrimaryKey(blockGkey);
			vao.setFieldValue(BinField.ABN_NAME, blockBinName);
			vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMaxY2);
			vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, maxXlocation);
			vao.setFieldValue(YardField.BPH_PATH_INDEX, 1);
			vaos.add(vao);
		}

		return (vaos);
	}

	/**
	 * Get the stack block envelope corners, taken from the corner stacks after undoing the block rotation.
	 */
	private BlockEnvelope getBlockEnvelope(Serializable inBlockGkey, AffineTransformation
			inInverseBlockRotation) {
		BlockEnvelope blockEnvelope = new BlockEnvelope();

		DomainQuery dq = QueryUtils.createDomainQuery("YardStack").addDqPredicate(PredicateFactory.eq
				(BinCompoundField.ABN_GRANDPARENT_BIN_GKEY, inBlockGkey)).addDqField(BlockCompoundField.AST_ROW_INDEX).addDqField(BlockField.AST_COL_INDEX).addDqOrdering(Ordering.asc(BlockField.AST_COL_INDEX));

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult qr = Roastery.getHibernateApi().findValuesByDomainQuery(dq);

		int numOfStacks = qr.getTotalResultCount();

		if (numOfStacks == 0) {
			return blockEnvelope;
		}

		// Stacks come back ordered by ascending column index, so the first row holds the lowest
		// column and the last row (172) the highest; rows within a column are not ordered, hence
		// the min/max scan below.
		Long minColumnIndex = (Long) qr.getValue(0, BlockField.AST_COL_INDEX);
		// Starting values for the row scan: any row index below 999999 replaces the min and any
		// index of 0 or more replaces the max, so the first stack seen in the column sets both.
		Long prevBottomColMinRowIndex = 999999L;
		Long prevBottomColMaxRowIndex = -1L;
		Serializable bottomLeftStackGkey = null;
		Serializable bottomRightStackGkey = null;

		Long maxColumnIndex = (Long) qr.getValue(numOfStacks - 1, BlockField.AST_COL_INDEX);
		Long prevTopColMinRowIndex = 999999L;
		Long prevTopColMaxRowIndex = -1L;
		Serializable topLeftStackGkey = null;
		Serializable topRightStackGkey = null;

		for (int loopIndex = 0; loopIndex < numOfStacks; loopIndex++) {

			Long colIndex = (Long) qr.getValue(loopIndex, BlockField.AST_COL_INDEX);
			Long colRowIndex = (Long) qr.getValue(loopIndex, BlockCompoundField.AST_ROW_INDEX);

			// In the lowest column, the stack with the smallest row index becomes the bottom-left
			// corner and the one with the largest becomes the bottom-right. If the column holds
			// one stack, both corners use that stack.
			if (colIndex.equals(minColumnIndex)) {
				if (colRowIndex < prevBottomColMinRowIndex) {
					prevBottomColMinRowIndex = colRowIndex;
					bottomLeftStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
				if (colRowIndex > prevBottomColMaxRowIndex) {
					prevBottomColMaxRowIndex = colRowIndex;
					bottomRightStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
			}

			// Same scan for the highest column, giving the top-left and top-right stacks. When the
			// block has a single column, min and max column are equal and both branches run for
			// every stack.
			if (colIndex.equals(maxColumnIndex)) {
				if (colRowIndex < prevTopColMinRowIndex) {
					prevTopColMinRowIndex = colRowIndex;
					topLeftStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
				if (colRowIndex > prevTopColMaxRowIndex) {
					prevTopColMaxRowIndex = colRowIndex;
					topRightStackGkey = (Serializable) qr.getValue(loopIndex, qr.getPrimaryKeyField());
				}
			}
		}

		if (bottomLeftStackGkey != null) {
			setBlockEnvelopeBottomLeft(blockEnvelope, bottomLeftStackGkey, inInverseBlockRotation);
		}

		if (bottomRightStackGkey != null) {
			setBlockEnvelopeBottomRight(blockEnvelope, bottomRightStackGkey, inInverseBlockRotation);
		}

		if (topLeftStackGkey != null) {
			setBlockEnvelopeTopLeft(blockEnvelope, topLeftStackGkey, inInverseBlockRotation);
		}

		if (topRightStackGkey != null) {
			setBlockEnvelopeTopRight(blockEnvelope, topRightStackGkey, inInverseBlockRotation);
		}

		return blockEnvelope;
	}


	private void setBlockEnvelopeTopLeft(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
										 AffineTransformation inInverseBlockRotation) {

		// The stack polygon is measured in the unrotated grid frame, so its envelope corners line
		// up with the block's row and column axes.
		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._topLeft = new Coordinate(stackPolygon.getEnvelopeInternal().getMinX(), stackPolygon.getEnvelopeInternal().getMaxY());
		}
	}

	private void setBlockEnvelopeTopRight(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
										  AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._topRight = new Coordinate(stackPolygon.getEnvelopeInternal().getMaxX(), stackPolygon.getEnvelopeInternal().getMaxY());
		}
	}


	private void setBlockEnvelopeBottomLeft(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
											AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._bottomLeft = new Coordinate(stackPolygon.getEnvelopeInternal().getMinX(), stackPolygon.getEnvelopeInternal().getMinY());
		}
	}

	private void setBlockEnvelopeBottomRight(BlockEnvelope inBlockEnvelope, Serializable inStackGkey,
											 AffineTransformation inInverseBlockRotation) {

		Geometry stackPolygon = getRestoredStackGeometry(inStackGkey, inInverseBlockRotation);

		if (stackPolygon != null) {
			inBlockEnvelope._bottomRight = new Coordinate(stackPolygon.getEnvelopeInternal().getMaxX(), stackPolygon.getEnvelopeInternal().getMinY());
		}
	}

	/**
	 * Loads the stack and returns a copy of its polygon, rotated back by the inverse block
	 * rotation when one is given. The copy keeps the persisted polygon on the entity unchanged by
	 * the in-place apply. Returns null when the stack has no polygon.
	 */
	private Geometry getRestoredStackGeometry(Serializable inStackGkey, AffineTransformation inInverseBlockRotation) {
		YardStack stack = (YardStack) Roastery.getHibernateApi().load(YardStack.class, inStackGkey);
		Geometry stackPolygon = null;
		if (stack.getAbnPolygon() != null) {
			stackPolygon = (Geometry) stack.getAbnPolygon().clone();
			if (inInverseBlockRotation != null) {
				stackPolygon.apply(inInverseBlockRotation);
			}

		}
		return stackPolygon;
	}

	/**
	 * Get connection points (ValueObjects that contain connection point geometry) for yard sections. If a yard section
	 * gkey is given, only that section is used; otherwise the sections of the given stack block are used.
	 */
	private List<ValueObject> getConnectionPointsForStackBlockSections(Serializable inStackBlockGkey, Serializable inYardSectionGkey,
																	   YardBinAccessEnum inAccessDirection, Ordering inRowOrdering) {
		HibernateApi hibernateApi = HibernateApi.getInstance();

		List<ValueObject> vaos = new ArrayList<ValueObject>();

		// Rotation values are read from the section's parent block, and only the first result row
		// is used since all sections of one block share them.
		MetafieldId blockRotation = YardCompoundField.STKBLK_PARENT_BIN_GEOMETRY_ROTATION;
		MetafieldId blockRotationPt = YardCompoundField.STKBLK_PARENT_BIN_GEOMETRY_ROTATION_LEFT;
		MetafieldId blockInvertY = YardCompoundField.STKBLK_PARENT_BIN_INVERT_Y;

		Ordering rowOrdering = inRowOrdering; 

		// Default ordering is ascending row index, so points follow the block's row order.
		if (inRowOrdering == null) {
			rowOrdering = Ordering.asc(BlockField.ASN_ROW_INDEX);
		}

		DomainQuery dq = QueryUtils.createDomainQuery("YardSection").addDqField(BinField.ABN_POLYGON).addDqField(BinField.ABN_NAME).addDqField(blockRotation).addDqField(blockRotationPt).addDqField(blockInvertY).addDqOrdering(rowOrdering);

		if (inYardSectionGkey != null) {
			dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_GKEY, inYardSectionGkey));
		} else if (inStackBlockGkey != null) {
			dq.addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inStackBlockGkey));
		}

		dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

		QueryResult queryResult = hibernateApi.findValuesByDomainQuery(dq);

		if (queryResult == null || queryResult.getTotalResultCount() == 0) {
			return vaos;
		}

		YardBinAccessEnum minYlocation = YardBinAccessEnum.LOW;
		YardBinAccessEnum maxYlocation = YardBinAccessEnum.HIGH;
		Geometry sectionGeometry;

		GeometryFactory gf = new GeometryFactory();
		AffineTransformation rotation = null;
		AffineTransformation inverseRotation = null;

		Double gridAngle = (Double) queryResult.getValue(0, blockRotation);
		Point rotationPoint = (Point) queryResult.getValue(0, blockRotationPt);

		if (gridAngle != null && rotationPoint != null) {
			rotation = AffineTransformation.rotationInstance(gridAngle, rotationPoint.getX(), rotationPoint.getY());
			inverseRotation = AffineTransformation.rotationInstance(-gridAngle, rotationPoint.getX(), rotationPoint.getY());
		}

		for (int i = 0; i < queryResult.getTotalResultCount(); i++) {
			sectionGeometry = (Geometry) queryResult.getValue(i, BinField.ABN_POLYGON);
			if (sectionGeometry != null) {

				if (inverseRotation != null) {
					// The geometry from the query result is rotated in place before its envelope
					// is taken, so min/max Y are measured along the block's own axis.
					sectionGeometry.apply(inverseRotation);
				}

				Envelope sectionEnvelope = sectionGeometry.getEnvelopeInternal();
				double minY = sectionEnvelope.getMinY();
				double maxY = sectionEnvelope.getMaxY();

				double minX = sectionEnvelope.getMinX();

				double width = sectionEnvelope.getWidth();


				// Point on the horizontal centre of the edge: for a section spanning x 10 to 14
				// with y 0 to 6, the LOW point is (12, 0) and the HIGH point is (12, 6), before
				// rotating back.
				Point cxMinY = gf.createPoint(new Coordinate(minX + width / 2, minY));
				Point cxMaxY = gf.createPoint(new Coordinate(minX + width / 2, maxY));

				if (rotation != null) {
					cxMinY.apply(rotation);
					cxMaxY.apply(rotation);
				}

				Serializable sectionGkey = (Serializable) queryResult.getValue(i, queryResult.getPrimaryKeyField());
				String sectionBinName = (String) queryResult.getValue(i, BinField.ABN_NAME);

				ValueObject vao = null;

				// A LOW or null direction yields the LOW point; only an explicit HIGH direction
				// yields the HIGH point.
				if (inAccessDirection == null || inAccessDirection.equals(minYlocation)) {
					vao = new ValueObject("AbstractBin");
					vao.setEntityPrimaryKey(sectionGkey);

					vao.setFieldValue(BinField.ABN_NAME, sectionBinName);
					vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMinY);
					vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, minYlocation);
					vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
					vaos.add(vao);
				} else if (inAccessDirection == null || inAccessDirection.equals(maxYlocation)) {
					vao = new ValueObject("AbstractBin");
					vao.setEntityPrimaryKey(sectionGkey);

					vao.setFieldValue(BinField.ABN_NAME, sectionBinName);
					vao.setFieldValue(YardBizMetafield.ABN_CONNECTION_POINT, cxMaxY);
					vao.setFieldValue(YardField.BPH_ACCESS_LOCATION, maxYlocation);
					vao.setFieldValue(YardField.BPH_PATH_INDEX, 0);
					vaos.add(vao);
				}
			}
		}

		return vaos;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<ValueObject> getYardBinPathsForYardBin(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inBinGkey) {
		AbstractBin yardBin = (AbstractBin) HibernateApi.getInstance().load(AbstractBin.class, inBinGkey);
		return getYardBinPathForYardBin(yardBin);
	}

	/**
	 * Get the bin paths for the yard bin and, for yard models and stack blocks, for its child bins.
	 */
	public List<ValueObject> getYardBinPathForYardBin(AbstractBin inBin) {

		HibernateApi hibernateApi = HibernateApi.getInstance();
		List<ValueObject> vaos = new ArrayList<ValueObject>();

		if (AbstractBin.isBinInstanceOf(inBin, YardBinModel.class)) {

			DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBin.getAbnGkey()));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

			@SuppressWarnings("rawtypes")
			List childEntities = hibernateApi.findEntitiesByDomainQuery(dq);

			if (childEntities != null && !childEntities.isEmpty()) {
				AbstractBin childBin;

				for (Object child : childEntities) {
					childBin = (AbstractBin) child;
					vaos.addAll(getYardBinPathForYardBin(childBin));
				}
			}
		} else {
			DomainQuery bphQuery = QueryUtils.createDomainQuery("YardBinPath").addDqPredicate(PredicateFactory.eq(YardField.BPH_OWNER_BIN, inBin.getAbnGkey()));

			bphQuery.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

			@SuppressWarnings("rawtypes")
			List yardBinPaths = hibernateApi.findEntitiesByDomainQuery(bphQuery);

			YardBinPath yardBinPath;
			ValueObject vao;
			Geometry[] geometries;

			for (Object entity : yardBinPaths) {
				yardBinPath = (YardBinPath) entity;
				// Element 0 holds the ingress geometry and element 1 the egress geometry, matching
				// the fields set below.
				geometries = this.getYardBinPathGeometries(inBin, yardBinPath);

				vao = new ValueObject("YardBinPath");
				vao.setEntityPrimaryKey(yardBinPath.getPrimaryKey());

				vao.setFieldValue(YardField.BPH_OWNER_BIN, inBin.getPrimaryKey());
				vao.setFieldValue(YardCompoundField.BPH_OWNER_BIN_NAME, inBin.getAbnName());
				vao.setFieldValue(YardField.BPH_PATH_INDEX, yardBinPath.getBphPathIndex());

				// Vertex id and gkey are set only when the vertex exists, so value objects for
				// paths without an ingress or egress vertex lack those fields.
				if (yardBinPath.getBphIngressVertex() != null) {
					vao.setFieldValue(YardCompoundField.BPH_INGRESS_VERTEX_ID, yardBinPath.getBphIngressVertex().getGrvId());
					vao.setFieldValue(YardField.BPH_INGRESS_VERTEX, yardBinPath.getBphIngressVertex().getGrvGkey());
				}

				if (yardBinPath.getBphEgressVertex() != null) {
					vao.setFieldValue(YardCompoundField.BPH_EGRESS_VERTEX_ID, yardBinPath.getBphEgressVertex().getGrvId());
					vao.setFieldValue(YardField.BPH_EGRESS_VERTEX, yardBinPath.getBphEgressVertex().getGrvGkey());
				}

				vao.setFieldValue(YardBizMetafield.BPH_INGRESS_GEOMETRY, geometries[0]);
				vao.setFieldValue(YardBizMetafield.BPH_EGRESS_GEOMETRY, geometries[1]);

				vaos.add(vao);
			}
		}

		if (AbstractBin.isBinInstanceOf(inBin, StackBlock.class)) {

			DomainQuery dq = QueryUtils.createDomainQuery("AbstractBin").addDqPredicate(PredicateFactory.eq(BinField.ABN_PARENT_BIN, inBin.getAbnGkey()));
			dq.setFilter(ObsoletableFilterFactory.createShowActiveFilter());

			@SuppressWarnings("rawtypes")
			List childEntities = hibernateApi.findEntitiesByDomainQuery(dq);

			if (childEntities != null && !childEntities.isEmpty()) {
				AbstractBin childBin;

				for (Object child : childEntities) {
					childBin = (AbstractBin) child;
					vaos.addAll(getYardBinPathForYardBin(childBin));
				}
			}

		}

		return vaos;
	}


}
