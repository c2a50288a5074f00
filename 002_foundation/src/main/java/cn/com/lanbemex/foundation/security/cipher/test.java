/*
 * Declares an empty public class named test with no members.
 */
package cn.com.lanbemex.foundation.security.cipher;

public class test {}
