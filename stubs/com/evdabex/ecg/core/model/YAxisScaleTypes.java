// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the trace's amplitude scale
// (millimetres per millivolt).
package com.evdabex.ecg.core.model;

public enum YAxisScaleTypes {
    Y_AXIS_SCALE_10
}
