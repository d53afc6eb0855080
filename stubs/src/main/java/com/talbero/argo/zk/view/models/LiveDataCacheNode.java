/* Stand-in for the platform's com.talbero.argo.zk.view.models.LiveDataCacheNode, which is not in this tree. */
package com.talbero.argo.zk.view.models;

import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A cluster node holding live data caches: its name, whether it can be reached, and the metadata of its caches. */
public class LiveDataCacheNode implements Serializable {
    private String _name;
    private boolean _connectable = true;
    private List<ValueHolder> _liveDataCaches = new ArrayList<>();

    public String getName() {
        return _name;
    }

    public void setName(String inName) {
        _name = inName;
    }

    public boolean isConnectable() {
        return _connectable;
    }

    public void setConnectable(boolean inConnectable) {
        _connectable = inConnectable;
    }

    public List<ValueHolder> getLiveDataCaches() {
        return _liveDataCaches;
    }

    public void setLiveDataCaches(List<ValueHolder> inLiveDataCaches) {
        _liveDataCaches = inLiveDataCaches;
    }

    @Override
    public String toString() {
        return "LiveDataCacheNode[" + _name + "]";
    }
}
