/*
 * Opens windows for each selected block gkey, depending on the view type set through setViewType.
 * PLAN opens a yard block window for each block in selection order, and LIST opens a unit list
 * window for each block in reverse order. MIXED collects commands for each block in reverse order:
 * a block window, a unit list window and, when the yard store has at least two sections, a section
 * view of the first two. It then runs the collected commands in the order they were built. A view
 * type matching none of these, including null, opens nothing.
 */
package com.talbero.ngpc.zk.command;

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

  /**
   * The view type stays null until setViewType is called. It is compared by calling equals on the
   * constants, so a null type matches no branch.
   */
  private String _viewType;
  /** plan view */
  public static final String PLAN = "PLAN";
  /** list view */
  public static final String LIST = "LIST";
  /** hybrid view */
  private static final String MIXED = "MIXED";


  /**
   * Open plan/list/hybrid view for each of the source
   * @param inArguments command arg
   * @return null
   */
  @Override
  public Object execute(@Nullable Map<String, Object> inArguments) {
    // The source must contain block gkeys; each one is given to a child command as a one-element
    // source.
    List<Serializable> selectedBlockGkeys = getSource();

    IBaseCommand blockCommand = null;
    if (PLAN.equals(_viewType)){
      for (Serializable blockGkey : selectedBlockGkeys){
        blockCommand = new OpenYardBlockInWindowCommand();
        blockCommand.setSource(Collections.singletonList(blockGkey));
        blockCommand.execute();
      }
    }

    if(LIST.equals(_viewType)){
      // Reverse order: for a selection [A, B, C], the lists open for C, then B, then A.
      for (Serializable blockGkey : Lists.reverse(selectedBlockGkeys)){
        blockCommand = new OpenBlockUnitListInWindowCommand();
        blockCommand.setSource(Collections.singletonList(blockGkey));
        blockCommand.execute();
      }
    }

    if(MIXED.equals(_viewType)){
      IYardStore yardStore = YardPresentationUtils.getYardStore();
      List<IBaseCommand> mixedCommands = new ArrayList<>();
      List<Serializable> commandSources;

      for (Serializable blockGkey : Lists.reverse(selectedBlockGkeys)){
        blockCommand = new OpenYardBlockInWindowCommand();
        blockCommand.setSource(Collections.singletonList(blockGkey));
        mixedCommands.add(blockCommand);

        blockCommand = new OpenBlockUnitListInWindowCommand();
        blockCommand.setSource(Collections.singletonList(blockGkey));
        mixedCommands.add(blockCommand);

        // Without a yard store, the section views are skipped, but the block and list windows for
        // each block are still queued.
        if (yardStore != null) {
          Collection<IYardStoreSection> allSections = yardStore.findAllSections((Long)blockGkey);
          int size = allSections.size();
          // Example: a block with 3 sections passes the gkeys of the first two to one section
          // command; a block with 1 section gets no section command.
          if (size >= 2) {
            commandSources = allSections.stream()
                    .limit(2)
                    .map(IYardStoreBin::getBinGKey)
                    .collect(Gullectors.toImmutableList());
            IBaseCommand sectionCommand = new OpenMultipleSectionViewsCommand();
            sectionCommand.setSource(commandSources);
            mixedCommands.add(sectionCommand);
          }
        }
      }
      // do not reverse command list that it follows to the following order:
      // first open plan view
      // then list view
      // then the section views of each block
      for (IBaseCommand mixedCommand : mixedCommands){
        // For a selection [A, B], the commands run as plan B, list B, sections B, then plan A,
        // list A, sections A.
        mixedCommand.execute();
      }
    }
    return null;
  }

  public void setViewType(String inViewType) {
    this._viewType = inViewType;
  }
}
