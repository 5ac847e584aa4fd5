package meltera.rt;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Binary data reader. The whole stream is read at construction, so the caller may close it
 * right after. Layout: int32 little-endian; a string is an int32 byte length then UTF-8 bytes.
 */
public class IRWFile
{
	private byte[] data;
	private int pos;

	public IRWFile(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		data = out.toByteArray();
	}

	public int readInt32()
	{
		int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8
				| (data[pos + 2] & 0xff) << 16 | (data[pos + 3] & 0xff) << 24;
		pos += 4;
		return v;
	}

	public String readString()
	{
		int len = readInt32();
		String s = new String(data, pos, len, StandardCharsets.UTF_8);
		pos += len;
		return s;
	}

	/**
	 * Reads a marker string (same framing as readString). A file too short for it is an
	 * EOFException.
	 */
	public String readMs() throws IOException
	{
		if (pos + 4 > data.length)
			throw new EOFException();
		int len = readInt32();
		if (len < 0 || pos + len > data.length)
			throw new EOFException();
		String s = new String(data, pos, len, StandardCharsets.UTF_8);
		pos += len;
		return s;
	}

	/**
	 * Writes data to path, creating its parent folders. Failures are printed only.
	 */
	public static void writeFile(String path, byte[] data)
	{
		try
		{
			File f = new File(path);
			File dir = f.getParentFile();
			if (dir != null)
				dir.mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
