package com.torvolio.ecg.pdf.buildconfig;

/**
 * A junction pseudo state: it goes on at once along the first of its completion transitions whose
 * guard holds.
 */
public class Junction extends StateNode {
    public Junction(final StateMachine2 owner, final String name) {
        super(owner, name);
    }
}
