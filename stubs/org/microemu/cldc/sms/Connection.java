/*
 * Stand-in for the phone's SMS service. It takes the place of the "sms"
 * protocol of microemu-jsr-120, whose connection opens nothing: a message
 * sent is delivered to the outbox, standard output, as one line
 * "SMS to <address>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * Only text messages are built; JSR-120 also builds binary ones, which throw here.
     */
    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        System.out.println("SMS to " + message.getAddress() + ": " + text);
    }

    /**
     * Always one segment, whatever the text's length.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    /**
     * JSR-120's receive blocks until a message arrives; here it throws at once.
     */
    public Message receive() throws IOException {
        throw new IOException("this outbox receives nothing");
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
