package com.garlevel.api.client;

import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.BidRequest;
import com.garlevel.api.client.resources.ChangeOrderProjectWorkflow;
import com.garlevel.api.client.resources.GarlevelFile;
import com.garlevel.api.client.resources.GarlevelLanguageFile;
import com.garlevel.api.client.resources.CodeAndDisplay;
import com.garlevel.api.client.resources.CustomerBid;
import com.garlevel.api.client.resources.CustomerChangeOrder;
import com.garlevel.api.client.resources.CustomerChangeOrderBid;
import com.garlevel.api.client.resources.CustomerTask;
import com.garlevel.api.client.resources.Department;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Language;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.ProjectWorkflow;
import com.garlevel.api.client.resources.ReviewerInstructions;
import com.garlevel.api.client.resources.SourceDocument;
import com.garlevel.api.client.resources.TranslatedDocument;
import com.garlevel.api.client.resources.User;
import com.garlevel.api.client.resources.Vendor;
import com.garlevel.api.client.resources.Webhook;
import com.garlevel.api.client.resources.WorkflowTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Customer-side operations of the API. Methods whose throws clause lists only
 * GarlevelClientException must report I/O failures through that exception.
 */
public interface GarlevelCustomerAPI {

  /*** Project functions ***/
  public Project getProject(int projectId) throws GarlevelClientException;

  /**
   * Takes a Project and returns a Project.
   */
  public Project createProject(Project project) throws GarlevelClientException;

  /* Project Source functions */
  public GarlevelFile uploadProjectSource(int projectId, File file)
      throws GarlevelClientException;

  /**
   * Returns the project source file's metadata. Use downloadSourceFile for the contents.
   */
  public GarlevelFile getProjectSource(int projectId)
      throws GarlevelClientException;

  /**
   * Unlike downloadSourceDocumentFile, this declares no IOException, so stream failures must
   * surface as GarlevelClientException.
   */
  public InputStream downloadSourceFile(int projectId)
      throws GarlevelClientException;
  
  /**
   * Create a new document for a project
   *
   * @param projectId ID of the project to associate the document with
   * @param file the project document to create
   * @return a representation of the created source document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public SourceDocument addSourceDocument(int projectId, File file) throws GarlevelClientException;
  
  /**
   * Retrieves all source documents
   *
   * @param projectId ID of the project the document is associated with
   * @return a list of source documents
   * @throws GarlevelClientException for errors returned by the API
   */
  public List<SourceDocument> getSourceDocuments(int projectId) throws GarlevelClientException;
  
  /**
   * Retrieves a single source document
   *
   * @param projectId ID of the project the document is associated with
   * @param sourceDocumentId of the document to retrieve
   * @return the corresponding source document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public SourceDocument getSourceDocument(int projectId, int sourceDocumentId) throws GarlevelClientException;
  
  /**
   * Updates a single document in a project
   *
   * @param projectId ID of the project the document is associated with
   * @param documentId ID of the document to update
   * @param file corresponding file for the document.
   * @return returns the updated document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public SourceDocument replaceSourceDocument(int projectId, int documentId, File file) throws GarlevelClientException;
  
  /**
   * Deletes a source document in a project. This operation cannot be undone 
   *
   * @param projectId ID of the project the document is associated with
   * @param sourceDocumentId ID of the document to delete
   * @throws GarlevelClientException for errors returned by the API
   */
  public void deleteSourceDocument(int projectId, int sourceDocumentId) throws GarlevelClientException;
  
  /**
   * Downloads the original source file corresponding to a document in a project. This is always
   * a zip file. This is a combination of retrieving the source document metadata and downloading
   * the file in one call.
   * 
   * @param projectId ID of the project the document is associated with
   * @param sourceDocumentId ID of the document to download
   * @return a stream with the file contents of the source document
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadSourceDocumentFile(int projectId, int sourceDocumentId) throws GarlevelClientException, IllegalStateException, IOException;
  
  /**
   * Downloads the xliff file corresponding to a document in a project. This is always
   * a zip file. This is a combination of retrieving the source document metadata and downloading
   * the file in one call.
   * 
   * @param projectId ID of the project the document is associated with
   * @param sourceDocumentId ID of the document to download
   * @return a stream with the file contents of the xliff file.
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadSourceDocumentXLIFF(int projectId, int sourceDocumentId) throws GarlevelClientException, IllegalStateException, IOException;
  
  /* Project Reference Functions */
  /**
   * Uploads a project reference file for use by vendors. This reference file is
   * provided to aid any project contributor in the translation of the source
   * text (e.g. a style guide, UI mockup, etc.).
   *
   * @param projectId ID of the project the reference is associated with
   * @param file the project referece to upload
   * @return metadata about the uploaded reference
   */
  public GarlevelFile uploadProjectReference(int projectId, File file) throws GarlevelClientException;

  /**
   * Updates a specified project reference file for use by vendors. This
   * reference file is provided to aid any project contributor in the
   * translation of the source text (e.g. a style guide, UI mockup, etc.).
   *
   * @param projectId ID of the project the reference is associated with
   * @param referenceId ID of the existing project reference to update
   * @param file the new project referece
   * @return metadata about the uploaded reference
   */
  public GarlevelFile updateProjectReference(int projectId, int referenceId, File file) throws GarlevelClientException;

  /**
   * Retrieves metadata about all reference files of a project.
   *
   * @param projectId ID of the project the references are associated with
   * @return metadata about the references
   */
  public List<GarlevelFile> getProjectReferences(int projectId) throws GarlevelClientException;

  /**
   * Retrieves metadata about a project reference file.
   *
   * @param projectId ID of the project the reference is associated with
   * @param referenceId ID of the existing project reference
   * @return metadata about the reference
   */
  public GarlevelFile getProjectReference(int projectId, int referenceId) throws GarlevelClientException;

  /**
   * Downloads a project reference file. This is a combination of retrieving the
   * source document metadata and downloading the file in one call.
   *
   * @param projectId ID of the project the reference is associated with
   * @param referenceId ID of the existing project reference to download
   * @return a stream with the reference contents
   */
  public InputStream downloadReferenceFile(int projectId, int referenceId) throws GarlevelClientException;

  /**
   * Retrieves metadata about the master translation file.
   *
   * @param projectId ID of the project the master file is associated with
   * @return metadata about the master file
   */
  public GarlevelFile getMasterProjectTranslatedFile(int projectId) throws GarlevelClientException;

  /**
   * Retrieves the project's individual translations
   *
   * @param projectId ID of the project to retrieve translations for
   * @return list of translations
   */
  public List<GarlevelLanguageFile> getProjectTranslatedFiles(int projectId)
      throws GarlevelClientException;

  /**
   * Retrieves metadata about a specific translated file.
   *
   * @param projectId ID of the project the translation is associated with
   * @param targetLanguage language of the particular translated file
   * @return metadata about the translated file
   */
  public GarlevelLanguageFile getProjectTranslatedFile(int projectId,
      Language targetLanguage) throws GarlevelClientException;

  /**
   * Downloads a master translation file. 
   * 
   * @param projectId ID of the project the reference is associated with
   * @return a stream with the file contents of the master translation file
   */
  public InputStream downloadMasterTranslatedFile(int projectId) throws GarlevelClientException;

  /**
  * Downloads a particular translation. This is a combination of
  * retrieving the source document metadata and downloading the file in one
  * call.
   *
   * @param projectId ID of the project the translation is associated with
   * @param targetLanguage language of the particular translated file
   * @return a stream with the translation contents of a particular language
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadTranslatedFile(int projectId,
      Language targetLanguage) throws GarlevelClientException;

  /**
   * Retrieves all translated documents for a given target language
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language to retrieve documents for
   * @return a list of translated documents in the given target language
   * @throws GarlevelClientException for errors returned by the API
   */
  public List<TranslatedDocument> getTranslatedDocuments(int projectId, Language targetLanguage) throws GarlevelClientException;
  
  /**
   * Retrieves a specific translated documents in a given target language
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language to retrieve documents for
   * @param documentId ID of the document to retrieve
   * @return the corresponding translated document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public TranslatedDocument getTranslatedDocument(int projectId, Language targetLanguage, int documentId) throws GarlevelClientException;
  
  /**
   * Update a single translated document. Note that this is the only way to
   * approve or deliver a translated document. 
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language of the document to update
   * @param docToUpdate object containing fields to update. A null field will remain
   * unchanged, the rest will be updated.
   * @return returns the updated document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public TranslatedDocument updateTranslatedDocument(int projectId, Language targetLanguage, TranslatedDocument docToUpdate) throws GarlevelClientException;
  
  /**
   * Updates a list of translated documents. 
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language of the form to update
   * @param docsToUpdate list of object containing fields to update. A null field in a given
   * document will remain unchanged, the rest will be updated.
   * @return returns a list of update documents.
   * @throws GarlevelClientException for errors returned by the API
   */
  public List<TranslatedDocument> updateTranslatedDocuments(int projectId, Language targetLanguage, List<TranslatedDocument> docsToUpdate) throws GarlevelClientException;
  
  /**
   * Create a new translated document
   *
   * @param projectId ID of the project to associate the document with
   * @param targetLanguage target language of this document
   * @param sourceDocumentId ID of the source document this translation belongs to
   * @param file the project document to create
   * @return a representation of the created translated document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public TranslatedDocument addTranslatedDocument(int projectId, Language targetLanguage, Integer sourceDocumentId, File file) throws GarlevelClientException;
  
  /**
   * Updates a single document in a project
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage target language of this document
   * @param documentId ID of the document to update
   * @param file corresponding file for the document.
   * @return returns the updated document.
   * @throws GarlevelClientException for errors returned by the API
   */
  public TranslatedDocument replaceTranslatedDocument(int projectId, Language targetLanguage, int documentId, File file) throws GarlevelClientException;
  
  /**
   * Deletes a translated document draft. This operation cannot be undone 
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language of the form to delete
   * @param documentId ID of the document to delete
   * @throws GarlevelClientException for errors returned by the API
   */
  public void deleteTranslatedDocumentDraft(int projectId, Language targetLanguage, int documentId) throws GarlevelClientException;

  /**
   * Download the file contents of a translated document. This is always a zip
   * file. This is a combination of retrieving the source document metadata and
   * downloading the file in one call.
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language of the form to download
   * @param documentId ID of the document to download
   * @return the zipped contents of the translated document
   * @throws IOException 
   * @throws IllegalStateException 
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadTranslatedDocumentFile(int projectId, Language targetLanguage, int documentId) throws GarlevelClientException, IllegalStateException, IOException;

  /**
   * Downloads the xlif file corresponding to a translated document in a project. This is always
   * a zip file. This is a combination of retrieving the xliff metadata
   * and downloading the file in one call.
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language of the form to download
   * @param documentId ID of the document to download
   * @return the xliff zipped contents for the given document
   * @throws IOException 
   * @throws IllegalStateException 
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadTranslatedDocumentXLIFF(int projectId, Language targetLanguage, int documentId) throws GarlevelClientException, IllegalStateException, IOException;
  
  /**
   * Download the draft file contents of a translated document. This is always a zip
   * file. This is a combination of retrieving the source document metadata and
   * downloading the file in one call.
   *
   * @param projectId ID of the project the document is associated with
   * @param targetLanguage language of the form to download
   * @param documentId ID of the document to download
   * @return the zipped contents of the translated document
   * @throws IOException 
   * @throws IllegalStateException 
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadTranslatedDocumentDraft(int projectId, Language targetLanguage, int documentId) throws GarlevelClientException, IllegalStateException, IOException;
  
  /**
   * Gets metadata about the project TM.
   *
   * @param projectId ID of the project to retrieve translations for
   * @return metadata about the project TM
   * @throws GarlevelClientException for errors returned by the API
   */
  public GarlevelFile getProjectTranslationMemory(int projectId) throws GarlevelClientException;
  /**
   * Download the tmx file corresponding to a project TM. This is a combination of
   * retrieving the TM metadata and
   * downloading the file in one call.
   *
   * @param projectId ID of the project to retrieve translations for
   * @return a stream with the contents of the project TM
   * @throws GarlevelClientException for errors returned by the API
   */
  public InputStream downloadProjectTranslationMemory(int projectId) throws GarlevelClientException;

  /**
   * Approve a particular translation of a project. Note in the case of
   * multi-document or human services, this may not be possible.
   *
   * @param projectId ID of the project the translation is associated with
   * @param targetLanguage target language of this translation
   * @return the approved translation file
   * @throws GarlevelClientException for errors returned by the API
   */
  public GarlevelLanguageFile approveTranslatedFile(int projectId, Language targetLanguage) throws GarlevelClientException;

  /**
   * Approve and deliver a particular translation. This is only valid if you
   * support neither sub-segment-level human review nor multi-document.
   *
   * @param projectId ID of the project the translation is associated with
   * @param targetLanguage target language of this translation
   * @return the delivered translation file
   */
  public GarlevelLanguageFile deliverTranslatedFile(int projectId, Language targetLanguage) throws GarlevelClientException;

  /* Metadata related functions */
  /**
   * Download the file contents corresponding to the given file metadata. This
   * is guaranteed to work for both project-related and translation metadata.
   * Useful if you are collecting metadata via other support endpoints without
   * explicitly downloading the files.
   *
   * @param fileMetadata metadata about the file to be downloaded
   * @return a copy of the file contents corresponding to the metadata
   * @throws GarlevelClientException
   * @throws IOException 
   * @throws IllegalStateException 
   */
  public InputStream downloadFileFromMetadata(GarlevelFile fileMetadata) throws IllegalStateException, GarlevelClientException, IOException;

  /* Bid related functions */
  public BidRequest requestBidsForProject(int projectId,
      List<Vendor> requestVendors, boolean requestAllPreferred,
      boolean requestSelected) throws GarlevelClientException;

  /**
   * Returns the project's current bid request.
   */
  public BidRequest getCurrentBidRequestForProject(int projectId)
      throws GarlevelClientException;

  /**
   * Returns every bid on the project.
   */
  public List<CustomerBid> getBids(int projectId)
      throws GarlevelClientException;

  public CustomerBid getBid(int projectId, int bidId)
      throws GarlevelClientException;

  /**
   * Returns a BidRequest, not the chosen CustomerBid.
   */
  public BidRequest selectWinningBid(int projectId, int bidId)
      throws GarlevelClientException;

  /* General/Support functions */
  public List<Vendor> getPreferredVendors() throws GarlevelClientException;

  /* Support functions */
  public List<Vendor> getPreferredVendors(Department department)
      throws GarlevelClientException;

  /**
   * Source and target languages are fetched separately and may differ.
   */
  public List<Language> getSourceLanguages()
      throws GarlevelClientException;

  public List<Language> getTargetLanguages()
      throws GarlevelClientException;

  /**
   * Lists the IntendedUse values the API offers. Outgoing IntendedUse values go through the custom
   * serializer.
   */
  public List<IntendedUse> getIntendedUses() throws GarlevelClientException;

  public Vendor getVendor(int vendorId) throws GarlevelClientException;
  
  /*** Bulk Project Info functions ***/
  public List<Project> getOpenProjects() throws GarlevelClientException;

  /**
   * The department overload narrows the same query. The same pattern holds for closed projects,
   * tasks, users and followers.
   */
  public List<Project> getOpenProjects(Department department)
      throws GarlevelClientException;

  public List<Project> getClosedProjects() throws GarlevelClientException;

  public List<Project> getClosedProjects(Department department)
      throws GarlevelClientException;

  /**
   * Takes the whole Project and no separate id, so the project object itself must identify the
   * record to update.
   */
  public Project updateProject(Project project)
      throws GarlevelClientException;

  /**
   * Get a task by its id
   *
   * @param projectId ID of the project associated with the task
   * @param taskId ID of the task to retrieve
   * @return the task
   * @throws GarlevelClientException for errors from API
   */
  public CustomerTask getTask(int projectId, int taskId)
      throws GarlevelClientException;

  /**
   * Get all tasks
   *
   * @return a list of all tasks in Garlevel
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerTask> getTasks() throws GarlevelClientException;

  /**
   * Get all tasks within the given department
   *
   * @param department ID of the department to retrieve tasks from
   * @return a list of all tasks in the given department
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerTask> getTasks(Department department)
      throws GarlevelClientException;

  /**
   * Get all tasks with the given status
   *
   * @param status Status to filter by
   * @return a list of all tasks in Garlevel
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerTask> getTaskByStatus(CodeAndDisplay status)
      throws GarlevelClientException;

  /**
   * Get all tasks within the given department with the given status
   *
   * @param status Status to filter by
   * @param department Department to retrieve tasks from
   * @return a list of all tasks in Garlevel
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerTask> getTaskByStatus(CodeAndDisplay status,
      Department department) throws GarlevelClientException;

  /**
   * Get all tasks associated with a given project
   *
   * @param projectId ID of the project to retrieve tasks from
   * @return a list of all tasks in Garlevel
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerTask> getProjectTask(int projectId)
      throws GarlevelClientException;

  /**
   * Get all tasks associated with a given project
   * that match a given status
   *
   * @param projectId ID of the project to retrieve tasks from
   * @param status Status to filter by
   * @return a list of all tasks in Garlevel
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerTask> getProjectTaskByStatus(int projectId,
      CodeAndDisplay status) throws GarlevelClientException;

  /**
   * Create a given task
   *
   * @param task task to create
   * @return a JSON representation of the created task
   * @throws GarlevelClientException for errors from API
   */
  public CustomerTask createTask(CustomerTask task)
      throws GarlevelClientException;

  /**
   * No project or task id parameter, so the task object itself must carry its identifiers.
   */
  public CustomerTask updateTask(CustomerTask task)
      throws GarlevelClientException;

  /**
   * Upload a zip file attachement for a task.
   * 
   * @param projectId ID of the project associated with the task
   * @param taskId ID of the task to upload task attachment to
   * @param file zip file to upload
   * @return a JSON representation of the uploaded attachment
   * @throws GarlevelClientException for errors from API
   */
  public GarlevelFile uploadTaskAttachment(int projectId, int taskId, File file)
      throws GarlevelClientException;

  /**
   * Get information/metadata about a task attachment.
   * 
   * @param projectId ID of the project associated with the task
   * @param taskId ID of the task the attachment belongs to
   * @return a JSON representation of the task attachment
   * @throws GarlevelClientException for errors from API
   */
  public GarlevelFile getTaskAttachment(int projectId, int taskId)
      throws GarlevelClientException;

  /**
   * Download the zip file attachment of a task.
   * 
   * @param projectId ID of the project associated with the task
   * @param taskId ID of the task the attachment belongs to
   * @return a InputStream containing the file content
   * @throws GarlevelClientException for errors from API
   */
  public InputStream downloadTaskAttachment(int projectId, int taskId)
      throws GarlevelClientException;

  /**
   * Get a list of all departments in Garlevel (or those accessible to the
   * provided credentials in the case of a hosted agency)
   *
   * @return a list of all departments
   * @throws GarlevelClientException for errors from API
   */
  public List<Department> getDepartments() throws GarlevelClientException;

  /**
   * Create a given department
   *
   * @param department the department to create
   * @return a JSON representation of the created department
   * @throws GarlevelClientException for errors from API
   */
  public Department createDepartment(Department department)
      throws GarlevelClientException;

  /*** User functions ***/
  /**
   * Get the info for the current user
   *
   * @return user info
   * @throws GarlevelClientException for errors from API
   */
  public User getCurrentUser() throws GarlevelClientException;

  /**
   * Get all users
   *
   * @return list of user info
   * @throws GarlevelClientException for errors from API
   */
  public List<User> getUsers() throws GarlevelClientException;

  /**
   * Get all uses within the given department
   *
   * @param department department to retrieve users for
   * @return list of user info
   * @throws GarlevelClientException for errors from API
   */
  public List<User> getUsers(Department department)
      throws GarlevelClientException;

  /**
   * Get all users available to follow a project
   *
   * @return list of available followers
   * @throws GarlevelClientException for errors from API
   */
  public List<User> getAvailableFollowers() throws GarlevelClientException;

  /**
   * Get all users available to follow a project in the given department
   *
   * @param department department to retrieve users for
   * @return list of available followers
   * @throws GarlevelClientException for errors from API
   */
  public List<User> getAvailableFollowers(Department department)
      throws GarlevelClientException;

  /**
   * Get all (bulk) Reviewer Instructions for the project
   * 
   * @param projectId ID of the project
   * @return a collection of project ReviewerInstructions
   * @throws GarlevelClientException for errors from API
   */
  public ReviewerInstructions getReviewerInstructions(int projectId)
      throws GarlevelClientException;

  /**
   * Get specific ReviewerInstructions for the project and language
   * 
   * @param projectId ID of the project
   * @param languageCode language of the instructions
   * @return the project ReviewerInstructions for the language
   * @throws GarlevelClientException for errors from API
   */
  public ReviewerInstructions getReviewerInstructions(int projectId,
      String languageCode) throws GarlevelClientException;

  /**
   * Add reviewer instructions for a particular project and language
   * 
   * @param projectId ID of the parent project
   * @param languageCode language for which to add instructions
   * @param reviewerInstructions instructions
   * @return the created reviewer instructions
   * @throws GarlevelClientException for errors from API
   */
  public ReviewerInstructions createReviewerInstructions(int projectId,
      String languageCode, ReviewerInstructions reviewerInstructions)
      throws GarlevelClientException;

  /**
   * Update existing ReviewerInstructions
   * 
   * @param instructions Reviewer Instructions object
   * @return the updated ReviewerInstructions object
   * @throws GarlevelClientException for errors from API
   */
  public ReviewerInstructions updateReviewerInstructions(
      ReviewerInstructions instructions) throws GarlevelClientException;

  /**
   * Delete the ReviewerInstructions for a given project
   * 
   * @param instructionId Id of all ReviewerInstructions for a project
   * @throws GarlevelClientException for errors from API
   */
  public void deleteReviewerInstructions(int instructionId)
      throws GarlevelClientException;

  /**
   * Creates a change order for a project
   *
   * @param projectId         ID of the project to create the change order for
   * @param customerChangeOrder the change order to create
   * @return the newly created change order
   * @throws GarlevelClientException for errors from API
   */
  public CustomerChangeOrder createChangeOrder(int projectId, CustomerChangeOrder customerChangeOrder)
          throws GarlevelClientException;

  /**
   * Gets change order by id
   *
   * @param projectId ID of the project to get the change order from
   * @param changeOrderId ID of the change order to get
   * @return a JSON representation of the change order
   * @throws GarlevelClientException for errors from API
   */
  public CustomerChangeOrder getChangeOrder(int projectId, int changeOrderId)
          throws GarlevelClientException;

  /**
   * Gets all change orders of a project
   *
   * @param projectId ID of the project to retrieve change orders from
   * @return the change orders of the project
   * @throws GarlevelClientException for errors from API
   */
  public List<CustomerChangeOrder> getChangeOrders(int projectId)
          throws GarlevelClientException;

  /**
   * Updates a change order's status to 'canceled'
   *
   * @param customerChangeOrder       The modified change order.
   * @return the updated change order.
   * @throws GarlevelClientException for errors from API
   */
  public CustomerChangeOrder cancelChangeOrder(CustomerChangeOrder customerChangeOrder)
          throws GarlevelClientException;

  /**
   * Updates a change order's status to 'pending vendor review'
   *
   * @param customerChangeOrder       The modified change order.
   * @return the updated change order.
   * @throws GarlevelClientException for errors from API
   */
  public CustomerChangeOrder submitChangeOrder(CustomerChangeOrder customerChangeOrder)
          throws GarlevelClientException;
  
  /**
   * Updates a change order's status to "in process"
   *
   * @param customerChangeOrder       The modified change order.
   * @return the updated change order.
   * @throws GarlevelClientException for errors from API
   */
  public CustomerChangeOrder acceptChangeOrder(CustomerChangeOrder customerChangeOrder)
          throws GarlevelClientException;

  /**
   * Get a file associated with a change order.
   *
   * @param projectId   ID of the change order's parent project
   * @param changeOrderId      ID of the change order
   * @return metadata about the change order file
   * @throws GarlevelClientException for errors from API
   */
  public GarlevelFile getChangeOrderAttachment(int projectId, int changeOrderId)
          throws GarlevelClientException;
  
  /**
   * Get a file associated with a change order.
   *
   * @param projectId   ID of the change order's parent project
   * @param changeOrderId      ID of the change order
   * @return a stream of the file
   * @throws GarlevelClientException for errors from API
   */
  public InputStream downloadChangeOrderFile(int projectId, int changeOrderId)
          throws GarlevelClientException;

  /**
   * Upload a file to be associated with a change order.
   *
   * @param projectId   ID of the change order's parent project
   * @param changeOrderId      ID of the change order
   * @param file              file to upload
   * @return metadata about the uploaded file
   * @throws GarlevelClientException for errors from API
   */
  public GarlevelFile uploadChangeOrderFile(int projectId, int changeOrderId, File file)
          throws GarlevelClientException;
          
  /**
   * Gets a change order bid for a given bid id.
   *
   * @param projectId    id of the change order's parent project
   * @param bidId bid id for the desired change order
   * @return the change order bid
   * @throws GarlevelClientException for errors from API
   */
  public CustomerChangeOrderBid getChangeOrderBid(int projectId, int bidId) 
          throws GarlevelClientException;

  /* Workflow template related functions */

  /**
   * Get in order workflows of a project. Includes vendor assigned user info if
   * available and provided by the user's configuration.
   *
   * @param projectId Project clid of project to check
   * @return list of project's workflow groups in order
   */
  public List<ProjectWorkflow> getProjectWorkflows(int projectId) throws GarlevelClientException;

  /**
   * Get one in-order workflow templates of a project
   *
   * @param projectId project clid of the project
   * @param projectWorkflowId workflow clid of the project in question
   * @return project workflow item
   * @throws GarlevelClientException for client errors from API
   */
  public ProjectWorkflow getProjectWorkflow(int projectId, String projectWorkflowId)
                                                                throws GarlevelClientException;

  /**
   * Update the in-order workflow of a project
   *
   * @param projectId ID of the project
   * @param workflow workflow item to update
   * @return the updated workflow item
   */
  public ProjectWorkflow updateProjectWorkflow(int projectId, ProjectWorkflow workflow) throws GarlevelClientException;

  /**
   * Select the project's workflow template
   *
   * @param projectId Project clid of project to check
   * @param templateId Workflow template id to use
   * @return list of project's in order workflows
   */
  public List<ProjectWorkflow> selectProjectWorkflow(int projectId, int templateId) throws GarlevelClientException;

  /**
   * Get list of workflow templates available for a given project
   *
   * @param projectId Project clid of project to check against
   * @return list of available workflow templates for input project
   */
  public List<WorkflowTemplate> getAvailableWorkflowTemplates(int projectId) throws GarlevelClientException;

  /**
   * Retrieve details about a single workflow template available for a given project
   *
   * @param templateId Workflow template clid of the template to check about
   * @param projectId Customer project id to check against
   * @return workflow template
   * @throws GarlevelClientException for client errors from API
   */
  public WorkflowTemplate getWorkflowTemplate(int templateId, int projectId) throws GarlevelClientException;

  /**
   * Get a list of project workflows associated with a change order.
   * 
   * @param projectId The ID of the project associated with the change order.
   * @param changeOrderId The ID of the change order.
   * @return a list of change order project workflows.
   */
  public List<ChangeOrderProjectWorkflow> getChangeOrderProjectWorkflows(int projectId, int changeOrderId) 
          throws GarlevelClientException;

  /**
   * Get a specific project workflow associated with a change order.
   * 
   * @param projectId The ID of the project associated with the change order.
   * @param changeOrderId The ID of the change order.
   * @param projectWorkflowId The ID of the project workflow.
   * @return a change order project workflow.
   */
  public ChangeOrderProjectWorkflow getChangeOrderProjectWorkflow(int projectId, int changeOrderId, String projectWorkflowId) 
          throws GarlevelClientException;

  /**
   * Update a project workflow record in a change order.
   * 
   * @param projectId The ID of the project associated with the change order.
   * @param changeOrderId The ID of the change order.
   * @param changeOrderProjectWorkflow the project workflow object populated with new data
   * @return a change order project workflow.
   */
  public ChangeOrderProjectWorkflow updateChangeOrderProjectWorkflow(int projectId, int changeOrderId, 
          ChangeOrderProjectWorkflow changeOrderProjectWorkflow)
          throws GarlevelClientException;

  /*** Customer Webhook related functions ***/
  /**
   * Add webhook for a specific combination of arguments
   *
   * @param eventName Name of the event that will trigger this webhook
   * @param url URL to make POST request to
   * @param token Secret token used in the "verify" field
   * @param projectId Project to fire the webhook for (optional)
   * @param languageCode Language to fire the webhook for (optional)
   * @param description description of the webhook
   * @return JSON representation of the created webhook
   * @throws GarlevelClientException for errors returned by the API
   */
  public Webhook createWebhook(String eventName, String url, String token, Integer projectId,
      String languageCode, String description) throws GarlevelClientException;

  /**
   * Add webhook for a specific combination of arguments
   *
   * @param eventName Name of the event that will trigger this webhook
   * @param url URL to make POST request to
   * @param project Project to fire the webhook for (optional)
   * @return JSON representation of the created webhook
   * @throws GarlevelClientException for errors returned by the API
   */
  public Webhook createWebhook(String eventName, String url, Project project) 
      throws GarlevelClientException;
  
  /**
   * Add webhook for a specific combination of arguments
   *
   * @param eventName Name of the event that will trigger this webhook
   * @param url URL to make POST request to
   * @param project Project to fire the webhook for (optional)
   * @param language Language to fire the webhook for (optional)
   * @return JSON representation of the created webhook
   * @throws GarlevelClientException for errors returned by the API
   */
  public Webhook createWebhook(String eventName, String url, Project project, Language language) 
      throws GarlevelClientException;
  
  /**
   * Retrieves a webhook
   *
   * @param webhookId webhook to retrieve
   * @return JSON representation of the webhook
   * @throws GarlevelClientException for errors returned by the API
   */
  public Webhook getWebhook(Integer webhookId) 
      throws GarlevelClientException;
  
  /**
   * Deletes a webhook
   *
   * @param webhookId webhook to delete
   * @throws GarlevelClientException for errors returned by the API
   */
  public void deleteWebhook(Integer webhookId) 
      throws GarlevelClientException;
  
  /**
   * Gets a list of all webhook configurations
   *
   * @return  a list of all webhooks
   * @throws GarlevelClientException for errors returned by the API
   */
  public List<Webhook> getWebhooks() throws GarlevelClientException;

  /*** Translated Document Preview ***/
  
  /**
   * Adds a single preview document to a target language document
   *
   * @param projectId ID of the project to which this document belongs
   * @param language Target language of the desired translated document
   * @param translatedDocumentId Translated doc row_id for the previewed document
   * @param previewFile file representing the document to add
   * @throws GarlevelClientException for errors returned by the API
   */
  public void addTranslatedDocumentPreview(int projectId, Language language,
      Integer translatedDocumentId, File previewFile) throws GarlevelClientException;

  /**
   * Adds a preview document to the given source document 
   *
   * @param projectId ID of the project to which this document belongs
   * @param sourceDocumentId ID of the source document to preview
   * @param previewFile file representing the document to add
   * @throws GarlevelClientException for errors returned by the API
   */
  public void addSourceDocumentPreview(int projectId, Integer sourceDocumentId, File previewFile)
      throws GarlevelClientException;

  /**
   * Get project owners available for the customer
   *
   * @return list of project owners that are available.
   * @throws GarlevelClientException for errors returned by the API
   */
  public List<User> getAvailableProjectOwners() throws GarlevelClientException;

  /**
   * Get project owners available for the customer in a given department
   *
   * @param dept department to get the users for
   * @return list of project owners that are available in the department
   * @throws GarlevelClientException for errors returned by the API
   */
  public List<User> getAvailableProjectOwners(Department dept) throws GarlevelClientException;
}
