/*
 * Uploads images and text fields as one multipart/form-data POST through the shared HttpClient, so
 * the session cookie goes with it, and parses the reply body as JSON. Each bitmap is compressed to
 * JPEG in memory and sent under the part name "file", with its map key as the file name.
 */
package com.mm.tools;

import android.graphics.Bitmap;

import com.mm.net.HttpClientManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 图片上传（multipart/form-data）
 */
public class HttpFileUpTool {

	/**
	 * 上传图片，返回服务器的json，失败返回null
	 * 
	 * @param url 请求地址
	 * @param params 文本参数
	 * @param files 图片（key为文件名），以JPEG上传
	 */
	public static JSONObject postByBitmap(String url, Map<String, String> params,
			Map<String, Bitmap> files) {
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setCharset(StandardCharsets.UTF_8);
			ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
			// Text values go out as UTF-8 text/plain parts, so non-ASCII input keeps its bytes.
			for (Map.Entry<String, String> param : params.entrySet()) {
				builder.addTextBody(param.getKey(), param.getValue(), text);
			}
			for (Map.Entry<String, Bitmap> file : files.entrySet()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				file.getValue().compress(Bitmap.CompressFormat.JPEG, 100, out);
				builder.addPart("file", new ByteArrayBody(out.toByteArray(),
						ContentType.create("image/jpeg"), file.getKey()));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			// 共用客户端，带上会话cookie
			HttpResponse response = HttpClientManager.getHttpClient().execute(post);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
