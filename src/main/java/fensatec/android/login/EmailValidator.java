/*
 * Tells whether a trimmed string looks like an email; null fails, and the string must end in a dot
 * and two or more letters.
 */
package fensatec.android.login;

import java.util.regex.Pattern;

public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public boolean isEmailAddress(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
