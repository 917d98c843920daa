package com.zenvetix.core.managers;

import com.zenvetix.core.data.CoreData;
import com.zenvetix.core.data.SystemData;

public class InitialiseManager {
    public interface Callback{
        void onInitFinished();
    }

    /**
     * SystemData is set up before CoreData. The callback goes only to CoreData.init.
     */
    public static void init(short _gameId, boolean _autoSessionManagement, String _gameVersion, String _appVersion, String _destinationTokenPart, Callback callback){
        SystemData.init(_destinationTokenPart);
        CoreData.init(_gameId, _autoSessionManagement, _gameVersion, _appVersion, callback);
    }
}
