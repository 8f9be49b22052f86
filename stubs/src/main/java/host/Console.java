// Stand-in for a server console: prints log records and console messages, reads typed lines.
package host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.ConsoleCommandSender;

public class Console extends Handler implements ConsoleCommandSender {
	public void publish(LogRecord record) {
		System.out.println("[" + record.getLevel() + "] " + new SimpleFormatter().formatMessage(record));
		if (record.getThrown() != null) {
			record.getThrown().printStackTrace(System.out);
		}
	}

	public void flush() {
	}

	public void close() {
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean hasPermission(String name) {
		return true;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	static Logger logger() {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Console());
		return logger;
	}

	static void read(Consumer<String> host) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			host.accept(line);
		}
	}

	public static String capture(Callable<?> run) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			run.call();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}
}
