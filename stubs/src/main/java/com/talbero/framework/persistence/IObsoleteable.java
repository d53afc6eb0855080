/* Stand-in for the platform's com.talbero.framework.persistence.IObsoleteable, which is not in this tree. */
package com.talbero.framework.persistence;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;

/** An entity that can be retired (made obsolete) instead of deleted. */
public interface IObsoleteable {
    LifeCycleStateEnum getLifeCycleState();
}
