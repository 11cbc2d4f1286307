/*
 * Carries one broker message between server and browser as a GWT-serializable bean with only
 * fields and accessors. LocalAgentServiceImpl.sendMessage reads only getText, so the other fields
 * are not used on send.
 */
package org.fusesource.web.console.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A message on a broker destination: its JMS headers and its text.
 */
public class DestinationMessage implements IsSerializable {
    private String messageId;
    private String deliveryMode;
    /**
     * Boxed, so an unknown value stays null rather than reading as false.
     */
    private Boolean redelivered;
    private String replyTo;
    private String text;
    /**
     * Held as text, not as a number.
     */
    private String priority;
    /**
     * Boxed, so it can be null when unset.
     */
    private Long timestamp;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public Boolean getRedelivered() {
        return redelivered;
    }

    public void setRedelivered(Boolean redelivered) {
        this.redelivered = redelivered;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
