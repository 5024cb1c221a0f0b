// Part of the device stand-ins: LanDevice or WanDevice run in a process of their own, as the tests and
// the phone's part (stubs/host) start them.
package stubs.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceProcess {
	private DeviceProcess() {
	}

	/** Runs device's main with args and this JVM's classpath; its output lines go to lines. */
	public static Process start(Class<?> device, final List<String> lines, String... args) throws IOException {
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", classPath, device.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					String line;
					while ((line = out.readLine()) != null)
						lines.add(line);
				} catch (Exception e) {
					lines.add("reader: " + e);
				}
			}
		}, device.getSimpleName() + " output");
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	/** The items of list from index from on, as they stand now: a sublist of a CopyOnWriteArrayList is no snapshot. */
	public static <T> List<T> since(List<T> list, int from) {
		List<T> now = new ArrayList<T>(list);
		return now.subList(from, now.size());
	}

	/** Waits for a line, from index from on, that matches regex; null when none comes in time. */
	public static Matcher awaitLine(List<String> lines, int from, String regex, long millis) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		long end = System.currentTimeMillis() + millis;
		do {
			for (String line : since(lines, from)) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.find())
					return matcher;
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Ends the device as its stdin's end tells it. */
	public static void stop(Process device) throws IOException, InterruptedException {
		device.getOutputStream().close();
		if (!device.waitFor(10, TimeUnit.SECONDS))
			device.destroyForcibly();
	}
}
