package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: one request to the stub server, with its
// form fields (urlencoded or multipart, UTF-8), uploaded files and the caller taken from "auth".

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {

	public static class Part {
		public String fileName;
		public byte[] data;
	}

	public final Map<String, String> fields = new HashMap<String, String>();
	public final List<Part> files = new ArrayList<Part>();
	/** 调用者（由 auth 得出），未登录为 null */
	public Store.User me;
	/** 绝对地址的前缀，取自请求的 Host（不带端口），如 http://127.0.0.1 */
	public final String base;

	Req(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = ex.getLocalAddress().getAddress().getHostAddress();
		}
		int colon = host.lastIndexOf(':');
		if (colon > 0 && host.indexOf(']') < colon) {
			host = host.substring(0, colon);
		}
		base = "http://" + host;
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = Store.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			int b = type.indexOf("boundary=");
			String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
			parseMultipart(body, boundary);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	private void parseForm(String s) throws UnsupportedEncodingException {
		if (s == null || s.equals("")) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = param(head, "name");
			String fileName = param(head, "filename");
			if (fileName != null) {
				Part p = new Part();
				p.fileName = fileName;
				p.data = data;
				files.add(p);
			} else if (name != null) {
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String param(String head, String key) {
		String k = " " + key + "=\"";
		int i = head.indexOf(k);
		if (i < 0) {
			k = ";" + key + "=\"";
			i = head.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		int end = head.indexOf('"', i + k.length());
		return end < 0 ? null : head.substring(i + k.length(), end);
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** 字段值，没有时为空串 */
	public String get(String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}

	public boolean has(String key) {
		return fields.containsKey(key) && !fields.get(key).equals("");
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long getLong(String key, long def) {
		try {
			return Long.parseLong(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Double getDouble(String key) {
		try {
			double d = Double.parseDouble(get(key).trim());
			return d == 0 ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 以相对路径存的文件给出绝对地址（有些字段应用不加前缀） */
	public String abs(String path) {
		return path == null || path.equals("") || path.startsWith("http://") ? path : base + path;
	}
}
