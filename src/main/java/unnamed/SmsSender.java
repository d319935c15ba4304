/*
 * When run, opens a message connection to address, sends body as one text message and closes the
 * connection even if sending fails; I/O errors are only printed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
	public String address;
	public String body;
	
	public final void run()
	{	
		try {
			MessageConnection cn = (MessageConnection)Connector.open(address);
			try {
				TextMessage m = (TextMessage)cn.newMessage(MessageConnection.TEXT_MESSAGE);
				m.setPayloadText(body);
				cn.send(m);
			}
			finally {
				cn.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
