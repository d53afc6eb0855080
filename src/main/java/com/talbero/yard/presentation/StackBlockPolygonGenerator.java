/*
 * Builds the polygons for a stack block from an origin and counts of rows and columns. Each row is
 * a strip one slot wide with its slots stacked upward, and rows are laid out left to right. For
 * each row it emits one polygon per slot, followed by one polygon outlining the whole row.
 */
package com.talbero.yard.presentation;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack blocks are represented as a collection of geometry polygons each representing a slot or a row of slots.
 **/
public final class StackBlockPolygonGenerator {

    private StackBlockPolygonGenerator() {
    }

    private static final double SLOT_WIDTH_CM = 609.6;   // 20 feet
    private static final double SLOT_HEIGHT_CM = 243.84;   // 8 feet

    /**
     * Output order is row 0's slots, row 0's outline, then row 1's slots, and so on; zero rows
     * give an empty list. Example: origin (0,0) with 2 rows and 3 columns gives 8 polygons, and
     * the first outline spans x from 0 to 609.6 and y from 0 to 731.52.
     */
    public static List<Geometry> generateTransverseGeometries(Double inX, Double inY, Long inNumRows, Long inNumColumns) {

        List<Geometry> geometries = new ArrayList<Geometry>();
        double currentX = inX;
        double currentY = inY;
        GeometryFactory gf = new GeometryFactory();
        for (int i = 0; i < inNumRows; i++) {
            Coordinate rowLeftBottom = new Coordinate(currentX, currentY);
            for (int j = 0; j < inNumColumns; j++) {
                Coordinate stackLeftBottom = new Coordinate(currentX, currentY);
                Coordinate stackLeftTop = new Coordinate(currentX, currentY + SLOT_HEIGHT_CM);
                Coordinate stackRightTop = new Coordinate(currentX + SLOT_WIDTH_CM, currentY + SLOT_HEIGHT_CM);
                Coordinate stackRightBottom = new Coordinate(currentX + SLOT_WIDTH_CM, currentY);
                // The ring repeats its first coordinate at the end so it closes, as JTS linear
                // rings require.
                Geometry geom = gf.createPolygon(gf.createLinearRing(new Coordinate[]{stackLeftBottom, stackLeftTop, stackRightTop, stackRightBottom, stackLeftBottom}), null);
                geometries.add(geom);
                currentY += SLOT_HEIGHT_CM;
            }
            currentX += SLOT_WIDTH_CM;
            // The row outline's top is taken from Y above the row's last slot, so the polygon
            // covers the row's slots.
            Coordinate rowLeftTop = new Coordinate(rowLeftBottom.x, currentY);
            Coordinate rowRightTop = new Coordinate(currentX, currentY);
            Coordinate rowRightBottom = new Coordinate(currentX, rowLeftBottom.y);
            Geometry geom = gf.createPolygon(gf.createLinearRing(new Coordinate[]{rowLeftBottom, rowLeftTop, rowRightTop, rowRightBottom, rowLeftBottom}), null);
            geometries.add(geom);
            // Y returns to the row's base, so the next row starts at the same height, one slot
            // width to the right.
            currentY = rowLeftBottom.y;
        }
        return geometries;
    }
}
