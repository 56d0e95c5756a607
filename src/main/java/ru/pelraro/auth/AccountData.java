/*
 * An immutable value: the constructor sets the three strings once, without checks, so null or
 * empty values pass through to the getters as given.
 */
package ru.pelraro.auth;

/** A mailbox to register: its address, password and the phone that confirms it. */
public class AccountData {

    private final String login;
    private final String password;
    private final String phone;

    public AccountData(String login, String password, String phone) {
        this.login = login;
        this.password = password;
        this.phone = phone;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }
}
