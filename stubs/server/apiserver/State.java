// Part of the API server stand-in: the data file as a Jackson tree, {"restaurants":[...], "posMenus":[...],
// "users":[...], ...}, with the lookups the routes share.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class State {
    public static final ObjectMapper JSON = new ObjectMapper();
    public final ObjectNode root;

    State(ObjectNode root) {
        this.root = root;
    }

    static State load(File file) throws IOException {
        return new State((ObjectNode) JSON.readTree(file));
    }

    /** The top-level list under key (created empty when the file has none). */
    public ArrayNode list(String key) {
        return root.withArray(key);
    }

    /** The records of list key whose field equals value (compared as text), in data order. */
    public List<ObjectNode> where(String key, String field, Object value) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode node : list(key)) {
            if (node.path(field).asText().equals(String.valueOf(value))) found.add((ObjectNode) node);
        }
        return found;
    }

    public ObjectNode find(String key, String idField, Object id) {
        List<ObjectNode> found = where(key, idField, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** As find, but a 404 when there is none. */
    public ObjectNode require(String key, String idField, Object id) {
        ObjectNode node = find(key, idField, id);
        if (node == null) throw new ApiException(404, "Not found: " + key + " " + id);
        return node;
    }

    public int nextId(String key, String idField) {
        int max = 0;
        for (JsonNode node : list(key)) max = Math.max(max, node.path(idField).asInt());
        return max + 1;
    }

    /** A deep copy without the named (server-only) fields. */
    public static ObjectNode copy(JsonNode node, String... drop) {
        ObjectNode copy = node.deepCopy();
        copy.remove(Arrays.asList(drop));
        return copy;
    }

    /** A user as the app may see it: without the password. */
    public static ObjectNode publicUser(JsonNode user) {
        return copy(user, "password");
    }
}
