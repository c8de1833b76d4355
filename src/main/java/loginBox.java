import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The modal login box of an application-host session. With no user name yet it asks for the user
 * name and password (and whether to change the password); once a user name is known it asks for
 * the new password twice. OK fills the UserLogin; Cancel leaves its user name empty.
 */
public class loginBox extends JDialog implements ActionListener {
	UserLogin login;
	JTextComponent first;
	JPasswordField second = new JPasswordField(16);
	JCheckBox change = new JCheckBox("Change password");
	JButton ok = new JButton("OK");
	JButton cancel = new JButton("Cancel");
	boolean newPassword;
	boolean accepted;

	public loginBox(Frame owner, String title, boolean resizable, UserLogin login, String firstLabel,
			String secondLabel) {
		super(owner, title, true);
		this.login = login;
		newPassword = !login.user.equals("");
		first = newPassword ? new JPasswordField(16) : new JTextField(16);
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel(firstLabel));
		fields.add(first);
		fields.add(new JLabel(secondLabel));
		fields.add(second);
		if (!newPassword) {
			fields.add(change);
		}
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(fields, "Center");
		getContentPane().add(buttons, "South");
		setResizable(resizable);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
		if (!accepted) login.user = "";
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			if (newPassword) {
				String pass = new String(((JPasswordField) first).getPassword());
				if (!pass.equals(new String(second.getPassword()))) {
					JOptionPane.showMessageDialog(this, "The passwords differ", getTitle(),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				login.pass = pass;
			} else {
				login.user = first.getText();
				login.pass = new String(second.getPassword());
				login.chgPass = change.isSelected();
			}
			accepted = true;
		}
		dispose();
	}
}
