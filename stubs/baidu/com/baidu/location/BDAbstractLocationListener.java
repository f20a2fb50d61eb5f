// Stand-in for the Baidu location SDK (com.baidu.location): receives the fixes of a LocationClient;
// the stand-in sends no diagnostic messages.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
