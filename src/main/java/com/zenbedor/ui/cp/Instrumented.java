/*
 * Lets a component receive a tag and a PerfListener for performance instrumentation.
 */
package com.zenbedor.ui.cp;

public interface Instrumented {
    void initInstrumentation(String tag, PerfListener perfListener);
}
