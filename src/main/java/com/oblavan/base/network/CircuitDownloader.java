/*
 * Fetches a circuit package from the server, or re-reads one already stored, parses its
 * circuit.xml with a SAX handler into a Circuit, and shows progress in dialogs created on the UI
 * thread. download() requests the XML with device query parameters and rejects a format version
 * above 19. It writes the XML and every listed file into tmp_circuitN, then swaps that directory
 * in for circuitN and tells Settings. Stage counters and an error code record how far a run got
 * and how it ended. asyncCircuitDownload runs the work in an AsyncTask that chooses restore,
 * download or reparse. It then shows a message if needed and hands the Circuit, or null, to the
 * ResultCircuit delegate.
 */
package com.oblavan.base.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;

import common.utils.Debug;
import common.utils.Files;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParserFactory;

import org.acra.ErrorReporter;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.openudid.OpenUDID_manager;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CircuitDownloader
{
	/**
	 * Prefix for each listed file: a "/" and the file name are appended in download().
	 */
	public static String serverBaseUrlString = "https://console.circuits.example/upload/";
	/**
	 * Ends with "?", so the query parameters built in download() are appended directly.
	 */
	public static String serverCircuitBaseUrlString = "https://console.circuits.example/special/circuit.php?";

	private Circuit circuit;
	private Context context;
	private int circuitID;
	private int fromPlayerId;
	private int test;
	/**
	 * Stage reached in download(): 1 fetching, 2 parsing, 3 saving the XML, 4 saved, 5 files
	 * fetched, 6 directory replaced. After a failure it keeps the last stage reached.
	 */
	private int downloadXmlState;
	private int downloadFilesState;
	/**
	 * Stays -1 until the XML has been parsed, then holds the size of fileDownloads.
	 */
	private int downloadFilesCount;
	/**
	 * 0 success, 1 any failure, 2 circuit format newer than supported. Reset at the start of each
	 * run.
	 */
	private int error;
	private ProgressDialog ringProgressDialog;
	private ProgressDialog barProgressDialog;

	private ResultCircuit delegate;

	/**
	 * f3PlayerId may later be replaced in asyncCircuitDownload by the id of a stored copy of the
	 * circuit.
	 */
	public CircuitDownloader(Context c, int circuitID, int test, int f3PlayerId)
	{
		this.circuit = null;
		this.context = c;
		this.test = test;
		this.circuitID = circuitID;
		this.downloadXmlState = 0;
		this.downloadFilesState = 0;
		this.downloadFilesCount = -1;
		this.error = 0;
		this.fromPlayerId = f3PlayerId;
	}
	
	/**
	 * Rebuilds the Circuit from circuitN/circuit.xml without any network access. A null activity
	 * skips the progress dialogs, and save persists the result through Settings. On failure
	 * circuit keeps its previous value, because it is assigned only after a successful parse.
	 */
	public void reParseXML(boolean save, final Activity activity)
	{
		this.error = 0;
		try
		{
			// Message
			if (activity != null)
			{
				// The dialog is created on the UI thread because this method is called from the
				// task's background thread.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						CircuitDownloader.this.ringProgressDialog = new ProgressDialog(activity);
						CircuitDownloader.this.ringProgressDialog.setCancelable(false);
						CircuitDownloader.this.ringProgressDialog.setMessage(Settings.getString("jdp_Wait"));
						CircuitDownloader.this.ringProgressDialog.show();
					}
				});
			}
			
			// Load local files
			String baseDirectoryString = "circuit" + this.circuitID;
			File baseDirectory = context.getFileStreamPath(baseDirectoryString);
			File xmlFile = new File(baseDirectory, "circuit.xml");
	        StringBuffer fileData = new StringBuffer(10000);
	        BufferedReader reader = new BufferedReader( new FileReader(xmlFile));
	        char[] buf = new char[1024];
	        int numRead=0;
	        // Reads the file in 1024-character chunks until read returns -1.
	        while((numRead=reader.read(buf)) != -1)
	        {
	            String readData = String.valueOf(buf, 0, numRead);
	            fileData.append(readData);
	            buf = new char[1024];
	        }
	        reader.close();
	        
	        // Parse
	        String xml = fileData.toString();
	        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	        // Don't resolve external entities
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        CircuitXMLHandler circuitXMLHandler = new CircuitXMLHandler();
	        xr.setContentHandler(circuitXMLHandler);
	        xr.parse(new InputSource(new StringReader(xml)));
	        this.circuit = circuitXMLHandler.circuit;
	        if (save)
	        	Settings.getInstance().saveCircuit(this.circuit);
		}
		catch (Exception e)
		{
			// A code already set, such as 2, is kept rather than overwritten with the generic 1.
			if (this.error == 0)
				this.error = 1;
			Debug.error("DOWNLOAD", "" + e);
    		e.printStackTrace();
		}
		
		// Remove messages
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// runOnUiThread queues runnables in order, so this dismissal runs after the
					// queued show. The null check covers the case where no dialog was made.
					if (CircuitDownloader.this.ringProgressDialog != null && CircuitDownloader.this.ringProgressDialog.isShowing())
						CircuitDownloader.this.ringProgressDialog.dismiss();
					CircuitDownloader.this.ringProgressDialog = null;
				}
			});
		}
	}

	/**
	 * Blocking: it runs on a background thread and needs a non-null activity for its dialogs.
	 */
	public void download(final Activity activity)
	{
		this.error = 0;
		
		// Keep the CPU awake during the download
		PowerManager pm = (PowerManager) Settings.getInstance().applicationContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off. It is released after
		// the catch block.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wl.acquire();
		
		try
		{
			// Message
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					CircuitDownloader.this.ringProgressDialog = new ProgressDialog(activity);
					CircuitDownloader.this.ringProgressDialog.setCancelable(false);
					CircuitDownloader.this.ringProgressDialog.setMessage(
							Settings.getString("jdp_Downloading") + "\n" +
									Settings.getString("jdp_LongOperation"));
					CircuitDownloader.this.ringProgressDialog.show();
				}
			});

			// Create directory
			HttpClient client = new DefaultHttpClient();
			// Everything is written into a temporary directory, so the installed circuitN stays
			// intact until all files have arrived.
			String tmpBaseDirectoryString = "tmp_circuit" + this.circuitID;
			File tmpBaseDirectory = this.context.getFileStreamPath(tmpBaseDirectoryString);
			if (!tmpBaseDirectory.exists())
				tmpBaseDirectory.mkdir();
			File subDirectory = new File(tmpBaseDirectory, "files");
			if (!subDirectory.exists())
				subDirectory.mkdirs();

			// Download circuit.xml
			this.downloadXmlState = 1;
			// Produces a query like "id=12&test=0&os=1&osversion=…&device=…&deviceid=…". Any test
			// value other than 1 sends test=0.
			String urlParameters = "";
			urlParameters += "id=" + this.circuitID;
			urlParameters += "&";
			if (this.test == 1)
				urlParameters += "test=1";
			else
				urlParameters += "test=0";
			urlParameters += "&";
			urlParameters += "os=1";
			urlParameters += "&";
			urlParameters += "osversion=" + android.os.Build.VERSION.SDK_INT;
			urlParameters += "&";
			String model = Build.MODEL;
			if (model == null)
				model = "null";
			urlParameters += "device=" + URLEncoder.encode(model, "UTF-8");
			urlParameters += "&";
			urlParameters += "deviceid=" + URLEncoder.encode(OpenUDID_manager.getOpenUDID(), "UTF-8");
			HttpGet request = new HttpGet(serverCircuitBaseUrlString + urlParameters); 
			HttpResponse response = client.execute(request);
			StringBuffer fileData = new StringBuffer(10000);
			// try-with-resources closes the response stream, and the body is decoded as UTF-8.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8")))
			{
				char[] buf = new char[1024];
				int numRead = 0;
				while((numRead=reader.read(buf)) != -1)
				{
					String readData = String.valueOf(buf, 0, numRead);
					fileData.append(readData);
					buf = new char[1024];
				}
			}
			String xml = fileData.toString();

			// Parse
			this.downloadXmlState = 2;
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			// Don't resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			CircuitXMLHandler circuitXMLHandler = new CircuitXMLHandler();
			xr.setContentHandler(circuitXMLHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			this.circuit = circuitXMLHandler.circuit;

			// Check version compatibility
			if (this.circuit.formatVersion > 19)
			{
				this.error = 2;
				throw new Exception(Settings.getString("jdp_UpdateApp"));
			}

			// Save circuit.xml
			this.downloadXmlState = 3;
			subDirectory = new File(tmpBaseDirectory, "circuit.xml");
			FileOutputStream fos = new FileOutputStream(subDirectory);
			fos.write(xml.getBytes());
			fos.close();
			this.downloadXmlState = 4;

			// Update message
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The spinner is dismissed here because the horizontal bar dialog replaces it
					// for the file stage.
					CircuitDownloader.this.ringProgressDialog.dismiss();
				}
			});

			this.downloadFilesCount = this.circuit.fileDownloads.size();
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					CircuitDownloader.this.barProgressDialog = new ProgressDialog(activity);
					CircuitDownloader.this.barProgressDialog.setCancelable(false);
					CircuitDownloader.this.barProgressDialog.setMessage(Settings.getString("jdp_Downloading"));
					CircuitDownloader.this.barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					CircuitDownloader.this.barProgressDialog.setProgress(0);
					CircuitDownloader.this.barProgressDialog.setMax(CircuitDownloader.this.downloadFilesCount);
					CircuitDownloader.this.barProgressDialog.show();
				}
			});
			this.downloadFilesState = 0;

			// Download files
			String fileName;
			// downloadFilesState serves both as the list index and as the progress value. Empty
			// names are skipped but still counted.
			while (this.downloadFilesState < this.downloadFilesCount)
			{
				fileName = this.circuit.fileDownloads.get(this.downloadFilesState);
				if (fileName.length() > 0)
				{
					// Create directory
					File file = new File(tmpBaseDirectory, "files/" + fileName);
					// The canonical-path check rejects names such as "../x" that would resolve
					// outside files/. The exception aborts the whole download and leaves the live
					// directory untouched.
					if (!isInsideDirectory(new File(tmpBaseDirectory, "files"), file))
						throw new Exception("Invalid file name: " + fileName);
					subDirectory = file.getParentFile();
					if (! subDirectory.exists())
					{
						subDirectory.mkdirs();
					}

					// Download
					URL url = new URL(serverBaseUrlString + "/" + fileName);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try (InputStream in = url.openConnection().getInputStream())
					{
						byte[] buffer = new byte[1024];
						int len = 0;
						while ( (len = in.read(buffer)) > 0 )
						{
								bos.write(buffer, 0, len);
						}
					}

					// Save file
					FileOutputStream fos1 = new FileOutputStream(file);
					fos1.write(bos.toByteArray());
					fos1.flush();
					fos1.close();

					// Update message
					final int downloadCountState = this.downloadFilesState + 1;
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							CircuitDownloader.this.barProgressDialog.setProgress(downloadCountState);
						}
					});
				}
				this.downloadFilesState++;
			}
			this.downloadXmlState = 5;

			// Rename Directory
			String baseDirectoryString = "circuit" + this.circuitID;
			File baseDirectory = this.context.getFileStreamPath(baseDirectoryString);
			// Delete old one
			Files.deleteDirectory(baseDirectory);
			// Rename temp directory
			tmpBaseDirectory.renameTo(baseDirectory);
			this.downloadXmlState = 6;

			// Save download
			Settings.getInstance().circuitDownloaded(this.circuit);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The exception is sent to ACRA without a crash dialog.
			ErrorReporter.getInstance().handleSilentException(e);
			
			if (this.error == 0)
				this.error = 1;
			Debug.error("DOWNLOAD", "" + e);
    		e.printStackTrace();
		}
		
		// Remove messages
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (CircuitDownloader.this.ringProgressDialog != null && CircuitDownloader.this.ringProgressDialog.isShowing())
					CircuitDownloader.this.ringProgressDialog.dismiss();
				if (CircuitDownloader.this.barProgressDialog != null && CircuitDownloader.this.barProgressDialog.isShowing())
					CircuitDownloader.this.barProgressDialog.dismiss();
				CircuitDownloader.this.ringProgressDialog = null;
				CircuitDownloader.this.barProgressDialog = null;
			}
		});

		wl.release();
	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException
	{
		// Appending the separator stops a sibling such as "files2" from counting as inside
		// "files".
		String directoryPath = directory.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	public int getError()
	{
		return this.error;
	}

	public int getDownloadXmlState()
	{
		return this.downloadXmlState;
	}

	public int getDownloadFilesState()
	{
		return this.downloadFilesState;
	}

	public int getDownloadFilesCount()
	{
		return this.downloadFilesCount;
	}
	
	public Circuit getCircuit()
	{
		return this.circuit;
	}
	
	/**
	 * type is 0 for install, 1 for update all, 2 for update local. A positive player id from a
	 * stored copy is carried over so it survives the new download. The delegate is set before the
	 * task starts.
	 */
	public void asyncCircuitDownload(Activity activity, int type, ResultCircuit d)
	{
		Circuit loadedCircuit = Settings.getInstance().loadCircuit(this.circuitID);
		if (loadedCircuit != null && loadedCircuit.controller.f3PlayerId > 0)
		{
			this.fromPlayerId = loadedCircuit.controller.f3PlayerId;
		}
		this.delegate = d;
		new DownloadCircuitTask(activity, type).execute();
	}
	
	public interface ResultCircuit
	{
		void resultCircuit(Circuit c);
	}
	
	/**
	 * Nothing happens without a delegate. A positive fromPlayerId overwrites the id on a non-null
	 * result.
	 */
	private void downloadResult(Circuit c)
	{
		if (this.delegate != null)
		{
			if (this.fromPlayerId > 0 && c != null)
				c.controller.f3PlayerId = this.fromPlayerId;
			this.delegate.resultCircuit(c);
		}
	}
	
    private class DownloadCircuitTask extends AsyncTask<Integer, Integer, Circuit> {

		private Activity activity;
		private int installerType;

		// 0 - Installer
		// 1 - Update all
		// 2 - Update Local
		public DownloadCircuitTask(Activity activity, int type)
		{
			this.activity = activity;
			// For type 0, a restorable circuit is loaded locally; otherwise it falls back to a
			// full download. Types other than 0–2 leave installerType at 0.
			if (type == 0)
			{
				if (Settings.getInstance().canRestoreCircuit(circuitID))
					this.installerType = 0;
				else
					this.installerType = 1;
			}
			else if (type == 1)
			{
				this.installerType = 1;
			}
			else if (type == 2)
			{
				this.installerType = 2;
			}
		}

		protected void onPreExecute()
		{
		}

		protected Circuit doInBackground(Integer... args)
		{
			Circuit c = null;
			// For installerType 0, a null result from loadCircuit falls through to a download.
			if (this.installerType == 0)
			{
				c = Settings.getInstance().loadCircuit(circuitID);
			}
			if (c == null)
			{
				if (this.installerType == 2)
					reParseXML(true, activity);
				else
					download(activity);
				// circuit is read only when error is 0, because a failed run can still hold a
				// parsed circuit, for example one whose format version was too new.
				if (getError() == 0)
				{
					c = getCircuit();
				}
			}
			return c;
		}

		protected void onPostExecute(final Circuit result)
		{
			String inform = null;
			// On success only installerType 1 shows a message. Types 0 and 2 pass the result to
			// the delegate straight away.
			if (result == null)
			{
				if (getError() == 2)
					inform = Settings.getString("jdp_UpdateApp");
				else
					inform = Settings.getString("jdp_CircuitUnavailable");
			}
			else if (this.installerType == 1)
				inform = Settings.getString("jdp_CircuitInstalled");
			
			if (inform != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(inform)
				.setCancelable(true)
				.setPositiveButton(Settings.getString("jdp_OK"), new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						dialog.cancel();
						downloadResult(result);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
			else
			{
				downloadResult(result);
			}
		}
    }
}
