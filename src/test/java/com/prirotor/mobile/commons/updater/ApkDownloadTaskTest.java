/*
 * Tests ApkDownloadTask against a local HTTP server while redirecting its external-storage paths
 * into target/sdcard. SdcardRunner instruments the task class so its FileOutputStream becomes
 * MountedOutputStream and its File mkdirs, exists and delete calls go through MountInterceptor;
 * both map paths under /mnt/sdcard/ to target/sdcard. A helper runs the task, idles the main
 * looper until it finishes and checks the progress dialog. The tests then check the written file,
 * the sent Authorization header, the installer intent or the logged error.
 */
package com.prirotor.mobile.commons.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The updater downloads from a local server. The task writes to /mnt/sdcard, which on a device is
 * where the external storage is mounted; here the runner mounts it, as that host would, on
 * target/sdcard: the task's files under /mnt/sdcard are opened under target/sdcard instead.
 */
@RunWith(ApkDownloadTaskTest.SdcardRunner.class)
public class ApkDownloadTaskTest {
    /**
     * Response body that is compared byte for byte with the file the task writes.
     */
    private static final byte[] APK = "PK\3\4 the new version".getBytes();
    private HttpServer server;
    /**
     * Written by the server's handler with the request's Authorization header and read by the test
     * after the task has finished.
     */
    private String authorization;

    public static class SdcardRunner extends RobolectricTestRunner {
        public SdcardRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        static File mounted(File file) {
            String path = file.getAbsolutePath();
            // 12 is the length of "/mnt/sdcard/", so /mnt/sdcard/Download/x.apk becomes
            // target/sdcard/Download/x.apk under the working directory; any other path is returned
            // unchanged.
            return path.startsWith("/mnt/sdcard/") ? new File(new File("target/sdcard").getAbsoluteFile(), path.substring(12)) : file;
        }

        public static boolean mount(File file, String method) {
            File mounted = mounted(file);
            // Dispatches by method name: mkdirs and exists are forwarded, and any other name is
            // treated as delete, which holds because only those three methods are intercepted.
            return method.equals("mkdirs") ? mounted.mkdirs() : method.equals("exists") ? mounted.exists() : mounted.delete();
        }

        /** Stands for FileOutputStream in the task. */
        public static class MountedOutputStream extends FileOutputStream {
            public MountedOutputStream(File file) throws FileNotFoundException {
                // Only the path is remapped; writes then go to the mounted file as with a plain
                // FileOutputStream.
                super(mounted(file));
            }
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // ApkDownloadTask is added to the instrumented classes so the class name translation
            // and the interceptors reach its calls.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(ApkDownloadTask.class.getName())
                    .addClassNameTranslation(FileOutputStream.class.getName(), MountedOutputStream.class.getName()).build();
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            Collection<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
            // Robolectric's own interceptors are kept, and the mount interceptor is added to them.
            interceptors.add(new MountInterceptor());
            return interceptors;
        }
    }

    /** Sends the task's File.mkdirs, exists and delete to the mounted file. */
    public static class MountInterceptor extends Interceptor {
        public MountInterceptor() {
            // Each intercepted call to one of these three File methods is routed to mount together
            // with its method name.
            super(new MethodRef(File.class, "mkdirs"), new MethodRef(File.class, "exists"), new MethodRef(File.class, "delete"));
        }

        @Override
        public Function<Object, Object> handle(final MethodSignature signature) {
            // The File instance arrives as the second lambda argument; the result is mount's
            // boolean for the mounted file.
            return (theClass, file, params) -> SdcardRunner.mount((File) file, signature.methodName);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            MethodHandle mount = MethodHandles.lookup().findStatic(SdcardRunner.class, "mount",
                    MethodType.methodType(boolean.class, File.class, String.class));
            // Binds the method name into mount's second parameter, leaving a handle that takes
            // only the File, which matches the receiver of the intercepted instance call.
            return MethodHandles.insertArguments(mount, 1, name);
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free loopback port; download reads the actual port back from the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apk/PrirotorMobile.apk", exchange -> {
            // Only the APK path has a handler; other paths get HttpServer's default 404 response,
            // on which the failure test relies.
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            exchange.sendResponseHeaders(200, APK.length);
            OutputStream out = exchange.getResponseBody();
            out.write(APK);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Activity download(String path) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkDownloadTask task = new ApkDownloadTask();
        task.setContext(activity);
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Polls every 20 ms for up to 20 seconds, idling the main looper so the task's steps
        // posted there can run, until its status is FINISHED.
        for (long end = System.currentTimeMillis() + 20000; task.getStatus() != AsyncTask.Status.FINISHED
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // The latest dialog must be the task's progress dialog with its title, already dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Downloading the update", shadowOf(progress).getTitle());
        assertFalse(progress.isShowing());
        return activity;
    }

    @Test
    public void downloadsTheApkAndStartsTheInstaller() throws Exception {
        File apk = new File("target/sdcard/Download/PrirotorMobile.apk");
        // Deleting any earlier file first ensures that the bytes read later come from this run.
        apk.delete();
        Activity activity = download("/apk/PrirotorMobile.apk");
        // Expects Basic authentication with a lowercase scheme name and the Base64 encoding of the
        // user and password joined by a colon.
        assertEquals("basic " + Base64.getEncoder().encodeToString("apk:PASSWORD_PLACEHOLDER".getBytes()), authorization);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is given the device path, while the bytes were actually written under
        // target/sdcard.
        assertEquals("file:///mnt/sdcard/Download/PrirotorMobile.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the NEW_TASK bit is checked, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aFailedDownloadStartsNoInstaller() throws Exception {
        // The missing path gets a 404, so no activity may be started and the first UpdateAPP log
        // message must begin with the error text.
        Activity activity = download("/apk/missing.apk");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("UpdateAPP").get(0).msg.startsWith("Update error!"));
    }
}
