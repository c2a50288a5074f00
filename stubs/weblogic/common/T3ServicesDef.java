// Stand-in for the WebLogic server's T3 services handle (host program, not served); the
// project's startup class only receives it.
package weblogic.common;

/**
 * Empty here, whereas WebLogic's interface declares service accessor methods.
 */
public interface T3ServicesDef {
}
