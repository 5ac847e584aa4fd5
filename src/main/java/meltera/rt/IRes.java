package meltera.rt;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A resource pack: a file inside the APK assets (inAssets) or on storage. getFile reads one
 * stored file out of it by offset and length.
 */
public class IRes
{
	public int id;
	private String path;
	private boolean inAssets;

	public IRes(String path, boolean inAssets)
	{
		this.path = path;
		this.inAssets = inAssets;
	}

	public byte[] getFile(int point, int length) throws IOException
	{
		byte[] b = new byte[length];
		if (inAssets)
		{
			InputStream in = IVal.context.getAssets().open(path);
			try
			{
				long left = point;
				while (left > 0)
				{
					long n = in.skip(left);
					if (n <= 0)
						throw new EOFException();
					left -= n;
				}
				new DataInputStream(in).readFully(b);
			}
			finally
			{
				in.close();
			}
		}
		else
		{
			RandomAccessFile f = new RandomAccessFile(path, "r");
			try
			{
				f.seek(point);
				f.readFully(b);
			}
			finally
			{
				f.close();
			}
		}
		return b;
	}
}
