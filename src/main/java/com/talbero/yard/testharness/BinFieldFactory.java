package com.talbero.yard.testharness;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.yard.business.layout.IBlock;

/**
 * An interface for creating FieldChanges to the two bin tables necessary to configure blocks.
 *
 */
public interface BinFieldFactory {
  /**
   * Get a FieldChanges for the bin table record for the specified block.
   *
   */
  FieldChanges getFieldsForBlock(IBlock inBlock);

  /**
   * Get a FieldChanges for the Section bin table record for the specified block.  The block may be used as a prototype
   * to provide information for producing the record.
   *
   * @param inBlock Block prototype
   * @return A block of changes which will create a Section bin table entry for the specified block.
   */
  FieldChanges getFieldsForSection(IBlock inBlock);

  /**
   * Add caller specified overrides for fields in any generated StackBlock.
   *
   * @param inMetafieldId field id for the override
   * @param inObject      value for the override
   */
  void overrideBlockField(MetafieldId inMetafieldId, Object inObject);

  /**
   * Add caller specified overrides for fields in any Section Stacks generated.
   *
   * @param inMetafieldId field id for the override
   * @param inObject      value for the override
   */
  void overrideSectionField(MetafieldId inMetafieldId, Object inObject);
}
