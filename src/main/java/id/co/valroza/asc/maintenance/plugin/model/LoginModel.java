/*
 * Holds a username and a password as private fields with no methods.
 */
package id.co.valroza.asc.maintenance.plugin.model;

/**
 * Body of /loginPhone.
 */
public class LoginModel {
    private String username;
    private String password;
}
