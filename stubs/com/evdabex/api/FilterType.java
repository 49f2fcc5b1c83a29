// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): which trace a recording keeps for
// display, the original samples or the enhanced (filtered) ones.
package com.evdabex.api;

public enum FilterType {
    ORIGINAL,
    ENHANCED
}
