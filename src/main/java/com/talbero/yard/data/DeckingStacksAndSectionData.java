/*
 * Pairs a StackInfo array with a Long-keyed map of SectionInfo; both are kept and returned as the
 * same references, so the array elements and the map stay writable by any holder.
 */
package com.talbero.yard.data;

import com.talbero.yard.business.decking.SectionInfo;
import com.talbero.yard.business.decking.StackInfo;

import java.util.Map;

public class DeckingStacksAndSectionData {

    public DeckingStacksAndSectionData(StackInfo[] inStackInfos, Map<Long, SectionInfo> inSectionInfoData) {
        _stackInfos = inStackInfos;
        _sectionInfoMap = inSectionInfoData;
    }

    public StackInfo[] getStackInfos() {
        return _stackInfos;
    }

    public Map<Long, SectionInfo> getSectionInfoMap() {
        return _sectionInfoMap;
    }

    private final StackInfo[] _stackInfos;
    private final Map<Long, SectionInfo> _sectionInfoMap;
}
