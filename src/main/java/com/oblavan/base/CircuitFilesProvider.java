/*
 * A read-only ContentProvider that maps a URI's path straight to a file and returns a descriptor
 * for it. Opening files is all it does: the query and change methods return null or 0.
 */
package com.oblavan.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the circuits' files to the object pages, whose base URL is content://, the package and
 * the files path: only files under the app's own folder are served.
 */
public class CircuitFilesProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		try
		{
			// Resolving the canonical path collapses '..' and links, so a path that climbs out of
			// the files directory is compared where it really points.
			File file = new File(uri.getPath()).getCanonicalFile();
			// The separator is appended so that neither a sibling such as filesX nor the files
			// directory itself passes.
			String root = getContext().getFilesDir().getCanonicalPath() + File.separator;
			if (!file.getPath().startsWith(root))
			{
				throw new FileNotFoundException(uri.toString());
			}
			// The requested mode is ignored, and every file opens read-only.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		catch (IOException e)
		{
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
