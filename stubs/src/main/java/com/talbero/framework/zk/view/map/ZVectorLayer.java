/* Stand-in for the platform's com.talbero.framework.zk.view.map.ZVectorLayer, which is not in this tree. */
package com.talbero.framework.zk.view.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A layer of vector features (one per id), with styles by intent and loading strategies. */
public class ZVectorLayer extends ZLayer {

    private final Map<String, ZVector> _vectors = new LinkedHashMap<>();
    private final Map<String, ZStyle> _styles = new LinkedHashMap<>();
    private final List<ZStrategy> _strategies = new ArrayList<>();

    public ZVectorLayer(String inName) {
        super(inName);
    }

    @Override
    public String getClassName() {
        return "com.talbero.OpenLayers.Layer.Vector";
    }

    public void addVector(ZVector inVector) {
        if (inVector != null) {
            _vectors.put(inVector.getId(), inVector);
        }
    }

    public void addVector(List<? extends ZVector> inVectors) {
        if (inVectors != null) {
            for (ZVector vector : inVectors) {
                addVector(vector);
            }
        }
    }

    public void removeVector(ZVector inVector) {
        if (inVector != null) {
            _vectors.remove(inVector.getId());
        }
    }

    public void clearVectors() {
        _vectors.clear();
    }

    public ZVector getVector(String inId) {
        return _vectors.get(inId);
    }

    /** The vectors in insertion order (a copy). */
    public List<ZVector> getVectors() {
        return new ArrayList<>(_vectors.values());
    }

    /** The vectors by id (a copy the caller may change). */
    public Map<String, ZVector> getVectorMap() {
        return new LinkedHashMap<>(_vectors);
    }

    /** The first vector whose attribute equals the value, or null. */
    public ZVector getVectorWithAttribute(String inName, Serializable inValue) {
        for (ZVector vector : _vectors.values()) {
            if (Objects.equals(vector.getAttribute(inName), inValue)) {
                return vector;
            }
        }
        return null;
    }

    /** Adds a style, replacing one of the same intent name. */
    public void addStyle(ZStyle inStyle) {
        _styles.put(inStyle.getName(), inStyle);
    }

    public ZStyle getStyle(String inName) {
        return _styles.get(inName);
    }

    public void addStrategy(ZStrategy inStrategy) {
        _strategies.add(inStrategy);
    }

    /** The strategy of the given type, or null. */
    public ZStrategy getStrategy(String inType) {
        for (ZStrategy strategy : _strategies) {
            if (strategy.getType().equals(inType)) {
                return strategy;
            }
        }
        return null;
    }
}
