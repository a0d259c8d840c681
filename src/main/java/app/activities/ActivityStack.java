/*
 * Keeps a process-wide, lazily created stack of live Activity objects in push order, with the most
 * recently pushed entry as the top. Callers push activities as they start and remove or finish
 * them later. finishActivity and finishTopActivity both call finish and drop the entry, while
 * finishAllActivities finishes and removes every entry. Entries are strong references and stay
 * until removed.
 */
package app.activities;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Activity栈管理类（单例模式）
 */
public class ActivityStack {
    private static ActivityStack mInstance;

    private AtomicReference<Stack<Activity>> activityStack;     // 堆栈（强引用，不会被回收）
    private final Object lock = new Object();                   // 同步锁

    private ActivityStack() {
        // 存储 Activity 堆栈
        activityStack = new AtomicReference<>(new Stack<Activity>());
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists.
     */
    public static ActivityStack getInstance() {
        if (mInstance == null) {
            synchronized (ActivityStack.class) {
                if (mInstance == null) {
                    mInstance = new ActivityStack();
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack.get() != null) {
            synchronized (lock) {
                activityStack.get().add(activity);
            }
        }
    }

    /**
     * 获取堆栈中最后加入的Activity
     */
    public Activity getTopActivity() {
        Stack<Activity> stack = activityStack.get();
        if (stack != null && !stack.isEmpty()) {
            // lastElement is the entry pushed most recently; an empty stack gives null.
            return stack.lastElement();
        }
        return null;
    }

    /**
     * 堆栈中是否只有一个Activity
     */
    public boolean isSingleActivity() {
        Stack<Activity> stack = activityStack.get();
        return stack != null && stack.size() == 1;
    }

    /**
     * 关闭所有Activity
     */
    public void finishAllActivities() {
        Stack<Activity> stack = activityStack.get();
        if (stack != null) {
            // Each activity is finished and removed in turn, oldest first, leaving the stack
            // empty.
            for (Iterator<Activity> iterator = stack.iterator(); iterator.hasNext();) {
                Activity activity = iterator.next();
                activity.finish();      // 结束Activity
                iterator.remove();      // 移除Activity
            }
        }
    }

    /**
     * 移除堆栈中指定的Activity
     */
    public void removeActivity(Activity activity) {
        Stack<Activity> stack = activityStack.get();
        if (stack != null) {
            synchronized (lock) {
                for (Iterator<Activity> iterator = stack.iterator(); iterator.hasNext();) {
                    Activity item = iterator.next();
                    // Matches by identity, not equals, and removes only the first match, so an
                    // activity pushed twice leaves one copy behind.
                    if (item == activity) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 关闭指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        // Removal runs even when the activity was already finishing, so its stack entry is dropped
        // either way.
        removeActivity(activity);
    }

    /**
     * 堆栈中是否有Activity
     */
    public boolean hasActivities() {
        Stack<Activity> stack = activityStack.get();
        return stack != null && stack.size() > 0;
    }

    /**
     * 查找堆栈中指定类的Activity
     */
    public Activity findActivity(Class<? extends Activity> activityClass) {
        Stack<Activity> stack = activityStack.get();
        if (stack != null) {
            for (Activity item : stack) {
                // Exact class comparison: subclasses do not match, and the oldest matching entry
                // is returned.
                if (item.getClass() == activityClass) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 关闭最后加入堆栈的Activity
     */
    public void finishTopActivity() {
        Stack<Activity> stack = activityStack.get();
        if (stack != null && !stack.isEmpty()) {
            finishActivity(stack.lastElement());
        }
    }
}
