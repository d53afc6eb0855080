/* Stand-in for the platform's com.talbero.argo.testharness.equip.EquipTypeFixture, which is not in this tree. */
package com.talbero.argo.testharness.equip;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.testharness.BaseTestFixture;
import com.talbero.argo.testharness.TestFixture;
import com.talbero.argo.testharness.TestHarness;
import com.talbero.argo.testharness.framework.FrameworkFixture;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Equipment types: the types with the ISO codes EQUIP_CODES exist once this fixture is attached. */
public class EquipTypeFixture extends BaseTestFixture {
    public static final Set<String> EQUIP_CODES = Collections.unmodifiableSet(new LinkedHashSet<>(EquipType.TEST_REFERENCE_CODES));
    public static final TestFixture INSTANCE = new EquipTypeFixture();

    private EquipTypeFixture() {
    }

    @Override
    public List<TestFixture> getDependencies() {
        return Collections.singletonList(FrameworkFixture.INSTANCE);
    }

    @Override
    protected void setHarnessProtected(TestHarness inHarness) {
        inHarness.session().openAndRun(() -> {
            for (String code : EQUIP_CODES) {
                EquipType.findOrCreateEquipType(code);
            }
        });
    }
}
