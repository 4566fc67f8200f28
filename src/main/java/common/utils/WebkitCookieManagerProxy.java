/*
 * Links java.net cookie handling to WebKit's cookie manager. put copies each Set-Cookie or
 * Set-Cookie2 value of a response into WebKit under the response's URI. get returns WebKit's
 * cookie string for a URI as one Cookie request header. These overrides never touch the store
 * passed to the constructor.
 */
package common.utils;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie handler that keeps its cookies in WebKit's cookie manager, so that the
 * connections and the web views share them.
 */
public class WebkitCookieManagerProxy extends java.net.CookieManager
{
	private android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

	public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy)
	{
		super(store, cookiePolicy);
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException
	{
		// A response without a URI or headers changes nothing.
		if (uri == null || responseHeaders == null)
		{
			return;
		}
		for (String headerKey : responseHeaders.keySet())
		{
			// Header names match whatever their case; a null key is skipped.
			if (headerKey != null && (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie")))
			{
				for (String headerValue : responseHeaders.get(headerKey))
				{
					// Each header value is stored on its own, so a response with several cookies
					// sets them one by one.
					this.webkitCookieManager.setCookie(uri.toString(), headerValue);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException
	{
		String cookie = this.webkitCookieManager.getCookie(uri.toString());
		if (cookie == null)
		{
			// When WebKit has no cookie for the URI, an empty map adds no header.
			return Collections.emptyMap();
		}
		return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
	}
}
