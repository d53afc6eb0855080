/*
 * Base solve context for yard decking: one container key, time frame, flags for CHE chasing, twin
 * and rehandle decking, a boxed extended-logging flag and a preferred row index.
 */
package com.talbero.yard.business.decking;

import com.talbero.inventory.business.TimeFrame;
import com.talbero.optimization.portal.ISolveContext;

public interface IYardDeckerSolveContext extends ISolveContext {

    Long getDeckingContainerKey();

    TimeFrame getTimeFrame();
    
    public boolean getIsCheChasing();

    public boolean getIsTwinDecking();

    Boolean getUseExtendedLogging();

    boolean getIsRehandle();

    public int getPreferredRowIndex();
}
