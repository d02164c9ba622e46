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
 * at them, before the app's process (MusicApp) starts. Each test is a new process: the Last.fm
 * stand-in holds the data as its file gives it, and the support library's LocalBroadcastManager,
 * a singleton Robolectric does not reset, starts without the receivers of earlier tests.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        Class<?> standIns = sandbox.bootstrappedClass(StandIns.class);
        standIns.getMethod("start").invoke(null);
        Object lastFm = standIns.getMethod("lastFm").invoke(null);
        lastFm.getClass().getMethod("reset").invoke(lastFm);
        Field local = sandbox.bootstrappedClass(LocalBroadcastManager.class).getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
