package gf;

import java.util.ArrayList;
import java.util.List;

import app.common2.ActivityLifecycleAdapter;
import app.common2.BaseApp;

/**
 * Lifecycle hooks the application installs at start; each is registered with the application
 * once.
 */
public class ActivityHookRegistry {

    /** A hook that leaves every lifecycle callback empty. */
    public static class ActivityHook extends ActivityLifecycleAdapter {
    }

    private static final List<ActivityLifecycleAdapter> HOOKS = new ArrayList<>();

    public static void register(ActivityLifecycleAdapter hook) {
        if (hook == null || HOOKS.contains(hook) || BaseApp.instance == null) {
            return;
        }
        HOOKS.add(hook);
        BaseApp.instance.registerActivityLifecycleCallbacks(hook);
    }
}
