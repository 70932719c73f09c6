package host;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a program: mvn -q test -Dtest=Launch [-Dlite=true] [-Dscript=FILE] [-Dshots=DIR].
 * Script commands, one a line (# starts a comment): wait MS, tap X Y, key NAME, shot NAME,
 * pause, resume, recreate, shake, answer yes|no. Each prints "command -> current state", then a
 * line for each dialog, started activity or finishing that it brought up outside the surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		GameHost host = new GameHost(Boolean.getBoolean("lite")).start();
		File shots = new File(System.getProperty("shots", "target/shots"));
		String script = System.getProperty("script");
		if (script == null || script.isEmpty()) {
			assertTrue("main menu not reached", host.waitFor("MainMenuState", 60000));
			host.run(2000);
			host.shot(new File(shots, "start.png"));
			System.out.println("start -> " + host.state());
		} else {
			for (String line : Files.readAllLines(new File(script).toPath())) {
				int hash = line.indexOf('#');
				String command = (hash < 0 ? line : line.substring(0, hash)).trim();
				if (!command.isEmpty()) {
					System.out.println(command + " -> " + host.exec(command, shots));
					host.outside().forEach(thing -> System.out.println("  " + thing));
				}
			}
		}
		host.stop();
	}
}
