/*
 * Declares an empty subclass of BaseVO that adds no fields or methods.
 */
package cn.com.lanbemex.foundation.action;

public class TestVO extends BaseVO {
}
