/* Stand-in for the platform's com.talbero.argo.testharness.equip.EquipTypeFixture, which is not in this tree. */
package com.talbero.argo.testharness.equip;

public class EquipTypeFixture {
}
