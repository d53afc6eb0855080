/*
 * Abstract base for yard view-model tests. A one-time class setup points the inherited suite
 * machinery at a script under a directory path built with the platform separator. It then installs
 * a Gson with custom adapters for polygons and the two compressible view-model types. setUpSuite
 * runs before setGson. Subclasses build polygon fixtures from coordinate pairs using the two
 * helpers.
 */
package com.talbero.yard.presentation.models;

import com.google.common.collect.Lists;
import com.talbero.framework.presentation.models.AbstractViewModelBaseTestCase;
import com.talbero.framework.presentation.ui.json.CompressibleModelSerializer;
import com.talbero.framework.zk.view.map.ZLinearRing;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.ngpc.presentation.view.SlotViewModel;
import com.talbero.ngpc.presentation.view.ZPolygonAdapter;
import com.talbero.yard.presentation.view.model.PositionableViewModel;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.zkoss.util.Pair;

@Ignore
/**
 * Base Test Suite Yard View Models
 */
public abstract class YardViewModelBaseTestSuite<T> extends AbstractViewModelBaseTestCase<T> {

    /**
     * Joined with File.separator so the relative path uses the host's separator, e.g.
     * yard/dart/build/test/models on Unix.
     */
    private static final String TEST_DIR = StringUtils.join(Lists.newArrayList("yard", "dart", "build", "test", "models"), File.separator);
    private static final String FILENAME = "yard.model.integration.test.dart.js";

    /**
     * Initial Setup
     */
    @BeforeClass
    public static void init() throws Exception {
        setUpSuite(TEST_DIR, FILENAME);
        // ZPolygon goes through ZPolygonAdapter, and SlotViewModel and PositionableViewModel go
        // through CompressibleModelSerializer; every other type keeps the default builder's
        // handling.
        setGson(getDefaultGsonBuilder()
                .registerTypeAdapter(ZPolygon.class, new ZPolygonAdapter())
                .registerTypeAdapter(SlotViewModel.class, new CompressibleModelSerializer())
                .registerTypeAdapter(PositionableViewModel.class, new CompressibleModelSerializer())
                .create());
    }

    /**
     * Wraps x and y as a pair in the form buildZPolygon takes.
     */
    protected Pair<Double, Double> createPoint(double inX, double inY) {
        return new Pair<>(inX, inY);
    }

    @NotNull
    protected ZPolygon buildZPolygon(Pair<Double, Double> ... inCoordinates) {
        List<ZPoint> points = Lists.newArrayList();
        for (final Pair<Double, Double> coordinate : inCoordinates) {
            points.add(new ZPoint(coordinate.getX(), coordinate.getY()));
        }
        return new ZPolygon(new ZLinearRing(points));
    }

}
