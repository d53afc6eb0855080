package com.talbero.ngpc.presentation.util;

import java.util.Collections;
import java.util.List;

//--------------------------------------------------------------------
//  C L A S S   C o n t a i n e r C o l o r B y P a l e t t e
//--------------------------------------------------------------------

/**
 *
 * ContainerColorByPalette is a constant structure class holding palette information.
 * This is used as a named bean in the application context.
 *
 * The palette specified at the BEAN_ID must implement a list of strings of
 * hex color values to be used based on the color by setting.
 *
 *
 */
public class ContainerColorByPalette {

    /**
     * Read-only view of the palette list passed in.
     */
    private List<String> _colorListUnmod;

    public static final String BEAN_ID = "NgpcContainerColorByPalette.BEAN_ID";

    public ContainerColorByPalette( List<String> inHexColors ) {

        // The wrapper is read-only, but edits made through the caller's list still show through
        // it.
        _colorListUnmod = Collections.unmodifiableList(inHexColors);
    }

    public List<String> getHexColors() {
        return _colorListUnmod;
    }
}
