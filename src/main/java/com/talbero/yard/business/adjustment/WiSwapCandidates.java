/*
 * Holds the WI or UFV candidates chosen for swapping from one block in one time period, together
 * with the reasons for the swap, and renders them as text. The constructor copies the reason list
 * but keeps the candidate map as given. Later changes its owner makes to that map therefore show
 * through getCandidates, which returns a read-only view. Both text methods check the first value's
 * fields once and print every entry as a WI or every entry as a UFV.
 */
package com.talbero.yard.business.adjustment;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.MovesCompoundField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class WiSwapCandidates {
  private String _blockName;
  private int _timePeriod;
  private Map<Serializable, ValueHolder> _candidates;
  private List<String> _swapReasons;

  public WiSwapCandidates(@NotNull Map<Serializable, ValueHolder> inCandidates, @NotNull List<String> inSwapReasons, int inTimePeriod, @NotNull String inBlockName) {
    _blockName = inBlockName;
    _candidates = inCandidates;
    _swapReasons = new ArrayList<>(inSwapReasons);
    _timePeriod = inTimePeriod;
  }

  public String getBlockName() {
    return _blockName;
  }

  public int getTimePeriod() {
    return _timePeriod;
  }

  public Map<Serializable, ValueHolder> getCandidates() {
    return Collections.unmodifiableMap(_candidates);
  }

  @Override
  public String toString() {
    // The time period is printed as stored, and the header labels it as zero based.
    StringBuilder sb = new StringBuilder("\nWI swap candidates from block " + _blockName + " for time period (0 based) " + _timePeriod + " \n");

    if (_candidates.values().isEmpty()) {
      sb.append(" There none.");
      return sb.toString();
    }
    // Only the first value is checked: if it carries the WI gkey field, all entries are printed as
    // WIs using the WI metafield list, otherwise as UFVs using the UFV list.
    ValueHolder firstValueHolder = _candidates.values().iterator().next();
    boolean isWi = firstValueHolder.getFields().contains(MovesField.WI_GKEY);
    // Starts at -1 because it is incremented before use, so the first entry is numbered 0.
    int index = -1;

    String gkeyString = isWi ? ") WI gkey : " : ") UFV gkey : ";
    String suffix = isWi ? " : WI Data : " : " : UFV Data : ";

    for (Map.Entry<Serializable, ValueHolder> serializableValueHolderEntry : _candidates.entrySet()) {
      index = index + 1;
      ValueHolder data = serializableValueHolderEntry.getValue();
      sb.append(index).append(gkeyString).append(serializableValueHolderEntry.getKey()).append(suffix);
      for (MetafieldId mfid : isWi ? BlockImpactMinimizerServiceUtils.getWiMetafieldList() : BlockImpactMinimizerServiceUtils.getUfvMetafieldList()) {
        Object field = data.getFieldValue(mfid);
        // Fields whose value is null are left out of the output.
        if (field != null) {
          sb.append("[" + mfid).append("=").append(field).append("]");
        }
      }
      sb.append("\n");
    }
    return sb.toString();
  }

  public String printWiAndUnitData() {
    StringBuilder sb = new StringBuilder();
    if (_candidates.values().isEmpty()) {
      sb.append(" No WI/UFV");
      return sb.toString();
    }

    ValueHolder firstValueHolder = _candidates.values().iterator().next();
    boolean isWi = firstValueHolder.getFields().contains(MovesField.WI_GKEY);
    String prefix = isWi ? "WI gkey = " : "UFV gkey = " ;

    for (Map.Entry<Serializable, ValueHolder> serializableValueHolderEntry : _candidates.entrySet()) {
      ValueHolder data = serializableValueHolderEntry.getValue();
      // Uses the UFV unit id field when it is present, else the unit id reached through the WI's
      // UFV. The cast selects String.valueOf(Object), so a null value prints as "null".
      String unitId = String.valueOf((Object) data.getFieldValue(data.isFieldPresent(InventoryCompoundField.UFV_UNIT_UNIT_ID) ?
          InventoryCompoundField.UFV_UNIT_UNIT_ID :
          MovesCompoundField.WI_UYV_UFV_UNIT_ID));

      // Entries are appended one after another with no separator between them.
      sb.append(prefix).append(serializableValueHolderEntry.getKey()).append(" : unit = ").append(unitId);
    }
    return sb.toString();
  }

  public List<String> getSwapReasons() {
    return Collections.unmodifiableList(_swapReasons);
  }
}
