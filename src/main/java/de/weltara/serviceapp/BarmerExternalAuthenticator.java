package de.weltara.serviceapp;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class BarmerExternalAuthenticator extends Authenticator {
	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		return (new PasswordAuthentication("dev_user", "PASSWORD_PLACEHOLDER".toCharArray()));
	}
}
