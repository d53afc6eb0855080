/* Stand-in for the platform's com.talbero.framework.health.mbean.CacheMBean, which is not in this tree. */
package com.talbero.framework.health.mbean;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Health figures of one cache (or of a yard's store): the objects it holds and the changes enqueued to it, plus
 * attributes computed on demand by a callback (attribute name to value).
 */
public class CacheMBean {
    private final Long _facilityGkey;
    private final Long _yardGkey;
    private final String _name;
    private final AtomicLong _objectCount = new AtomicLong();
    private final AtomicLong _enqueueCount = new AtomicLong();
    private volatile Function<String, Long> _attributeCallback;

    public CacheMBean(Long inFacilityGkey, Long inYardGkey, String inName, Function<String, Long> inAttributeCallback) {
        _facilityGkey = inFacilityGkey;
        _yardGkey = inYardGkey;
        _name = inName;
        _attributeCallback = inAttributeCallback;
    }

    public void incrementObjectCountAndEqueueCount() {
        _objectCount.incrementAndGet();
        _enqueueCount.incrementAndGet();
    }

    public void decrementObjectCountAndIncrementEqueueCount() {
        _objectCount.decrementAndGet();
        _enqueueCount.incrementAndGet();
    }

    public void clearObjectCountAndEqueueCount() {
        _objectCount.set(0);
        _enqueueCount.set(0);
    }

    public void setObjectCount(long inCount) {
        _objectCount.set(inCount);
    }

    public void clearAttributeCallback() {
        _attributeCallback = null;
    }

    /** The value of a computed attribute, or null when there is no callback or it does not know the attribute. */
    public Long getAttribute(String inAttributeName) {
        Function<String, Long> callback = _attributeCallback;
        return callback == null ? null : callback.apply(inAttributeName);
    }

    public long getObjectCount() {
        return _objectCount.get();
    }

    public long getEnqueueCount() {
        return _enqueueCount.get();
    }

    public Long getFacilityGkey() {
        return _facilityGkey;
    }

    public Long getYardGkey() {
        return _yardGkey;
    }

    public String getName() {
        return _name;
    }
}
