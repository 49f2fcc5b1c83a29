// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the two configurations
// KeyConfigManager hands out, one enabling every device and one enabling none.
package com.evdabex.api;

import java.util.Arrays;
import java.util.Collections;

final class KardiaKitConfigurations {
    static final KardiaKitConfiguration PERMIT_OWN_COMPATIBLE =
            new KardiaKitConfiguration(Arrays.asList(EvdaBexDevice.values()), null);
    static final KardiaKitConfiguration RESTRICT_ALL =
            new KardiaKitConfiguration(Collections.<EvdaBexDevice>emptyList(), null);

    private KardiaKitConfigurations() {
    }
}
