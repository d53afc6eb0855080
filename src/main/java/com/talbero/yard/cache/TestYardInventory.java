/*
 * Test yard inventory that returns its scheduler field directly and lets a test load value
 * holders, keyed by Long, into the live positionable cache.
 */
package com.talbero.yard.cache;

import com.talbero.framework.util.ValueHolder;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import rx.Scheduler;

/**
 * TestYardInventory is a wrapper over the YardInventory.
 *
 */
public class TestYardInventory extends YardInventory {

    private final TestLivePositionableCache _testLivePositionableCache;

    public TestYardInventory(@NotNull Long inYardKey, @NotNull IYardStore inYardStore, LivePositionableCache inLivePositionableCache) {
        super(inYardKey, inYardStore, inLivePositionableCache);
        // The cast requires the supplied cache to be a TestLivePositionableCache; any other
        // implementation throws ClassCastException here, so setValueHoldersSupplier can rely on
        // it.
        _testLivePositionableCache = (TestLivePositionableCache)inLivePositionableCache;
    }

    @Override
    public Scheduler getScheduler() {
        return _scheduler;
    }

    public void setValueHoldersSupplier(Map<Long, List<ValueHolder>> inValueHoldersSupplier) {
        _testLivePositionableCache.setValueHolders(inValueHoldersSupplier);
    }
}
