/*
 * Tracks every activity's lifecycle for the app and forwards those events to ActivityCallback
 * lists grouped by an owner Context. It keeps a shared static stack of live activities, the
 * activity resumed most recently, and a flag for having been in the background. register must run
 * with the Application before anything is tracked, because getInstance and getMainActivityClass
 * read the static instance it creates. Creating an activity pushes it onto the stack and attaches
 * a fragment lifecycle adapter to FragmentActivity subclasses. Resume and stop set or clear
 * currentActivity, which gives the foreground and background events. Destroy pops the stack,
 * reports all-destroyed once it empties, sends the per-activity destroyed events, then drops the
 * callbacks that activity owned.
 */
package app.common2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.example.commonsdk.FragmentCallBackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

@SuppressLint("LogNotTimber")
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ActivityTracker.class.getSimpleName();
    /**
     * Holds fully qualified class names, matched against getClass().getName(). Activities listed
     * here are never pushed on the stack and never become currentActivity. They also never trigger
     * foreground, background or destroy notifications.
     */
    public static final HashSet<String> excludedActivityNames = new HashSet<>();
    /**
     * Kept in creation order, so index 0 is the oldest tracked activity still alive.
     */
    public static final LinkedList<Activity> activityStack = new LinkedList<>();
    /**
     * Set when a stop leaves no current activity. It gates the foreground event, so the first
     * resume after launch is not reported as a return from the background.
     */
    public static boolean wasBackgrounded = false;
    @SuppressLint("StaticFieldLeak")
    public static ActivityTracker instance;
    public boolean loggingEnabled = true;
    /**
     * The most recently resumed non-excluded activity. It is set back to null when that same
     * activity stops, and the null value is how the class tells the app has gone to the
     * background.
     */
    public Activity currentActivity;
    /**
     * Keyed by the owner passed to addCallbacks. The map is created on the first addCallbacks, so
     * it stays null until then, and every notify method checks for that.
     */
    public HashMap<Context, ArrayList<ActivityCallback>> activityCallbacks;

    /**
     * For each FragmentActivity, holds the fragment lifecycle adapters registered in
     * onActivityCreated. notifyDestroyed needs them here so it can unregister them later.
     */
    public HashMap<android.content.Context, ArrayList<FragmentManager.FragmentLifecycleCallbacks>> fragmentCallbacks = new HashMap<>();

    public Class<? extends Activity> mainActivityClass;

    /**
     * The context argument is unused. Each call returns a new empty list, which serves as the
     * computeIfAbsent value in onActivityCreated.
     */
    public static ArrayList createCallbackList(Context context) {
        return new ArrayList<FragmentManager.FragmentLifecycleCallbacks>();
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static Class<? extends Activity> getMainActivityClass() {
        return getInstance().mainActivityClass;
    }

    /**
     * Only the first call creates the singleton. Later calls reuse it, but still register it with
     * the given application again.
     */
    public static void register(Application application) {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        application.registerActivityLifecycleCallbacks(instance);
    }

    public void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    /**
     * A null owner or callback is ignored. The same callback can be added more than once and is
     * then notified once per entry. Within one owner, callbacks run in the order they were added;
     * the order across owners follows HashMap iteration.
     */
    public void addCallbacks(Context owner, ActivityCallback callback) {
        if (callback == null || owner == null) {
            return;
        }

        if (activityCallbacks == null) {
            activityCallbacks = new HashMap<>();
        }

        ArrayList<ActivityCallback> callbacks = activityCallbacks.get(owner);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            activityCallbacks.put(owner, callbacks);
        }
        callbacks.add(callback);
    }


    /**
     * Drops every callback owned by the given activity. It runs after that activity's destroy
     * notifications, so those owners still receive their own onDestroyed.
     */
    public final void removeCallbacksOwnedBy(Activity activity) {
        // The null and empty checks cover the case where addCallbacks was never called. Only a
        // list stored under this exact activity as owner is removed.
        if (activityCallbacks != null && !activityCallbacks.isEmpty()) {
            activityCallbacks.remove(activity);
        }
    }

    public LinkedList<Activity> getActivityStack() {
        return activityStack;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 判断堆栈中最早的 Activity 是否为首页
     */
    public boolean isHomeActivityOnTop() {
        // Compares the exact runtime class, so a subclass of mainActivityClass does not match.
        // Returns false when the stack is empty or no main class was set.
        return activityStack.size() > 0
                && activityStack.get(0).getClass() == mainActivityClass;
    }

    /**
     * 关闭所有activity
     */
    public void finishAllActivities() {
        // Each entry is removed from the stack before finish is called on it. The stack is
        // therefore empty before any of these activities is destroyed, and each later
        // onActivityDestroyed for them sees a size of zero.
        synchronized (ActivityTracker.class) {
            Iterator<Activity> iterator = getActivityStack().iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                iterator.remove();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public final void notifyDestroyed(Activity activity) {
        // Unregisters this activity's adapters from its support fragment manager and removes its
        // map entry, so no list stays keyed by the destroyed activity.
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            ArrayList<FragmentManager.FragmentLifecycleCallbacks> callbacks = fragmentCallbacks.remove(activity);
            if (callbacks != null) {
                for (FragmentManager.FragmentLifecycleCallbacks callback : callbacks) {
                    ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                            .unregisterFragmentLifecycleCallbacks(callback);
                }
                callbacks.clear();
            }
        }

        // Every callback of every owner gets onDestroyed, not only callbacks owned by this
        // activity. Null entries in a list are skipped.
        if (activityCallbacks == null || activityCallbacks.isEmpty()) {
            return;
        }
        Set<Context> owners = activityCallbacks.keySet();
        for (Context context : owners) {
            ArrayList<ActivityCallback> callbacks = activityCallbacks.get(context);
            if (callbacks == null || callbacks.size() == 0) {
                continue;
            }

            for (int i = 0; i < callbacks.size(); ++i) {
                ActivityCallback callback = callbacks.get(i);
                if (callback != null) {
                    callback.onDestroyed(activity);
                }
            }
        }
    }


    /**
     * Uses the same fan-out as notifyDestroyed: every owner's list in list order, skipping nulls,
     * and doing nothing before the first addCallbacks.
     */
    public final void notifyResumed(Activity activity) {
        if (activityCallbacks == null || activityCallbacks.isEmpty()) {
            return;
        }
        Set<Context> owners = activityCallbacks.keySet();
        for (Context context : owners) {
            ArrayList<ActivityCallback> callbacks = activityCallbacks.get(context);
            if (callbacks == null || callbacks.size() == 0) {
                continue;
            }

            for (int i = 0; i < callbacks.size(); ++i) {
                ActivityCallback callback = callbacks.get(i);
                if (callback != null) {
                    callback.onResumed(activity);
                }
            }
        }
    }

    /**
     * Called from onActivityStopped with the activity whose stop left no current activity.
     */
    public final void notifyBackground(Activity activity) {
        if (activityCallbacks == null || activityCallbacks.isEmpty()) {
            return;
        }

        Set<Context> owners = activityCallbacks.keySet();
        for (Context context : owners) {
            ArrayList<ActivityCallback> callbacks = activityCallbacks.get(context);
            if (callbacks == null || callbacks.size() == 0) {
                continue;
            }

            for (int i = 0; i < callbacks.size(); ++i) {
                ActivityCallback callback = callbacks.get(i);
                if (callback != null) {
                    callback.onEnterBackground(activity);
                }
            }
        }
    }

    /**
     * Carries no activity, because it reports that the tracked stack has just become empty.
     */
    public final void notifyAllDestroyed() {
        if (activityCallbacks == null || activityCallbacks.isEmpty()) {
            return;
        }
        Set<Context> owners = activityCallbacks.keySet();
        for (Context context : owners) {
            ArrayList<ActivityCallback> callbacks = activityCallbacks.get(context);
            if (callbacks == null || callbacks.size() == 0) {
                continue;
            }

            for (int i = 0; i < callbacks.size(); ++i) {
                ActivityCallback callback = callbacks.get(i);
                if (callback != null) {
                    callback.onAllActivitiesDestroyed();
                }
            }
        }
    }

    /**
     * Called from onActivityResumed before currentActivity is updated, with the activity that
     * brought the app back.
     */
    public final void notifyForeground(Activity activity) {
        if (activityCallbacks == null || activityCallbacks.isEmpty()) {
            return;
        }
        Set<Context> owners = activityCallbacks.keySet();
        for (Context context : owners) {
            ArrayList<ActivityCallback> callbacks = activityCallbacks.get(context);
            if (callbacks == null || callbacks.size() == 0) {
                continue;
            }

            for (int i = 0; i < callbacks.size(); ++i) {
                ActivityCallback callback = callbacks.get(i);
                if (callback != null) {
                    callback.onEnterForeground(activity);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (loggingEnabled) {
            Log.e(TAG, "onActivityCreated: " + activity.getClass().getName());
        }
        // Every created FragmentActivity gets its own adapter, excluded or not. It is registered
        // non-recursively, so fragments in child fragment managers are not reported to it.
        if (activity instanceof androidx.fragment.app.FragmentActivity) {
            FragmentCallBackAdapter fragmentCallBack = new FragmentCallBackAdapter();
            ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().
                    registerFragmentLifecycleCallbacks(fragmentCallBack, false);
            // computeIfAbsent creates this activity's list the first time it is needed.
            fragmentCallbacks.computeIfAbsent(activity, (ac) -> createCallbackList(ac)).add(fragmentCallBack);
        }
        String name = activity.getClass().getName();
        if (excludedActivityNames.contains(name)) {
            return;
        }
        // Appended at the tail, which keeps the stack in creation order.
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (loggingEnabled) Log.e(TAG, "onActivityStarted: " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (loggingEnabled) {
            Log.e(TAG, "onActivityResumed: " + activity.getClass().getName());
        }

        String name = activity.getClass().getName();
        if (excludedActivityNames.contains(name)) {
            return;
        }

        // Example: at launch A resumes with currentActivity null and the flag false, so there is
        // no foreground event. Pressing Home stops A, clears currentActivity and sets the flag, so
        // a background event fires. Returning resumes A with null current and the flag true, so
        // onEnterForeground runs before onResumed.
        if (currentActivity == null && wasBackgrounded) {
            notifyForeground(activity);
        }

        currentActivity = activity;

        if (loggingEnabled) {
            Log.i(TAG, "mCurrentActivity: " + currentActivity + "  " + getActivityStack().toString());
        }
        notifyResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (loggingEnabled) Log.e(TAG, "onActivityPaused: " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (loggingEnabled) Log.e(TAG, "onActivityStopped: " + activity.getClass().getName());

        String name = activity.getClass().getName();
        if (excludedActivityNames.contains(name)) {
            return;
        }

        // The field is cleared only when the stopping activity is the current one. When switching
        // from A to B, B resumes before A stops, so currentActivity is already B and no background
        // event fires.
        if (currentActivity == activity) {
            currentActivity = null;
        }

        if (currentActivity == null) {
            wasBackgrounded = true;
            notifyBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (loggingEnabled) Log.e(TAG, "onActivityDestroyed: " + activity.getClass().getName());

        String name = activity.getClass().getName();
        // Excluded activities were never pushed onto the stack, so here only their fragment
        // adapter entry is dropped.
        if (excludedActivityNames.contains(name)) {
            fragmentCallbacks.remove(activity);
            return;
        }
        activityStack.remove(activity);

        // The all-destroyed event fires before the per-activity onDestroyed. Listeners therefore
        // see onAllActivitiesDestroyed first when the last tracked activity goes.
        if (activityStack.size() == 0) {
            notifyAllDestroyed();
        }
        notifyDestroyed(activity);
        removeCallbacksOwnedBy(activity);
    }

    /**
     * Implements every method as a no-op, so it can be subclassed to override only the events of
     * interest.
     */
    public static class EmptyActivityCallback implements ActivityCallback {
        @Override
        public void onEnterForeground(Activity newForegroundActivity) {

        }

        @Override
        public void onDestroyed(Activity destroyedActivity) {

        }

        @Override
        public void onEnterBackground(Activity background) {

        }

        @Override
        public void onAllActivitiesDestroyed() {

        }

        @Override
        public void onResumed(Activity activityResumed) {

        }
    }

    /**
     * For foreground and background, the activity passed is the one whose resume or stop caused
     * the transition.
     */
    public interface ActivityCallback {

        void onEnterForeground(Activity activity);


        void onDestroyed(Activity activity);


        void onEnterBackground(Activity activity);


        void onAllActivitiesDestroyed();

        void onResumed(Activity activity);
    }
}
