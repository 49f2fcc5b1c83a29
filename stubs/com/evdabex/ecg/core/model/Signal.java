// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): the signal of a Recording.
package com.evdabex.ecg.core.model;

public interface Signal {
}
