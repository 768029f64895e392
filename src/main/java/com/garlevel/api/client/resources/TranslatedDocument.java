/*
 * One translation of a source document into one target language, as GarlevelCustomerClient lists
 * and fetches it. It refers to its source document only by id and holds file metadata, not
 * content.
 */
package com.garlevel.api.client.resources;

/**
 * A translation of one source document into one target language.
 */
public class TranslatedDocument {
  private Integer id;
  private Integer sourceDocumentId;
  private CodeAndDisplay status;
  /**
   * Metadata only; downloadTranslatedDocumentFile follows it to fetch the native file's content.
   */
  private GarlevelFile file;
  /**
   * downloadTranslatedDocumentXLIFF follows this entry instead of the native file.
   */
  private GarlevelFile xliff;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getSourceDocumentId() {
    return sourceDocumentId;
  }

  public void setSourceDocumentId(Integer sourceDocumentId) {
    this.sourceDocumentId = sourceDocumentId;
  }

  public CodeAndDisplay getStatus() {
    return status;
  }

  public void setStatus(CodeAndDisplay status) {
    this.status = status;
  }

  public GarlevelFile getFile() {
    return file;
  }

  public void setFile(GarlevelFile file) {
    this.file = file;
  }

  public GarlevelFile getXliff() {
    return xliff;
  }

  public void setXliff(GarlevelFile xliff) {
    this.xliff = xliff;
  }
}
