/*
 * Fragment transaction helpers. The two replace methods swap the fragment in a container, tagged
 * with its simple class name, inside either a parent fragment's child manager or an activity's
 * manager, and can push the change onto the back stack. switchFragment keeps a list of fragments
 * in one container: it hides the visible ones and shows one chosen by index. Every commit allows
 * state loss, so it runs even after state was saved, but the change is lost if that saved state is
 * restored.
 */
package app.common2;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Fragment工具类
 */
public class FragmentUtils {
    /**
     * 替换Fragment
     */
    public static void replaceFragment(Fragment currentFragment, @IdRes int containerId, Fragment replaceFg, Boolean addToBackStack) {
        // A null or not-added parent ends the call without starting a transaction.
        if (null == currentFragment || !currentFragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = currentFragment.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Because the tag is the simple class name, all instances of one class share a tag.
        transaction.replace(containerId, replaceFg, replaceFg.getClass().getSimpleName());

        // addToBackStack is unboxed here, so passing null throws NullPointerException.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 替换Activity中的Fragment
     */
    public static void replaceFragmentInActivity(FragmentActivity activity, @IdRes int containerId, Fragment replaceFg, Boolean addToBackStack) {
        // A missing, finishing or destroyed activity gets no transaction.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(containerId, replaceFg, replaceFg.getClass().getSimpleName());

        if (addToBackStack) {
            transaction.addToBackStack(null); // 允许返回键回退
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Fragment切换
     */
    public static void switchFragment(FragmentManager fragmentManager, List<Fragment> fragments, int index, int containerId, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        // 数据判空
        if (ListUtils.isEmpty(fragments)) {
            return;
        }
        // 索引校验
        if (fragments.size() <= index) {
            return;
        }
        // Example with three fragments and index 1: the visible ones among 0 to 2 are hidden.
        // Fragment 1 is then shown if it is already added, or added to containerId if not.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.isVisible()) {
                transaction.hide(fragments.get(i)); // 隐藏所有可见的Fragment
            }
        }
        // Custom animations are set only when both ids are nonzero. They apply to the show or add
        // that follows.
        if (enterAnim != 0 && exitAnim != 0) { // Fragment动画
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        Fragment fragment = fragments.get(index % fragments.size()); // 当前需要显示的Fragment
        if (fragment.isAdded()) {
            transaction.show(fragment); // 显示当前Fragment
        } else {
            transaction.add(containerId, fragment); // 添加当前Fragment
        }
        // commitNow runs the transaction before returning, so the chosen fragment is already shown
        // or added when the method ends.
        transaction.commitNowAllowingStateLoss();
    }

}
