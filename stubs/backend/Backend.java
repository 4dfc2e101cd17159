// Stands in for the maker's PHP backend: every /mobil endpoint and check_con.php page the app calls, content from data.txt.
// Run from the project root: java -cp <ZXing core 3.3.0 jar> stubs/backend/Backend.java [httpPort httpsPort] (default 80 443; -Dbackend.root=<project dir>,
//   -Dbackend.ip=<loopback address>, default 127.0.0.1).
// Test control: POST http://127.0.0.1/__test with form fields approve=1|0 (2: approved through 3-D, cash payment answers part4 "1"),
//   maintenance=<text>, version=<v>, selfad=1 / gift=1 (init_src.php sends data.txt's selfad / giftoffer), reset=1 (back to data.txt); GET /__test lists accounts, carts and every stored record.
// P3D pages (POST, any host): https://www.backend.example/mobil/vpos/garanti_3d.php (params=<cash reply part5>)
//   and .../vpos/nkolay_3d.php (params, amount, request_id, customer_id): they lead to .../vpos/success when approval
//   is on, else to .../vpos/fail?message=<reason>.
// OdemeSub's list: POST /mobil/VPOS/get_flat_debt_project_list.php param1=uid, param2=ID (Soap_SearchContactByPID row), param7=lang
//   -> part1 = PROJ_ID[#]PROJ_NAME[#]DEBT_PER_PROJ[#]DEBIT[#]CREDIT[#]DEBT[#]LAST_PAYMENT_DATE[#]IMAGE_URL records.
// Uploads: multipart part "uploaded_file" (or a raw body) -> the stored file's path as plain text.
// Keys, made in stubs/backend:
//   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 7300 -dname CN=backend.example -ext SAN=dns:backend.example,dns:www.backend.example,dns:status.example,dns:status-check.example,dns:connectivity-check.example,dns:connection-check.example,dns:api.example,dns:service-check.example,dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
//   keytool -exportcert -alias backend -keystore server.p12 -storepass changeit -rfc -file backend.pem
//   keytool -importcert -noprompt -alias backend -file backend.pem -storetype PKCS12 -keystore truststore.p12 -storepass changeit
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class Backend {
	static final String IMG = "https://www.backend.example/mobil/img/";
	static Path root = Paths.get(System.getProperty("backend.root", ".")), dir = root.resolve("stubs/backend"), uploads;
	static Map<String, List<String[]>> data;
	static Map<String, U> users;
	static List<String> log;
	static Set<String> used, booked;
	static Map<String, Double> paid;
	static int approve, seq;
	static boolean selfad, gift;
	static String maintenance, version;

	static byte[] png(String p) throws IOException {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] pal = { 0x90CAF9, 0xA5D6A7, 0xFFE082, 0xFFAB91, 0xCE93D8, 0x80CBC4 };
		java.awt.Graphics g = im.getGraphics();
		g.setColor(new Color(pal[Math.abs(p.hashCode() % pal.length)]));
		g.fillRect(0, 0, 64, 64);
		return write(im);
	}

	// The user's own QR code, made with ZXing core (on the class path: see the run line above).
	static byte[] qr(String text) throws Exception {
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, 256, 256);
		BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				im.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		return write(im);
	}

	static byte[] write(BufferedImage im) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	static class U {
		String[] f;
		String pass;
		double pts;
		List<String> gifts = new ArrayList<>();
		Map<String, Integer> cart = new LinkedHashMap<>();
		List<String[]> notifs = new ArrayList<>();
	}

	public static void main(String[] a) throws Exception {
		uploads = Files.createTempDirectory("backend-uploads");
		reset();
		String ip = System.getProperty("backend.ip", "127.0.0.1");
		HttpServer http = HttpServer.create(new InetSocketAddress(ip, a.length > 0 ? Integer.parseInt(a[0]) : 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, a.length > 1 ? Integer.parseInt(a[1]) : 443), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", Backend::serve);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.err.println("backend: http " + http.getAddress().getPort() + ", https " + https.getAddress().getPort());
	}

	static void reset() throws IOException {
		data = new HashMap<>();
		for (String l : Files.readAllLines(dir.resolve("data.txt"))) {
			if (l.isBlank() || l.startsWith("#")) continue;
			String[] f = l.replace("{img}", IMG).split("\\|", -1);
			data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
		}
		users = new LinkedHashMap<>();
		log = new ArrayList<>();
		used = new HashSet<>();
		booked = new HashSet<>();
		paid = new HashMap<>();
		approve = 0;
		seq = 1000;
		selfad = gift = false;
		maintenance = "";
		Path m = root.resolve("src/main/AndroidManifest.xml");
		java.util.regex.Matcher v = java.util.regex.Pattern.compile("android:versionName=\"([^\"]*)\"")
				.matcher(Files.exists(m) ? Files.readString(m) : "");
		version = v.find() ? v.group(1) : "1.0";
		for (String[] r : rows("account", "")) {
			U u = add(r[2], new String[] { r[0], r[1], r[3], r[4], r[5], r[6], r[7], r[8], r[9] });
			u.pts = Double.parseDouble(r[10]);
			if (!r[11].isEmpty()) u.gifts.addAll(Arrays.asList(r[11].split(",")));
		}
	}

	static U add(String pass, String[] f) {
		U u = new U();
		u.f = f;
		u.pass = pass;
		for (String[] n : rows("notif", "")) u.notifs.add(n.clone());
		users.put(f[0], u);
		return u;
	}

	static List<String[]> rows(String sec, String lang) {
		return data.getOrDefault(sec + "@" + lang, data.getOrDefault(sec, List.of()));
	}

	static String msg(String key, String lang) {
		for (String s : new String[] { "msg@" + lang, "msg" })
			for (String[] r : data.getOrDefault(s, List.of())) if (r[0].equals(key)) return r[1];
		return "";
	}

	// Records of a section whose column col equals val (col -1: all), fields from column from on.
	static String list(String sec, String lang, int col, String val, int from) {
		StringJoiner j = new StringJoiner("[##]");
		for (String[] r : rows(sec, lang))
			if (col < 0 || r[col].equals(val)) j.add(String.join("[#]", Arrays.copyOfRange(r, from, r.length)));
		return j.toString();
	}

	static String[] first(String sec, String lang, String val) {
		for (String[] r : rows(sec, lang)) if (val == null || r[0].equals(val)) return r;
		return null;
	}

	static String xml(String... parts) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows><row>");
		for (int i = 0; i < parts.length; i++)
			b.append("<part").append(i + 1).append('>')
					.append(Base64.getEncoder().encodeToString(parts[i].getBytes(StandardCharsets.UTF_8)))
					.append("</part").append(i + 1).append('>');
		return b.append("</row></rows>").toString();
	}

	static Map<String, String> form(String body, boolean b64) {
		Map<String, String> m = new TreeMap<>(Comparator.comparing(String::length).thenComparing(s -> s));
		for (String kv : body.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
			if (b64) {
				try {
					v = new String(Base64.getDecoder().decode(v.replaceAll("\\s", "")), StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) { }
			}
			m.put(k, v);
		}
		return m;
	}

	static void record(String kind, Map<String, String> q) {
		StringJoiner j = new StringJoiner("|", kind + "|", "");
		q.forEach((k, v) -> j.add(k + "=" + v.replace("\n", "\\n")));
		log.add(j.toString());
	}

	static String n2(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static double amount(String s) {
		s = s.replaceAll("[^0-9.,]", "");
		int i = Math.max(s.lastIndexOf('.'), s.lastIndexOf(','));
		String a = i >= 0 && s.length() - i <= 3 ? s.substring(0, i).replaceAll("\\D", "") + "." + s.substring(i + 1) : s.replaceAll("\\D", "");
		return a.replace(".", "").isEmpty() ? 0 : Double.parseDouble("0" + a);
	}

	static int count(U u) {
		return u.cart.values().stream().mapToInt(Integer::intValue).sum();
	}

	static void serve(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), type = "text/xml; charset=UTF-8";
		System.err.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + p);
		byte[] body = x.getRequestBody().readAllBytes(), out;
		int code = 200;
		synchronized (Backend.class) {
			Object r;
			try {
				r = answer(x, p, body);
			} catch (Exception e) {
				e.printStackTrace();
				r = null;
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = "image/png";
			} else if (r == null) {
				out = "Not Found".getBytes();
				code = 404;
			} else {
				String s = (String) r;
				out = s.getBytes(StandardCharsets.UTF_8);
				if (!s.startsWith("<?xml")) type = s.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static Object answer(HttpExchange x, String p, byte[] body) throws Exception {
		String raw = new String(body, StandardCharsets.UTF_8), query = x.getRequestURI().getRawQuery();
		if (p.endsWith("check_con.php")) return "ONLINE";
		if (p.equals("/__test")) {
			if (x.getRequestMethod().equals("POST")) {
				Map<String, String> t = form(raw, false);
				if ("1".equals(t.get("reset"))) reset();
				if (t.containsKey("approve")) approve = Integer.parseInt(t.get("approve"));
				if (t.containsKey("maintenance")) maintenance = t.get("maintenance");
				if (t.containsKey("version")) version = t.get("version");
				if (t.containsKey("selfad")) selfad = "1".equals(t.get("selfad"));
				if (t.containsKey("gift")) gift = "1".equals(t.get("gift"));
				return "OK";
			}
			StringBuilder b = new StringBuilder("state|approve=" + approve + "|maintenance=" + maintenance + "|version=" + version + "\n");
			for (U u : users.values()) {
				b.append("account|").append(String.join("|", u.f)).append('|').append(u.pass).append('|').append(n2(u.pts))
						.append('|').append(String.join(",", u.gifts)).append("\ncart|").append(u.f[0]).append('|').append(u.cart)
						.append("\nnotifs|").append(u.f[0]);
				for (String[] n : u.notifs) b.append('|').append(n[0]);
				b.append('\n');
			}
			booked.forEach(s -> b.append("booked|").append(s).append('\n'));
			used.forEach(s -> b.append("used|").append(s).append('\n'));
			paid.forEach((k, v) -> b.append("paid|").append(k).append('|').append(n2(v)).append('\n'));
			log.forEach(s -> b.append(s).append('\n'));
			return b.toString();
		}
		if (p.matches("(?i).*\\.(png|jpe?g|gif)")) return png(p);
		if (p.contains("add_request_image.php") || p.contains("change_pofile_image.php") || p.contains("/uploads/mobil_")) {
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), name = "upload.jpg";
			String s = new String(body, StandardCharsets.ISO_8859_1);
			if (ct.contains("multipart/form-data") && ct.contains("boundary=")) {
				String bd = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
				for (String part : s.split(java.util.regex.Pattern.quote(bd))) {
					int h = part.indexOf("\r\n\r\n");
					if (h < 0 || !part.substring(0, h).contains("name=\"uploaded_file\"")) continue;
					java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
					if (fn.find() && !fn.group(1).isEmpty()) name = Paths.get(fn.group(1)).getFileName().toString();
					s = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				}
			}
			Path f = uploads.resolve(++seq + "_" + name);
			Files.write(f, s.getBytes(StandardCharsets.ISO_8859_1));
			log.add("upload|" + p + "|" + f);
			return f.toString();
		}
		if (p.endsWith("_3d.php")) {
			log.add("p3d|" + p + "|" + Objects.toString(query, "") + "|" + raw);
			String to = approve > 0 ? "success" : "fail?message=" + URLEncoder.encode(msg("p3d_fail", ""), "UTF-8");
			return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=/mobil/vpos/" + to + "\"></head></html>";
		}
		if (p.equals("/mobil/privacy_policies/user_agreements.html")) return first("agreement", "", null)[0];
		if (p.equals("/mobil/anket.html")) return first("survey", "", null)[1];
		Map<String, String> q = form(raw, true);
		String kind = p.substring(p.lastIndexOf('/') + 1).replace(".php", "");
		String p1 = q.getOrDefault("param1", ""), p2 = q.getOrDefault("param2", ""), p3 = q.getOrDefault("param3", ""),
				p4 = q.getOrDefault("param4", ""), p5 = q.getOrDefault("param5", ""), p6 = q.getOrDefault("param6", "");
		switch (p.replaceFirst("^/mobil", "")) {
		case "/get_intro_screen_items.php":
			return xml(list("intro", "", -1, null, 0), "", maintenance, version, "", "", "");
		case "/account_panel/login_in.php": {
			U u = null;
			for (U c : users.values()) if (!p1.isEmpty() && (p1.equals(c.f[1]) || p1.equalsIgnoreCase(c.f[4]))) u = c;
			if (u == null) return xml("FAIL", msg("login_nouser", q.get("param15")));
			if (!u.pass.equals(p2)) return xml("FAIL", msg("login_pass", q.get("param15")));
			record(kind, q);
			return xml("OK", String.join("[#]", u.f));
		}
		case "/account_panel/check_account_exist.php":
			for (U c : users.values()) if (c.f[1].equals(p1)) return xml("FAIL", msg("exists", p2));
			return xml("OK", "");
		case "/account_panel/new_account.php": {
			for (U c : users.values()) if (c.f[1].equals(p1)) return xml("FAIL", msg("exists", q.get("param15")));
			String id = String.valueOf(++seq);
			add(p2, new String[] { id, p1, "", "", "", "", "", "", "" });
			record(kind, q);
			return xml("OK", msg("welcome", ""), id);
		}
		case "/account_panel/password_recovery.php":
			for (U c : users.values()) if (!p1.isEmpty() && p1.equalsIgnoreCase(c.f[4])) {
				record(kind, q);
				return xml("OK", msg("recovery_ok", p2));
			}
			return xml("FAIL", msg("recovery_fail", p2));
		case "/account_panel/change_password.php": {
			U u = users.get(p1);
			if (u == null || !u.pass.equals(p2)) return xml("FAIL", msg(u == null ? "no_user" : "pass_fail", p4));
			u.pass = p3;
			return xml("OK", msg("pass_ok", p4));
		}
		case "/init_src.php":
			return xml(list("tile", p6, -1, null, 0), "", gift ? String.join("[-]", first("giftoffer", p6, null)) : "",
					selfad ? String.join("[#]", first("selfad", p6, null)) : "");
		case "/get_management_menu_data.php":
			return xml(list("mgmt", p2, -1, null, 0));
		case "/get_our_solution_data_list.php":
			return xml(list("solution", p4, 0, p1, 1));
		case "/get_address_details.php": {
			String a = String.join("[#]", first("address", "", null)).replace("&", "&amp;").replace("<", "&lt;");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows><row><part1>" + a + "</part1></row></rows>";
		}
		case "/get_assistance_services.php":
			return xml(list("assist", p5, -1, null, 0));
		case "/get_apsiyon_data_list.php":
			return xml(list("finance", p2, -1, null, 0));
		case "/save_excel_content/get_apsiyon_data_list_for_selection.php": {
			String[] r = first("report", p4, p3);
			return xml(r == null ? "" : r[1]);
		}
		case "/VPOS/get_flat_list_by_identitynumber.php":
			return xml(list("flat", p4, 0, p2, 1));
		case "/VPOS/get_flat_project_data_list.php":
			return xml(list("flatproj", p5, 0, p3, 1), "", "");
		case "/VPOS/Soap_SearchContactByPID.php":
			return xml(list("contact", "", 0, p1, 1));
		case "/VPOS/get_flat_debt_project_list.php": {
			StringJoiner j = new StringJoiner("[##]");
			for (String[] r : rows("debt", q.get("param7"))) if (r[0].equals(p2)) {
				double d = Double.parseDouble(r[3]), c = Double.parseDouble(r[4]) + paid.getOrDefault(p2 + "|" + r[1], 0.0);
				j.add(String.join("[#]", r[1], r[2], n2(d - c), n2(d), n2(c), n2(d - c), r[5], r[6]));
			}
			return xml(j.toString());
		}
		case "/VPOS/get_accounting_details.php":
			for (String[] r : rows("debt", q.get("param12"))) if (r[0].equals(p2) && r[1].equals(q.get("param9"))) {
				double d = Double.parseDouble(r[3]), c = Double.parseDouble(r[4]) + paid.getOrDefault(p2 + "|" + r[1], 0.0);
				return xml(java.text.MessageFormat.format(msg("statement", q.get("param12")), r[2], n2(d), n2(c), n2(d - c)), n2(d - c),
						"contact=" + p2 + "&proj=" + r[1]);
			}
			return xml("", "0.00", "");
		case "/VPOS/send_debt_cash_payment_request.php":
			record(kind, q);
			if (approve == 0) return xml("FAIL", msg("pay_fail", q.get("param15")), msg("pay_code", ""));
			paid.merge(p4 + "|" + q.get("param11"), amount(p2), Double::sum);
			return xml("OK", msg("pay_ok", q.get("param15")), "", approve == 2 ? "1" : "", "request_id=" + ++seq + "&amount=" + p2);
		case "/VPOS/send_debt_installment_payment_request.php":
			record(kind, q);
			if (approve == 0) return xml("FAIL", msg("pay_fail", q.get("param14")) + " " + msg("pay_code", ""));
			return xml("OK", msg("pay_ok", q.get("param14")), String.valueOf(++seq));
		case "/get_online_services.php":
			return xml(list("online", p3, 0, p1, 1));
		case "/get_online_sub_services.php":
			return xml(list("onlinesub", p4, 0, p1, 1));
		case "/life_services/get_life_menu_data.php":
			return xml(list("life", p4, -1, null, 0), "", list("quick", p4, -1, null, 0));
		case "/life_services/get_life_sub_menu_data.php":
			return xml(list("lifesub", p4, 0, p1, 1));
		case "/life_services/get_category_stores_list.php":
			return xml(list("store", p6, 0, p1, 1));
		case "/life_services/get_request_title_data_list.php":
			return xml(list("reqtitle", p5, 0, p1, 1));
		case "/life_services/get_products_data_horizontal_list.php":
			return xml(list("hproduct", p5, 0, p1, 1));
		case "/life_services/get_products_data_list.php":
			return xml(list("product", p5, 0, p1, 1));
		case "/life_services/get_campaings_data_list.php":
			return xml(list("campaign", "", 0, p3, 1));
		case "/life_services/get_reservation_hours.php": {
			StringJoiner j = new StringJoiner("[##]");
			for (String[] r : rows("hour", p6)) {
				String s = booked.contains(p2 + "|" + p1 + "|" + r[0]) ? "Bitti" : msg("free", p6);
				j.add(r[0] + "[#]" + s + "[#]" + s);
			}
			return xml(j.toString());
		}
		case "/life_services/send_order_request_type5.php": {
			if (!booked.add(p2 + "|" + p4 + "|" + p5)) return xml("FAIL", msg("booked", q.get("param10")));
			record(kind, q);
			return xml("OK", msg("sent", q.get("param10")));
		}
		case "/life_services/cart_controls/get_selected_product_cart_data.php": {
			U u = users.get(p4);
			if (u == null || product(p1) == null) return xml("FAIL", "", "", "", "", "", msg("no_product", q.get("param7")));
			return xml("OK", String.valueOf(u.cart.getOrDefault(p1, 0)), "", "", "", String.valueOf(count(u)), "");
		}
		case "/life_services/cart_controls/add_or_update_new_item_in_cart.php": {
			U u = users.get(p5);
			int n = p2.matches("\\d+") ? Integer.parseInt(p2) : 0;
			if (u == null || product(p1) == null || n < 1) return xml("FAIL", "", "", "", msg("no_product", q.get("param8")));
			u.cart.put(p1, n);
			return xml("OK", "", String.valueOf(count(u)));
		}
		case "/life_services/cart_controls/get_cart_data_for_basket.php": {
			U u = users.get(p1);
			StringJoiner j = new StringJoiner("[##]");
			double t = 0;
			if (u != null) for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
				String[] r = product(e.getKey());
				double line = Double.parseDouble(r[4]) * e.getValue();
				t += line;
				j.add(String.join("[#]", r[1], r[2], "" + e.getValue(), n2(line), r[4], r[5], r[7], r[8], r[11], r[12], r[6]));
			}
			return xml(j.toString(), n2(t), "", "");
		}
		case "/life_services/cart_controls/delete_selected_product_cart_data.php": {
			U u = users.get(p1);
			if (u == null) return xml("FAIL", msg("no_user", ""));
			u.cart.clear();
			return xml("OK", msg("cart_clear", ""));
		}
		case "/life_services/send_order_request_type1.php": {
			U u = users.get(p1);
			if (u == null || u.cart.isEmpty()) return xml("FAIL", msg("cart_empty", q.get("param8")));
			q.put("cart", u.cart.toString());
			record(kind, q);
			u.cart.clear();
			return xml("OK", msg("order_ok", q.get("param8")), "");
		}
		case "/life_services/send_order_request_type2.php":
		case "/life_services/send_order_request_type3.php":
		case "/life_services/send_order_request_type4.php":
		case "/life_services/send_order_request_type6.php":
		case "/send_common_request_android.php":
		case "/account_panel/send_proposal.php":
		case "/send_feedback.php":
		case "/gcm/register_customer.php":
			if (kind.equals("send_feedback") && users.get(p1) == null) return xml("FAIL", msg("no_user", ""));
			record(kind, q);
			return xml("OK", msg("sent", q.get(p.contains("type4") ? "param9" : "param8")), "");
		case "/send_mail.php":
			record(kind, q);
			return xml("YES", msg("sent", ""));
		case "/get_notifications.php":
		case "/account_panel/get_launcher_notitication_count.php": {
			U u = users.get(p1);
			StringJoiner j = new StringJoiner("[##]");
			if (u != null) for (String[] n : u.notifs) j.add(String.join("[#]", n));
			return xml(p.contains("count") ? "" + (u == null ? 0 : u.notifs.size()) : j.toString());
		}
		case "/remove_notification.php": {
			U u = users.get(p1);
			return xml(u != null && u.notifs.removeIf(n -> n[0].equals(p2)) ? "OK" : "FAIL", "");
		}
		case "/get_help_list.php":
			return xml(list("help", "", -1, null, 0));
		case "/get_about_us.php":
			return xml(list("about", p2, -1, null, 0));
		case "/get_privacy_policy.php": {
			String[] r = first("privacy", p2, null);
			return xml(r[0], r[1]);
		}
		case "/get_feedback.php": {
			String[] r = first("feedback", "", null);
			return xml(r[0], r[1], r[2], r[3]);
		}
		case "/account_panel/set_user_qrcode.php": {
			U u = users.get(p1);
			return u == null ? xml("FAIL", msg("no_user", "")) : xml("OK", "", Base64.getEncoder().encodeToString(qr(p1)));
		}
		case "/account_panel/get_points.php": {
			U u = users.get(p1);
			String[] s = first("survey", "", null);
			return xml(u == null ? "0" : String.valueOf(u.pts), "", s == null ? "1" : "0", s == null ? "" : s[0], msg("points_unit", ""), "", "", msg("points_desc", ""),
					msg("points_total", ""));
		}
		case "/account_panel/get_result_of_scanned_qr_code.php": {
			U u = users.get(p2);
			String[] c = first("qr", "", p1);
			if (u == null) return xml("FAIL", msg("no_user", ""), "", "");
			if (c == null) return xml("NO_CODE", msg("qr_none", ""), "", "");
			if (!used.add(p1)) return xml("USED_CODE", msg("qr_used", ""), "", "");
			u.pts += Double.parseDouble(c[1]);
			if (!c[2].isEmpty()) u.gifts.add(c[2]);
			return xml("OK", msg("qr_ok", "").replace("{0}", c[1]), "", "");
		}
		case "/account_panel/get_gift_list.php": {
			U u = users.get(p1);
			StringJoiner j = new StringJoiner("[##]");
			if (u != null) for (String g : u.gifts) j.add(String.join("[#]", first("gift", p5, g)));
			return xml(j.toString());
		}
		}
		return null;
	}

	static String[] product(String id) {
		for (String[] r : rows("product", "")) if (r[1].equals(id)) return r;
		return null;
	}
}
