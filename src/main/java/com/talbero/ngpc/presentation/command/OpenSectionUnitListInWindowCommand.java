/*
 * Supplies the section-specific parts of the unit list window: the section unit list panel id, the
 * store bin and a filter on unit position names. getStoreBin resolves the first source key against
 * the yard store and also sets the window title from the section's bin name and alternate name.
 * getPredicate calls getStoreBin again and matches units whose position name contains either name.
 */
package com.talbero.ngpc.presentation.command;

import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.spatial.BinField;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.presentation.YardPresentationUtils;

public class OpenSectionUnitListInWindowCommand extends OpenUnitListInWindowCommand {
    public OpenSectionUnitListInWindowCommand() {
        super("YARD_SECTION_UNIT_LIST_PANEL");
    }

    @Override
    protected PredicateIntf getPredicate() {
        // Repeats the store lookup through getStoreBin, which also sets _title again.
        IYardStoreSection yardStoreSection = (IYardStoreSection) getStoreBin();
        if( yardStoreSection != null ) {
            String sectionBinName = yardStoreSection.getBinName();
            String sectionAltBinName = (String) yardStoreSection.getFieldValue( BinField.ABN_NAME_ALT );
            // This is an OR of two LIKE patterns: a section named A1 with alternate name X7
            // matches any unit position containing "A1" or "X7".
            return PredicateFactoryBase.disjunction()
                    .add(PredicateFactory.like(UnitField.UFV_POS_NAME, "%" + sectionBinName + "%"))
                    .add(PredicateFactory.like(UnitField.UFV_POS_NAME, "%" + sectionAltBinName + "%"));
        }
        // With no section found, there is no predicate, and the base execute leaves "predicate"
        // out of the arguments.
        return null;
    }

    @Override
    protected IYardStoreSection getStoreBin() {
        // Only the first source key is used, and an empty source throws.
        Long sectionGkey = (Long) getSource().get( 0 );
        IYardStore yardStore = YardPresentationUtils.getYardStore();
        if( yardStore != null ) {
            IYardStoreSection yardStoreSection = yardStore.findSectionFromStore( sectionGkey );
            if( yardStoreSection != null ) {
                String sectionBinName = yardStoreSection.getBinName();
                String sectionAltBinName = (String) yardStoreSection.getFieldValue( BinField.ABN_NAME_ALT );
                // The title becomes, for example, "Units in Section[A1/X7]"; if the section is not
                // found it keeps its previous value.
                _title = "Units in Section[" + sectionBinName + "/" + sectionAltBinName + "]";
            }
            // This can be null when the section key is not in the store.
            return yardStoreSection;
        }
        // Returns null when no yard store is available.
        return null;
    }
}
