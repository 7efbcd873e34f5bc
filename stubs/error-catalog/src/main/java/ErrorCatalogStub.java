/*
 * Stand-in for the Deimos error catalog service, which can't be had here: a small HTTP server on this
 * machine that answers the v1 (SystemErrorApi) and v2 (ErrorCatalogServiceClient) paths from a catalog
 * of system errors and their provider errors, loaded from catalog.json.
 *
 * Usage: java -jar error-catalog-stub.jar [catalog.json] [port, 9004]
 */

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorCatalogStub {

  private static final ObjectMapper MAPPER = new ObjectMapper();
  private static final String BASE = "/support/error-catalog/";

  private static ArrayNode catalog;

  public static void main(String[] args) throws IOException {
    catalog = (ArrayNode) MAPPER.readTree(new File(args.length > 0 ? args[0] : "catalog.json"));
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 9004;
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext(BASE, ErrorCatalogStub::handle);
    server.start();
    System.out.println("Error catalog stand-in on port " + port + " with " + catalog.size() + " system errors");
  }

  private static synchronized void handle(HttpExchange exchange) throws IOException {
    // v1/... or v2/...: both versions answer the same resources
    String path = exchange.getRequestURI().getPath().substring(BASE.length() + 3);
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
    if (path.equals("system-error/by-provider/")) {
      answer(exchange, systemErrorByProvider(query));
    } else if (path.startsWith("system-error/")) {
      answer(exchange, systemError(path.substring("system-error/".length())));
    } else if (path.equals("provider-error/")) {
      answer(exchange, providerError(query.get("providerErrorCode"), query.get("providerServiceCode")));
    } else if (path.startsWith("provider-error/")) {
      streamProviderErrors(exchange, path.substring("provider-error/".length()));
    } else {
      answer(exchange, null);
    }
  }

  private static JsonNode systemError(String code) {
    for (JsonNode systemError : catalog) {
      if (code.equals(systemError.path("errorCode").asText())) {
        return systemError;
      }
    }
    return null;
  }

  private static List<ObjectNode> providerErrors() {
    List<ObjectNode> providerErrors = new ArrayList<>();
    catalog.forEach(systemError -> systemError.path("providerErrors").forEach(p -> providerErrors.add((ObjectNode) p)));
    return providerErrors;
  }

  private static JsonNode providerError(String providerErrorCode, String providerServiceCode) {
    for (ObjectNode providerError : providerErrors()) {
      if (providerError.path("providerErrorCode").asText().equals(providerErrorCode)
          && providerError.path("providerServiceCode").asText().equals(providerServiceCode)) {
        return providerError;
      }
    }
    return null;
  }

  private static JsonNode systemErrorByProvider(Map<String, String> query) {
    String providerErrorCode = query.get("providerErrorCode");
    String providerServiceCode = query.get("providerServiceCode");
    JsonNode providerError = providerError(providerErrorCode, providerServiceCode);
    if (providerError != null) {
      return systemError(providerError.path("errorCode").asText());
    }
    JsonNode systemError = systemError(String.valueOf(query.get("systemErrorCode")));
    if (systemError == null || !Boolean.parseBoolean(query.get("saveIfNotExist"))) {
      return null;
    }
    ObjectNode saved = ((ObjectNode) systemError).withArray("providerErrors").addObject();
    saved.put("id", String.valueOf(System.nanoTime()));
    saved.put("errorCode", systemError.path("errorCode").asText());
    saved.put("providerErrorCode", providerErrorCode);
    saved.put("providerServiceCode", providerServiceCode);
    return systemError;
  }

  private static void streamProviderErrors(HttpExchange exchange, String providerErrorCode) throws IOException {
    StringBuilder lines = new StringBuilder();
    for (ObjectNode providerError : providerErrors()) {
      if (providerError.path("providerErrorCode").asText().equals(providerErrorCode)) {
        lines.append(MAPPER.writeValueAsString(providerError)).append('\n');
      }
    }
    send(exchange, 200, "application/stream+json", lines.toString());
  }

  private static void answer(HttpExchange exchange, JsonNode body) throws IOException {
    if (body == null) {
      send(exchange, 404, "application/json", "{\"message\":\"Not found\"}");
    } else {
      send(exchange, 200, "application/json", MAPPER.writeValueAsString(body));
    }
  }

  private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] keyValue = pair.split("=", 2);
        query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }
}
