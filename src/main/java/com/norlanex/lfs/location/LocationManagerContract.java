/*
 * Static entry points, labelled as called from C++, that forward start and stop requests to the
 * single controller instance.
 */
package com.norlanex.lfs.location;

public final class LocationManagerContract {
    //////////////////////////
    // C++ to Java behavior
    ////
    static public void startUpdatingLocation(boolean useMockLocationCheck) {
        LocationManagerContractController.getInstance().startUpdatingLocation(useMockLocationCheck);
    }

    static public void stopUpdatingLocation() {
        LocationManagerContractController.getInstance().stopUpdatingLocation();
    }
}
