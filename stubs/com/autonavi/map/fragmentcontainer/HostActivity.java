// Stand-in for the host app's activity: shows NodeFragments in one container with a back stack, runs
// tasks (CC.startTask / CC.completeTask), and hands back presses and activity results to the top page.
package com.autonavi.map.fragmentcontainer;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.gdtaojin.camera.CameraInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HostActivity extends FragmentActivity {
    /** Request codes of activities started as tasks start above this. */
    private static final int TASK_REQUEST = 0x7a00;

    private static HostActivity current;
    /** The app's live activities, the top one last. */
    private static final List<Activity> activities = new ArrayList<Activity>();

    /** The back stack, the top page last. */
    private final List<NodeFragment> pages = new ArrayList<NodeFragment>();
    /** Open tasks, the innermost last. */
    private final List<Task> tasks = new ArrayList<Task>();
    private FrameLayout container;

    /** What CC.startTask started, with the callback that gets its result. */
    static class Task {
        final Callback<Object> callback;
        int requestCode;

        Task(Callback<Object> callback) {
            this.callback = callback;
        }
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setTopActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    };

    public static HostActivity get() {
        return current;
    }

    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void setTopActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        CC.application = getApplication();
        activities.clear();
        setTopActivity(this);
        getApplication().registerActivityLifecycleCallbacks(lifecycle);
        container = new FrameLayout(this);
        setContentView(container);
    }

    @Override
    protected void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    public NodeFragment getLastFragment() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** Pushes a page; from (may be null) gets onFragmentResult when it closes. */
    public void startPage(NodeFragment from, Class<?> pageClass, NodeFragmentBundle args,
            int requestCode, Task task) {
        push(newPage(pageClass), from, args, requestCode, task);
    }

    public void startAlertDialog(NodeAlertDialogFragment.Builder builder) {
        NodeAlertDialogFragment dialog = new NodeAlertDialogFragment();
        dialog.builder = builder;
        push(dialog, null, null, -1, null);
    }

    /**
     * Starts a page, a dialog page or an activity as a new innermost task. An intent is resolved
     * through the manifest; its extras become the page's arguments.
     */
    @SuppressWarnings("unchecked")
    public void startTask(Class<?> pageClass, NodeFragmentBundle args, Intent intent, Callback<?> callback) {
        if (intent != null) {
            try {
                pageClass = resolve(intent);
            } catch (Exception e) {
                callback.error(e, false);
                return;
            }
            args = extrasOf(intent);
        }
        Task task = new Task((Callback<Object>) callback);
        tasks.add(task);
        if (Activity.class.isAssignableFrom(pageClass)) {
            task.requestCode = TASK_REQUEST + tasks.size();
            Intent start = intent != null ? new Intent(intent) : new Intent();
            start.setClassName(this, pageClass.getName());
            startActivityForResult(start, task.requestCode);
        } else {
            push(newPage(pageClass), null, args, -1, task);
        }
    }

    /** Opens what the manifest maps the intent to: a page is pushed, an activity started. */
    public void open(Intent intent) {
        Class<?> pageClass;
        try {
            pageClass = resolve(intent);
        } catch (ClassNotFoundException e) {
            throw new ActivityNotFoundException(e.toString());
        }
        if (NodeFragment.class.isAssignableFrom(pageClass)) {
            push(newPage(pageClass), null, extrasOf(intent), -1, null);
        } else {
            startActivity(intent);
        }
    }

    private Class<?> resolve(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new ActivityNotFoundException(intent.toString());
        }
        return Class.forName(info.activityInfo.name, true, getClassLoader());
    }

    private static NodeFragmentBundle extrasOf(Intent intent) {
        NodeFragmentBundle args = new NodeFragmentBundle();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                args.putObject(key, extras.get(key));
            }
        }
        return args;
    }

    /** Closes the pages of the innermost task, pops it, then hands the result to its callback. */
    public void completeTask(Object result) {
        if (tasks.isEmpty()) {
            return;
        }
        Task task = tasks.remove(tasks.size() - 1);
        for (NodeFragment page : new ArrayList<NodeFragment>(pages)) {
            if (page.task == task) {
                finishPage(page, false);
            }
        }
        task.callback.callback(result);
    }

    /**
     * Closes a page. With handOn, a page started for a result hands it to its starter, and a
     * task whose first page closes this way is cancelled (its callback gets an error).
     */
    void finishPage(NodeFragment page, boolean handOn) {
        if (!pages.remove(page)) {
            return;
        }
        if (page.displayView != null) {
            container.removeView(page.displayView);
        }
        getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        if (handOn && page.resultTarget != null && pages.contains(page.resultTarget)) {
            page.resultTarget.onFragmentResult(page.getClass(), page.requestCode, page.resultType,
                    page.resultData);
        }
        if (handOn && page.taskRoot && tasks.remove(page.task)) {
            page.task.callback.error(new Exception("cancelled"), false);
        }
        refresh();
    }

    void finishPages(NodeFragment from, int steps) {
        int index = pages.indexOf(from);
        if (index < 0) {
            return;
        }
        List<NodeFragment> closing = new ArrayList<NodeFragment>(
                pages.subList(Math.max(0, index - steps + 1), index + 1));
        for (int i = closing.size() - 1; i >= 0; i--) {
            finishPage(closing.get(i), true);
        }
    }

    /** Called from NodeFragment.onViewCreated: binds the page's @Action methods and shows it. */
    void onPageViewCreated(NodeFragment page, View view) {
        if (!pages.contains(page)) {
            return;
        }
        bindActions(page, view);
        View display = view;
        if (page instanceof DialogFragment) {
            display = ((DialogFragment) page).performCreateView(getLayoutInflater(), container, null);
        }
        page.displayView = display;
        int index = 0;
        for (NodeFragment below : pages) {
            if (below == page) {
                break;
            }
            if (below.displayView != null) {
                index++;
            }
        }
        container.addView(display, index, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
    }

    /** Back goes to the top page: its onKeyDown first, then its onBackPressed. */
    @Override
    public void onBackPressed() {
        NodeFragment top = getLastFragment();
        if (top == null) {
            super.onBackPressed();
        } else if (!top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                && top.onBackPressed() != NodeFragment.ON_BACK_TYPE.TYPE_IGNORE) {
            top.finishFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraInterface.onActivityResult(requestCode, resultCode);
        // Requests that a page made itself were handed to it by the support library.
        if ((requestCode >> 16) != 0) {
            return;
        }
        for (Task task : tasks) {
            if (task.requestCode == requestCode) {
                // The task's activity closed without completing it.
                tasks.remove(task);
                task.callback.error(new Exception("cancelled"), false);
                return;
            }
        }
        NodeFragment top = getLastFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void push(NodeFragment page, NodeFragment from, NodeFragmentBundle args, int requestCode,
            Task task) {
        page.arguments = args != null ? args : new NodeFragmentBundle();
        page.resultTarget = from;
        page.requestCode = requestCode;
        page.task = task != null ? task : (tasks.isEmpty() ? null : tasks.get(tasks.size() - 1));
        page.taskRoot = task != null;
        pages.add(page);
        getSupportFragmentManager().beginTransaction().add(page, null).commitAllowingStateLoss();
    }

    /** Shows the pages down to the first full (non-dialog) page; pages it covers are paused. */
    private void refresh() {
        boolean covered = false;
        for (int i = pages.size() - 1; i >= 0; i--) {
            NodeFragment page = pages.get(i);
            if (page.displayView != null) {
                page.displayView.setVisibility(covered ? View.GONE : View.VISIBLE);
            }
            if (page.covered != covered) {
                page.covered = covered;
                if (page.isResumed()) {
                    if (covered) {
                        page.onPause();
                    } else {
                        page.onResume();
                    }
                }
            }
            covered |= page.displayView != null && !(page instanceof DialogFragment);
        }
    }

    private static NodeFragment newPage(Class<?> pageClass) {
        try {
            Constructor<?> constructor = pageClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (NodeFragment) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot open page " + pageClass, e);
        }
    }

    /**
     * Binds each @Action method to clicks on the view with its id (ids with no view are skipped).
     * Subclass methods are bound last, so they win over a superclass method with the same id.
     */
    private static void bindActions(final NodeFragment page, View root) {
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> type = page.getClass(); type != NodeFragment.class; type = type.getSuperclass()) {
            types.add(0, type);
        }
        for (Class<?> type : types) {
            for (final Method method : type.getDeclaredMethods()) {
                Action action = method.getAnnotation(Action.class);
                View view = action == null ? null : root.findViewById(action.value());
                if (view == null) {
                    continue;
                }
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (method.getParameterTypes().length == 0) {
                                method.invoke(page);
                            } else {
                                method.invoke(page, v);
                            }
                        } catch (InvocationTargetException e) {
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            throw new RuntimeException(cause);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }
}
