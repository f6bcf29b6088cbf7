package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to a form the guest sent (feedback, preferences, gift card): a message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageWrapper {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
