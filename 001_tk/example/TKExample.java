import com.ralnoro.tk.TKBridge;
import com.ralnoro.tk.TKConnection;

import java.util.Arrays;
import java.util.Collections;

/**
 * Starts the local bridge (the tkbridge found in the TK path), calls functions of several kinds
 * and stops the bridge. From the repository root, after mvn -B verify:
 * java -Dcom.ralnoro.tk.TKPath=stubs/bin -cp 001_tk/target/classes 001_tk/example/TKExample.java
 */
public class TKExample {
	public static void main(String[] args) {
		TKBridge bridge = TKBridge.getInstance();
		bridge.start(Collections.singletonMap("GREETING", "hello from start()"));
		TKConnection tk = new TKConnection(bridge);
		try {
			double[] values = {3, 1, 4, 1, 5, Double.NaN};
			System.out.println("mean " + tk.mean(values) + ", median " + tk.median(values) + ", std " + tk.std(values)
					+ ", missing " + tk.nmiss(values));
			System.out.println("scan(\"tk bridge example\", 2) = " + tk.scan("tk bridge example", 2));
			System.out.println("upcase, reverse: " + tk.upcase("bridge") + ", " + tk.reverse("bridge"));
			System.out.println("datejul(2024060) = " + tk.datejul(2024060) + " days since 1960-01-01, today " + tk.date());
			System.out.println("tkfrexp(48) = " + Arrays.toString(tk.tkfrexp(48)));
			tk.tkNameValueSet("answer", 42, false);
			System.out.println("name table: answer = " + tk.tkNameIntegerValueGet("answer"));
			System.out.println("env GREETING = " + tk.env("GREETING"));
			tk.disconnect();
		} finally {
			bridge.stop();
		}
		System.out.println("bridge running: " + bridge.isRunning());
	}
}
