/*
 * Initialises SystemData with the GPU type and then CoreData with the app settings, handing the
 * callback on to CoreData.
 */
package com.zenvetix.core.managers;

import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.data.SystemData;

public class InitialiseManager {
    public interface Callback{
        void onInitFinished();
    }

    public static void init(short appId, boolean isAutoSessionManagementEnabled, String pluginVersion, String clientVersion, String gpuType, Callback callback){
        SystemData.init(gpuType);
        CoreData.init(appId, isAutoSessionManagementEnabled, pluginVersion, clientVersion, callback);
    }
}
