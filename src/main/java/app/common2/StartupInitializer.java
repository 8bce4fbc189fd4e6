package app.common2;

import android.app.Application;

/**
 * What the application sets up before any screen: the toast helper behind AppFacade.
 */
public class StartupInitializer {

    public static void init(Application app) {
        AppFacade.init(app);
    }
}
