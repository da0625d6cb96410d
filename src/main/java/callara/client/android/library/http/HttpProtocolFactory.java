/*
 * Sends requests to the server as HTTP POSTs and turns the replies into strings or
 * ClientException. getResult wraps a JSON body in a 4-byte length header, reads a reply framed the
 * same way through readResp, and checks its errorCode before returning the result field. postForm
 * sends a plain form and returns the raw body. One shared instance is created lazily by the holder
 * class.
 */
package callara.client.android.library.http;

import callara.client.android.utils.ClientException;
import callara.client.android.utils.java.BitUtils;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpProtocolFactory
{
	private static class SingletonHolder
	{
		public static final HttpProtocolFactory INSTANCE = new HttpProtocolFactory();
	}

	public static HttpProtocolFactory getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Example: the map {"a":1} serializes to 7 UTF-8 bytes, so 11 bytes go out: the length header
	 * for 7, then the JSON. A ClientException, which must be unchecked here, passes through
	 * unchanged, and any other failure is wrapped in one.
	 */
	public String getResult(HashMap<String, Object> map, String url)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(map);
			String content = jsonObj.toString();
			byte[] bytes = content == null ? null : content.getBytes("utf-8");
			ByteBuffer contentBuffer;
			if (bytes != null)
			{
				contentBuffer = ByteBuffer.allocate(4 + bytes.length);
			}
			else
			{
				contentBuffer = ByteBuffer.allocate(4);
			}

			// 4 字节长度头 + JSON 内容
			if (bytes != null)
			{
				contentBuffer.put(BitUtils.int2Bytes(bytes.length));
				contentBuffer.put(bytes);
			}
			else
			{
				contentBuffer.put(BitUtils.int2Bytes(0));
			}
			HttpRequest httpRequest = HttpRequest.post(url).connectTimeout(10000).readTimeout(15000)
					.contentType("application/octet-stream");
			InputStream is = new ByteArrayInputStream(contentBuffer.array());
			InputStream resp = httpRequest.send(is).stream();
			// A non-OK HTTP status closes the stream here, because readResp, which would otherwise
			// close it, is skipped.
			if (!httpRequest.ok())
			{
				IOUtils.closeQuietly(resp);
				throw new ClientException();
			}
			String result = readResp(resp);
			int errorCode = getErrorCode(result);
			// optInt yields 0 when errorCode is absent, so such a reply also fails, with
			// ClientException(0).
			if (errorCode != 200)
			{
				throw new ClientException(errorCode);
			}
			else
			{
				String resultField = null;
				try
				{
					resultField = getResult(result);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				return resultField;
			}
		}
		catch (ClientException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new ClientException(e);
		}
	}
	
	/**
	 * Unlike getResult, there is no length framing and no errorCode check: any OK response body is
	 * returned as it is.
	 */
	public String postForm(HashMap<String, Object> map, String url)
	{
		try
		{
			HttpRequest httpRequest = HttpRequest.post(url).connectTimeout(10000).readTimeout(15000).form(map);
			if (!httpRequest.ok())
			{
				throw new ClientException();
			}
			
			return httpRequest.body();
		}
		catch (ClientException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new ClientException(e);
		}
	}

	/**
	 * Reads a 4-byte length header, then at most that many bytes of UTF-8 text; a negative length
	 * or any read failure becomes ClientException. The stream is closed in every case.
	 */
	private String readResp(InputStream resp)
	{
		try
		{
			byte[] lengthBytes = new byte[4];
			// Reads until all 4 bytes have arrived, however the network splits them.
			IOUtils.readFully(resp, lengthBytes);
			int length = BitUtils.bytes2Int(lengthBytes);

			if (length < 0)
			{
				throw new ClientException();
			}

			byte[] contentBuffer = IOUtils.toByteArray(new BoundedInputStream(resp, length));

			return new String(contentBuffer, "UTF-8");
		}
		catch (Throwable e)
		{
			throw new ClientException();
		}
		finally
		{
			IOUtils.closeQuietly(resp);
		}
	}

	private int getErrorCode(String result) throws JSONException
	{
		return new JSONObject(result).optInt("errorCode");
	}

	private String getResult(String result) throws JSONException
	{
		return new JSONObject(result).optString("result");
	}
}
