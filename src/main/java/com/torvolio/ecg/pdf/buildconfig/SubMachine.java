package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

/**
 * A submachine reference of a composite state: it holds one exit point per region of that state.
 */
public class SubMachine {
    public final ArrayList<ExitPoint> exitPoints = new ArrayList<>();

    public void connect(final ExitPoint exitPoint, final EventHandler action, final ConditionGuard guard) {
        exitPoints.add(exitPoint);
    }
}
