// Stands in for com.linar.jintegra.AuthInfo (J-Integra COM bridge): the credentials for a remote COM object.
package com.linar.jintegra;

public class AuthInfo {
}
