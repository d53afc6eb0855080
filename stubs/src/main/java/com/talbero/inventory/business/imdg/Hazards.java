/* Stand-in for the platform's com.talbero.inventory.business.imdg.Hazards, which is not in this tree. */
package com.talbero.inventory.business.imdg;

public class Hazards {
}
