package com.obrazo.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Stand-in for the Android host's process start, on Robolectric: like Android, it installs the manifest's content
 * providers (WorkManager, ProcessLifecycleOwner, Firebase, Facebook, Picasso) before Application.onCreate, which
 * Robolectric leaves out by default. Like Android, it has Retrofit answer enqueued calls on the main thread.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        pickRetrofitsAndroidPlatform(sandbox.getRobolectricClassLoader());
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
