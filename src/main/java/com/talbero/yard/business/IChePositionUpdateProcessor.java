/*
 * Declares how live CHE positions, given as points keyed by string, are fed in and how a bin
 * polygon tree is rebuilt and searched for the nearest bin.
 */
package com.talbero.yard.business;

import com.talbero.framework.portal.UserContext;
import com.talbero.spatial.business.model.BinPolygon;
import com.talbero.spatial.util.GeoPoint;

import java.io.IOException;
import java.util.Map;

public interface IChePositionUpdateProcessor {
	final String BEAN_ID = "chePositionUpdateProcessor";
	void reInitializeBinPolygonTree();
	void reInitializeBinPolygonTree(UserContext uc);
	void updateCheLivePosition(Map<String, GeoPoint> posMap) throws IOException;
	BinPolygon resolveNearestBin(GeoPoint inPoint);
}
