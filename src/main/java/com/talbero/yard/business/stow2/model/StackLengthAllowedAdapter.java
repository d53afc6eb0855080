/*
 * Answers the stack length question from a metafield ValueSource: each nominal length in MAP names
 * the override field holding that length's allowance flag, and the field value is read on every
 * call.
 */
package com.talbero.yard.business.stow2.model;

import com.google.common.collect.ImmutableMap;
import com.talbero.argo.OverridesField;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;

import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM20;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM24;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM30;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM32;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM40;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM45;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM48;
import static com.talbero.argo.business.atoms.EquipNominalLengthEnum.NOM53;
import static java.lang.Boolean.TRUE;

public class StackLengthAllowedAdapter implements IStackLengthAllowed {

  /**
   * Immutable and package-visible so tests can inspect it; nominal lengths not listed here bypass
   * the value source entirely.
   */
  static final Map<EquipNominalLengthEnum, MetafieldId> MAP =
      ImmutableMap.<EquipNominalLengthEnum, MetafieldId>builder()
          .put(NOM20, OverridesField.ACNSK_ALLOWS20S)
          .put(NOM24, OverridesField.ACNSK_ALLOWS24S)
          .put(NOM30, OverridesField.ACNSK_ALLOWS30S)
          .put(NOM32, OverridesField.ACNSK_ALLOWS35S)
          .put(NOM40, OverridesField.ACNSK_ALLOWS40S)
          .put(NOM45, OverridesField.ACNSK_ALLOWS45S)
          .put(NOM48, OverridesField.ACNSK_ALLOWS48S)
          .put(NOM53, OverridesField.ACNSK_ALLOWS53S)
          .build();

  @SuppressWarnings("NonSerializableFieldInSerializableClass ")
  private final ValueSource _valueSource;

  public StackLengthAllowedAdapter(ValueSource inValueSource) {
    // A null source is rejected here with NullPointerException.
    _valueSource = checkNotNull(inValueSource);
  }

  @Override
  public boolean isLengthAllowedForStack(EquipNominalLengthEnum inLength) {
    final MetafieldId metafield = MAP.get(inLength);
    // A length with no mapped field, including a null argument, is allowed by default;
    // ImmutableMap.get returns null for a null key instead of throwing, so no field is read.
    if (metafield == null) {
      return true;
    }
    Object value = _valueSource.getFieldValue(metafield);
    // Only Boolean TRUE counts as allowed: false, null or any non-Boolean value returns false, so
    // an unset field for NOM20 gives false while the unmapped NOM51 gives true.
    return TRUE.equals(value);
  }


}
