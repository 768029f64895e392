package com.garlevel.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in service's fixed data: its users with the API tokens it accepts, departments,
 * languages, intended uses and the preferred vendors of each department.
 */
class Catalogue {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /** Each user: id, first name, last name, email, API token. */
  private static final String[][] USERS = {
      { "1", "Ada", "Lovelace", "ada@example.com", "ada-token" },
      { "2", "Alan", "Turing", "alan@example.com", "alan-token" } };

  /** Each department: id, name, then the ids of its preferred vendors. */
  private static final String[][] DEPARTMENTS = {
      { "1", "Marketing", "10", "11" },
      { "2", "Engineering", "11", "12" } };

  private static final String[][] VENDORS = {
      { "10", "Lingua Partners" }, { "11", "Polyglot Works" }, { "12", "Kanji Bridge" } };

  private static final String[][] LANGUAGES = {
      { "en", "English" }, { "fr", "French" }, { "de", "German" }, { "es", "Spanish" },
      { "ja", "Japanese" } };

  private static final String[][] INTENDED_USES = {
      { "1", "Website" }, { "2", "Product documentation" }, { "3", "Internal use" } };

  final ArrayNode departments = MAPPER.createArrayNode();
  final ArrayNode sourceLanguages = MAPPER.createArrayNode();
  final ArrayNode targetLanguages = MAPPER.createArrayNode();
  final ArrayNode intendedUses = MAPPER.createArrayNode();

  Catalogue() {
    for (String[] department : DEPARTMENTS) {
      departments.addObject().put("id", Integer.parseInt(department[0]))
          .put("name", department[1]);
    }
    for (String[] language : LANGUAGES) {
      sourceLanguages.addObject().put("languageCode", language[0]).put("display", language[1]);
    }
    // Every language but the first is a target.
    for (int i = 1; i < LANGUAGES.length; i++) {
      targetLanguages.add(sourceLanguages.get(i));
    }
    for (String[] use : INTENDED_USES) {
      intendedUses.addObject().put("id", Integer.parseInt(use[0])).put("name", use[1]);
    }
  }

  static List<String> tokens() {
    List<String> tokens = new ArrayList<>();
    for (String[] user : USERS) {
      tokens.add(user[4]);
    }
    return tokens;
  }

  ObjectNode userByToken(String token) {
    for (String[] user : USERS) {
      if (user[4].equals(token)) {
        return MAPPER.createObjectNode().put("id", Integer.parseInt(user[0]))
            .put("firstName", user[1]).put("lastName", user[2]).put("email", user[3]);
      }
    }
    return null;
  }

  ArrayNode allVendors() {
    ArrayNode vendors = MAPPER.createArrayNode();
    for (String[] vendor : VENDORS) {
      vendors.addObject().put("id", Integer.parseInt(vendor[0])).put("name", vendor[1]);
    }
    return vendors;
  }

  /**
   * The preferred vendors of a department.
   */
  ArrayNode vendors(int departmentId) {
    for (String[] department : DEPARTMENTS) {
      if (Integer.parseInt(department[0]) == departmentId) {
        ArrayNode vendors = MAPPER.createArrayNode();
        for (int i = 2; i < department.length; i++) {
          vendors.add(find(allVendors(), "id", department[i], "vendor"));
        }
        return vendors;
      }
    }
    throw new StubServer.StubError(404, "No department " + departmentId);
  }

  /**
   * The entry whose field has the value; an unknown value is the caller's error.
   */
  JsonNode find(ArrayNode entries, String field, String value, String what) {
    for (JsonNode entry : entries) {
      if (entry.path(field).asText().equals(value)) {
        return entry;
      }
    }
    throw new StubServer.StubError(400, "No " + what + " " + value);
  }
}
