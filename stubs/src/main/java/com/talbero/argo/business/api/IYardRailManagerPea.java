/* Stand-in for the platform's com.talbero.argo.business.api.IYardRailManagerPea, which is not in this tree. */
package com.talbero.argo.business.api;

import com.talbero.framework.util.ValueHolder;

import java.util.List;

/** The rail layout services the yard module provides to argo. */
public interface IYardRailManagerPea {
    List<ValueHolder> getActiveTrackPlanData();

    List<ValueHolder> getActiveTrackPlanRailTracks();
}
