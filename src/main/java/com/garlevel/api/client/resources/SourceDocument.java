package com.garlevel.api.client.resources;

/**
 * A source document of a project, with its native file or its XLIFF.
 */
public class SourceDocument {
  private Integer id;
  private GarlevelFile file;
  /**
   * XLIFF form of the document. Like the native file, its content path is a full download URL.
   */
  private GarlevelFile xliff;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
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
