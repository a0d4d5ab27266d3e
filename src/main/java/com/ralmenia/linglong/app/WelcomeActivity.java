/*
 * An empty screen that only reports its lifecycle to the NBS tracing classes. onCreate starts
 * tracing under the class's simple name, and onStart and onStop tell the application state monitor
 * that this activity started or stopped.
 */
package com.ralmenia.linglong.app;

import android.app.Activity;
import android.os.Bundle;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class WelcomeActivity extends Activity implements TraceFieldInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       NBSTraceEngine.startTracing(this.getClass().getSimpleName());
    }
    @Override
    public void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
    };
    @Override
    public void onStop(){
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
    }
}
