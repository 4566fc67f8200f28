// Stand-in for the circuit server (a game's server, not rebuilt): on 127.0.0.1 it answers
// circuit.php?id=N with circuitN.xml of its folder, and serves the files of the folder's upload/.
package circuitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CircuitServer
{
	private final File folder;
	private HttpServer server;
	/**
	 * Each request's path and query, in order.
	 */
	public final java.util.List<String> requests = new java.util.ArrayList<String>();

	public CircuitServer(File folder)
	{
		this.folder = folder;
	}

	/**
	 * Starts on a free port and returns the base URL, http://127.0.0.1:port/.
	 */
	public String start() throws IOException
	{
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				answer(exchange);
			}
		});
		this.server.start();
		return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		this.server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String query = exchange.getRequestURI().getQuery();
		synchronized (this.requests)
		{
			this.requests.add(path + (query != null ? "?" + query : ""));
		}
		File file = null;
		if (path.endsWith("/circuit.php") && query != null)
		{
			for (String parameter : query.split("&"))
			{
				if (parameter.matches("id=\\d+"))
				{
					file = new File(this.folder, "circuit" + parameter.substring(3) + ".xml");
				}
			}
		}
		else if (path.startsWith("/upload/"))
		{
			File upload = new File(this.folder, "upload").getCanonicalFile();
			file = new File(upload, path.substring("/upload/".length())).getCanonicalFile();
			if (!file.getPath().startsWith(upload.getPath() + File.separator))
			{
				file = null;
			}
		}
		byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
		if (body != null)
		{
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/**
	 * Serves the folder given (stubs/circuits by default) until stopped.
	 */
	public static void main(String[] args) throws IOException
	{
		String url = new CircuitServer(new File(args.length > 0 ? args[0] : "stubs/circuits")).start();
		System.out.println("Circuit server at " + url + " (circuit.php at " + url + "special/circuit.php?, files at " + url + "upload/)");
	}
}
