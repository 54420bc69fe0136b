package com.selvavio.service;

import com.selvavio.base.BaseMessage;
import com.selvavio.base.C;
import com.selvavio.model.Customer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台服务请求服务器：与 BaseUi.doTaskAsync 同一协议（表单 POST 到 C.SERVER_URL + path，附带 sid），
 * 在调用线程同步执行，只能在后台线程调用。
 */
final class ServiceTask {

	private static final int TIMEOUT = 15000;

	private ServiceTask() {
	}

	/**
	 * @return 服务器返回的消息
	 * @throws Exception 网络错误、非200或返回内容无法解析
	 */
	static BaseMessage post(String path, HashMap<String, String> params) throws Exception {
		HashMap<String, String> body = new HashMap<String, String>(params);
		String sid = Customer.getInstance().getSid();
		if (sid != null) {
			body.put("sid", sid);
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : body.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		byte[] data = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(C.SERVER_URL + path).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return new BaseMessage(buf.toString("UTF-8"));
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
