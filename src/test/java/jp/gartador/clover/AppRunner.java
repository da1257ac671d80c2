package jp.gartador.clover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.beacon.service.iBeaconService;
import jp.gartador.clover.beacon.service.iBeaconServiceInterface;
import stubserver.StubServer;

/**
 * Does the host's part for the start and the tests: runs the stand-in backend in-process, launches the
 * manifest's launcher activity through the launcher intent as a device would, answers the permission prompts
 * as a user would, and runs the main looper and the background loaders until the app is idle.
 */
public class AppRunner {

    public static final int PORT = 18080;

    public final StubServer server;
    public ActivityController<? extends Activity> controller;

    public AppRunner(Path serverState) throws Exception {
        freshProcess();
        server = StubServer.start(PORT, serverState);
    }

    /** Robolectric keeps static fields from test to test; a launch starts as in a new process, with the app's shared data as a new class has it. */
    private static void freshProcess() throws Exception {
        ((android.support.v4.util.LruCache<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                jp.gartador.clover.common.cache.MemoryCache.class, "mMemoryCache")).evictAll();
        for (java.lang.reflect.Field f : RootActivityImpl.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (!java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isFinal(mod)) {
                continue;
            }
            f.setAccessible(true);
            if (f.getType() == boolean.class) {
                f.setBoolean(null, false);
            } else if (!f.getType().isPrimitive()) {
                try {
                    f.set(null, f.getType().getConstructor().newInstance());
                } catch (NoSuchMethodException needsContext) {
                    f.set(null, null);
                }
            }
        }
    }

    public FragmentActivity activity() {
        return (FragmentActivity) controller.get();
    }

    /** Taps the launcher icon: resolves the launcher intent of this package and starts what it names. */
    @SuppressWarnings("unchecked")
    public FragmentActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's raw sound, as a device would play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        idle();
        grantPermissions();
        return activity();
    }

    /** On the first start's screen: the registration form's two pages, sent as they are (the shop requires no field). */
    public void register() {
        click("はじめて使う");
        tap(views(android.widget.ImageButton.class).get(0));
        List<android.widget.ImageButton> buttons = views(android.widget.ImageButton.class);
        tap(buttons.get(buttons.size() - 1));
    }

    /** A registered user's later start: a first start that registers, then a new launch on the same state (top screen). */
    public static AppRunner registeredUser(Path serverState) throws Exception {
        AppRunner app = new AppRunner(serverState);
        app.launch();
        app.register();
        app.stop();
        app = new AppRunner(serverState);
        app.launch();
        return app;
    }

    /** The device has Bluetooth LE, switched on; binding the app's beacon service gives the service's own binder (call before launch). */
    public static void bluetoothLe() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent bind = new Intent(app, iBeaconService.class).setAction(iBeaconServiceInterface.class.getName());
        iBeaconService service = Robolectric.buildService(iBeaconService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    /** While the beacon service scans, the adapter reports one iBeacon advertisement (a 62-byte scan record) heard at rssi. */
    public static void beacon(String uuid, int major, int minor, int txPower, int rssi) throws Exception {
        byte[] record = new byte[62];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        long deadline = System.currentTimeMillis() + 10_000;
        while (shadowOf(adapter).getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        for (android.bluetooth.BluetoothAdapter.LeScanCallback scanning : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scanning.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), rssi, record);
        }
    }

    /** Answers every pending permission prompt with "allow": the prompt pauses the activity, which resumes after it. */
    public void grantPermissions() {
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request, answered = null;
        while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            controller.pause();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Answered as the permission prompt activity returns, so the activity takes the next prompt again.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted);
            shadow.internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
            controller.resume();
            idle();
        }
    }

    /** Runs the main looper (its clock too) until no request is in flight and none came for a while. */
    public void idle() {
        long deadline = System.currentTimeMillis() + 60_000;
        long quietSince = System.currentTimeMillis();
        long seen = -1;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long count = server.requestCount();
            if (count != seen || server.inFlight() > 0) {
                seen = count;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Taps the shown view whose text is text (or the clickable view around it), then waits until the app is idle. */
    public void click(String text) {
        View v = find(activity().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen\n" + screen());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Taps v, then waits until the app is idle. */
    public void tap(View v) {
        v.performClick();
        idle();
    }

    /** The shown views of a type, in screen order. */
    public <T extends View> List<T> views(Class<T> type) {
        return views(activity().getWindow().getDecorView(), type);
    }

    /** The shown views of a type under root (a dialog's window, say), in screen order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (!v.isShown()) {
            return;
        }
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, found);
            }
        }
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks the backend as the app does (POST with the app's Basic auth), to check what it stored. */
    public String api(String path, String params) throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(res.getString(R.string.base_url) + path).openConnection();
        String auth = res.getString(R.string.user_id) + ":" + res.getString(R.string.user_pass);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
        c.setDoOutput(true);
        c.getOutputStream().write(params.getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The visible fragments' tags and the texts shown on screen, top to bottom. */
    public String screen() {
        StringBuilder out = new StringBuilder("fragments:");
        for (Fragment f : activity().getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                out.append(' ').append(f.getClass().getSimpleName()).append('(').append(f.getTag()).append(')');
            }
        }
        out.append("\ntexts:");
        for (String t : texts()) {
            out.append("\n  ").append(t);
        }
        return out.toString();
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView t : views(TextView.class)) {
            if (t.getText().length() > 0) {
                texts.add(t.getText().toString().replace('\n', ' '));
            }
        }
        return texts;
    }

    /** A picture of the window, as a PNG. */
    public File screenshot(String name) throws Exception {
        View root = activity().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Copies the app's preferences to dir (keep) or back from it (restore), so a later start finds them. */
    public static void keepPreferences(Path dir, boolean restore) throws Exception {
        Path prefs = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve("shared_prefs");
        Path from = restore ? dir : prefs;
        Path to = restore ? prefs : dir;
        if (!Files.isDirectory(from)) {
            return;
        }
        Files.createDirectories(to);
        try (var files = Files.list(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public void stop() {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } finally {
            server.stop();
        }
    }

    static Path target(String name) {
        return Paths.get(System.getProperty("screenshot.dir", "target/screenshots")).getParent().resolve(name);
    }
}
