// Part of the API server stand-in: an error answer, {"error":{"message":...}} (or a route's own body)
// with a 4xx status.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ApiException extends RuntimeException {
    public final int status;
    public final JsonNode body;

    public ApiException(int status, String message) {
        this(status, errorBody(message));
    }

    /** Answers the status with the route's own body, e.g. a wrapper whose error field is set. */
    public ApiException(int status, JsonNode body) {
        super(body.toString());
        this.status = status;
        this.body = body;
    }

    public static ObjectNode error(String message) {
        return State.JSON.createObjectNode().put("message", message);
    }

    public static ObjectNode errorBody(String message) {
        ObjectNode body = State.JSON.createObjectNode();
        body.set("error", error(message));
        return body;
    }
}
