/*
 * Builds the drawable model of a whole yard: its name, its outline polygon in map coordinates, one
 * view model per block, and a size and scale for drawing. create reads the yard name and reference
 * points. It converts the yard polygon with the first two reference points, then builds a stack or
 * non-stack model for each block. Last, it shifts the polygon and all blocks so their combined
 * bounding box starts at zero, and derives width, height and scale from that box. A block that
 * fails with BizFailure is logged and left out.
 */
package com.talbero.ngpc.presentation.view;

import com.google.common.collect.Lists;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.ui.json.StringCompressibleModel;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.zk.view.map.ZPolygon;
import com.talbero.ngpc.zk.YardUtils;
import com.talbero.spatial.BinField;
import com.talbero.spatial.portal.ISpatialBizFacade;
import com.talbero.yard.YardPropertyKeys;
import com.talbero.yard.portal.IYardBizFacade;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.presentation.YardPresentationUtils;
import com.talbero.yard.zk.server.application.controller.MapReferencePoints;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.zkoss.util.Pair;

public class YardPlanViewModel extends StringCompressibleModel {

    private final long _id;
    private final String _name;
    private final int _width;
    private final int _height;
    private final double _scale;
    private final ZPolygon _polygon;
    /**
     * The list is never null, because the constructor substitutes an empty list.
     */
    private final List<YardBlockViewModel> _blocks;

    private static final Logger LOGGER = Logger.getLogger( YardPlanViewModel.class );
    /**
     * Target drawing extent in both directions; create picks the scale so the larger side of the
     * plan fits it.
     */
    private static final int MAX_WIDTH = 1000;
    private static final int MAX_HEIGHT = 1000;

    public YardPlanViewModel( long inId, @NotNull String inName, int inWidth, int inHeight, double inScale, @NotNull ZPolygon inPolygon, @NotNull List<YardBlockViewModel> inBlocks ) {

        _id = inId;
        _name = inName;
        _width = inWidth;
        _height = inHeight;
        _scale = inScale;
        _polygon = inPolygon;
        _blocks = inBlocks != null ? inBlocks : Lists.newArrayList();

        // The compressed values are, in order: id, name, width, scale, blocks, polygon.
        _compressibleModelFieldValues = Lists.newArrayList( _id, _name, _width, _scale, _blocks, _polygon );
    }

    /**
     * Creates a {@link YardPlanViewModel} instance
     *
     * @param inYardBizFacade
     * @param inSpatialBizFacade
     * @param inUserContext
     * @param inYardGkey yard gkey for which the model is created
     * @param inOutCacheRefPoints cached reference points
     * @param inMc message collector
     * @return a {@link YardPlanViewModel} instance
     * @throws BizViolation
     */
    public static YardPlanViewModel create( @NotNull IYardBizFacade inYardBizFacade, @NotNull ISpatialBizFacade inSpatialBizFacade, @NotNull UserContext inUserContext, @NotNull Long inYardGkey,  @NotNull Map<Long, MapReferencePoints> inOutCacheRefPoints, @NotNull MessageCollector inMc ) throws BizViolation {

        // The name is fetched first because the violation below quotes it.
        String name = inYardBizFacade.getYardModelName( inUserContext, inMc, inYardGkey );
        MapReferencePoints referencePoints = new MapReferencePoints( inUserContext, inYardGkey );

        // Two points are needed because the conversion below uses entries 0 and 1. With fewer,
        // create throws before loading any polygon or block.
        if ( referencePoints.isEmpty() || referencePoints.size() < 2 ) {

            LOGGER.error( String.format( "Can't find reference points. Reference points for the yard with yardKkey %s can't be empty.", inYardGkey ) );
            throw BizViolation.create( YardPropertyKeys.CANNOT_FIND_YARD_REFERENCE_POINTS, null, "'" + name + "'" );
        }

        // The yard outline is read from the ABN_POLYGON field of the yard bin and cast to a JTS
        // Polygon; the assert is checked only when assertions are enabled.
        Polygon yardPolygon = (Polygon) inYardBizFacade.getPolygonForBin( inUserContext, inMc, "YardBinModel", inYardGkey ).getFieldValue( BinField.ABN_POLYGON );
        assert yardPolygon != null;
        ZPolygon yardZPolygon = YardUtils.convertPolygonToMapCoordinate( yardPolygon, referencePoints.get( 0 ), referencePoints.get( 1 ) );

        List<YardBlockViewModel> blockViews = new LinkedList<YardBlockViewModel>();
        QueryResult yardBlocks = inYardBizFacade.getYardBlocksForYard( inUserContext, inMc, inYardGkey );

        IYardStore yardStore = YardPresentationUtils.getYardStore();
        assert yardStore != null;

        // Each block row's primary key serves as its gkey for the lookups below.
        for ( int i = 0; i < yardBlocks.getTotalResultCount(); i++ ) {

            ValueHolder block = yardBlocks.getValueHolder( i );
            Long blockGkey = (Long) block.getEntityPrimaryKey();

            try{

                assert blockGkey != null;
                ValueHolder stackBlock = inYardBizFacade.getStackBlockFromGkey(inUserContext, inMc, blockGkey);

                // A non-null stack-block lookup selects the stack model, built from the gkey and
                // the reference-point map. Otherwise the non-stack model is built from the block
                // row itself. Both start with zero offsets.
                if(stackBlock != null ) {

                    blockViews.add( YardBlockViewModel.createStackBlock( yardStore, inUserContext, blockGkey, inMc, 0d, 0d, inOutCacheRefPoints ) );
                }
                else {

                    blockViews.add( YardBlockViewModel.createNonStackBlock( yardStore, block, inUserContext, inMc, 0d, 0d ) );
                }
            }
            catch ( BizFailure f ){

                // Only this block is skipped; the plan is still built from the remaining blocks.
                LOGGER.warn( f.getMessage() );
            }
        }

        if ( inMc.hasError() ) {
        }

        double yardMinX = YardUtils.getMinXCoordinate( yardZPolygon );
        double yardMinY = YardUtils.getMinYCoordinate( yardZPolygon );
        // Despite the names, these are the polygon's width and height (max minus min), not
        // coordinates.
        double yardMaxX = YardUtils.getMaxXCoordinate( yardZPolygon ) - yardMinX;
        double yardMaxY = YardUtils.getMaxYCoordinate( yardZPolygon ) - yardMinY ;

        // The pair's first element is the blocks' minimum corner and its second element is the
        // maximum corner.
        Pair<Coordinate, Coordinate> absoluteMinMax = YardUtils.getMinMaxCoordinates( blockViews );
        double absoluteMinX = Math.min( yardMinX, absoluteMinMax.getX().x );
        double absoluteMinY = Math.min( yardMinY, absoluteMinMax.getX().y );
        // Worked example: yard x 100..600 and blocks x 80..650 give yardMinX 100 and yardMaxX 500,
        // so absoluteMinX is 80. absoluteMaxX = max(600, 650) - 80 = 570, the full width of the
        // union.
        double absoluteMaxX = Math.max( yardMaxX + yardMinX, absoluteMinMax.getY().x ) - absoluteMinX;
        double absoluteMaxY = Math.max( yardMaxY + yardMinY, absoluteMinMax.getY().y ) - absoluteMinY;

        // Shifting both by the union minimum moves the top-left of the combined box to 0,0. This
        // must come after the box is measured.
        YardUtils.translatePolygon(yardZPolygon, -absoluteMinX, -absoluteMinY);
        YardUtils.translateYardBlocks(blockViews, -absoluteMinX, -absoluteMinY);

        // Taking the smaller ratio makes the longer side fit, e.g. 570 by 200 gives min(1000/570,
        // 1000/200), about 1.754.
        double scale = Math.min( MAX_WIDTH / absoluteMaxX, MAX_HEIGHT / absoluteMaxY );

        // intValue truncates before the +1, so a width of 570.4 becomes 571.
        return new YardPlanViewModel( inYardGkey, name, new Double( absoluteMaxX ).intValue()+1, new Double( absoluteMaxY ).intValue()+1, scale, yardZPolygon, blockViews );
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    public String getName() {
        return _name;
    }

    public long getId() {
        return _id;
    }

    public double getScale() {
        return _scale;
    }

    public List<YardBlockViewModel> getBlocks() {
        // Returns a read-only view over the internal list rather than a copy.
        return Collections.unmodifiableList( _blocks );
    }

    @Override
    public boolean equals( Object inO ) {

        return EqualsBuilder.reflectionEquals( this, inO );
    }

    @Override
    public int hashCode() {

        return HashCodeBuilder.reflectionHashCode( this );
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString( this );
    }
}
