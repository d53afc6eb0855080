/*
 * Callbacks ObservableMap invokes after a put, with the previous value, or a remove.
 */
package com.talbero.yard.cache;

interface MapChangeListener<K, V> {
	void elementPut(K inKey, V inValue, V inPreviousValue);
	void elementRemoved(K inKey, V inValue);
}
