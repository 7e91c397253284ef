package core.base;

import core.util.CoreOptionPane;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * Sends a bug report by SMTP to the host and port named by the system properties
 * mail.smtp.host and mail.smtp.port (default localhost:25). The sender is the report's From
 * when it is an address, else the mail.from property under the report's From as a name.
 */
public class Mailer {

	public Mailer() {
	}

	/**
	 * On failure the user is told why.
	 */
	public void sendMsg(CoreMailMsg mailMsg) {
		// Built on every send, so changed system properties apply to the next report.
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			String from = mailMsg.getFrom();
			// The From is used as an address only when an '@' follows at least one character.
			// Otherwise it becomes the display name; when it is null, no name is set.
			if (from != null && from.indexOf('@') > 0)
				msg.setFrom(new InternetAddress(from));
			else
				msg.setFrom(new InternetAddress(System.getProperty("mail.from",
					System.getProperty("user.name") + "@localhost"), from));
			// The To may list several addresses, separated by commas.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailMsg.getTo()));
			msg.setSubject(mailMsg.getSubject());
			msg.setText(mailMsg.getMsgText());
			Transport.send(msg);
		} catch (MessagingException | UnsupportedEncodingException | RuntimeException xcp) {
			xcp.printStackTrace();
			CoreOptionPane.showMessage("Bug report", "The bug report could not be sent to "
				+ mailMsg.getTo() + " through " + props.get("mail.smtp.host") + ":"
				+ props.get("mail.smtp.port") + ".\n" + xcp.getMessage(), CoreOptionPane.ERROR);
		}
	}
}
