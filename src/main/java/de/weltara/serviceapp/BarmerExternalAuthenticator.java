/*
 * Answers password requests with fixed credentials, but only when the requesting host matches the
 * given host, ignoring case. For any other host it returns null.
 */
package de.weltara.serviceapp;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class BarmerExternalAuthenticator extends Authenticator {
	/** The dev host, the only one that is answered. */
	private final String host;

	BarmerExternalAuthenticator(String host) {
		this.host = host;
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		if (!host.equalsIgnoreCase(getRequestingHost())) {
			return null;
		}
		return (new PasswordAuthentication("dev_user", "PASSWORD_PLACEHOLDER".toCharArray()));
	}
}
