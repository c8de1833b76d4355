/**
 * What the login box fills in for AppClient: the user name (empty when the user cancels), the
 * password, and whether the user asked to change the password.
 */
public class UserLogin {
	String user = "";
	String pass = "";
	boolean chgPass = false;
}
