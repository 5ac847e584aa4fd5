package meltera.rt;

import meltera.json.IJsonO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IWeb
{
	/**
	 * GETs url (already encoded) and parses the UTF-8 body. Any failure (network, HTTP error,
	 * bad JSON) gives null.
	 */
	public static IJsonO getJsonObj(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					out.write(buf, 0, n);
				}
			}
			finally
			{
				in.close();
				conn.disconnect();
			}
			return new IJsonO(out.toString("UTF-8"));
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
