/*
 * Stand-in for the provider's voice portal (https://voice-portal.example/mcaip2/), a server that
 * places calls and sends SMS and cannot be had here. It serves only the scripts the app calls, on
 * https://localhost:<port>/mcaip2/, with the certificate of portal.p12 (self-signed for localhost,
 * password "changeit"), and computes each answer from the request and its state: accounts, cards
 * and SMS ids loaded from portal-data.txt at each start. It places no call and sends no SMS:
 * callback.php and forgotpassword.php are only checked and recorded in ASKED.
 * Run alone: java stubs/PortalStub.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalStub {
	/** The requests of callback.php and forgotpassword.php: script name under "script", then the parameters. */
	public static final List<Map<String, String>> ASKED = Collections.synchronizedList(new ArrayList<>());

	private static final String DIR = "stubs/";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final Map<String, Integer> SUCCESS = Map.of("getcardlist.php", 20001, "login.php", 1001,
			"callback.php", 2001, "balance_mobicall.php", 3001, "registerwithlogin_mobicall.php", 4001,
			"changepw.php", 5001, "setcallernum_noexpiry.php", 6001, "forgotpassword.php", 7001, "smsdlr.php", 33001);

	private static HttpsServer server;
	private static final Map<String, String> site = new LinkedHashMap<>();
	private static final List<String> codes = new ArrayList<>();
	private static final Map<String, String[]> cards = new LinkedHashMap<>();
	private static final Map<String, Map<String, String>> accounts = new HashMap<>();
	private static final Map<String, String[]> sms = new HashMap<>();

	/** A request the portal turns down, with the code and message of its answer. */
	private static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/** Loads the data afresh and serves it, on a free port the first time; returns the base URL. */
	public static synchronized String start() throws Exception {
		return start(0);
	}

	private static synchronized String start(int port) throws Exception {
		load();
		ASKED.clear();
		if (server == null) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(DIR + "portal.p12")) {
				keyStore.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, PASSWORD);
			// Android's Conscrypt provider, first in a Robolectric JVM, breaks the JDK's TLS server:
			// the engine is first made while it is out of the list.
			List<Provider> providers = Arrays.asList(Security.getProviders());
			Provider conscrypt = providers.stream().filter(p -> p.getName().startsWith("Conscrypt")).findFirst().orElse(null);
			if (conscrypt != null) {
				Security.removeProvider(conscrypt.getName());
			}
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(kmf.getKeyManagers(), null, null);
				context.createSSLEngine();
				server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
				server.setHttpsConfigurator(new HttpsConfigurator(context));
			} finally {
				if (conscrypt != null) {
					Security.insertProviderAt(conscrypt, providers.indexOf(conscrypt) + 1);
				}
			}
			server.createContext("/mcaip2/", exchange -> {
				String script = exchange.getRequestURI().getPath().substring("/mcaip2/".length());
				String xml = SUCCESS.containsKey(script) ? answer(script, query(exchange.getRequestURI().getRawQuery())) : null;
				byte[] body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(xml == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		}
		return "https://localhost:" + server.getAddress().getPort() + "/mcaip2/";
	}

	private static void load() throws Exception {
		site.clear();
		codes.clear();
		cards.clear();
		accounts.clear();
		sms.clear();
		for (String line : Files.readAllLines(Paths.get(DIR + "portal-data.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "site":
				site.putAll(fields(f, 1));
				break;
			case "codes":
				codes.addAll(Arrays.asList(f).subList(1, f.length));
				codes.sort((a, b) -> b.length() - a.length());
				break;
			case "card":
				cards.put(f[1], new String[] { f[2], f[3] });
				break;
			case "account":
				accounts.put(f[1], fields(f, 2));
				break;
			case "sms":
				sms.put(f[1], new String[] { f[2], f[3] });
				break;
			default:
				throw new IllegalArgumentException("Unknown record: " + line);
			}
		}
	}

	private static Map<String, String> fields(String[] f, int from) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = from; i < f.length; i++) {
			int eq = f[i].indexOf('=');
			map.put(f[i].substring(0, eq), f[i].substring(eq + 1));
		}
		return map;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static synchronized String answer(String script, Map<String, String> q) {
		int ok = SUCCESS.get(script);
		StringBuilder body = new StringBuilder();
		String message;
		try {
			if (!"MobiCALL-1000".equals(q.get("systemid"))) {
				throw new Refusal(ok + 9, "Unknown system id.");
			}
			message = serve(script, ok, q, body);
		} catch (Refusal refusal) {
			return response(refusal.code, refusal.getMessage(), "");
		}
		return response(ok, message, body.toString());
	}

	/** Answers a checked request: appends its elements to body and returns its message. */
	private static String serve(String script, int ok, Map<String, String> q, StringBuilder body) throws Refusal {
		String number = q.getOrDefault("u", "");
		switch (script) {
		case "getcardlist.php":
			for (Map.Entry<String, String[]> card : cards.entrySet()) {
				body.append("<card>").append(element("id", card.getKey())).append(element("name", card.getValue()[0]));
				for (String language : card.getValue()[1].split(",")) {
					body.append(element("language", language));
				}
				body.append("</card>");
			}
			body.append(element("abouturl", site.get("abouturl")));
			return "Card list";
		case "registerwithlogin_mobicall.php": {
			if (accounts.containsKey(number)) {
				throw new Refusal(ok + 1, "This mobile number is already registered.");
			}
			String[] card = card(q, ok);
			if (!number.matches("\\d{6,15}") || q.getOrDefault("p", "").length() < 6) {
				throw new Refusal(ok + 4, "Invalid mobile number or password.");
			}
			Map<String, String> account = new LinkedHashMap<>();
			account.put("password", q.get("p"));
			account.put("cardid", q.get("cardid"));
			account.put("callernumber", number);
			account.put("balance", "0");
			account.put("expirydate", "");
			account.put("ddinumber", "");
			account.put("ddiexpirydate", "");
			account.put("countrycode", codes.stream().filter(number::startsWith).findFirst().orElse(""));
			account.put("cardlanguage", card[1].split(",")[0]);
			account.put("callforwardnumber", "");
			accounts.put(number, account);
			return "Registration successful. You can now log in.";
		}
		case "forgotpassword.php":
			if (!accounts.containsKey(number)) {
				throw new Refusal(ok + 1, "This mobile number is not registered.");
			}
			ASKED.add(asked(script, q));
			return "Your password has been sent to you by SMS.";
		default:
			break;
		}
		Map<String, String> account = account(q, ok);
		switch (script) {
		case "login.php":
			for (Map.Entry<String, String> field : account.entrySet()) {
				if (field.getKey().equals("callforwardnumber")) {
					for (String forward : field.getValue().split(",")) {
						body.append(forward.isEmpty() ? "" : element("callforwardnumber", forward));
					}
				} else if (!field.getKey().equals("password") && !field.getKey().equals("cardid")) {
					body.append(element(field.getKey(), field.getValue()));
				}
			}
			for (Map.Entry<String, String> url : site.entrySet()) {
				body.append(element(url.getKey(), url.getValue()));
			}
			return "Login successful.";
		case "balance_mobicall.php":
			for (String name : new String[] { "balance", "expirydate", "ddinumber", "ddiexpirydate" }) {
				body.append(element(name, account.get(name)));
			}
			return "Balance";
		case "changepw.php": {
			String password = q.getOrDefault("np", "");
			if (password.length() < 6 || password.length() > 16) {
				throw new Refusal(ok + 4, "Password length must between 6 to 16.");
			}
			account.put("password", password);
			return "Your password has been changed.";
		}
		case "setcallernum_noexpiry.php": {
			String callerNumber = q.getOrDefault("c", "");
			if (!callerNumber.matches("\\d{6,15}")) {
				throw new Refusal(ok + 4, "Invalid caller number.");
			}
			account.put("callernumber", callerNumber);
			return "Your caller number has been set.";
		}
		case "callback.php":
			if (!q.getOrDefault("c", "").matches("\\d{6,17}") || !q.getOrDefault("d", "").matches("\\d{6,17}")) {
				throw new Refusal(ok + 4, "Invalid callback numbers.");
			}
			ASKED.add(asked(script, q));
			return "Callback requested: please wait for our call.";
		default: {
			String[] status = sms.get(q.getOrDefault("smsid", ""));
			if (status == null) {
				throw new Refusal(ok + 4, "Unknown SMS id.");
			}
			body.append(element("status", status[0])).append(element("statusmsg", status[1]));
			return "SMS report";
		}
		}
	}

	private static String[] card(Map<String, String> q, int ok) throws Refusal {
		String[] card = cards.get(q.getOrDefault("cardid", ""));
		if (card == null) {
			throw new Refusal(ok + 3, "Unknown card.");
		}
		return card;
	}

	/** The account of u, when p is its password and cardid a known card. */
	private static Map<String, String> account(Map<String, String> q, int ok) throws Refusal {
		Map<String, String> account = accounts.get(q.getOrDefault("u", ""));
		if (account == null) {
			throw new Refusal(ok + 1, "This mobile number is not registered.");
		}
		if (!account.get("password").equals(q.get("p"))) {
			throw new Refusal(ok + 2, "Wrong mobile number or password.");
		}
		card(q, ok);
		return account;
	}

	private static Map<String, String> asked(String script, Map<String, String> q) {
		Map<String, String> asked = new LinkedHashMap<>(q);
		asked.put("script", script);
		return asked;
	}

	private static String response(int code, String message, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + element("resultcode", String.valueOf(code))
				+ element("resultmsg", message) + body + "</response>";
	}

	private static String element(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
