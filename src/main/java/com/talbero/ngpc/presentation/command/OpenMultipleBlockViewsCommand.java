/*
 * Opens windows for the blocks listed in the command source, chosen by the view type set through
 * setViewType before execute. PLAN opens a yard block view per block in selection order; LIST
 * opens a unit list per block in reverse order. MIXED, for each block in reverse order, queues a
 * block view, a unit list and, when the yard store knows at least two sections, a view of the
 * first two sections, then runs all queued commands. Any other or unset view type opens nothing,
 * and execute returns null.
 */
package com.talbero.ngpc.presentation.command;

import com.google.common.collect.Lists;
import com.talbero.framework.portal.Gullectors;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.yard.portal.yardbinstore.response.IYardStore;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreBin;
import com.talbero.yard.portal.yardbinstore.response.IYardStoreSection;
import com.talbero.yard.presentation.YardPresentationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class OpenMultipleBlockViewsCommand extends AbstractBaseCommand {

    private String _viewType;
    public static final String PLAN = "PLAN";
    public static final String LIST = "LIST";
    private static final String MIXED = "MIXED";

    @Override
    public Object execute(@Nullable Map<String, Object> inArguments) {
        List<Serializable> selectedBlockGkeys = getSource();

        if (PLAN.equals(_viewType)) {
            for (Serializable blockGkey : selectedBlockGkeys) {
                IBaseCommand blockCommand = new OpenYardBlockInWindowCommand();
                blockCommand.setSource(Collections.singletonList(blockGkey));
                blockCommand.execute();
            }
        }

        if (LIST.equals(_viewType)) {
            for (Serializable blockGkey : Lists.reverse(selectedBlockGkeys)) {
                IBaseCommand blockCommand = new OpenBlockUnitListInWindowCommand();
                // Each child command gets a one-element source, since the unit-list command reads
                // its block gkey from the first source element.
                blockCommand.setSource(Collections.singletonList(blockGkey));
                blockCommand.execute();
            }
        }

        if (MIXED.equals(_viewType)) {
            // When the yard store is null, only the block view and unit list are queued for each
            // block.
            IYardStore yardStore = YardPresentationUtils.getYardStore();
            List<IBaseCommand> mixedCommands = new ArrayList<>();
            for (Serializable blockGkey : Lists.reverse(selectedBlockGkeys)) {
                IBaseCommand blockCommand = new OpenYardBlockInWindowCommand();
                blockCommand.setSource(Collections.singletonList(blockGkey));
                mixedCommands.add(blockCommand);

                blockCommand = new OpenBlockUnitListInWindowCommand();
                blockCommand.setSource(Collections.singletonList(blockGkey));
                mixedCommands.add(blockCommand);

                //Create command to display sections of the block if there are more than one.
                if (yardStore != null) {
                    Collection<IYardStoreSection> allSections = yardStore.findAllSections((Long) blockGkey);
                    // A single-section block gets no section view; with more than two sections
                    // only the first two in the store's iteration order are shown, e.g. 5 sections
                    // give a view of sections 1 and 2.
                    if (allSections.size()  >= 2) {
                        List<Serializable> commandSources = (List) allSections.stream().limit(2)
                                .map(IYardStoreBin::getBinGKey).collect(Gullectors.toImmutableList());
                        blockCommand = new OpenMultipleSectionViewsCommand();
                        blockCommand.setSource(commandSources);
                        mixedCommands.add(blockCommand);
                    }
                }
            }

            // Commands run only after the whole list is built, in the order they were queued.
            for (IBaseCommand mixedCommand : mixedCommands) {
                mixedCommand.execute();
            }
        }
        return null;
    }

    public void setViewType(String inViewType) {
        _viewType = inViewType;
    }
}
