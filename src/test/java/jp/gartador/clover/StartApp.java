package jp.gartador.clover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * The start: `mvn -q test -Dtest=StartApp` (a fresh install) or `mvn -q test -Dtest=StartApp -Dstart.again=true`
 * (the same stored state as the last start: the app's preferences and the server's state under target/start-state);
 * with -Dstart.register=true the user then goes through the registration screens as the first start offers them.
 * Not one of the tests: its name matches none of Surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Path state = AppRunner.target("start-state");
        if (!Boolean.getBoolean("start.again") && Files.exists(state)) {
            try (var walk = Files.walk(state)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        AppRunner.keepPreferences(state.resolve("prefs"), true);
        AppRunner app = new AppRunner(state.resolve("server-state.xml"));
        try {
            app.launch();
            System.out.println("app started; " + app.screen());
            if (Boolean.getBoolean("start.register")) {
                app.register();
                System.out.println("registered; " + app.screen());
            }
            System.out.println("screenshot: " + app.screenshot("start").getAbsolutePath());
        } finally {
            app.stop();
            Thread.sleep(300);
            AppRunner.keepPreferences(state.resolve("prefs"), false);
        }
    }
}
