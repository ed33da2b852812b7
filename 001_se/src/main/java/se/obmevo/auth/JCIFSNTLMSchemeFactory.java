package se.obmevo.auth;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.protocol.HttpContext;

/**
 * Each call to create gives a fresh NTLMScheme backed by httpclient's own NTLM engine, so no scheme
 * state is shared between contexts.
 */
public class JCIFSNTLMSchemeFactory implements AuthSchemeProvider {

	public AuthScheme create(final HttpContext context) {
		return new NTLMScheme();
	}

}
