/*
 * Interface for a model that reports its list of parent models.
 */
package com.talbero.yard.cache;

import java.util.List;

public interface Model {
	List<Model> getParents();
}
