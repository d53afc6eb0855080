/* Stand-in for the platform's com.talbero.argo.rest.beans.Railcars, which is not in this tree. */
package com.talbero.argo.rest.beans;

import java.util.ArrayList;
import java.util.List;

/** A list of railcars with their platforms and slots. */
public class Railcars {
    private final List<RailcarJAXBType> _railcar = new ArrayList<>();

    /** The railcars (live list). */
    public List<RailcarJAXBType> getRailcar() {
        return _railcar;
    }
}
