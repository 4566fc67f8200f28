package common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Files
{
	/**
	 * Deletes the folder and everything in it; a missing folder is left as it is.
	 */
	public static void deleteDirectory(File directory)
	{
		File[] files = directory.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				deleteDirectory(file);
			}
		}
		directory.delete();
	}

	public static String getStringFromFile(String path) throws IOException
	{
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
