package com.talbero.ngpc.presentation;

import com.talbero.framework.metafields.Measured;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.server.YardPlatform;
import com.talbero.framework.util.unit.LengthUnit;
import com.talbero.ngpc.presentation.command.OpenMultipleSectionViewsCommand;
import com.talbero.ngpc.presentation.command.OpenYardPlanInWindowCommand;
import com.talbero.ngpc.presentation.util.ContainerColorByPalette;
import com.talbero.ngpc.zk.controller.MeasuredFieldFormatter;
import org.junit.Assert;
import org.junit.Test;

import java.math.RoundingMode;
import java.util.Locale;

/** The NGPC views joined to the start (beans, variforms) and the formatting rule they rest on. */
public class NgpcViewsJoinTest {

    /** The navigation's yard plan command, the section views command and the palette are beans; the panels are defined. */
    @Test
    public void viewsAreJoinedToTheStart() {
        // The beans and variform definitions below are looked up on the started platform, so the
        // start has to come first.
        YardPlatform.start();
        Assert.assertTrue(PortalApplicationContext.getBean("openYardPlanInWindowCommand") instanceof OpenYardPlanInWindowCommand);
        Assert.assertTrue(PortalApplicationContext.getBean(OpenMultipleSectionViewsCommand.BEAN_ID) instanceof OpenMultipleSectionViewsCommand);
        ContainerColorByPalette palette = (ContainerColorByPalette) PortalApplicationContext.getBean(ContainerColorByPalette.BEAN_ID);
        Assert.assertEquals(32, palette.getHexColors().size());
        Assert.assertEquals(2, VariformUiCommand.Definition.load("YARD_BLOCK_PANEL").getIncludes().size());
        Assert.assertTrue(VariformUiCommand.Definition.load("TABLE_LIVE_UNITS").isTable());
    }

    /** A measured value is shown in the user's unit; a value that cannot be converted is marked, not thrown. */
    @Test
    public void measuredValuesAreFormattedInTheUserUnit() {
        MeasuredFieldFormatter formatter = new MeasuredFieldFormatter(RoundingMode.HALF_UP, Locale.ENGLISH,
                new Measured(LengthUnit.MILLIMETERS, LengthUnit.METERS));
        // 12192 millimeters is 12.192 meters, which half-up rounding in English format shows as
        // 12.19.
        Assert.assertEquals("12.19", formatter.format(12192));
        // With no units to convert between, the mark wraps the raw value 5 unchanged.
        Assert.assertEquals("#?? 5#", new MeasuredFieldFormatter(RoundingMode.HALF_UP, Locale.ENGLISH, new Measured(null, null)).format(5));
        // A null value passes through as null rather than being marked.
        Assert.assertNull(MeasuredFieldFormatter.DEFAULT.format(null));
    }
}
