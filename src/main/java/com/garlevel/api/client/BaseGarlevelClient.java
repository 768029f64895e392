/*
 * Gives subclasses request helpers that build a GET, PUT, POST or DELETE on baseUrlWithVersion
 * plus a path, set the Accept, Content-type and Authorization headers, and hand the request to
 * executeRequest. executeRequest runs it through the subclass's HttpClient and reads the body as
 * UTF-8. For 200 or 201 it maps the body with the subclass's ObjectMapper to the expected type.
 * For any other status it maps the body to an Error and throws that wrapped in
 * GarlevelClientException. initObjectMapper prepares the mapper with custom serializers and
 * lenient reading, so it belongs before the first request. File downloads go through
 * streamFileFromPath, which returns the still-open response stream, and the caller must close it.
 */
package com.garlevel.api.client;

import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.GarlevelFile;
import com.garlevel.api.client.resources.CodeAndDisplay;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Language;
import com.garlevel.api.client.resources.Vendor;
import com.garlevel.api.client.serializers.CodeAndDisplaySerializer;
import com.garlevel.api.client.serializers.DateSerializer;
import com.garlevel.api.client.serializers.IntendedUseSerializer;
import com.garlevel.api.client.serializers.LanguageSerializer;
import com.garlevel.api.client.serializers.VendorSerializer;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Shared HTTP and JSON plumbing for the client. Subclasses supply the HTTP client, the mapper and
 * the auth token. Every request helper here turns transport, parse and API failures into
 * GarlevelClientException.
 */
public abstract class BaseGarlevelClient {

  /**
   * Charset name used for outgoing JSON bodies in put and putList, and for reading responses.
   */
  public static final String UTF_8 = "UTF-8";

  protected static final String JSON_CONTENT_TYPE = "application/json";
  protected static final String ZIP_CONTENT_TYPE = "application/zip";
  /**
   * Multipart part name under which postFile and both putFile overloads attach the uploaded file.
   */
  protected static final String CW_FILE_PARAM = "file";
  protected static final String CW_SOURCE_PARAM = "source";

  protected static final int connectionTimeoutMillis = 30000;
  protected static final int socketTimeoutMillis = 60000;
  protected static final int maxTotalConnections = 3;

  /**
   * Joined to each path by plain string concatenation in every helper except streamFileFromPath,
   * so the path must supply any separator the base lacks.
   */
  protected String baseUrlWithVersion;
  protected double apiVersion;

  /**
   * Called anew for each request, so whatever client the subclass returns here carries every call.
   */
  protected abstract HttpClient getClient();
  protected abstract ObjectMapper getMapper();
  /**
   * Sent verbatim as the Authorization header value on every request, including downloads from
   * absolute URLs.
   */
  protected abstract String getAuthToken();

  @SuppressWarnings("resource")
  /*
   * This function assumes that the content path provided by the server is a
   * valid, fully qualified URL and will use it directly. The WARNING  that
   * appears here is a result of returning an unclosed resource and as such can
   * be safely ignored.
   */
  public InputStream downloadFileFromMetadata(GarlevelFile metadata)
      throws IllegalStateException, GarlevelClientException, IOException {
    // A null metadata object or a null content path yields null rather than an exception, so
    // callers must check the result before reading.
    if (metadata != null && metadata.getContentPath() != null) {
      return streamFileFromPath(metadata.getContentPath());
    }
    return null;
  }

  protected <T> T executeRequest(HttpUriRequest request,
      Class<T> expectedResponseType) throws GarlevelClientException {
    // Converts the Class into a JavaType with the default TypeFactory, so all three typed
    // overloads share one parsing path.
    return executeRequest(request, TypeFactory.defaultInstance()
        .constructType(expectedResponseType));
  }

  protected <T> T executeRequest(HttpUriRequest request,
      TypeReference<T> expectedResponseType) throws GarlevelClientException {
    return executeRequest(request, TypeFactory.defaultInstance()
        .constructType(expectedResponseType));
  }

  /**
   * Reads the whole response through one UTF-8 reader and parses either the expected type or an
   * Error from it; the reader is closed in all cases before returning or throwing.
   */
  protected <T> T executeRequest(HttpUriRequest request,
      JavaType expectedResponseType) throws GarlevelClientException {
    BufferedReader in = null;
    try {
      HttpResponse response = getClient().execute(request);

      in = new BufferedReader(new InputStreamReader(response.getEntity()
          .getContent(), UTF_8));
      int statusCode = response.getStatusLine().getStatusCode();
      // Only 200 and 201 count as success, so a 204 reply is treated as an error and parsed as an
      // Error body.
      if (!isRequestSuccessful(statusCode)) {
        // Handle API error
        com.garlevel.api.client.resources.Error err;
        try {
          // If the error body is not a parseable Error, the parse exception is wrapped instead,
          // and the HTTP status is not attached.
          err = getMapper().readValue(in, com.garlevel.api.client.resources.Error.class);
        } catch (Exception ex) {
          throw new GarlevelClientException(ex);
        }
        // The status is stored on the Error so callers can tell, for example, a 404 from a 400
        // after catching the exception.
        err.setHttpStatusCode(statusCode);
        throw new GarlevelClientException(err);
      } else {
        // Return contract for successful requests
        return getMapper().readValue(in, expectedResponseType);
      }
    } catch (ClientProtocolException ex) {
      // ClientProtocolException is a subclass of IOException, so it has to be caught first; both
      // cases wrap the cause the same way.
      throw new GarlevelClientException(ex);
    } catch (IOException ex) {
      throw new GarlevelClientException(ex);
    } finally {
      // Closing the reader also closes the entity's content stream, which lets the HttpClient
      // release the connection after the body is read.
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          throw new GarlevelClientException(ex);
        }
      }
    }
  }

  protected <T> T get(String path, Class<T> type)
      throws GarlevelClientException {
    HttpGet httpGet = new HttpGet(baseUrlWithVersion + path);
    setBasicHeaders(httpGet, JSON_CONTENT_TYPE, JSON_CONTENT_TYPE);
    return executeRequest(httpGet, type);
  }

  /**
   * A Class alone cannot express List<elemType> after erasure, so a collection JavaType is built
   * to map a JSON array to a typed list.
   */
  protected <T> List<T> getList(String path, Class<T> elemType)
      throws GarlevelClientException {
    HttpGet httpGet = new HttpGet(baseUrlWithVersion + path);
    setBasicHeaders(httpGet, JSON_CONTENT_TYPE, JSON_CONTENT_TYPE);
    return executeRequest(httpGet, TypeFactory.defaultInstance()
        .constructCollectionType(List.class, elemType));
  }

  @SuppressWarnings("unchecked")
  protected <T> T put(String path, T object) throws GarlevelClientException {
    HttpPut request = new HttpPut(baseUrlWithVersion + path);
    setBasicHeaders(request, JSON_CONTENT_TYPE, JSON_CONTENT_TYPE);
    try {
      // Serialization failures happen before any network call and are wrapped in
      // GarlevelClientException like transport errors.
      request.setEntity(new StringEntity(getMapper()
          .writeValueAsString(object), UTF_8));
    } catch (Exception ex) {
      throw new GarlevelClientException(ex);
    }

    return (T) executeRequest(request, object.getClass());
  }

  protected <T> List<T> putList(String path, Class<T> elemType, List<T> objects)
      throws GarlevelClientException {
    HttpPut request = new HttpPut(baseUrlWithVersion + path);
    setBasicHeaders(request, JSON_CONTENT_TYPE, JSON_CONTENT_TYPE);
    try {
      request.setEntity(new StringEntity(getMapper()
          .writeValueAsString(objects), UTF_8));
    } catch (Exception ex) {
      throw new GarlevelClientException(ex);
    }

    // The reply is parsed as a list of elemType, not of the runtime classes of the elements that
    // were sent.
    return executeRequest(request, TypeFactory
        .defaultInstance().constructCollectionType(List.class, elemType));
  }

  protected <T> T postFile(String path, File file, Class<T> returnType)
      throws GarlevelClientException {
    HttpPost request = new HttpPost(baseUrlWithVersion + path);

    // The file is wrapped in a FileBody under the part name, and the builder assigns a multipart
    // content type with a boundary.
    HttpEntity entity = MultipartEntityBuilder.create()
        .addPart(CW_FILE_PARAM, new FileBody(file)).build();

    request.setEntity(entity);

    // Content-type is copied from the entity so the header carries the same multipart boundary as
    // the body; a JSON type here would leave the parts unreadable to the server.
    setBasicHeaders(request, JSON_CONTENT_TYPE, entity.getContentType()
        .getValue());
    return executeRequest(request, returnType);
  }

  protected <T> T putFile(String path, File file, Class<T> returnType)
      throws GarlevelClientException {
    HttpPut request = new HttpPut(baseUrlWithVersion + path);

    HttpEntity entity = MultipartEntityBuilder.create()
        .addPart(CW_FILE_PARAM, new FileBody(file)).build();

    request.setEntity(entity);

    setBasicHeaders(request, JSON_CONTENT_TYPE, entity.getContentType()
        .getValue());
    return executeRequest(request, returnType);
  }

  /**
   * Same multipart upload as the typed overload, but it uses the bodiless executeRequest, so
   * nothing is parsed from a successful reply.
   */
  protected void putFile(String path, File file)
      throws GarlevelClientException {
    HttpPut request = new HttpPut(baseUrlWithVersion + path);

    HttpEntity entity = MultipartEntityBuilder.create()
        .addPart(CW_FILE_PARAM, new FileBody(file)).build();

    request.setEntity(entity);

    setBasicHeaders(request, JSON_CONTENT_TYPE, entity.getContentType()
        .getValue());
    executeRequest(request);
  }

  protected void delete(String path) throws GarlevelClientException {
    HttpDelete request = new HttpDelete(baseUrlWithVersion + path);
    setBasicHeaders(request, JSON_CONTENT_TYPE, JSON_CONTENT_TYPE);
    executeRequest(request);
  }

  /**
   * Checks only the status: on success the body, if any, is never parsed, and on failure it is
   * parsed as an Error exactly as in the typed overload.
   */
  protected void executeRequest(HttpUriRequest request)
      throws GarlevelClientException {
    BufferedReader in = null;
    try {
      HttpResponse response = getClient().execute(request);

      // A bodiless answer such as 204 has no entity.
      if (response.getEntity() != null)
        in = new BufferedReader(new InputStreamReader(response.getEntity()
            .getContent(), UTF_8));

      int statusCode = response.getStatusLine().getStatusCode();
      if (!isRequestSuccessful(statusCode)) {
        // Handle API error
        com.garlevel.api.client.resources.Error err;
        try {
          err = getMapper().readValue(in, com.garlevel.api.client.resources.Error.class);
        } catch (Exception ex) {
          throw new GarlevelClientException(ex);
        }
        err.setHttpStatusCode(statusCode);
        throw new GarlevelClientException(err);
      }
    } catch (ClientProtocolException ex) {
      throw new GarlevelClientException(ex);
    } catch (IOException ex) {
      throw new GarlevelClientException(ex);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          throw new GarlevelClientException(ex);
        }
      }
    }
  }

  /**
   * setHeader replaces any earlier value for the same name, so calling this again with other types
   * overrides rather than duplicates the headers.
   */
  protected void setBasicHeaders(HttpUriRequest request,
      String acceptContentType, String bodyContentType) {
    request.setHeader(HttpHeaders.ACCEPT, acceptContentType);
    request.setHeader("Content-type", bodyContentType);
    request.setHeader(HttpHeaders.AUTHORIZATION, getAuthToken());
  }

  /**
   * Registers serializers for IntendedUse, Language, Date, Vendor and CodeAndDisplay on the
   * subclass's mapper, so those types are written in the custom form when sent in request bodies.
   */
  protected void initObjectMapper() {
    SimpleModule module = new SimpleModule();
    module.addSerializer(IntendedUse.class, new IntendedUseSerializer());
    module.addSerializer(Language.class, new LanguageSerializer());
    module.addSerializer(Date.class, new DateSerializer());
    module.addSerializer(Vendor.class, new VendorSerializer());
    module.addSerializer(CodeAndDisplay.class, new CodeAndDisplaySerializer());
    getMapper().registerModule(module);
    // Unknown JSON properties are ignored when reading, so new fields in API responses do not make
    // parsing fail.
    getMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * For example, 200 matches SC_OK and returns true, while 202 or 204 matches neither constant and
   * returns false.
   */
  protected boolean isRequestSuccessful(int statusCode) {
    return isErrorCodeMatched(statusCode, HttpStatus.SC_OK)
        || isErrorCodeMatched(statusCode, HttpStatus.SC_CREATED);
  }

  protected boolean isErrorCodeMatched(int statusCode, int codeToMatch) {
    if (statusCode == codeToMatch) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks to ensure the provided file is a zip.
   *
   * @param zipFile the provided file
   * @throws GarlevelClientException if the file is not a valid zip archive
   */
  protected void validateZipFile(File zipFile) throws GarlevelClientException {
    // Stays false unless the first zip entry header can be read, so an unreadable file, a non-zip
    // file or an archive with no entries is rejected.
    boolean isZip = false;

    InputStream is = null;
    try {
      is = new FileInputStream(zipFile);
      ZipArchiveInputStream zis = new ZipArchiveInputStream(is);
      // Only the first entry is read, so a file that merely starts like a zip passes the check.
      ZipArchiveEntry zipEntry = zis.getNextZipEntry();

      isZip = zipEntry != null;
    } catch (IOException ioEx) {
      isZip = false;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ioEx) {
          // A failure while closing the file is thrown as an unchecked IllegalStateException
          // rather than as GarlevelClientException.
          throw new IllegalStateException(ioEx);
        }
      }
    }

    if (!isZip) {
      throw new GarlevelClientException("The provided file must be a valid zip archive");
    }
  }

  /**
   * This function assumes that the path provided by the server is a
   * valid, fully qualified URL and will use it directly.
   */
  protected InputStream streamFileFromPath(String path)
          throws GarlevelClientException, IllegalStateException, IOException {
        // The path is used as the full URL with no baseUrlWithVersion prefix, and it still
        // receives the Authorization header.
        HttpUriRequest request = new HttpGet(path);

        // Accept asks for a zip, and the JSON Content-type is set even though a GET sends no body.
        setBasicHeaders(request,
            ZIP_CONTENT_TYPE,
            JSON_CONTENT_TYPE);

        HttpResponse response = getClient().execute(request);

        int statusCode = response.getStatusLine().getStatusCode();
        if (isRequestSuccessful(statusCode)) {
          // The live content stream is returned without reading or closing it, so the caller owns
          // it and must close it to release the connection.
          return response.getEntity().getContent();
        } else {
          BufferedReader in = null;
          com.garlevel.api.client.resources.Error err;
          try {
            // Handle API error
            in = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
            // Unlike executeRequest, a failure to parse the Error body is not wrapped: Jackson's
            // IOException passes straight to the caller.
            err = getMapper().readValue(in, com.garlevel.api.client.resources.Error.class);
          } finally {
            if (in != null) {
              try {
                in.close();
              } catch (IOException ex) {
                throw new GarlevelClientException(ex);
              }
            }
          }
          err.setHttpStatusCode(statusCode);
          throw new GarlevelClientException(err);
        }
  }
}
