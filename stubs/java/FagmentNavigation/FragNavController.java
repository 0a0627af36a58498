// Replaces the FragNavController of the frag-nav library (one fragment back stack per bottom tab),
// with the app's additions (getCurrentStackFragmentWithNum, refreshCurrentStack, drag-to-pop).
// Written from its callers in ContentActivity and the hooks of com.teldabex.android.BaseFragment.
package FagmentNavigation;

import com.teldabex.android.BaseFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps one stack of fragments per tab inside one container. The top fragment of the selected tab
 * is shown; every other added fragment is hidden (hide/show, so each fragment gets
 * onHiddenChanged and keeps its view and state). A tab's root is added the first time the tab is
 * selected.
 */
public class FragNavController {

    private static final String KEY_SELECTED_TAB = "FragNavController:selectedTab";
    private static final String KEY_TAG_COUNT = "FragNavController:tagCount";
    private static final String KEY_STACK = "FragNavController:stack";

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final List<Stack<Fragment>> mStacks;
    private int mSelectedTab = 0;
    private int mTagCount = 0;
    private boolean mIsDragging = false;

    public FragNavController(@Nullable Bundle savedInstanceState, FragmentManager fragmentManager, int containerId, List<Fragment> rootFragments) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mStacks = new ArrayList<>(rootFragments.size());

        for (Fragment root : rootFragments) {
            Stack<Fragment> stack = new Stack<>();
            stack.push(root);
            mStacks.add(stack);
        }

        if (savedInstanceState != null) {
            restore(savedInstanceState);
        }
    }

    /**
     * After the activity is recreated the FragmentManager has already brought the fragments back
     * (with their hidden state); the saved tags put them into their stacks again.
     */
    private void restore(Bundle savedInstanceState) {
        mSelectedTab = savedInstanceState.getInt(KEY_SELECTED_TAB, 0);
        mTagCount = savedInstanceState.getInt(KEY_TAG_COUNT, 0);

        for (int i = 0; i < mStacks.size(); i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(KEY_STACK + i);
            if (tags == null || tags.isEmpty()) {
                continue;
            }
            Stack<Fragment> stack = new Stack<>();
            for (int j = 0; j < tags.size(); j++) {
                String tag = tags.get(j);
                Fragment fragment = (tag == null) ? null : mFragmentManager.findFragmentByTag(tag);
                if (fragment != null) {
                    stack.push(fragment);
                } else if (j == 0) {
                    // the root was never added before the state was saved: keep the new one
                    stack.push(mStacks.get(i).firstElement());
                }
            }
            if (!stack.isEmpty()) {
                mStacks.set(i, stack);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED_TAB, mSelectedTab);
        outState.putInt(KEY_TAG_COUNT, mTagCount);

        for (int i = 0; i < mStacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : mStacks.get(i)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(KEY_STACK + i, tags);
        }
    }

    /**
     * Hides the top of the selected tab and shows the top of the given tab (adding it the first
     * time). Selecting the tab that is already shown does nothing.
     */
    public void switchTab(int index) {
        if (index < 0 || index >= mStacks.size()) {
            return;
        }

        Fragment current = getCurrentFragment();
        Fragment next = mStacks.get(index).peek();

        if (index == mSelectedTab && next.isAdded() && !next.isHidden()) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (current != null && current != next && current.isAdded() && !current.isHidden()) {
            transaction.hide(current);
        }
        mSelectedTab = index;
        showOrAdd(transaction, next);
        commit(transaction);
    }

    /**
     * Puts the fragment on top of the selected tab's stack and shows it.
     */
    public void push(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Fragment current = getCurrentFragment();
        if (current != null && current.isAdded()) {
            transaction.hide(current);
        }
        transaction.add(mContainerId, fragment, newTag(fragment));
        getCurrentStack().push(fragment);
        commit(transaction);
    }

    /**
     * Removes the top fragment of the selected tab and shows the one below it; the root is never
     * popped. The popped fragment hears onFragmentPop while it is still shown (it can undo what it
     * changed in the host, e.g. the hidden bottom bar).
     */
    public void pop() {
        Stack<Fragment> stack = getCurrentStack();
        if (stack.size() <= 1) {
            return;
        }

        mIsDragging = false;
        Fragment popped = stack.pop();
        if (popped instanceof BaseFragment) {
            ((BaseFragment) popped).onFragmentPop();
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.remove(popped);
        showOrAdd(transaction, stack.peek());
        commit(transaction);
    }

    public Stack<Fragment> getCurrentStack() {
        return mStacks.get(mSelectedTab);
    }

    /**
     * The fragment at the given place of the selected tab's stack, counted from the root (0), or
     * null when there is none.
     */
    @Nullable
    public Fragment getCurrentStackFragmentWithNum(int num) {
        Stack<Fragment> stack = getCurrentStack();
        if (num < 0 || num >= stack.size()) {
            return null;
        }
        return stack.get(num);
    }

    /**
     * The fragment shown for the selected tab reloads its content now.
     */
    public void refreshCurrentStack() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment && current.isAdded()) {
            ((BaseFragment) current).onNeedRefresh();
        }
    }

    /**
     * Swipe-back start: the fragment below the top is made visible behind it, so it is seen while
     * the top one is dragged aside.
     */
    public void startDragToPop() {
        Stack<Fragment> stack = getCurrentStack();
        if (stack.size() <= 1) {
            return;
        }

        mIsDragging = true;
        View belowView = stack.get(stack.size() - 2).getView();
        if (belowView != null) {
            belowView.setVisibility(View.VISIBLE);
        }

        Fragment top = stack.peek();
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).startDragToPop();
        }
    }

    /**
     * Moves the top fragment to the given x offset (px).
     */
    public void dragToPop(float x) {
        if (!mIsDragging) {
            return;
        }

        Fragment top = getCurrentFragment();
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).dragToPop(x);
        }
    }

    /**
     * Swipe-back end: a completed swipe pops the top fragment; a cancelled one puts it back at x 0
     * and hides the fragment below again.
     */
    public void endDragToPop(boolean isPopCompleted) {
        if (!mIsDragging) {
            return;
        }
        mIsDragging = false;

        Stack<Fragment> stack = getCurrentStack();
        Fragment top = stack.peek();
        if (top instanceof BaseFragment) {
            ((BaseFragment) top).endDragToPop(isPopCompleted);
        }

        if (isPopCompleted) {
            pop();
        } else {
            if (top instanceof BaseFragment) {
                ((BaseFragment) top).dragToPop(0);
            }
            if (stack.size() > 1) {
                Fragment below = stack.get(stack.size() - 2);
                if (below.isHidden() && below.getView() != null) {
                    below.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Nullable
    private Fragment getCurrentFragment() {
        Stack<Fragment> stack = getCurrentStack();
        return stack.isEmpty() ? null : stack.peek();
    }

    private void showOrAdd(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(mContainerId, fragment, newTag(fragment));
        }
    }

    private String newTag(Fragment fragment) {
        return fragment.getClass().getName() + "_" + (mTagCount++);
    }

    /**
     * Callers read the stack and the fragments' state right after a change, so the transaction
     * is carried out at once.
     */
    private void commit(FragmentTransaction transaction) {
        transaction.commit();
        mFragmentManager.executePendingTransactions();
    }
}
