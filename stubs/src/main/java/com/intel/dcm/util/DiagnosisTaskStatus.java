// Stand-in for the management server's plug-in API, which the plug-in is built against.
package com.intel.dcm.util;

/**
 * The state of a diagnosis task when it was queried.
 */
public class DiagnosisTaskStatus {
    private final boolean finished;

    public DiagnosisTaskStatus(boolean finished) {
        this.finished = finished;
    }

    public boolean hasFinished() {
        return finished;
    }
}
