package fun.tgs.music;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import standin.StandIns;

/**
 * The host: Robolectric is the device, and the stand-in servers are up, with the settings pointing
 * at them, before the app's process (MusicApp) starts; the process starts with no local broadcast
 * receivers.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        sandbox.bootstrappedClass(StandIns.class).getMethod("start").invoke(null);
        // A new process starts without the local receivers of earlier tests' screens: the support
        // library's LocalBroadcastManager is a static singleton that Robolectric does not reset.
        Field broadcasts = sandbox.bootstrappedClass(LocalBroadcastManager.class).getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
