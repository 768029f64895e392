/*
 * Wraps the customer endpoints of the service for the command line tools. Each public method
 * builds a resource path from its ids, such as /project/12/bid, and passes it with a result type
 * to request helpers inherited from BaseGarlevelClient. The constructor fixes the versioned base
 * URL and the token. The HTTP client is built lazily on first use and then reused. The two
 * download methods first fetch a translated document's metadata and then fetch the content that
 * the metadata's file entry names.
 */
package com.garlevel.api.client;

import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.BidRequest;
import com.garlevel.api.client.resources.CustomerBid;
import com.garlevel.api.client.resources.Department;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Language;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.SourceDocument;
import com.garlevel.api.client.resources.TranslatedDocument;
import com.garlevel.api.client.resources.User;
import com.garlevel.api.client.resources.Vendor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * The customer operations of GarlevelCustomerAPI that the command line client uses, with the
 * signatures and meaning the interface gives them.
 */
public class GarlevelCustomerClient extends BaseGarlevelClient {

  /**
   * Fixed for the life of the client; getAuthToken hands it to the inherited request code.
   */
  private final String authToken;
  /**
   * One mapper per client, handed out through getMapper; the constructor calls initObjectMapper
   * once the URL and token are set.
   */
  private final ObjectMapper mapper = new ObjectMapper();
  /**
   * Null until the first getClient call builds it.
   */
  private HttpClient client;

  /**
   * @param baseUrl the service's base URL, without a trailing slash
   * @param apiVersion the API version, which becomes the first path segment
   * @param authToken the user's API token
   */
  public GarlevelCustomerClient(String baseUrl, double apiVersion, String authToken) {
    this.apiVersion = apiVersion;
    this.baseUrlWithVersion = baseUrl + "/" + apiVersion;
    this.authToken = authToken;
    initObjectMapper();
  }

  /**
   * Synchronized so that two threads making the first call cannot each build a client; every later
   * call returns the same instance.
   */
  @Override
  protected synchronized HttpClient getClient() {
    if (client == null) {
      // The timeouts are read from the inherited fields as they are at this first call, so later
      // changes to them never reach the built client.
      RequestConfig config = RequestConfig.custom()
          .setConnectTimeout(connectionTimeoutMillis)
          .setSocketTimeout(socketTimeoutMillis).build();
      // The same limit applies to the whole pool and to each route, so requests to one host can
      // use all the connections.
      client = HttpClientBuilder.create().setDefaultRequestConfig(config)
          .setMaxConnTotal(maxTotalConnections)
          .setMaxConnPerRoute(maxTotalConnections).build();
    }
    return client;
  }

  @Override
  protected ObjectMapper getMapper() {
    return mapper;
  }

  @Override
  protected String getAuthToken() {
    return authToken;
  }

  public Project getProject(int projectId) throws GarlevelClientException {
    return get("/project/" + projectId, Project.class);
  }

  public Project createProject(Project project) throws GarlevelClientException {
    return put("/project", project);
  }

  public Project updateProject(Project project) throws GarlevelClientException {
    // The id becomes the last path segment, so the project must already carry the id the service
    // gave it.
    return put("/project/" + project.getId(), project);
  }

  public SourceDocument addSourceDocument(int projectId, File file)
      throws GarlevelClientException {
    // Uploads the local file as a new source document of the project.
    return postFile("/project/" + projectId + "/source-document", file, SourceDocument.class);
  }

  public SourceDocument replaceSourceDocument(int projectId, int documentId, File file)
      throws GarlevelClientException {
    // Addresses an existing document by both ids and sends the new file for it.
    return putFile("/project/" + projectId + "/source-document/" + documentId, file,
        SourceDocument.class);
  }

  public List<TranslatedDocument> getTranslatedDocuments(int projectId, Language targetLanguage)
      throws GarlevelClientException {
    // Lists every translation of the project into one target language.
    return getList(translatedDocumentPath(projectId, targetLanguage), TranslatedDocument.class);
  }

  public TranslatedDocument getTranslatedDocument(int projectId, Language targetLanguage,
      int documentId) throws GarlevelClientException {
    return get(translatedDocumentPath(projectId, targetLanguage) + "/" + documentId,
        TranslatedDocument.class);
  }

  public InputStream downloadTranslatedDocumentFile(int projectId, Language targetLanguage,
      int documentId) throws GarlevelClientException, IllegalStateException, IOException {
    // Makes two requests, first the document's metadata and then the content at its native file
    // entry. The caller should close the returned stream.
    return downloadFileFromMetadata(
        getTranslatedDocument(projectId, targetLanguage, documentId).getFile());
  }

  public InputStream downloadTranslatedDocumentXLIFF(int projectId, Language targetLanguage,
      int documentId) throws GarlevelClientException, IllegalStateException, IOException {
    // Takes the same two steps, but follows the XLIFF entry instead of the native file.
    return downloadFileFromMetadata(
        getTranslatedDocument(projectId, targetLanguage, documentId).getXliff());
  }

  /**
   * Asks the given vendors for bids, and the marketplace when useMarketplace is set; with
   * autoSelectBid the service accepts a bid without waiting for the customer.
   */
  public BidRequest requestBidsForProject(int projectId, List<Vendor> requestVendors,
      boolean useMarketplace, boolean autoSelectBid) throws GarlevelClientException {
    // The caller's vendor list is stored in the request as it is, not copied.
    BidRequest request = new BidRequest();
    request.setPreferredVendors(requestVendors);
    request.setMarketplace(useMarketplace);
    request.setAutoSelectBid(autoSelectBid);
    return put("/project/" + projectId + "/bid-request", request);
  }

  public BidRequest getCurrentBidRequestForProject(int projectId)
      throws GarlevelClientException {
    // Fetches the project's bid request under the fixed path segment current.
    return get("/project/" + projectId + "/bid-request/current", BidRequest.class);
  }

  public List<CustomerBid> getBids(int projectId) throws GarlevelClientException {
    return getList("/project/" + projectId + "/bid", CustomerBid.class);
  }

  public List<Vendor> getPreferredVendors() throws GarlevelClientException {
    return getList("/vendor/preferred", Vendor.class);
  }

  public List<Vendor> getPreferredVendors(Department department)
      throws GarlevelClientException {
    // Only the department's id goes into the path.
    return getList("/department/" + department.getId() + "/vendor/preferred", Vendor.class);
  }

  public List<Language> getSourceLanguages() throws GarlevelClientException {
    return getList("/language/source", Language.class);
  }

  public List<Language> getTargetLanguages() throws GarlevelClientException {
    return getList("/language/target", Language.class);
  }

  public List<IntendedUse> getIntendedUses() throws GarlevelClientException {
    return getList("/intended-use", IntendedUse.class);
  }

  public List<Department> getDepartments() throws GarlevelClientException {
    return getList("/department", Department.class);
  }

  public User getCurrentUser() throws GarlevelClientException {
    return get("/user/current", User.class);
  }

  private static String translatedDocumentPath(int projectId, Language targetLanguage) {
    // For example, project 12 with language code fr gives /project/12/translated-document/fr. The
    // code is used exactly as stored, with no change of case.
    return "/project/" + projectId + "/translated-document/" + targetLanguage.getLanguageCode();
  }
}
