/*
 * Plain holder for a user's id, email, password and the two int flags isLogin and isEndLogin. The
 * setters store values as given, with no validation, so unset fields read 0 for the ints and null
 * for the strings.
 */
package fensatec.android.objects;

public class User {
    private int userID;
    private String email;
    private String password;
    private int isLogin;
    private int isEndLogin;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public int getIsEndLogin() {
        return isEndLogin;
    }

    public void setIsEndLogin(int isEndLogin) {
        this.isEndLogin = isEndLogin;
    }

}
