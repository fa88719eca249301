/*
 * Swaps System.out for an in-memory stream while the program runs, puts the old stream back even
 * if the program throws, and returns the captured text.
 */
package selnetro;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program and returns what it printed. */
public class Console {
	public interface Program {
		void run() throws Exception;
	}

	public static String output(Program program) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			program.run();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}
}
