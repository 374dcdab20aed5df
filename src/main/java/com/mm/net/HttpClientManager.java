/*
 * Lazily builds one shared Apache HttpClient with a pooled connection manager and a single cookie
 * store, so every request sent through it carries the same server session. The synchronized getter
 * ensures the first creation happens once even when several threads call at the same time. Every
 * later call returns that same instance.
 */
package com.mm.net;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 全局唯一的http客户端：保存服务器的会话cookie，可多线程同时使用
 */
public class HttpClientManager {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// 只注册http：服务器地址都是http://
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.INSTANCE).build());
			// Allows twenty connections in total and twenty per route, so one server host may use
			// the whole pool.
			cm.setMaxTotal(20);
			cm.setDefaultMaxPerRoute(20);
			httpClient = HttpClients.custom().setConnectionManager(cm)
					.setDefaultCookieStore(new BasicCookieStore())
					// 响应体一次读入内存，调用方未读完（如BitmapFactory）时连接也能回到连接池
					.addInterceptorLast(new HttpResponseInterceptor() {
						@Override
						public void process(HttpResponse response, HttpContext context) throws java.io.IOException {
							if (response.getEntity() != null) {
								response.setEntity(new BufferedHttpEntity(response.getEntity()));
							}
						}
					}).build();
		}
		return httpClient;
	}
}
