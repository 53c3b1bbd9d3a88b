package com.obrazo.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Android host's process start, on Robolectric: like Android, it installs the manifest's content
 * providers (WorkManager, ProcessLifecycleOwner, Firebase, Facebook, Picasso) before Application.onCreate, which
 * Robolectric leaves out by default. As in a new process, ProcessLifecycleOwner starts with no activity counted and
 * no observer (Robolectric keeps it from the test before). Like Android, it has Retrofit answer enqueued calls on the
 * main thread. As in a new process, Facebook's SDK gets a pool of its own for its jobs (see facebookExecutor).
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        newProcessLifecycleOwner(sandbox.getRobolectricClassLoader());
        facebookExecutor(sandbox.getRobolectricClassLoader());
        super.beforeTest(sandbox, method, bootstrappedMethod);
        pickRetrofitsAndroidPlatform(sandbox.getRobolectricClassLoader());
    }

    /** Resets the process-wide lifecycle owner's activity counts and drops the earlier Applications' observers. */
    static void newProcessLifecycleOwner(ClassLoader loader) throws ReflectiveOperationException {
        Class<?> type = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner");
        Object owner = field(type, "sInstance").get(null);
        field(type, "mStartedCounter").set(owner, 0);
        field(type, "mResumedCounter").set(owner, 0);
        field(type, "mPauseSent").set(owner, true);
        field(type, "mStopSent").set(owner, true);
        field(type, "mRegistry").set(owner, loader.loadClass("androidx.lifecycle.LifecycleRegistry")
                .getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(owner));
    }

    /**
     * Facebook's SDK runs its jobs on AsyncTask's pool, and on this host its advertising id lookup waits for ever (the
     * host reports Play services' service bound but never connects it). Android starts each process with a fresh
     * pool; the host keeps one for all tests, so those waits would use it up and the app's own AsyncTasks (GetSettings,
     * InternetCheck) would never run in later tests. So each process start gives Facebook's SDK a pool of its own.
     */
    static void facebookExecutor(ClassLoader loader) throws ReflectiveOperationException {
        Executor executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "facebook-sdk");
            thread.setDaemon(true);
            return thread;
        });
        loader.loadClass("com.facebook.FacebookSdk").getMethod("setExecutor", Executor.class).invoke(null, executor);
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Retrofit picks its platform once, by the VM's name: on Android ("Dalvik") enqueued calls are answered on the
     * main thread, elsewhere on OkHttp's threads. The host's VM has another name, so the platform is picked while
     * the name reads as Android's (only then: OkHttp would take it for Android too).
     */
    static void pickRetrofitsAndroidPlatform(ClassLoader loader) throws ClassNotFoundException {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, loader);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }
}
