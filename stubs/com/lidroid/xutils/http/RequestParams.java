// Stand-in for xUtils 2's RequestParams (the library is not served by Maven Central): query-string
// parameters and file body parameters; the files are sent as a multipart/form-data body built
// here (httpmime is not on the class path).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Only query-string and file parameters here; xUtils' RequestParams also takes headers and text
 * body parameters.
 */
public class RequestParams {

	private final String charset;
	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<Object[]> fileParams = new ArrayList<Object[]>();

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		queryStringParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(String key, File file) {
		addBodyParameter(key, file, "application/octet-stream");
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		fileParams.add(new Object[]{key, file, mimeType});
	}

	public String getCharset() {
		return charset;
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/** The multipart body, or null when no file was added. */
	public HttpEntity getEntity() throws IOException {
		if (fileParams.isEmpty()) {
			return null;
		}
		String boundary = UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (Object[] param : fileParams) {
			File file = (File) param[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0]
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + param[2]
					+ "\r\n\r\n").getBytes(charset));
			// Each file is read whole into memory here, while xUtils' multipart entity streams the
			// files and reports upload progress to RequestCallBack.onLoading.
			InputStream in = new FileInputStream(file);
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(charset));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}
}
