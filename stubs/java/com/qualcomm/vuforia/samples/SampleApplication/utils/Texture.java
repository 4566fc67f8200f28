// Stand-in for the AR device SDK's session helpers: a texture, the image file's bytes (nothing is drawn here).
package com.qualcomm.vuforia.samples.SampleApplication.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Texture
{
	public byte[] mData;

	/**
	 * Null when the asset can't be read.
	 */
	public static Texture loadTextureFromApk(String fileName, AssetManager assets)
	{
		try
		{
			return read(assets.open(fileName));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Null when the file can't be read; the name is the file's own.
	 */
	public static Texture loadTextureFromAbsolutePath(String path, String name)
	{
		try
		{
			return read(new FileInputStream(path));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static Texture read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
		{
			out.write(buffer, 0, n);
		}
		in.close();
		Texture texture = new Texture();
		texture.mData = out.toByteArray();
		return texture;
	}
}
