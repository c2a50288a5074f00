/*
 * Serializable bean describing one precondition for ActionExecutorEngine. A non-empty type names
 * an IActionCondition class to instantiate and check. Otherwise name is the VO key of a HashMap,
 * and value a comma-separated list of keys to look up in it.
 */
package cn.com.lanbemex.foundation.action;

import java.io.Serializable;

public class ActionPreconditionElement implements Serializable {
  private String name;
  private String value;
  private String description;
  private String type;
  public ActionPreconditionElement() {
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getValue() {
    return value;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
