/*
 * Declares one yes-or-no test that implementations run against a request value object.
 */
package cn.com.lanbemex.foundation.action;

public interface IActionCondition {
    public boolean check( BaseVO requestVO );
}
