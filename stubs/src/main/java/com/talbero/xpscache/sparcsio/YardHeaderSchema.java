/* Stand-in for the platform's com.talbero.xpscache.sparcsio.YardHeaderSchema, which is not in this tree. */
package com.talbero.xpscache.sparcsio;

/**
 * The fixed 34 byte header record of a compiled yard file: the file version and the record counts of the
 * sections that follow (16 bit each; the yard count and the offset of the first section one byte each).
 */
public class YardHeaderSchema extends Schema {

    public YardHeaderSchema() {
        super(18);
        addSimpleShort("FileVersion");
        addSimpleSignedByte("nBytesToFirstRecord");
        addSimpleSignedByte("nYard");
        addSimpleShort("nBlocks");
        addSimpleShort("nSections");
        addSimpleShort("nColumnRecords");
        addSimpleShort("nDisabled");
        addSimpleShort("nPoints");
        addSimpleShort("nConversions");
        addSimpleShort("nRailPlans");
        addSimpleShort("nRailTracks");
        addSimpleShort("nRailTrackSlots");
        addSimpleShort("nPreStageRecords");
        addSimpleShort("nAdjacentBlocks");
        addSimpleShort("nMonitorOrderRecords");
        addSimpleShort("nTransferZoneAssociationRecords");
        addSimpleShort("nLogicalBlockRecords");
        addSimpleShort("nElevatedStacks");
    }
}
