package com.garlevel.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.undertow.Undertow;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.BlockingHandler;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormDataParser;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.util.Headers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * A stand-in for the translation web service, for tests and tries on this machine. It serves on
 * 127.0.0.1 only the requests that GarlevelCustomerClient sends, keeps what it is sent in memory
 * for as long as it runs, and stands in for the vendors: once bids are requested, every source
 * document is delivered translated into every target language. Sign-in is a plain token check.
 *
 * Start it with: mvn -q test-compile exec:java -Dexec.args=PORT
 *
 * Besides the client's requests, two calls stand in for what a customer does on the service's
 * website: POST /1.0/project/ID/status and POST /1.0/project/ID/translated-document-status, each
 * with a status code such as project_closed or approved as the body.
 */
public class StubServer {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final Catalogue catalogue = new Catalogue();
  private final Map<Integer, StubProject> projects = new LinkedHashMap<>();
  /** Stored file contents by file id. */
  private final Map<Integer, byte[]> files = new LinkedHashMap<>();
  private int nextId = 1;
  private long lastDate;
  private Undertow server;

  public static void main(String[] args) {
    int port = Integer.parseInt(args[0]);
    new StubServer().start(port);
    System.out.println("Stand-in service on http://127.0.0.1:" + port
        + " (users: " + String.join(", ", Catalogue.tokens()) + ")");
  }

  public StubServer start(int port) {
    server = Undertow.builder().addHttpListener(port, "127.0.0.1")
        .setHandler(new BlockingHandler(this::handle)).build();
    server.start();
    return this;
  }

  public void stop() {
    server.stop();
  }

  /**
   * A project and what hangs on it.
   */
  private static class StubProject {
    ObjectNode project;
    Map<Integer, ObjectNode> sources = new LinkedHashMap<>();
    ObjectNode bidRequest;
    ArrayNode bids = MAPPER.createArrayNode();
    /** Translations by language code and source document id. */
    Map<String, Map<Integer, ObjectNode>> translations = new LinkedHashMap<>();
    String translationStatus = "delivered";
  }

  /**
   * An error answer, sent as the body the client parses into its Error class.
   */
  static class StubError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;

    StubError(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private synchronized void handle(HttpServerExchange exchange) throws IOException {
    Object answer;
    try {
      if (catalogue.userByToken(exchange.getRequestHeaders().getFirst(Headers.AUTHORIZATION))
          == null) {
        throw new StubError(401, "Invalid or missing API token");
      }
      answer = route(exchange);
    } catch (StubError e) {
      exchange.setStatusCode(e.status);
      answer = MAPPER.createObjectNode().put("message", e.getMessage());
    }
    if (answer instanceof byte[]) {
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/octet-stream");
      exchange.getResponseSender().send(ByteBuffer.wrap((byte[]) answer));
    } else {
      exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json");
      exchange.getResponseSender().send(MAPPER.writeValueAsString(answer));
    }
  }

  private Object route(HttpServerExchange exchange) throws IOException {
    // The first segment is the API version.
    String route = exchange.getRequestMethod() + " "
        + exchange.getRequestPath().replaceFirst("^/[^/]+/", "");
    String[] path = route.substring(route.indexOf(' ') + 1).split("/");
    if (route.equals("GET user/current")) {
      return catalogue.userByToken(exchange.getRequestHeaders().getFirst(Headers.AUTHORIZATION));
    } else if (route.equals("GET department")) {
      return catalogue.departments;
    } else if (route.equals("GET language/source")) {
      return catalogue.sourceLanguages;
    } else if (route.equals("GET language/target")) {
      return catalogue.targetLanguages;
    } else if (route.equals("GET intended-use")) {
      return catalogue.intendedUses;
    } else if (route.equals("GET vendor/preferred")) {
      return catalogue.allVendors();
    } else if (route.matches("GET department/[^/]+/vendor/preferred")) {
      return catalogue.vendors(id(path[1]));
    } else if (route.matches("GET file/[^/]+")) {
      byte[] content = files.get(id(path[1]));
      if (content == null) {
        throw new StubError(404, "No file " + path[1]);
      }
      return content;
    } else if (route.equals("PUT project")) {
      return createProject(readBody(exchange));
    }
    StubProject project = route.matches("[A-Z]+ project/.*") ? projects.get(id(path[1])) : null;
    if (project == null) {
      throw new StubError(404, "Not found: " + route);
    }
    if (route.matches("GET project/[^/]+")) {
      return project.project;
    } else if (route.matches("PUT project/[^/]+")) {
      updateProject(project.project, readBody(exchange));
      return project.project;
    } else if (route.matches("POST project/[^/]+/source-document")) {
      return putSource(project, null, exchange);
    } else if (route.matches("PUT project/[^/]+/source-document/[^/]+")) {
      return putSource(project, id(path[3]), exchange);
    } else if (route.matches("PUT project/[^/]+/bid-request")) {
      return requestBids(project, readBody(exchange));
    } else if (route.matches("GET project/[^/]+/bid-request/current")) {
      if (project.bidRequest == null) {
        throw new StubError(404, "Project " + path[1] + " has no bid request");
      }
      return project.bidRequest;
    } else if (route.matches("GET project/[^/]+/bid")) {
      return project.bids;
    } else if (route.matches("GET project/[^/]+/translated-document/[^/]+")) {
      return new ArrayList<>(translations(project, path[3], exchange).values());
    } else if (route.matches("GET project/[^/]+/translated-document/[^/]+/[^/]+")) {
      ObjectNode document = translations(project, path[3], exchange).get(id(path[4]));
      if (document == null) {
        throw new StubError(404, "No translated document " + path[4]);
      }
      return document;
    } else if (route.matches("POST project/[^/]+/status")) {
      project.project.set("status", status(readText(exchange)));
      return project.project;
    } else if (route.matches("POST project/[^/]+/translated-document-status")) {
      project.translationStatus = readText(exchange);
      for (Map<Integer, ObjectNode> documents : project.translations.values()) {
        for (ObjectNode translated : documents.values()) {
          translated.set("status", status(project.translationStatus));
        }
      }
      return project.project;
    }
    throw new StubError(404, "Not found: " + route);
  }

  private ObjectNode createProject(JsonNode body) {
    if (!body.hasNonNull("name")) {
      throw new StubError(400, "A project needs a name");
    }
    StubProject project = new StubProject();
    project.project = MAPPER.createObjectNode().put("id", nextId++);
    project.project.set("status", status("draft"));
    updateProject(project.project, body);
    projects.put(project.project.get("id").asInt(), project);
    return project.project;
  }

  /**
   * Takes the fields that are set; each department, intended use and language must be in the
   * catalogue and is stored whole.
   */
  private void updateProject(ObjectNode project, JsonNode body) {
    for (String field : new String[] { "name", "projectContentType", "bidDueDate",
        "bidSelectDeadlineDate", "deliveryDueDate" }) {
      if (body.hasNonNull(field)) {
        project.set(field, body.get(field));
      }
    }
    if (body.hasNonNull("department")) {
      project.set("department", catalogue.find(catalogue.departments, "id",
          body.get("department").path("id").asText(), "department"));
    }
    if (body.hasNonNull("intendedUse")) {
      project.set("intendedUse", catalogue.find(catalogue.intendedUses, "id",
          body.get("intendedUse").path("id").asText(), "intended use"));
    }
    if (body.hasNonNull("sourceLanguage")) {
      project.set("sourceLanguage", catalogue.find(catalogue.sourceLanguages, "languageCode",
          body.get("sourceLanguage").path("languageCode").asText(), "source language"));
    }
    if (body.hasNonNull("targetLanguages")) {
      ArrayNode targets = project.putArray("targetLanguages");
      for (JsonNode language : body.get("targetLanguages")) {
        targets.add(catalogue.find(catalogue.targetLanguages, "languageCode",
            language.path("languageCode").asText(), "target language"));
      }
    }
  }

  /**
   * Adds a source document, or with a document id replaces its file.
   */
  private ObjectNode putSource(StubProject project, Integer documentId,
      HttpServerExchange exchange) throws IOException {
    FormDataParser parser = FormParserFactory.builder().build().createParser(exchange);
    FormData.FormValue upload = parser == null ? null : parser.parseBlocking().getFirst("file");
    if (upload == null || !upload.isFileItem()) {
      throw new StubError(400, "A file upload is expected in the part \"file\"");
    }
    byte[] content;
    try (InputStream in = upload.getFileItem().getInputStream()) {
      content = IOUtils.toByteArray(in);
    }
    ObjectNode document;
    if (documentId == null) {
      document = MAPPER.createObjectNode().put("id", nextId++);
      project.sources.put(document.get("id").asInt(), document);
    } else {
      document = project.sources.get(documentId);
      if (document == null) {
        throw new StubError(404, "No source document " + documentId);
      }
    }
    document.set("file", storeFile(exchange, upload.getFileName(), content));
    return document;
  }

  private ObjectNode storeFile(HttpServerExchange exchange, String filename, byte[] content) {
    int id = nextId++;
    files.put(id, content);
    // Every stored file gets a later date than the one before.
    lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
    return MAPPER.createObjectNode().put("id", id).put("filename", filename)
        .put("contentPath", exchange.getRequestScheme() + "://" + exchange.getHostAndPort()
            + "/1.0/file/" + id)
        .put("createdDate", lastDate);
  }

  private ObjectNode requestBids(StubProject project, JsonNode body) {
    List<String> missing = new ArrayList<>();
    for (String field : new String[] { "bidDueDate", "deliveryDueDate" }) {
      if (!project.project.hasNonNull(field)) {
        missing.add(field);
      }
    }
    if (!missing.isEmpty()) {
      throw new StubError(400, "The project needs " + String.join(" and ", missing));
    }
    ArrayNode vendors = MAPPER.createArrayNode();
    String departmentId = project.project.path("department").path("id").asText(null);
    for (JsonNode vendor : body.path("preferredVendors")) {
      vendors.add(catalogue.find(departmentId == null ? catalogue.allVendors()
          : catalogue.vendors(Integer.parseInt(departmentId)), "id",
          vendor.path("id").asText(), "preferred vendor"));
    }
    boolean autoSelect = body.path("autoSelectBid").asBoolean();
    if (vendors.size() == 0 && !body.path("marketplace").asBoolean()) {
      throw new StubError(400, "Bids need a vendor or the marketplace");
    }
    project.bidRequest = MAPPER.createObjectNode();
    project.bidRequest.set("preferredVendors", vendors);
    project.bidRequest.put("marketplace", body.path("marketplace").asBoolean())
        .put("autoSelectBid", autoSelect);
    project.bids.removeAll();
    for (JsonNode vendor : vendors) {
      ObjectNode bid = project.bids.addObject().put("id", nextId++);
      bid.set("vendor", vendor);
      bid.set("status", status(autoSelect ? "customer_accepted" : "submitted"));
    }
    project.project.set("status", status(autoSelect ? "in_translation" : "waiting_for_bids"));
    return project.bidRequest;
  }

  /**
   * The translated documents of one language, delivered by the stand-in vendors for every source
   * document once bids are requested, and again when a source document changed.
   */
  private Map<Integer, ObjectNode> translations(StubProject project, String language,
      HttpServerExchange exchange) {
    boolean isTarget = false;
    for (JsonNode target : project.project.path("targetLanguages")) {
      isTarget |= target.path("languageCode").asText().equals(language);
    }
    if (!isTarget) {
      throw new StubError(404, "The project has no target language " + language);
    }
    Map<Integer, ObjectNode> documents = project.translations.get(language);
    if (documents == null) {
      documents = new LinkedHashMap<>();
      project.translations.put(language, documents);
    }
    if (project.bidRequest == null) {
      return documents;
    }
    for (ObjectNode source : project.sources.values()) {
      int sourceId = source.get("id").asInt();
      ObjectNode document = documents.get(sourceId);
      int sourceFileId = source.path("file").path("id").asInt();
      if (document == null || document.path("sourceFileId").asInt() != sourceFileId) {
        document = MAPPER.createObjectNode().put("id", sourceId).put("sourceDocumentId", sourceId)
            .put("sourceFileId", sourceFileId);
        document.set("status", status(project.translationStatus));
        document.set("file", storeFile(exchange, language + "/"
            + source.path("file").path("filename").asText(),
            translate(files.get(sourceFileId), language)));
        documents.put(sourceId, document);
      }
    }
    return documents;
  }

  /**
   * The stand-in vendors' translation: each line of the source marked with the language.
   */
  private static byte[] translate(byte[] source, String language) {
    StringBuilder translated = new StringBuilder();
    for (String line : new String(source, StandardCharsets.UTF_8).split("\n", -1)) {
      if (translated.length() > 0) {
        translated.append('\n');
      }
      translated.append(line.isEmpty() ? line : "[" + language + "] " + line);
    }
    return translated.toString().getBytes(StandardCharsets.UTF_8);
  }

  private static ObjectNode status(String code) {
    String display = code.replace('_', ' ');
    return MAPPER.createObjectNode().put("code", code)
        .put("display", display.isEmpty() ? display
            : Character.toUpperCase(display.charAt(0)) + display.substring(1));
  }

  private static int id(String text) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      throw new StubError(404, "Not an id: " + text);
    }
  }

  private static String readText(HttpServerExchange exchange) throws IOException {
    return IOUtils.toString(exchange.getInputStream(), StandardCharsets.UTF_8).trim();
  }

  private static JsonNode readBody(HttpServerExchange exchange) throws IOException {
    try {
      return MAPPER.readTree(exchange.getInputStream());
    } catch (IOException e) {
      throw new StubError(400, "Not JSON: " + e.getMessage());
    }
  }
}
