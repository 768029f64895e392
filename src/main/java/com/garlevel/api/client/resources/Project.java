/*
 * A translation project, used as the body and result of the create, update and get calls. It holds
 * plain fields that Jackson fills and reads through the getters and setters.
 */
package com.garlevel.api.client.resources;

import java.util.Date;
import java.util.List;

/**
 * A translation project. On update, a null field is left unchanged.
 */
public class Project {
  /**
   * Null on a project not yet created; updateProject puts it into the request path.
   */
  private Integer id;
  private String name;
  /**
   * A coded status with its display text; the code is the part that identifies it.
   */
  private CodeAndDisplay status;
  private Department department;
  private IntendedUse intendedUse;
  /**
   * A single Language; Language compares by code alone.
   */
  private Language sourceLanguage;
  /**
   * A list, so the same code can appear twice. Language equals compares by code, so copying the
   * list into a set drops the repeats.
   */
  private List<Language> targetLanguages;
  /**
   * A plain string that this class never checks.
   */
  private String projectContentType;
  /**
   * The three deadlines are mutable java.util.Date objects returned without copying. Changing one
   * through its getter changes this project.
   */
  private Date bidDueDate;
  private Date bidSelectDeadlineDate;
  private Date deliveryDueDate;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public CodeAndDisplay getStatus() {
    return status;
  }

  public void setStatus(CodeAndDisplay status) {
    this.status = status;
  }

  public Department getDepartment() {
    return department;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  public IntendedUse getIntendedUse() {
    return intendedUse;
  }

  public void setIntendedUse(IntendedUse intendedUse) {
    this.intendedUse = intendedUse;
  }

  public Language getSourceLanguage() {
    return sourceLanguage;
  }

  public void setSourceLanguage(Language sourceLanguage) {
    this.sourceLanguage = sourceLanguage;
  }

  public List<Language> getTargetLanguages() {
    return targetLanguages;
  }

  public void setTargetLanguages(List<Language> targetLanguages) {
    this.targetLanguages = targetLanguages;
  }

  public String getProjectContentType() {
    return projectContentType;
  }

  public void setProjectContentType(String projectContentType) {
    this.projectContentType = projectContentType;
  }

  public Date getBidDueDate() {
    return bidDueDate;
  }

  public void setBidDueDate(Date bidDueDate) {
    this.bidDueDate = bidDueDate;
  }

  public Date getBidSelectDeadlineDate() {
    return bidSelectDeadlineDate;
  }

  public void setBidSelectDeadlineDate(Date bidSelectDeadlineDate) {
    this.bidSelectDeadlineDate = bidSelectDeadlineDate;
  }

  public Date getDeliveryDueDate() {
    return deliveryDueDate;
  }

  public void setDeliveryDueDate(Date deliveryDueDate) {
    this.deliveryDueDate = deliveryDueDate;
  }
}
