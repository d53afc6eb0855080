/*
 * Sorts classes by the integer position each one has in a static table that is filled once, in a
 * fixed sequence, when the class loads. The compare method looks up both classes: the same class
 * gives 0, and the lower position sorts first. A class missing from the table, or two different
 * classes that share a position, throws a BizFailure instead of returning a result. Because of
 * this, anything sorted with this comparator may hold only classes that appear in the table.
 */
package com.talbero.yard.business.model;

import com.talbero.framework.util.BizFailure;
import com.talbero.spatial.business.model.BinCoordinateDetail;
import com.talbero.spatial.business.model.BinGroup;
import com.talbero.spatial.business.model.BinName;
import com.talbero.spatial.business.model.BinNameTable;
import com.talbero.spatial.business.model.graph.Graph;
import com.talbero.spatial.business.model.graph.GraphPath;
import com.talbero.spatial.business.model.graph.GraphVertex;
import com.talbero.yard.YardPropertyKeys;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders yard bin model classes by their position in the copy hierarchy.
 */
public class YardBinModelClassComparator implements Comparator<Class<?>> {

	/**
	 * Example: Graph (position 2) against YardStack (position 10) returns -1, so Graph sorts
	 * before YardStack.
	 */
	public int compare(Class<?> inClass1, Class<?> inClass2) {

		if (inClass1.equals(inClass2)) {
			return 0;
		}
		// Each argument is checked before it is looked up, so the unboxing of get's result below
		// never sees a missing key.
		if (!COPY_CLASS_HIERARCHY.containsKey(inClass1)) {
			throw BizFailure.create(YardPropertyKeys.CLASS_NOT_DEFINED_IN_COPY_HIERARCHY, null, inClass1);
		}
		if (!COPY_CLASS_HIERARCHY.containsKey(inClass2)) {
			throw BizFailure.create(YardPropertyKeys.CLASS_NOT_DEFINED_IN_COPY_HIERARCHY, null, inClass2);
		}
		Integer class1Pos = COPY_CLASS_HIERARCHY.get(inClass1);
		Integer class2Pos = COPY_CLASS_HIERARCHY.get(inClass2);
		// Each entry gets its own value from count++, so this case arises only if the table is
		// changed after the static block runs.
		if (class1Pos.equals(class2Pos)) {
			throw BizFailure.create(YardPropertyKeys.UNIDENTICAL_CLASSES_HAVE_EQUAL_POSITION_VALUE, null, inClass1, inClass2, class1Pos);
		}
		// Returns -1 or 1 rather than a difference of positions, so the sign alone carries the
		// order.
		return (class1Pos < class2Pos) ? -1 : 1;
	}


	/**
	 * Maps each class to its sort position; the positions run from 1 for YardBinModel up to 26 for
	 * AdjacentBlockLocation.
	 */
	public static final Map<Class<?>, Integer> COPY_CLASS_HIERARCHY = new HashMap<Class<?>, Integer>();
	static {
		// classes with lower position values sort first
		int count = 1;
		COPY_CLASS_HIERARCHY.put(YardBinModel.class, count++);
		COPY_CLASS_HIERARCHY.put(Graph.class, count++);
		COPY_CLASS_HIERARCHY.put(GraphVertex.class, count++);
		COPY_CLASS_HIERARCHY.put(GraphPath.class, count++);
		COPY_CLASS_HIERARCHY.put(YardMapReferencePoint.class, count++);
		COPY_CLASS_HIERARCHY.put(YardOriginTransform.class, count++);
		COPY_CLASS_HIERARCHY.put(NonStackBlock.class, count++);
		COPY_CLASS_HIERARCHY.put(StackBlock.class, count++);
		COPY_CLASS_HIERARCHY.put(YardSection.class, count++);
		COPY_CLASS_HIERARCHY.put(YardStack.class, count++);
		COPY_CLASS_HIERARCHY.put(TrackPlan.class, count++);
		COPY_CLASS_HIERARCHY.put(PrestageGroup.class, count++);
		COPY_CLASS_HIERARCHY.put(PrestageLocation.class, count++);
		COPY_CLASS_HIERARCHY.put(RailTrack.class, count++);
		COPY_CLASS_HIERARCHY.put(CraneTrack.class, count++);

		// Putting a class anywhere in this list moves every class after it one position later.
		COPY_CLASS_HIERARCHY.put(TrackSpot.class, count++);
		COPY_CLASS_HIERARCHY.put(Berth.class, count++);
		COPY_CLASS_HIERARCHY.put(BinCoordinateDetail.class, count++);
		COPY_CLASS_HIERARCHY.put(BerthMarker.class, count++);

		COPY_CLASS_HIERARCHY.put(BinGroup.class, count++);
		COPY_CLASS_HIERARCHY.put(BinNameTable.class, count++);
		COPY_CLASS_HIERARCHY.put(BinName.class, count++);

		COPY_CLASS_HIERARCHY.put(YardBinPath.class, count++);
		COPY_CLASS_HIERARCHY.put(TransferZoneAssociation.class, count++);
		COPY_CLASS_HIERARCHY.put(ReeferMonitorRange.class, count++);
		COPY_CLASS_HIERARCHY.put(AdjacentBlockLocation.class, count++);

	}
}
