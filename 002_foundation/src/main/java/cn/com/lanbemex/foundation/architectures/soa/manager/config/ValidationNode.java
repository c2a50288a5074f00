/*
 * Plain holder for a validation rule's name, regular and description strings, filled only through
 * its setters; no parsing or checking happens here.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

public class ValidationNode {
  private String name;
  private String regular;
  private String description;

  public ValidationNode() {
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRegular(String regular) {
    this.regular = regular;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getRegular() {
    return regular;
  }

  public String getDescription() {
    return description;
  }
}
