package com.talbero.yard.business;

import com.talbero.framework.util.ValueObject;
import com.talbero.spatial.GraphField;
import com.talbero.yard.YardBizMetafield;
import com.talbero.yard.business.api.YardCompoundField;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks at a bunch of ValueObjects containing features of paths
 * and segregates them into two-way (where two ways participate) and one-way (where one way participates).
 */
public class YardPathSegregator {

  /**
   * The list is kept by reference and is read only in segregatePaths.
   */
  public YardPathSegregator(List<ValueObject> inPaths) {
    _paths = inPaths;
  }

  /**
   * Main public method of this class. It looks at a bunch of path features and
   * breaks it into two-way paths and one-way paths. The outcome, referred to as the 'result map' is keyed by
   * "TWO_WAY_PATHS" and "ONE_WAY_PATHS".
   *
   * @return A map containing two-way features and one-way features.
   */
  public Map<String, List<ValueObject>> segregatePaths() {
    for (ValueObject vo : _paths) {
      String pathId = getPathId(vo);
      String otherPathId = getOtherPathId(vo);
      boolean matchFound = findPairInRegularMap(vo, otherPathId);
      if (!matchFound) {
        matchFound = findPairInMultiPathMap(vo, otherPathId);
      }
      if (!matchFound) {
        addToMap(vo, pathId);
      }
    }
    return collateResultMap();
  }


  private String getPathId(ValueObject inPathVo) {
    return inPathVo.getFieldAsString(YardCompoundField.GRE_FROM_VERTEX_UI_ID) + "_" + inPathVo.getFieldAsString(YardCompoundField.GRE_TO_VERTEX_UI_ID);
  }

  private String getOtherPathId(ValueObject inPathVo) {
    return inPathVo.getFieldAsString(YardCompoundField.GRE_TO_VERTEX_UI_ID) + "_" + inPathVo.getFieldAsString(YardCompoundField.GRE_FROM_VERTEX_UI_ID);
  }


  /**
   * A path whose reverse key exists but whose geometry differs is left in the map and not paired.
   */
  private boolean findPairInRegularMap(ValueObject inPathVo, String inOtherPathId) {
    ValueObject otherPathVo = _conventionalPathMap.get(inOtherPathId);
    boolean isGeometrySame = checkPathSpaceGeometry(inPathVo, otherPathVo);
    if (isGeometrySame) {
      inPathVo.setFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY, otherPathVo.getEntityPrimaryKey());
      _twoWayPaths.add(inPathVo);
      _conventionalPathMap.remove(inOtherPathId);
    }
    return isGeometrySame;
  }


  /**
   * Pairs with the first matching entry, then removes it. The loop stops right after the removal,
   * so the list is never modified during iteration.
   */
  private boolean findPairInMultiPathMap(ValueObject inPathVo, String inOtherPathId) {
    boolean isGeometrySame = false;
    List<ValueObject> paths = _multiPathMap.get(inOtherPathId);
    if (paths != null) {
      for (ValueObject otherPathVo : paths) {
        isGeometrySame = checkPathSpaceGeometry(inPathVo, otherPathVo);
        if (isGeometrySame) {
          inPathVo.setFieldValue(YardBizMetafield.GRE_OTHER_PATH_GKEY, otherPathVo.getEntityPrimaryKey());
          _twoWayPaths.add(inPathVo);
          paths.remove(otherPathVo);
          break;
        }
      }
    }
    return isGeometrySame;
  }

  private boolean checkPathSpaceGeometry(ValueObject inPathVo, ValueObject inOtherPathVo) {
    boolean isGeometrySame = false;
    if (inOtherPathVo != null) {
      Geometry pathSpace = (Geometry) inPathVo.getFieldValue(GraphField.GRE_PATH_SPACE);
      Geometry otherPathSpace = (Geometry) inOtherPathVo.getFieldValue(GraphField.GRE_PATH_SPACE);
      // Uses a tolerance of zero, so any difference in coordinates fails the match. A null
      // geometry on either side never pairs.
      isGeometrySame = pathSpace != null && otherPathSpace != null
          && pathSpace.equalsExact(otherPathSpace.reverse(), 0.0D);
    }
    return isGeometrySame;
  }

  /**
   * A second unpaired path with the same from and to key moves both into the multi-path map. A
   * third one finds the key gone from the conventional map and starts a new conventional entry, and
   * a fourth moves both into the existing multi-path list.
   */
  private void addToMap(ValueObject inPathVo, String inPathId) {
    if (_conventionalPathMap.containsKey(inPathId)) {
      ValueObject vo = _conventionalPathMap.get(inPathId);
      _conventionalPathMap.remove(inPathId);
      ArrayList<ValueObject> paths = _multiPathMap.containsKey(inPathId) ? _multiPathMap.get(inPathId) : new ArrayList<ValueObject>();
      paths.add(inPathVo);
      paths.add(vo);
      _multiPathMap.put(inPathId, paths);
    } else {
      _conventionalPathMap.put(inPathId, inPathVo);
    }
  }

  /**
   * Whatever is still pending in either map is reported as one-way.
   */
  private Map<String, List<ValueObject>> collateResultMap() {
    Map<String, List<ValueObject>> result = new HashMap<String, List<ValueObject>>();
    collateConventionalPathMap();
    collateMultiPathMap();
    result.put("TWO_WAY_PATHS", _twoWayPaths);
    result.put("ONE_WAY_PATHS", _oneWayPaths);
    return result;
  }


  private void collateConventionalPathMap() {
    _oneWayPaths.addAll(_conventionalPathMap.values());
  }

  private void collateMultiPathMap() {
    Collection<ArrayList<ValueObject>> lists = _multiPathMap.values();
    for (List<ValueObject> list : lists) {
      _oneWayPaths.addAll(list);
    }
  }


  //Variables
  private List<ValueObject> _paths = new ArrayList<ValueObject>();
  private List<ValueObject> _twoWayPaths = new ArrayList<ValueObject>();
  private List<ValueObject> _oneWayPaths = new ArrayList<ValueObject>();
  private HashMap<String, ValueObject> _conventionalPathMap = new HashMap<String, ValueObject>();
  private HashMap<String, ArrayList<ValueObject>> _multiPathMap = new HashMap<String, ArrayList<ValueObject>>();
}
