/*
 * Maps the selected unit keys in the source to the keys of the yard sections holding those units,
 * then opens those sections through YardPresentationUtils with this command's timeframe attribute,
 * returning null.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.inventory.business.TimeFrame;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 *
 * Opens the appropriate yard sections based on the currently selected Units(UFVs)
 */
public class OpenUnitsYardPositionScanCommand extends AbstractBaseCommand {

    @Override
    public Object execute( @Nullable Map<String, Object> inArguments ) {
        List<Serializable> sectionKeys = YardPresentationUtils.getYardSectionKeysFromUfvKeys( getSource() );
        // The timeframe is null if the caller set none.
        YardPresentationUtils.openMultipleYardSections( sectionKeys, (TimeFrame) getAttribute( "timeframe" ) );

        return null;
    }
}
