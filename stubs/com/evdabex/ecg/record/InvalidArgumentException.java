// Stand-in for the EvdaBex SDK (a vendor SDK no registry serves): thrown when a fragment is asked
// for without what it needs.
package com.evdabex.ecg.record;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
