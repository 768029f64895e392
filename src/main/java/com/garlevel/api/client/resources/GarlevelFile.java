package com.garlevel.api.client.resources;

import java.util.Date;

/**
 * Metadata of a stored file. The content path is a full URL to download it from.
 */
public class GarlevelFile {
  private Integer id;
  private String filename;
  /**
   * This is already a full URL, so downloads must not prefix it with the versioned base URL.
   */
  private String contentPath;
  /**
   * Written as ISO-8601 text in UTC when DateSerializer is in use.
   */
  private Date createdDate;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public String getContentPath() {
    return contentPath;
  }

  public void setContentPath(String contentPath) {
    this.contentPath = contentPath;
  }

  public Date getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Date createdDate) {
    this.createdDate = createdDate;
  }
}
