package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a device: an ELM327-style OBD-II adapter plugged into a car, for running the app
 * where no adapter exists. It reads requests ended by "\r" from one stream and answers on the
 * other as the adapter does: the echo (while ATE1), the reply lines, then the ">" prompt. AT
 * commands get "OK" (ATZ/ATI the version, ATDP the protocol); mode 01 PIDs get bytes computed
 * from the car state below ("NO DATA" for a PID it has no value for, and for every request while
 * the engine is off); 03 gets the stored trouble codes; anything else gets "?".
 */
public class Elm327 implements Runnable {

	/** Engine on or off; off answers "NO DATA" to every PID, as a car with its ignition off. */
	public volatile boolean engineOn = true;
	/** Car state by mode-01 PID ("010D" speed km/h, "010C" rpm, "0105" coolant °C, ...). */
	public final Map<String, Double> values = new ConcurrentHashMap<String, Double>();
	/** Stored trouble codes, such as "P0133". */
	public final List<String> troubleCodes = new ArrayList<String>();

	private final InputStream in;
	private final OutputStream out;
	private boolean echo = true;

	public Elm327(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/** Answers on its own thread until the stream ends. */
	public Thread start() {
		Thread t = new Thread(this, "elm327");
		t.setDaemon(true);
		t.start();
		return t;
	}

	public void run() {
		try {
			StringBuilder sb = new StringBuilder();
			int ch;
			while ((ch = in.read()) != -1) {
				if (ch != '\r') {
					if (ch != '\n')
						sb.append((char) ch);
					continue;
				}
				String request = sb.toString().trim();
				sb.setLength(0);
				String reply = answer(request.replace(" ", "").toUpperCase());
				out.write(((echo ? request + "\r" : "") + reply + "\r\r>").getBytes());
				out.flush();
			}
		} catch (IOException e) {
		}
	}

	String answer(String request) {
		if (request.startsWith("AT")) {
			if (request.equals("ATZ") || request.equals("ATI"))
				return "ELM327 v1.5";
			if (request.equals("ATDP"))
				return "AUTO, ISO 15765-4 (CAN 11/500)";
			if (request.startsWith("ATE"))
				echo = request.equals("ATE1");
			// Any other AT command gets OK, even one the ELM327 does not know. The device answers
			// "?" to those.
			return "OK";
		}
		if (!engineOn && (request.startsWith("01") || request.equals("03")))
			return "NO DATA";
		if (request.equals("0100"))
			return "41 00 BE 3E B8 13";
		if (request.equals("03"))
			return troubleCodeFrames();
		if (request.length() != 4 || !request.startsWith("01"))
			return "?";
		Double v = values.get(request);
		if (v == null)
			return "NO DATA";
		int pid = Integer.parseInt(request.substring(2), 16);
		return "41 " + request.substring(2) + encode(pid, v);
	}

	/** The data bytes of one PID, the inverse of the standard mode-01 formulas. */
	static String encode(int pid, double v) {
		switch (pid) {
		case 0x05: case 0x0F: case 0x46: case 0x5C:
			return bytes(v + 40, 1);
		case 0x06: case 0x07: case 0x08: case 0x09: case 0x2D:
			return bytes(v * 128 / 100 + 128, 1);
		case 0x0A:
			return bytes(v / 3, 1);
		case 0x0B: case 0x0D: case 0x30: case 0x33:
			return bytes(v, 1);
		case 0x0E:
			return bytes((v + 64) * 2, 1);
		case 0x50:
			return bytes(v / 10, 1);
		case 0x61: case 0x62:
			return bytes(v + 125, 1);
		case 0x0C:
			return bytes(v * 4, 2);
		case 0x10:
			return bytes(v * 100, 2);
		case 0x1F: case 0x21: case 0x31: case 0x4D: case 0x4E: case 0x63:
			return bytes(v, 2);
		case 0x22:
			return bytes(v / 0.079, 2);
		case 0x23: case 0x59:
			return bytes(v / 10, 2);
		case 0x3C:
			return bytes((v + 40) * 10, 2);
		case 0x42:
			return bytes(v * 1000, 2);
		case 0x43:
			return bytes(v * 255 / 100, 2);
		case 0x44:
			return bytes(v * 32768, 2);
		case 0x5D:
			return bytes(v * 128 + 26880, 2);
		case 0x5E:
			return bytes(v / 0.05, 2);
		default:
			// The percentages: A = v * 255 / 100.
			return bytes(v * 255 / 100, 1);
		}
	}

	private static String bytes(double v, int count) {
		long n = Math.max(0, Math.round(v));
		StringBuilder sb = new StringBuilder();
		for (int i = count - 1; i >= 0; i--)
			sb.append(String.format(" %02X", (n >> (8 * i)) & 0xFF));
		return sb.toString();
	}

	/** Frames of three codes, "43 01 33 00 00 00 00" for P0133; "43 00 ..." when none. */
	private String troubleCodeFrames() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		do {
			sb.append(sb.length() > 0 ? "\r" : "").append("43");
			for (int k = 0; k < 3; k++, i++) {
				String code = i < troubleCodes.size() ? troubleCodes.get(i) : null;
				int n = 0;
				if (code != null)
					n = ("PCBU".indexOf(code.charAt(0)) << 14) | Integer.parseInt(code.substring(1), 16);
				sb.append(bytes(n, 2));
			}
		} while (i < troubleCodes.size());
		return sb.toString();
	}
}
