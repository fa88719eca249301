// Stand-in for the browser that hosts the IDClient applet (see README, stubs/): it gives the applet the page's
// parameters, starts it, then calls the applet's public methods as the page's script would, one call a line on
// standard input: a method's name and its arguments, separated by spaces (a byte[] argument as Base64).
// Usage: AppletHost [EncryptParameters=true|false]   (needs a display: run it under xvfb-run)
package stubs;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import selnetro.jio.webcomponents.IDClient;

public class AppletHost {

	public static void main(String[] args) throws Exception {
		Map<String, String> parameters = new HashMap<>();
		for (String arg : args)
			parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		IDClient applet = new IDClient();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return parameters.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		applet.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split(" +");
			if (words[0].isEmpty())
				continue;
			System.out.println(call(applet, words[0], Arrays.copyOfRange(words, 1, words.length)));
		}
		System.exit(0);
	}

	static String call(IDClient applet, String name, String[] args) throws Exception {
		for (Method method : IDClient.class.getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.length)
				continue;
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				values[i] = method.getParameterTypes()[i] == byte[].class ? Base64.getDecoder().decode(args[i]) : args[i];
			try {
				Object result = method.invoke(applet, values);
				if (result instanceof String[])
					return String.join("\n", (String[]) result);
				if (result instanceof byte[])
					return Base64.getEncoder().encodeToString((byte[]) result);
				return String.valueOf(result);
			} catch (InvocationTargetException e) {
				return "exception: " + e.getCause();
			}
		}
		return "no method " + name + " taking " + args.length + " arguments";
	}
}
